/*
 * Fetches the current FCM token and stores it in the "myPref" shared preferences with the app
 * version code. It then registers the token with a server over HTTP and, on a "success" reply,
 * subscribes to two topics built from the "subscribed_topic" preference. onHandleWork sets prefs,
 * prefsEditor and appVersion, which the callback chain onTokenComplete, storeRegId,
 * sendRegistrationToServer and registerDevice relies on. A failed registration resets the stored
 * token to "" and the version to Integer.MIN_VALUE.
 */
package com.seltavik.cg.notificationFcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;

import app.util.HttpClient;

public class FcmRegistrationIntentService extends JobIntentService {

    private final String regIdKey = "REG_ID";
    private final String appVersionKey = "appVersionForReg";
    /**
     * Public and static because FcmUpdateDbIntentService builds the same prefixed topic names when
     * it switches topics.
     */
    public static String topicPrefix="and";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HttpClient httpClient;
    private int appVersion;
    private String deviceType = "NA";

    public FcmRegistrationIntentService(){
    }

    /**
     * Throws RuntimeException if the package manager cannot find this app's own package.
     */
    private int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void onTokenComplete(Task<String> task) {
        // Not successful
        if (!task.isSuccessful()) {
            Log.w("RegIntentService", "Fetching FCM registration token failed", task.getException());
            return;
        }

        try {
            // Get new FCM registration token
            String token = task.getResult();
            Log.d("RegIntentService", "fcm token received");
            if(token != null){
                // Marks a freshly generated token before it is stored; storeRegId then saves and
                // registers it.
                prefsEditor.putBoolean("fcm_token_generated_new", true).apply();
                storeRegId(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String regId) throws IOException {
        try {
            String status = registerDevice(regId).trim();
            if (status == null) {//Device registration failed
                //Reset the preferences.
                prefsEditor.putString(regIdKey, "");
                prefsEditor.putInt(appVersionKey, Integer.MIN_VALUE);
                prefsEditor.apply();
                return;
            }//end if

            // Example: a reply of " Success " is trimmed and matches ignoring case; any other
            // reply clears the saved registration.
            if (!status.equalsIgnoreCase("success")) {
                prefsEditor.putString(regIdKey, "").putInt(appVersionKey, Integer.MIN_VALUE).apply();
                return;
            }//end if

            try {
                // With no saved topic, the default "1.0" gives the topics "992.1.0" and
                // "and.992.1.0". Subscription failures are only logged, and the saved registration
                // stays.
                String subscribedTopicDR = prefs.getString("subscribed_topic", "1.0");
                FirebaseMessaging.getInstance().subscribeToTopic("992."+subscribedTopicDR);
                FirebaseMessaging.getInstance().subscribeToTopic(topicPrefix+".992."+subscribedTopicDR);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            prefsEditor.putString(regIdKey, "");
            prefsEditor.putInt(appVersionKey, Integer.MIN_VALUE);
            prefsEditor.apply();
            e.printStackTrace();
        }
    }

    private void storeRegId(String regId){
        Log.i("RegIntentService", "Saving regId on app version " + appVersion);

        // Saved before the network call so the token and version are on disk while registration
        // runs; the failure paths below overwrite them.
        prefsEditor.putString(regIdKey, regId).putInt(appVersionKey, appVersion).apply();

        try {
            sendRegistrationToServer(regId);
        } catch (IOException e) {
            prefsEditor.putString(regIdKey, "").putInt(appVersionKey, Integer.MIN_VALUE).apply();
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        prefs = this.getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        appVersion = getAppVersionCode(this);

        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(Runnable::run, task -> onTokenComplete(task)); // on this work thread, not the main thread: the registration goes over the network
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a GET query from fixed values, the token, the device type, the short non-daylight
     * name of the default time zone and the current topic. The response body is returned as the
     * status string that sendRegistrationToServer checks.
     */
    public String registerDevice(String regId) throws JSONException
    {
        String registerResult=null;

        httpClient=new HttpClient();

        TimeZone tz = Calendar.getInstance().getTimeZone();
        String timezoneId = tz.getDisplayName(false, TimeZone.SHORT);

        StringBuilder sb = new StringBuilder();
        sb.append("https://registration.example/deviceRegistration");
        sb.append("?appid=");
        sb.append("992");
        sb.append("&appname=");
        sb.append("Macedonia".replaceAll(" ", "%20"));
        sb.append("&platform=");
        sb.append("android");
        sb.append("&devicetoken=");
        sb.append(regId);
        sb.append("&devicetype=");
        sb.append(deviceType);
        sb.append("&server=");
        sb.append("prod");
        sb.append("&devicezone=");
        sb.append(timezoneId);
        sb.append("&topic=");
        sb.append("992."+prefs.getString("subscribed_topic", "1.0"));



        String url1 = sb.toString();

        String jObj = httpClient.get(url1, false);
        registerResult=jObj.toString();


        return registerResult;
    }

}
