/*
 * Lists the contributions that were not sent and sends one again on request. Sending is
 * asynchronous: chooseAccountAndSend may first ask for READ_CONTACTS, then opens the account
 * picker, and the picker's result starts ContributionSubmitTask. awaitingAccount carries the
 * chosen contribution across these steps.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.macedonia.R;

import adapters.ContributionPendingAdapter;
import app.util.ContributionSubmitTask;
import model.Contribution;

/** The contributions saved while offline (user.db): each can be sent again or deleted. */
public class ContributionPendingActivity extends NavigationDrawerActivity {
    /**
     * The two request codes tell the picker's result apart from the permission's result.
     */
    private static final int REQUEST_ACCOUNT = 716;
    private static final int REQUEST_CONTACTS = 717;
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
        // The empty view shows in place of the list when the adapter has no rows.
        pendingList.setEmptyView(findViewById(R.id.pending_empty));
        loadPendingList();
    }

    /** Reads the pending contributions again (after one was sent). */
    public void loadPendingList() {
        // A fresh adapter rereads the pending contributions rather than refreshing the old one.
        pendingList.setAdapter(new ContributionPendingAdapter(this));
    }

    /**
     * Asks which account the contribution is sent under (EmailSelectionActivity), then sends it.
     * That screen lists the accounts only with READ_CONTACTS, so the permission is asked first.
     */
    public void chooseAccountAndSend(Contribution contribution) {
        // Stored before either branch, so the permission callback or the picker result can still
        // find it.
        awaitingAccount = contribution;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, EmailSelectionActivity.class), REQUEST_ACCOUNT);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is granted, the retry passes the check and opens the picker. A denial,
        // or an empty grantResults from a cancelled request, sends nothing.
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseAccountAndSend(awaitingAccount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker sends nothing. The null check stops a second result from resending.
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && awaitingAccount != null) {
            // The chosen email, read under the key the picker uses.
            String email = data.getStringExtra("bundle_returened_value");
            // Saved under "userEmailId", the key that signOut removes.
            prefsEditor.putString("userEmailId", email).apply();
            new ContributionSubmitTask(this, awaitingAccount, email, true, false).execute();
            // Cleared so that a later picker result cannot send the same contribution twice.
            awaitingAccount = null;
        }
    }
}
