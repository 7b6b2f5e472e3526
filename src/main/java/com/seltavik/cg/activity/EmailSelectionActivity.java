package com.seltavik.cg.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.macedonia.R;

import adapters.AccountListAdapter;

import app.content.AppUtils;

import java.util.ArrayList;

public class EmailSelectionActivity extends Activity {

	private ArrayList accountNames;
	private String selectedEmail = "";
	private TextView titleTV;
	private Button mContribute;
	private ListView accountList;
	private TextView facebookTitle;
	private ImageView facebookCheck;
	private RelativeLayout facebookLayout;
	private AccountListAdapter accountAdapter;
	SharedPreferences prefs;

	/**
	 * Marks Facebook as the chosen identity. Its stored user id becomes the returned value, and
	 * the adapter is passed -1 for the account list.
	 */
	private void showFacebookUser() {
		this.facebookTitle.setText(prefs.getString("sp_facebook_user_name", "Logged In"));
		this.facebookCheck.setImageResource(R.drawable.ic_radio_btn_selected);
		this.selectedEmail = prefs.getString("sp_facebook_user_id", "abcd");

		if (this.accountAdapter != null) {
			this.accountAdapter.setSelectedPosition(-1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result for request 714 is handled here.
		if (requestCode != 714) {
			return;
		}
		if (prefs.getBoolean("is_facebook_login", false)) {
			showFacebookUser();
		} else {
			this.facebookTitle.setText("Log In");
			this.facebookCheck.setImageResource(R.drawable.ic_radio_btn_unselected);
			// If Facebook is not logged in, the selection falls back to the first device account.
			if (this.accountNames.size() > 0) {
				this.accountAdapter.setSelectedPosition(0);
				this.selectedEmail = ((String) this.accountNames.get(0));
			}
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_email_selection);
		prefs = this.getSharedPreferences("myPref", MODE_PRIVATE);
		this.titleTV = ((TextView) findViewById(R.id.tv_title));
		this.accountList = ((ListView) findViewById(R.id.lv_list));
		this.mContribute = ((Button) findViewById(R.id.contribute));
		this.mContribute.setText(getResources().getString(R.string.contribute_button_text));
		this.titleTV.setText("Contribute using: ");
		this.facebookLayout = ((RelativeLayout) findViewById(R.id.fbLayout));
		this.facebookCheck = ((ImageView) findViewById(R.id.fb_check));
		this.facebookTitle = ((TextView) findViewById(R.id.fb_title));
		if (prefs.getBoolean("is_facebook_login", false)) {
			this.facebookTitle.setText(prefs.getString("sp_facebook_user_name", "Logged In"));
		} else {
			this.facebookTitle.setText("Log In");
		}
		// A Facebook user who is logged in can be chosen instead of a device account.
		this.facebookLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (prefs.getBoolean("is_facebook_login", false)) {
					showFacebookUser();
				}
			}
		});

		// The account list is built only when READ_CONTACTS is granted. Without it no account can
		// be read, so the screen says so and closes, as it does when the device has no account.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) != 0)
		{
			System.out.println("return:- android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED");
			Toast.makeText(this, "Please check the email ID on your device.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Only Google-type accounts are listed.
		Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
		this.accountNames = new ArrayList();
		int ii = 0;
		while (ii < accounts.length) {
			this.accountNames.add(accounts[ii].name);
			ii++;
		}
		if ((this.accountNames != null) && (this.accountNames.size() > 0)) {
			this.accountAdapter = new AccountListAdapter(this, this.accountNames);
			this.accountList.setAdapter(this.accountAdapter);
			this.accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EmailSelectionActivity.this.selectedEmail = ((String)EmailSelectionActivity.this.accountNames.get(position));
					EmailSelectionActivity.this.accountAdapter.setSelectedPosition(position);
					EmailSelectionActivity.this.facebookCheck.setImageResource(R.drawable.ic_radio_btn_unselected);
				}
			});
			// The first account is selected by default.
			this.selectedEmail = ((String) this.accountNames.get(0));
		} else {
			Toast.makeText(this, "Please check the email ID on your device.", Toast.LENGTH_LONG).show();
			finish();
		}

		this.facebookCheck.setImageResource(R.drawable.ic_radio_btn_unselected);
		this.mContribute.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.putExtra("bundle_returened_value", EmailSelectionActivity.this.selectedEmail);
				// -1 is RESULT_OK; the chosen email, or the Facebook id, is sent back under the
				// extra "bundle_returened_value".
				EmailSelectionActivity.this.setResult(RESULT_OK, in);
				EmailSelectionActivity.this.finish();
			}
		});
	}

	@Override
	protected void onStart() {
		try {
			AppUtils.getInstance(this).startSession(this);
			AppUtils.getInstance(this).logEvent("Selection page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AppUtils.getInstance(this).logAction("Selection page");
			AppUtils.getInstance(this).endSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}
