package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.macedonia.R;

import adapters.ContributionPendingAdapter;
import app.util.ContributionSubmitTask;
import model.Contribution;

/** The contributions saved while offline (user.db): each can be sent again or deleted. */
public class ContributionPendingActivity extends NavigationDrawerActivity {
    private static final int REQUEST_ACCOUNT = 716;
    private ListView pendingList;
    /** The contribution waiting for its account to be chosen. */
    private Contribution awaitingAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution_pending);
        setupToolbar(true, (Toolbar) findViewById(R.id.custom_toolbar));
        setToolbarTitle(getString(R.string.pending_contributions));
        pendingList = findViewById(R.id.pending_list);
        pendingList.setEmptyView(findViewById(R.id.pending_empty));
        loadPendingList();
    }

    /** Reads the pending contributions again (after one was sent). */
    public void loadPendingList() {
        pendingList.setAdapter(new ContributionPendingAdapter(this));
    }

    /** Asks which account the contribution is sent under (EmailSelectionActivity), then sends it. */
    public void chooseAccountAndSend(Contribution contribution) {
        awaitingAccount = contribution;
        startActivityForResult(new Intent(this, EmailSelectionActivity.class), REQUEST_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && awaitingAccount != null) {
            String email = data.getStringExtra("bundle_returened_value");
            prefsEditor.putString("userEmailId", email).apply();
            new ContributionSubmitTask(this, awaitingAccount, email, true, false).execute();
            awaitingAccount = null;
        }
    }
}
