/*
 * Runs a two-step email form inside a dialog. The first click validates the email and asks the
 * activity whether it is registered. EmailCheckCallback then sets linkDialogFlag and emailExists
 * on the activity, so later clicks check name and password and either migrate into the existing
 * account or link a new credential. Results come back through PasswordSignInCallback or
 * CredentialLinkCallback, which read this listener's widget fields. On a validation failure, only
 * the first failing field gets an error.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.macedonia.R;
import com.google.android.material.textfield.TextInputLayout;

import app.content.AppUtils;

import app.util.FirebaseUserUtils;

class LinkAccountClickListener implements View.OnClickListener {
    /**
     * Also holds the shared state linkDialogFlag and emailExists that decide which step a click
     * runs.
     */
    final NavigationDrawerActivity activity;
    final Button continueButton;
    final Dialog dialog;
    final EditText emailField;
    final ProgressBar loadingBar;
    final RelativeLayout layout;
    final ProgressBar progressBar;
    final EditText nameField;
    final TextInputLayout nameLayout;
    final TextInputLayout passwordLayout;
    final EditText passwordField;
    final Button submitButton;

    private static void reenableButton(Button submitButton) {
        submitButton.setEnabled(true);
    }

    LinkAccountClickListener(NavigationDrawerActivity activity, Button button, EditText editText, ProgressBar progressBar, TextInputLayout textInputLayout, Button button2, TextInputLayout textInputLayout2, EditText editText2, EditText editText3, Dialog dialog, RelativeLayout relativeLayout, ProgressBar progressBar2) {
        this.activity = activity;
        this.submitButton = button;
        this.emailField = editText;
        this.progressBar = progressBar;
        this.nameLayout = textInputLayout;
        this.continueButton = button2;
        this.passwordLayout = textInputLayout2;
        this.nameField = editText2;
        this.passwordField = editText3;
        this.dialog = dialog;
        this.layout = relativeLayout;
        this.loadingBar = progressBar2;
    }

    @Override
    public void onClick(View view) {
        // The button is disabled before any checks run, so even a click rejected for lack of
        // network locks it for 2000 ms.
        this.submitButton.setEnabled(false);
        // A Handler built without a looper uses the current thread's looper, which is the UI
        // thread during a click.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                reenableButton(LinkAccountClickListener.this.submitButton);
            }
        }, 2000);
        // Returns before any validation when the network check fails; the posted Runnable still
        // re-enables the button.
        if (!AppUtils.checkNetworkAndToast(this.activity, Boolean.valueOf(true), this.activity.getString(R.string.net_error_msg))) {
            return;
        }
        // These three locals record the field and the message, and one setError call at the end
        // shows them.
        EditText editTextErrorObject;
        Context context;
        int errorMessage;
        // Second step: checks run in the order email, name, password. For example, an invalid
        // email with an empty password reports only the email error.
        if (this.activity.linkDialogFlag) {
            if (AppUtils.isValidEmail(this.emailField.getText())) {
                // A name is required only while the name layout is visible, which is the new-email
                // case; when it is hidden, this test passes whatever the name holds.
                if (this.nameLayout.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(this.nameField.getText())) {
                    if (AppUtils.isValidPassword(this.passwordField.getText())) {
                        // Taken before the sign-in or link changes the account, so the callbacks
                        // keep the id the user had before.
                        String userId = FirebaseUserUtils.getUserId();
                        // emailExists true means the email already has an account, so sign in and
                        // migrate instead of linking a new credential.
                        if (this.activity.emailExists) {
                            System.out.println("Migration checkk : email exists");
                            // The keyboard is hidden only on the migrate path, and only when a
                            // view in the dialog has focus.
                            View currentFocus = this.dialog.getCurrentFocus();
                            if (currentFocus != null) {
                                ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                            this.activity.migrateEmailAccount(this.nameField.getText().toString(), this.emailField.getText().toString(), this.passwordField.getText().toString(), new PasswordSignInCallback(this, userId));
                            return;
                        }
                        // When the email has no account, the credential is linked to the current
                        // user instead.
                        this.activity.linkEmailAccount(this.nameField.getText().toString(), this.emailField.getText().toString(), this.passwordField.getText().toString(), new CredentialLinkCallback(this, userId));
                        return;
                    }
                    editTextErrorObject = this.passwordField;
                    context = this.activity;
                    errorMessage = R.string.sign_in_password_error_msg;
                } else {
                    editTextErrorObject = this.nameField;
                    context = this.activity;
                    errorMessage = R.string.sign_in_name_error_msg;
                }
            } else {
                editTextErrorObject = this.emailField;
                context = this.activity;
                errorMessage = R.string.sign_in_email_error_msg;
            }
        } else if (AppUtils.isValidEmail(this.emailField.getText())) {
            // First step: the spinner replaces the submit button until EmailCheckCallback restores
            // both.
            System.out.println("Migration checkk : email not exists");
            this.progressBar.setVisibility(View.VISIBLE);
            this.submitButton.setVisibility(View.GONE);
            this.activity.checkEmailRegistered(this.emailField.getText().toString(), new EmailCheckCallback(this));
            return;
        } else {
            editTextErrorObject = this.emailField;
            context = this.activity;
            errorMessage = R.string.sign_in_email_error_msg;
        }
        editTextErrorObject.setError(context.getString(errorMessage));
    }
}
