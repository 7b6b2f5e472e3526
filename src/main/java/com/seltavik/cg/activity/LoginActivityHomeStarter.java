package com.seltavik.cg.activity;

import android.content.Intent;

/**
 * Opens the home screen from LoginActivity once its post-login wait is over, and closes the login
 * screen.
 */
class LoginActivityHomeStarter implements Runnable {
    private final LoginActivity activity;
    private final Intent intent;

    LoginActivityHomeStarter(LoginActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The wait may end after the login screen has already closed. Then nothing starts.
        if (activity.isFinishing()) return;
        // A given intent is started unchanged. Only the default home intent gets the clear-top and
        // new-task flags and the login screen's extras.
        activity.startActivity(intent != null ? intent : new Intent(activity, ActivityHomeNew.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(activity.getIntent()));
        activity.finish();
    }
}
