package com.seltavik.cg.activity;

import android.view.View;

import com.seltavik.cg.macedonia.R;

import callback.EmailExistsCallback;

/**
 * Answers the email lookup started from the link dialog's first step, then shows the password step
 * with submit relabelled.
 */
class EmailCheckCallback implements EmailExistsCallback {
    final LinkAccountClickListener outer;

    EmailCheckCallback(LinkAccountClickListener listener) {
        this.outer = listener;
    }

    @Override
    public void onResult(boolean emailExists) {
        // Setting linkDialogFlag moves the next click on to the password step, and emailExists
        // decides whether that step signs in to the existing account or links a new one.
        this.outer.activity.linkDialogFlag = true;
        this.outer.activity.emailExists = emailExists;
        // Only a new email needs a display name, so the name field stays hidden when the account
        // already exists.
        if (!emailExists) {
            this.outer.nameLayout.setVisibility(View.VISIBLE);
        }
        this.outer.progressBar.setVisibility(View.GONE);
        this.outer.submitButton.setVisibility(View.VISIBLE);
        this.outer.continueButton.setVisibility(View.VISIBLE);
        this.outer.passwordLayout.setVisibility(View.VISIBLE);
        this.outer.submitButton.setText(this.outer.activity.getString(R.string.ok));
        System.out.println("Migration checkk : email not exists : check done");
    }
}
