// Stand-in for Play services' GooglePlayServicesUtil: Play services count as present and up to date on
// this host, so the availability check answers SUCCESS; error codes are judged by the real basement library.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    public static boolean isUserRecoverableError(int errorCode) { return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode); }

    // A dialog naming the error; OK opens the recovery screen (store page) for results to requestCode.
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Intent recovery = GooglePlayServicesUtilLight.getGooglePlayServicesAvailabilityRecoveryIntent(errorCode);
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: " + GooglePlayServicesUtilLight.getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (recovery != null) activity.startActivityForResult(recovery, requestCode);
                })
                .create();
    }
}
