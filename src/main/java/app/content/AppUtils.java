/*
 * Collects static helpers for an Android guide app: themed toasts, dialogs and notifications,
 * system downloads tracked through the myPref SharedPreferences file, Firebase storage uploads,
 * analytics logging and several Firestore chains. The Firestore chains walk a fixed list of table
 * names one index per call, and each step starts the next from a task listener. They pull the
 * user's favourites and reviews into the local GuideDatabase and move a user's favourites, reviews
 * and entity entries from an old user id to a new one. Contributions go to Firestore when online
 * and into the local database when offline, and savePendingContribution uploads a stored one
 * later. Download state is shared with other code through myPref keys such as downloadId and
 * is_extracting. The instance log methods depend on getInstance having set the shared analytics
 * field first.
 */
package app.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.macedonia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import app.config.CryptoKeys;
import app.config.BundleConfig;
import app.config.PackageStore;
import app.download.DownloadHelper;
import app.util.HttpClient;

import java.io.File;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import model.CategoryItem2;
import model.ContributionData;
import model.ImageUrls;
import model.Review;
import model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.ContributionCallback;
import callback.DeleteCallback;
import callback.FavSyncCallback;
import callback.ReviewSyncCallback;
import callback.UploadCallback;

/**
 * Everything here is static except the analytics log methods, which run on the one instance that
 * getInstance creates.
 */
public  class AppUtils {
    /**
     * Set once by getInstance from the first context it receives; the instance log methods use it,
     * and before that call they fail inside their try blocks and log nothing.
     */
    private static FirebaseAnalytics analytics;
    /**
     * Seeded with the current time and shared by randomColor and randomFadedColor.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    private static ArrayList pendingList = new ArrayList<>();
    /**
     * Collects every Review parsed by syncCurrentUserReviews across all its tables; after the last
     * table this list, not the caller's userReviews, is handed to the deletion pass.
     */
    public static ArrayList reviews = new ArrayList<>();
    // one thread for the review sync, so each table's reviews are saved before the pass that deletes the others
    private static final ExecutorService reviewSyncExecutor = Executors.newSingleThreadExecutor();
    private static AppUtils instance = null;
    private static int counter = 0;
    /**
     * Set false when saveContribution starts and true by whichever outcome runs first; the
     * one-second check in saveContribution reads it to decide whether to report completion itself.
     * Being static, it is shared by every save.
     */
    private static boolean saveCompleted = false;

    /**
     * Decodes the Base64 text, decrypts it with the key from getAesKey using the provider's
     * default mode and padding for the plain AES transformation, and reads the result as UTF-8.
     * Any failure, such as bad Base64, a wrong key or bad padding, prints the trace and returns
     * null, so callers must handle null.
     */
    public static String decrypt(String encryptedData ) {
        Key aesKey = getAesKey();
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
                return new String(decryptedBytes,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the work to the shared single-thread executor and returns at once; the callback is
     * reached later through ReviewSyncTask, which syncReviewsInBackground posts to the main
     * thread.
     */
    private static void syncReviewsAsync(
            ArrayList userReviews,
            String userId,
            ReviewSyncCallback callback
    ) {
        reviewSyncExecutor.execute(() -> {
            syncReviewsInBackground(userId, userReviews, callback);
        });
    }

    /**
     * Small icon for every notification built by showNotification.
     */
    public static int getNotificationIcon() {
        return R.drawable.ic_common_notification;
    }

    /**
     * Builds a semi-transparent colour: alpha is fixed at 150 of 255, and each channel is the
     * white channel value plus its own random offset of 0 to 255 from the shared random.
     */
    public static int randomColor() {
        int r = Color.red(Color.WHITE);
        int g = Color.green(Color.WHITE);
        int b = Color.blue(Color.WHITE);
        int alpha = 150;
        return Color.argb(alpha, r+random.nextInt(256), g+random.nextInt(256),b+random.nextInt(256));
    }

    /**
     * A fainter variant of randomColor with alpha 80; each channel is the white channel plus a
     * random offset, divided by 1.7 and truncated, so with an offset of 0 a channel is (int)(255 /
     * 1.7) = 150.
     */
    public static int randomFadedColor() {
        int r = Color.red(Color.WHITE);
        int g = Color.green(Color.WHITE);
        int b = Color.blue(Color.WHITE);
        int alpha = 80;
        r = (int)((r+random.nextInt(256))/1.7);
        g = (int)((g+random.nextInt(256))/1.7);
        b = (int)((b+random.nextInt(256))/1.7);
        return Color.argb(alpha, r,g,b);
    }

    /**
     * Starts a system download of one product file unless a download is still active or an
     * extraction is running. The file lands in the app's external files folder under the product
     * id, and the download id plus the product and app keys are saved so later code can find this
     * download. When busy it only shows a themed toast.
     */
    public static void downloadPackage(Context context, String packageDownloadUrl, String productId, String appKey) {
        SharedPreferences sharedPref = context.getSharedPreferences("myPref", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Both checks read state shared with other code, the download id saved by an earlier call
        // and the is_extracting flag, so a new request is refused while either is active.
        if (!isDownloadInProgress(context) && !isExtracting(context)) {
            try {
                System.out.println("packageDownloadUrl : "+packageDownloadUrl);
                DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(packageDownloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDescription(appKey);
                // The fixed title and the app key set as description are what the system shows for
                // this download.
                request.setTitle("Macedonia");
                // A null type puts the file directly in the root of the app's external files
                // folder, named by the product id with no extension.
                request.setDestinationInExternalFilesDir(context, null, productId);
                // enqueue returns an id at once; the transfer itself continues in the system
                // download service.
                long downloadId = downloadmanager.enqueue(request);
                // The edits come after enqueue, so a failed enqueue leaves the previous download's
                // record in place; isDownloadInProgress later queries by this id, and isImage true
                // sets this kind apart from downloadPackageZip, which stores false.
                editor.putLong("downloadId", downloadId);
                editor.putString("downloadingItemDbName", productId);
                editor.putString("downloadingItemId", appKey);
                editor.putBoolean("isImage", true);
                // apply writes to disk in the background, but the in-memory values are visible at
                // once to the next read of myPref.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Toast toast = Toast.makeText(context, context.getString(R.string.download_in_progress_msg), Toast.LENGTH_SHORT);
            int textColor = 0;
            int backgroundColor = 0;
            // Theme choice: a stored SYSTEMDEFAULT of DARKMODE forces dark colours, LIGHTMODE
            // forces light ones, and any other value, including the default, follows the system
            // night mode.
            if(sharedPref.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE"))
            {
                backgroundColor = context.getResources().getColor(R.color.black);
                textColor = context.getResources().getColor(R.color.white);
            }
            else if (!sharedPref.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                    (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                            == Configuration.UI_MODE_NIGHT_YES)      // condition for night mode
            {
                backgroundColor = context.getResources().getColor(R.color.black);
                textColor = context.getResources().getColor(R.color.white);
            }
            else // condition for  day mode
            {
                backgroundColor = context.getResources().getColor(R.color.white);
                textColor = context.getResources().getColor(R.color.black);
            }
            // On newer platform versions getView returns null for plain text toasts; the
            // NullPointerException that follows is caught below, which skips the styling and
            // gravity but still shows the toast.
            View view = toast.getView();
            try {
                //Gets the actual oval background of the Toast then sets the colour filter
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                //Gets the TextView from the Toast so it can be editted
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                // setGravity
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e ) {
                e.printStackTrace();
            }
            toast.show();
        }
    }

    /**
     * Asks the user to confirm a download. The arguments take the no text before the yes text, the
     * reverse of showDownloadConfirmDialog. The font follows the chosen app language, and an empty
     * or null product id falls back to DownloadHelper's default product.
     */
    public static void showDownloadPrompt(Context context, String productId, String msgString,String noButtonText, String yesButtonText)   {

        Typeface ourFont;
        SharedPreferences sharedPref = context.getSharedPreferences("myPref",0);
        SharedPreferences.Editor editor = sharedPref.edit();
        String appLangSelected = sharedPref.getString("base_lang_selected","english");

        // Punjabi uses one bundled font and four other languages share another; every other
        // language leaves ourFont null, which the setTypeface calls at the end pass on.
        if(appLangSelected.equalsIgnoreCase("punjabi"))
        {
            ourFont = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
        }
        else if(appLangSelected.equalsIgnoreCase("gujarati") || appLangSelected.equalsIgnoreCase("telugu")
                || appLangSelected.equalsIgnoreCase("malayalam") || appLangSelected.equalsIgnoreCase("tamil"))
        {
            ourFont = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
        }
        else
        {
            ourFont = null;
        }
        String downloadProductId;
        // Resolved before the dialog is built so the click handler captures the final id.
        if(productId==null || productId.equalsIgnoreCase(""))
            downloadProductId = DownloadHelper.getInstance(context).getDefaultProductId();
        else
            downloadProductId = productId;
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog alert = new AlertDialog.Builder(context).setCancelable(false)
                .setMessage(msgString)
                .setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The checks run at click time, not when the dialog opened, because the
                        // network or a download may have changed while it was showing.
                        if(!isNetworkConnected(context)) {
                            showToastResource(context,R.string.checknetwork);
                        }
                        else if(isDownloadInProgress(context) || isExtracting(context)) {
                            showToast(context,context.getString(R.string.msg_downloading_progress),Toast.LENGTH_LONG);
                        }
                        else {

                            // Records version 0.0 for the lower-cased id in PackageStore before
                            // the service starts; open and close bracket the single write.
                            if (downloadProductId != null && !downloadProductId.equalsIgnoreCase("")) {
                                PackageStore store = new PackageStore(context);
                                store.open(context);
                                store.insertVersion(downloadProductId.toLowerCase(), "0.0");
                                store.close(context);
                            }
                            // The service does the download itself; isPackage and isImage go as
                            // false extras, unlike showDownloadConfirmDialog, which stores isImage
                            // in myPref.
                            Intent intent = new Intent(context, DownloadService.class);
                            intent.putExtra("productId", downloadProductId);
                            intent.putExtra("isPackage", false);
                            intent.putExtra("isImage", false);
                            context.startService(intent);

                        }

                    }
                })
                .setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        ( (TextView) alert.findViewById(android.R.id.button1) ).setTypeface(ourFont);
        ( (TextView) alert.findViewById(android.R.id.button2) ).setTypeface(ourFont);
        ( (TextView) alert.findViewById(android.R.id.message) ).setTypeface(ourFont);

    }

    /**
     * Zip counterpart of downloadPackage with the same busy check and themed toast. The file is
     * saved as packageKey.zip, and the record also stores whether this is a first download or an
     * update, with isImage false.
     */
    public static void downloadPackageZip(Context context, String packageDownloadUrl, String packageKey, String appKey, boolean isDownloading, boolean isUpdating) {
        SharedPreferences sharedPref = context.getSharedPreferences("myPref", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Same busy rule as downloadPackage: an active download or running extraction blocks this
        // request.
        if (!isDownloadInProgress(context) && !isExtracting(context)) {
            try {
                System.out.println("packageDownloadUrl : "+packageDownloadUrl);
                DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(packageDownloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDescription(packageKey+".zip");
                request.setTitle("Macedonia");
                // For example, packageKey route is saved as route.zip in the root of the external
                // files folder.
                request.setDestinationInExternalFilesDir(context, null, packageKey+".zip");
                long downloadId = downloadmanager.enqueue(request);
                editor.putLong("downloadId", downloadId);
                // downloadingItemDbName keeps the key without the .zip suffix, while the file on
                // disk has it.
                editor.putString("downloadingItemDbName", packageKey);
                editor.putString("downloadingItemId", appKey);
                // Both flags are stored exactly as given, so they describe this download for
                // whatever reads myPref when it completes.
                editor.putBoolean("isPackageDownloading", isDownloading);
                editor.putBoolean("isPackageUpdating", isUpdating);
                editor.putBoolean("isImage", false);
                editor.apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Toast toast = Toast.makeText(context,context.getResources().getString(R.string.download_in_progress_msg), Toast.LENGTH_SHORT);
            int textColor = 0;
            int backgroundColor = 0;
            // Same three-way theme rule as downloadPackage: forced dark, forced light, or the
            // system night mode.
            if(sharedPref.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE"))
            {
                backgroundColor = context.getResources().getColor(R.color.black);
                textColor = context.getResources().getColor(R.color.white);
            }
            else if (!sharedPref.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                    (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                            == Configuration.UI_MODE_NIGHT_YES)      // condition for night mode
            {
                backgroundColor = context.getResources().getColor(R.color.black);
                textColor = context.getResources().getColor(R.color.white);
            }
            else // condition for  day mode
            {
                backgroundColor = context.getResources().getColor(R.color.white);
                textColor = context.getResources().getColor(R.color.black);
            }

            //Grab the View from the Toast so that it can be editted
            View view = toast.getView();
            try {
                //Gets the actual oval background of the Toast then sets the colour filter
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                //Gets the TextView from the Toast so it can be editted
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                // setGravity
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

            } catch (NullPointerException e ) {
                e.printStackTrace();
            }
            toast.show();
        }
    }

    /**
     * Shows a centred toast in the app's two colour resources; a null or empty msg shows nothing.
     * Styling is skipped when the toast has no view, and any exception while styling is printed,
     * but the toast is still shown.
     */
    public static void showToast(final Context context ,final String msg, int duration) {
        if(msg==null || msg.equalsIgnoreCase(""))
            return;
        Toast toast = Toast.makeText(context, msg, duration);
        int textColor = 0;
        int backgroundColor = 0;
        // Colours come from the two colour resources, not from the SYSTEMDEFAULT preference that
        // the download toasts read.
        textColor = context.getResources().getColor(R.color.text_color_black_white);
        backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
        View view = toast.getView();

        try {
            if(view!=null) {
                //Gets the actual oval background of the Toast then sets the colour filter
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                //Gets the TextView from the Toast so it can be editted
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                // setGravity
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }

        } catch (NullPointerException e ) {
            e.printStackTrace();
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
        toast.show();
    }

    /**
     * Short centred toast for a string resource, styled like showToast; an unknown resId makes
     * getString throw before anything is shown.
     */
    public static void showToastResource(final Context context, int resId ) {
        Toast toast = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);

        // Color of the text in the Toast
        int textColor = context.getResources().getColor(R.color.text_color_black_white);
        // Background Colour for the circle part of the Toast
        int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
        //Grab the View from the Toast so that it can be editted
        View view = toast.getView();
        try {
            //Gets the actual oval background of the Toast then sets the colour filter
            view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

            //Gets the TextView from the Toast so it can be editted
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(textColor);

            // setGravity
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        } catch (NullPointerException e ) {
            e.printStackTrace();
        }
        toast.show();

    }

    /**
     * Same as showToastResource but with literal text; unlike showToast there is no empty check,
     * so an empty string still shows a blank toast.
     */
    public static void showToastMessage(final Context context, final String msg) {


        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        // Color of the text in the Toast
        int textColor = context.getResources().getColor(R.color.text_color_black_white);
        // Background Colour for the circle part of the Toast
        int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
        //Grab the View from the Toast so that it can be editted
        View view = toast.getView();
        try {
            //Gets the actual oval background of the Toast then sets the colour filter
            view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

            //Gets the TextView from the Toast so it can be editted
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(textColor);

            // setGravity
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        } catch (NullPointerException e ) {
            e.printStackTrace();
        }
        toast.show();


    }

    /**
     * Posts a notification with msg as both the short and the expanded text; a later call with the
     * same notificationId replaces it. The tap intent names no component or action.
     */
    public static void showNotification(Context context, String msg, int notificationId) {
        Intent notificationIntent = new Intent();
        // getPendingIntentFlags supplies FLAG_IMMUTABLE from API 31, where every PendingIntent
        // must declare its mutability.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, getPendingIntentFlags());
        System.out.println(msg);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // For API 26 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(
                    "Travel local notification",
                    "Macedonia Daily Notification",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            // Configure the notification channel settings
            notificationChannel.setDescription("Make your travel worth remembering by discovering something exotic!");
            // Channel settings such as lights and vibration only take effect when the channel is
            // first created; the system keeps them for an existing channel id.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            notificationChannel.enableVibration(true);

            // Register the notification channel with the NotificationManager
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The channel id must match the one created above; from API 26 a notification posted to a
        // channel that does not exist is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Travel local notification");
        builder.setSmallIcon(AppUtils.getNotificationIcon());
        // The large icon is decoded from the logo resource on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
        builder.setContentIntent(contentIntent);
        builder.setContentTitle("Macedonia");
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        builder.setContentText(msg);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * From API 31 a PendingIntent must declare mutability, so IMMUTABLE is returned there; below
     * it UPDATE_CURRENT lets a new intent's extras replace those of an existing matching
     * PendingIntent.
     */
    public static int getPendingIntentFlags() {
        // From API 31
        if(isAndroid12OrAbove()){
            return PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Installs a default handler that prints the stack trace and then passes the exception to the
     * handler that was in place before, so the usual crash handling still runs. Calling this twice
     * wraps twice and prints each trace twice.
     */
    public static void setUncaughtExceptionHandler() {
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                // With no earlier handler the trace is printed and nothing else happens here.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Has no body, so calling it has no effect.
     */
    public static void trackActivity(Activity activity) {
    }

    /**
     * Returns a value from min to max with both ends included: min 3 and max 5 gives nextInt(3) +
     * 3, one of 3, 4 or 5. When max is below min the bound is not positive and nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Photo URL of the signed-in user as text, or null when nobody is signed in or the account has
     * no photo.
     */
    public static String getUserPhotoUrl() {
        String photoUrl = null;
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null &&
                FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
            photoUrl = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString();
        }
        return photoUrl;
    }

    /**
     * Shows a toast placed near view instead of centred: from the top-left, a quarter of the
     * view's width past its left edge and twice its height below its bottom. A view with left 100,
     * width 200, bottom 300 and height 50 puts the toast at x 150, y 400. A null or empty msg
     * shows nothing.
     */
    public static void showToastAboveView(final Context context ,final String msg, int duration, View view) {
        if(msg!=null && !msg.equalsIgnoreCase(""))
        {
            int x = view.getLeft()+view.getWidth()/4;
            int y = view.getBottom()+view.getHeight()*2;
            Toast toast = Toast.makeText(context, msg, duration);
            int textColor = 0;
            int backgroundColor = 0;
            textColor = context.getResources().getColor(R.color.text_color_black_white);
            backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
            //Grab the View from the Toast so that it can be editted
            View view1 = toast.getView();
            try {
                //Gets the actual oval background of the Toast then sets the colour filter
                view1.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

                //Gets the TextView from the Toast so it can be editted
                TextView text = view1.findViewById(android.R.id.message);
                text.setTextColor(textColor);

                // setGravity
                toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            toast.show();

        }


    }

    /**
     * Display name of the signed-in user, which can itself be null; null when nobody is signed in.
     */
    public static String getUserDisplayName() {

        String displayName = null;
        if (FirebaseAuth.getInstance() != null &&  FirebaseAuth.getInstance().getCurrentUser() != null){
            displayName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        }
        return displayName;

    }
    /**
     * Picks the first non-empty value of display name, email and phone number, then the guest
     * label for an anonymous account; a non-anonymous account with none of these, or no user at
     * all, gives null.
     */
    public static String getUserDisplayNameOrFallback(Activity activity) {
        String displayName = null;
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null){
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if(firebaseUser!=null) {
                if(!TextUtils.isEmpty(firebaseUser.getDisplayName())) {
                    displayName = firebaseUser.getDisplayName();
                }
                else if(!TextUtils.isEmpty(firebaseUser.getEmail())) {
                    displayName = firebaseUser.getEmail();
                }
                else if(!TextUtils.isEmpty(firebaseUser.getPhoneNumber())) {
                    displayName = firebaseUser.getPhoneNumber();
                }
                else if(firebaseUser.isAnonymous()) {
                    displayName = activity.getResources().getString(R.string.sign_in_guest_text);
                }
            }
        }

        return displayName;
    }

    /**
     * After trimming, null, blank text and the word null in any case all count as empty, so " NULL
     * " gives false; this catches values built elsewhere in this class as "" plus a missing field.
     */
    public static boolean isNonEmptyString(String data) {
        return (data!=null && !(data.trim().equalsIgnoreCase("")) && !(data.trim().equalsIgnoreCase("null")));
    }

    /**
     * Firebase uid of the signed-in user, or null when signed out; the Firestore paths below use
     * it as the user's document id.
     */
    public static String getUserId() {
        String userId = null;
        if (FirebaseAuth.getInstance() != null &&  FirebaseAuth.getInstance().getCurrentUser() != null) {
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        return userId;
    }

    //firebase migration part

    public static void syncCurrentUserReviews(final ReviewSyncCallback callback, final ArrayList userReviews, final int position)
    {
        // Downloads the user's reviews table by table: position picks one of eight table names,
        // its review_collection is read, each document is saved locally on the review thread and
        // added to reviews, and the listener starts the next position. After the last table,
        // syncReviewsAsync removes local reviews missing from that list. onSyncStarted is called
        // again for each table, and with nobody signed in the callback gets onSyncSuccess at once.
        callback.onSyncStarted();
        final String userId = getUserId();
        final ArrayList tables = new ArrayList();
        tables.add("places") ;
        tables.add("food") ;
        tables.add("movie") ;
        tables.add("animal") ;
        tables.add("flora") ;
        tables.add("language") ;
        tables.add("people") ;
        tables.add("route") ;
        // position must be 0 to 7; any other value makes get throw IndexOutOfBoundsException.
        String tableName = (String)tables.get(position);
        if(userId!=null)
        {
            FirebaseFirestore db =FirebaseFirestore.getInstance();
            // Path: user_contribution, the table, user_collection, the uid, then
            // review_collection, for example
            // user_contribution/food/user_collection/uid/review_collection.
            Query reviewRef = db.collection("user_contribution").document(tableName).collection("user_collection").
                    document(userId).collection("review_collection");
            reviewRef.get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(final Task<QuerySnapshot> task) {
                            // A Task calls onComplete for success and failure alike; on failure
                            // this branch returns and the failure listener below moves the chain
                            // on, so each table advances once.
                            if (task.isSuccessful()) {
                                System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : task.isSuccessful() ");
                                // The listener returns right after queuing this work, so the next
                                // table is requested while this one is still being saved.
                                reviewSyncExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            try {
                                                Review review = new Review();
                                                // entity_id is read as a Long, the type Firestore
                                                // returns for whole numbers; a missing or
                                                // differently typed value throws, and the catch
                                                // below skips just this document.
                                                review.setTermId(((Long) document.getData().get("entity_id")).intValue());
                                                // The rating is kept as text, so a stored 4 becomes
                                                // "4" and a missing value becomes "null".
                                                review.setRating(String.valueOf(document.getData().get("entity_rating")));
                                                review.setFeedback((String) document.getData().get("entity_feedback"));
                                                review.setTimestamp((String) document.getData().get("entity_rate_timeStamp"));
                                                review.setUserId(userId);
                                                // The display name comes from the current account,
                                                // not from the document.
                                                review.setUserName(AppUtils.getUserDisplayName());
                                                review.setStatus(1);
                                                new GuideDatabase(true).saveUserFeedback(review);
                                                reviews.add(review);
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            else
                            {
                                System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : task.isSuccessful() not ");
                                return;
                            }
                            // Positions 0 to 6 move on to the next table; the last one, 7, starts
                            // the deletion pass instead.
                            if (position < tables.size() - 1) {
                                syncCurrentUserReviews(callback, userReviews, position + 1);
                            }
                            else if (position >= tables.size() - 1) {
                                // Passes the shared reviews list, not userReviews, so the deletion
                                // pass compares local rows against everything gathered from all
                                // tables.
                                syncReviewsAsync(reviews, userId, callback);
                            }
                        }


                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : onFailListener() ");
                            if (position < tables.size() - 1) {
                                syncCurrentUserReviews(callback, userReviews, position + 1);
                            }
                            else {
                                callback.onSyncSuccess();
                            }
                    }
            } );
        }
        else
        {
            // Nobody signed in means nothing to sync, which is reported as success.
            callback.onSyncSuccess();
        }
    }
    /**
     * Uploads the local favourites in one batch, then pulls every table's favourites into local
     * storage through fetchFavouritesFromFirestore. Each favourite is filed under a category
     * chosen from its detail view type and table name, or always under places when SECONDARY_FLAG
     * is set. The download starts whether or not the upload succeeded; with nobody signed in only
     * onSyncError is called.
     */
    public static void syncFavouritesWithFirestore(
            ArrayList currentFavourites,
            FavSyncCallback callback,
            String userPhotoUrl,
            SharedPreferences sharedPref
    ) {
        System.out.println("Rev check : syncFavouriteWithFireStore");
        callback.onSyncStarted();
        String userId = getUserId();
        if (userId != null) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            WriteBatch mBatch = db.batch();
            // With SECONDARY_FLAG set every favourite goes to places and the switch below is
            // skipped; otherwise each item's view type decides its category.
            String category = BundleConfig.SECONDARY_FLAG.booleanValue() ? "places" : null;
            if (currentFavourites != null && currentFavourites.size() > 0) {
                for (int i = 0; i < currentFavourites.size(); i++) {
                    if (!BundleConfig.SECONDARY_FLAG) {
                        // Get table name based on view type
                        String viewType = ((CategoryItem2) currentFavourites.get(i)).getDetailViewType();
                        // map_view goes to places, food_view to food, language_view to language
                        // and route_view to route; list_view decides by table name among movie,
                        // flora, animal and Celebrity_Cells.
                        switch (viewType) {
                            case "map_view":
                                category = "places";
                                break;
                            case "food_view":
                                category = "food";
                                break;
                            case "language_view":
                                category = "language";
                                break;
                            case "route_view":
                                category = "route";
                                break;
                            case "list_view":
                                String tableName = ((CategoryItem2) currentFavourites.get(i)).getTableName();
                                if (tableName.equalsIgnoreCase("movie")) {
                                    category = "movie";
                                } else if (tableName.equalsIgnoreCase("flora")) {
                                    category = "flora";
                                } else if (tableName.equalsIgnoreCase("animal")) {
                                    category = "animal";
                                } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                                    category = "Celebrity_Cells";
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // The document id is the lower-cased table name, an underscore and the item
                    // id, so table Movie with id 12 gives movie_12, and saving the same favourite
                    // again overwrites its document instead of adding one.
                    String nodeId = ((CategoryItem2) currentFavourites.get(i)).getTableName().toLowerCase()
                            + "_" + ((CategoryItem2) currentFavourites.get(i)).getId();

                    // The stored map holds the lower-cased name and table, the image name, the
                    // fixed app id 992 and the caller's photo URL.
                    Map data = new UserProfile(
                            ((CategoryItem2) currentFavourites.get(i)).getId(),
                            ((CategoryItem2) currentFavourites.get(i)).getName().toLowerCase(),
                            ((CategoryItem2) currentFavourites.get(i)).getTableName().toLowerCase(),
                            ((CategoryItem2) currentFavourites.get(i)).getImageName(),
                            "992",
                            userPhotoUrl
                    ).toMap();

                    // Writes are only queued in the batch; nothing reaches Firestore until commit,
                    // which applies all of them or none.
                    mBatch.set(
                            db.collection("user_contribution")
                                    .document(category)
                                    .collection("user_collection")
                                    .document(userId)
                                    .collection("favourite_collection")
                                    .document(nodeId),
                            data);

                }
                // The upload result is only printed; the download runs either way, so local
                // favourites are refreshed even after a failed upload.
                mBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            System.out.println("Data saved non sync ids");
                        } else {
                            System.out.println("Data not saved :" + task.getException());
                        }
                        fetchFavouritesFromFirestore(userId, db, callback, 0, sharedPref);
                    }
                });
            } else {
                // Nothing to upload, so the download starts straight from the first table.
                fetchFavouritesFromFirestore(userId, db, callback, 0, sharedPref);
            }
        } else {
            callback.onSyncError();
        }
    }

    /**
     * Reads one table's favourite_collection per call from a fixed list of eight and hands each
     * result to FavouritesSyncTask on a new single-thread executor, then moves to the next
     * position. With SECONDARY_FLAG set only position 0, places, is read.
     * GlobalApplication.favouritesSyncing is cleared here only when the last position completes or
     * a failure ends the chain.
     */
    private static void fetchFavouritesFromFirestore(
            String userId,
            FirebaseFirestore db,
            FavSyncCallback callback,
            int position,
            SharedPreferences sharedPref
    ) {
        System.out.println("Syncc checkk : getFavouriteAndUpdateLocalDB : position : " + position);
        callback.onSyncStarted();
        // This order differs from syncCurrentUserReviews: it includes Celebrity_Cells and leaves
        // out people.
        ArrayList<String> tables = new ArrayList<>();
        tables.add("places");
        tables.add("food");
        tables.add("movie");
        tables.add("animal");
        tables.add("flora");
        tables.add("route");
        tables.add("Celebrity_Cells");
        tables.add("language");
        String tableName = tables.get(position);

        if( userId != null) {
            Query favouriteRef = FirebaseFirestore.getInstance().collection("user_contribution")
                    .document(tableName).collection("user_collection").document(userId)
                    .collection("favourite_collection");
            favouriteRef.get()
                    .addOnCompleteListener(
                            new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(final Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        try {
                                            // Each table gets its own new thread, so its local
                                            // update can run while the next table is being
                                            // fetched.
                                            Executors.newSingleThreadExecutor().execute(new FavouritesSyncTask(task, sharedPref, position, tables, callback));
                                        }
                                            catch (    Exception e) {
                                                e.printStackTrace();
                                        }
                                    } else {
                                        // A failed read returns here; the failure listener below
                                        // decides whether the chain continues.
                                        return;
                                    }
                                    // Advances only without SECONDARY_FLAG; at the last position
                                    // the sync is marked finished.
                                    if (position < tables.size() - 1) {
                                        if (!BundleConfig.SECONDARY_FLAG)
                                            fetchFavouritesFromFirestore(userId, db, callback, position + 1, sharedPref);
                                    } else if (position >= tables.size() - 1) {
                                        GlobalApplication.favouritesSyncing = false;
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failure before the last table continues without SECONDARY_FLAG;
                            // with it, or at the last table, the sync is marked finished and
                            // onSyncError is called.
                            if (position < tables.size() - 1) {
                                if (!BundleConfig.SECONDARY_FLAG) {
                                    fetchFavouritesFromFirestore(userId, db, callback, position + 1, sharedPref);
                                    System.out.println("EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : getFavouriteAndUpdateLocalDB");
                                } else {
                                    GlobalApplication.favouritesSyncing = false;
                                    callback.onSyncError();
                                    System.out.println("EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : onFavouritesRefreshFailed : Failed");
                                }
                            } else {
                                GlobalApplication.favouritesSyncing = false;
                                callback.onSyncError();
                                System.out.println("EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : onFavouritesRefreshFailed : Failed");
                            }
                            System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
                        }
                    });
        }
    }

    /**
     * Private so that only getInstance creates the one instance.
     */
    private AppUtils(){}


    /**
     * Lazily creates the single instance and binds analytics to the FirebaseAnalytics of the first
     * context passed in; contexts passed on later calls are ignored.
     */
    public static AppUtils getInstance(Context context){
        if(instance == null){
            instance = new AppUtils();
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return instance;
    }

    private static boolean isSdkAtLeast(int sdkInt){
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    /**
     * API level 31 is Android 12.
     */
    public static boolean isAndroid12OrAbove(){
        return isSdkAtLeast(31);
    }
    /**
     * Asks DownloadManager about the id saved by the download methods: paused, pending and running
     * count as in progress, while finished, failed or an id that matches nothing count as not.
     * Without a saved id, id 0 is queried. Any exception gives false.
     */
    public static boolean isDownloadInProgress(Context context) {
        boolean isDownloading = false;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("myPref", 0);
            sharedPref = context.getSharedPreferences("myPref", 0);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(sharedPref.getLong("downloadId", 0));
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_PAUSED == c.getInt(columnIndex) || DownloadManager.STATUS_PENDING == c.getInt(columnIndex)
                        || DownloadManager.STATUS_RUNNING == c.getInt(columnIndex)) {
                    isDownloading = true;
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDownloading;


    }
    /**
     * Reads the is_extracting flag that extraction code keeps in myPref; false when it was never
     * set.
     */
    public static boolean isExtracting(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "myPref", 0);
        if (sharedPref.getBoolean("is_extracting",false)) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * Uses the platform's email pattern; null or empty input gives false.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Accepts 6 to 24 characters drawn only from letters, digits and ! @ # $: abc12 fails for
     * length, abc!2345 passes, and a space anywhere fails.
     */
    public static boolean isValidPassword(CharSequence target) {
        Pattern passwordPattern = Pattern.compile("[a-zA-Z0-9\\!\\@\\#\\$]{6,24}");
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return passwordPattern.matcher(target).matches();
        }
    }

    /**
     * Runs on the review thread: removes each local review of userId whose term id is not in
     * userReviews, then posts ReviewSyncTask to the main thread after 100 ms to finish the sync
     * there. Local term ids 3 and 7 with only 7 in the cloud list delete 3.
     * AppConfig.reviewsSynced is set to true even when an exception cuts the pass short.
     */
    private static void syncReviewsInBackground(
            String userId,
            ArrayList userReviews,
            ReviewSyncCallback callback
    ) {
        try {
            // Delete local reviews that are not in the cloud list
            boolean isReviewFound;
            // GuideDatabase(true, true) is used only to read all of this user's rows; each delete
            // opens its own GuideDatabase(true).
            for (Review dbReview : (ArrayList<Review>) new GuideDatabase(true, true).getAllFeedback(userId)) {
                isReviewFound = false;
                // A linear search by term id, so the work grows as local rows times cloud rows;
                // duplicate term ids in either list change nothing.
                for (Review cloudReview : (ArrayList<Review>) userReviews) {
                    if (dbReview.getTermId() == cloudReview.getTermId()) {
                        isReviewFound = true;
                        break;
                    }
                }
                if (!isReviewFound) {
                    try {
                        // A failed delete is printed and the loop goes on with the next row.
                        new GuideDatabase(true).deleteUserFeedback(dbReview.getTermId(), userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        // Continue the sync on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // ReviewSyncTask takes over the callback, and the main Looper makes it run on the UI
        // thread.
        Runnable task = new ReviewSyncTask(callback);
        handler.postDelayed(task, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the try, so it is true even when the pass failed part way.
        AppConfig.reviewsSynced = true;
        System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : FIREBASE_REVIEWS_SYNCED : "+ AppConfig.reviewsSynced);
    }

    /**
     * Upper-cases the first character of each token split on any delimiter character and
     * lower-cases the rest, joining tokens with single spaces and leaving one trailing space:
     * "hello WORLD-wide" with delimiters " -" gives "Hello World Wide ". StringTokenizer yields no
     * empty tokens, so charAt(0) always has a character.
     */
    public static String capitalizeTokens(String text, String delimiters) {
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        String result = "";
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextElement().toString();
            String firstCharacter = String.valueOf(token.charAt(0));
            Locale locale = Locale.US;
            String word = firstCharacter.toUpperCase(locale) + token.substring(1, token.length()).toLowerCase(locale) + " ";
            result = result + word;
        }
        return result;
    }

    // Copies the user's name and photo into every entity entry the user has reviewed, one table per call
    public static void updateUserDetailsInEntities(final String userName, final String userId,
                                                   final DeleteCallback callback, final int index) {
        // No user means there is nothing to update, and the callback is not called.
        if (userId == null) {
            return;
        }
        // index picks the table: 0 places, 1 movie, 2 flora, 3 animal, 4 people, 5 food, 6
        // language, 7 route. Only index 7 reports to the callback, onSuccess when its read
        // succeeds and onFailure with the read's exception otherwise; indexes 0 to 6 update
        // without reporting.
        final String tableName;
        switch (index) {
            case 0:
                tableName = "places";
                break;
            case 1:
                tableName = "movie";
                break;
            case 2:
                tableName = "flora";
                break;
            case 3:
                tableName = "animal";
                break;
            case 4:
                tableName = "people";
                break;
            case 5:
                tableName = "food";
                break;
            case 6:
                tableName = "language";
                break;
            case 7:
                tableName = "route";
                break;
            default:
                tableName = "";
                break;
        }
        try {
            // Each call queues its read and then starts the next index straight away without
            // waiting, so the reads of all tables run side by side and their updates can finish in
            // any order.
            final FirebaseFirestore firestore = GlobalApplication.getFirestore();
            Query reviewRef = firestore.collection("user_contribution").document(tableName)
                    .collection("user_collection").document(userId).collection("review_collection");
            // The same name and current photo URL go into every entity entry of this user.
            final Map<String, Object> userDetails = new HashMap<>();
            userDetails.put("user_name", userName);
            userDetails.put("user_image_url", getUserPhotoUrl());
            reviewRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        // Every review document of this user in the table names one entity whose
                        // user_list entry is updated.
                        if (task.getResult().size() > 0) {
                            Iterator iterator = task.getResult().iterator();
                            while (iterator.hasNext()) {
                                DocumentSnapshot document = (QueryDocumentSnapshot) iterator.next();
                                // The entity document id joins the stored table name and entity
                                // id, so food and 12 give food_12, the same form the migration
                                // code writes.
                                String nodeId = document.get("entity_tableName") + "_" + document.get("entity_id");
                                try {
                                    final DocumentReference userDocRef = firestore.collection("user_contribution").document(tableName)
                                            .collection("entity_collection").document(nodeId).collection("user_list").document(userId);
                                    // update fails when the user has no entry in that entity's
                                    // user_list; either result is only printed.
                                    userDocRef.update(userDetails).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void unused) {
                                            System.out.println("Doc updated: " + userDocRef.getPath());
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            System.out.println("Doc update Failed: " + userDocRef.getPath());
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only the last table goes on to onSuccess; earlier tables end here.
                            if (index != 7) {
                                return;
                            }
                        } else {
                            System.out.println("No data to update to new user");
                            if (index != 7) {
                                return;
                            }
                        }
                        callback.onSuccess();
                    } else {
                        System.out.println("Get Data to update new user :: FAILED");
                        if (index == 7) {
                            callback.onFailure(task.getException());
                        }
                    }
                }
            });
            // Starts the next index right after queuing this one's read.
            if (index < 8) {
                updateUserDetailsInEntities(userName, userId, callback, index + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////// Firebase Migration ////////////////////

    // Copies the migrated user entries of each entity to the new user and removes the old ones
    public static void migrateEntityUserList(final int index,
                                             String tableName,
                                             final String oldUserId,
                                             final String newUserId,
                                             final String userName,
                                             ArrayList entityList,
                                             final DeleteCallback callback) {
        // Writes one entry per reviewed entity under the new user id, built by toEntityUserMap, in
        // a single batch, and after a successful commit deletes the old user's entries one by one.
        // The chain then goes to migrateReviews for the next index, or reports onSuccess at index
        // 7, whether or not the commit succeeded.
        try {
            FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference entityRef = firestore.collection("user_contribution").document(tableName)
                    .collection("entity_collection");
            WriteBatch batch = firestore.batch();
            final ArrayList docRefs = new ArrayList();
            for (int i = 0; i < entityList.size(); i++) {
                try {
                    // The entity id is the table name, an underscore and the entity id, as in
                    // updateUserDetailsInEntities; an entry whose profile throws is skipped while
                    // the rest stay in the batch.
                    String entityId = ((UserProfile) entityList.get(i)).getTableName() + "_" + ((UserProfile) entityList.get(i)).getEntityId();
                    DocumentReference oldDocRef = entityRef.document(entityId).collection("user_list").document(oldUserId);
                    batch.set(entityRef.document(entityId).collection("user_list").document(newUserId), ((UserProfile) entityList.get(i)).toEntityUserMap());
                    docRefs.add(oldDocRef);
                } catch (Exception entityEx) {
                    entityEx.printStackTrace();
                }
            }

            // Old entries are deleted only after a successful commit, so a failed commit leaves
            // them in place.
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        for (DocumentReference docRef : (ArrayList<DocumentReference>) docRefs) {
                            // Delete results are not awaited; the chain continues straight after
                            // the deletes are requested.
                            docRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                }
                            });
                        }
                    }
                    // Index 7, route, is the last table of the review chain.
                    if(index<7)
                        migrateReviews(index+1, oldUserId, newUserId, userName, callback);
                    else
                        callback.onSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one table's migrated favourites under the new user in a single batch and deletes the
     * old user's copies once the commit succeeds. It then runs migrateFavourites for the next
     * index, or reports onSuccess after index 7, whatever the commit's result.
     */
    private static void migrateFavouritesBatch(final int index,
                                               final Context context,
                                               String tableName,
                                               ArrayList userFavourites,
                                               FirebaseFirestore firestore,
                                               CollectionReference newCollRef,
                                               CollectionReference oldCollRef,
                                               final String oldUserId,
                                               final String newUserId,
                                               final String userName,
                                               final DeleteCallback callback) {
        final ArrayList docRefs = new ArrayList();
        WriteBatch batch = firestore.batch();
        for (UserProfile data : (ArrayList<UserProfile>) userFavourites) {
            // The same node id as the old document, for example movie_12, so any favourite the new
            // user already had for that entity is overwritten.
            String nodeId = data.getTableName() + "_" + data.getEntityId();
            Map favourite = data.toMap();
            batch.set(newCollRef.document(nodeId), favourite);
            docRefs.add(oldCollRef.document(nodeId));
        }
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    for (DocumentReference docRef : (ArrayList<DocumentReference>) docRefs) {
                        docRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        });
                    }
                }
                // This is the only place the chain moves on after a non-empty table, which is why
                // migrateFavourites returns after calling this method.
                if (index < 7) migrateFavourites(index + 1, context, oldUserId, newUserId, userName, callback);
                else callback.onSuccess();
            }
        });
    }

    /**
     * Writes the merged reviews under the new user with toReviewMap in one batch and deletes the
     * old copies after a successful commit. migrateEntityUserList starts right after the commit is
     * requested, not after it finishes, and carries the chain on.
     */
    private static void migrateReviewsBatch(int index,
                                            String tableName,
                                            ArrayList userReviews,
                                            FirebaseFirestore firestore,
                                            CollectionReference newCollRef,
                                            CollectionReference oldCollRef,
                                            String oldUserId,
                                            String newUserId,
                                            String userName,
                                            DeleteCallback callback) {
        final ArrayList docRefs = new ArrayList();
        WriteBatch batch = firestore.batch();
        for (UserProfile data : (ArrayList<UserProfile>) userReviews) {
            // Keyed like the old document, so the merged review overwrites any review the new user
            // already had for that entity.
            String nodeId = data.getTableName() + "_" + data.getEntityId();
            Map feedback = data.toReviewMap();
            batch.set(newCollRef.document(nodeId), feedback);
            docRefs.add(oldCollRef.document(nodeId));
        }

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user");
                    for (DocumentReference docRef : (ArrayList<DocumentReference>) docRefs) {
                        docRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                            }
                        });
                    }
                } else {
                    System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user :: FAILED");
                }
            }
        });
        // The entity entries are migrated with the same list, so each entity's user_list follows
        // its review to the new user.
        migrateEntityUserList(index, tableName, oldUserId, newUserId, userName, userReviews, callback);
    }

    // Moves the favourites of one table from the old user to the new user, then continues with the next table
    public static void migrateFavourites(final int index,
                                         final Context context,
                                         final String oldUserId,
                                         final String newUserId,
                                         final String userName,
                                         final DeleteCallback callback)
    {
        context.getSharedPreferences("myPref", 0).edit();
        // index picks the table: 0 places, 1 movie, 2 flora, 3 animal, 4 Celebrity_Cells, 5 food,
        // 6 language, 7 route; index 4 differs from migrateReviews, which uses people there.
        final String tableName;
        switch (index){
            case 0:
                tableName= "places";
                break;
            case 1:
                tableName= "movie";
                break;
            case 2:
                tableName= "flora";
                break;
            case 3:
                tableName= "animal";
                break;
            case 4:
                tableName= "Celebrity_Cells";
                break;
            case 5:
                tableName= "food";
                break;
            case 6:
                tableName= "language";
                break;
            case 7:
                tableName= "route";
                break;
            default:
                tableName= "";
                break;
        }
        try{
            final FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference colRef = firestore.collection("user_contribution").document(tableName).collection("user_collection");
            final CollectionReference oldCollRef = colRef.document(oldUserId).collection("favourite_collection");
            final CollectionReference newCollRef = colRef.document(newUserId).collection("favourite_collection");
            // The chain moves one table at a time, only from this listener or from
            // migrateFavouritesBatch; a failed read still moves on, and after index 7 the callback
            // gets onSuccess.
            oldCollRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    System.out.println("Migration : Edubank Flow : onComplete");

                    if(task.isSuccessful()){
                        System.out.println("Migration : Edubank Flow : onComplete : task successful");
                        if(task.getResult().size()>0) {
                            System.out.println("Migration : Edubank Flow : onComplete : task successful : size not zero");
                            ArrayList userFavourites = new ArrayList();
                            for (QueryDocumentSnapshot entityDoc : task.getResult()) {
                                try {
                                    UserProfile data = new UserProfile();
                                    int entityId = 0;
                                    // A missing entity_id becomes 0; a non-numeric one throws
                                    // NumberFormatException and that favourite is left out.
                                    if (entityDoc.get("entity_id") != null) {
                                        entityId = Integer.parseInt(entityDoc.get("entity_id").toString());
                                    }
                                    data.setEntityId(entityId);
                                    // Concatenation turns a missing field into the text null,
                                    // which isNonEmptyString treats as empty.
                                    data.setAppId("" + entityDoc.get("app_id"));
                                    data.setAppName("" + entityDoc.get("app_name"));
                                    // The owner fields describe the new user: its id, the current
                                    // photo URL and the given name.
                                    data.setUserId(newUserId);
                                    data.setUserImageUrl(getUserPhotoUrl());
                                    data.setUserName(userName);
                                    data.setEntityImage("" + entityDoc.get("entity_image"));
                                    data.setEntityName("" + entityDoc.get("entity_name"));
                                    data.setTableName("" + entityDoc.get("entity_tableName"));
                                    // Guest flag is 1 when the signed-in account is anonymous,
                                    // else 0.
                                    data.setGuest(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);
                                    userFavourites.add(data);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            migrateFavouritesBatch(index, context, tableName, userFavourites, firestore, newCollRef, oldCollRef, oldUserId, newUserId, userName, callback);
                            // migrateFavouritesBatch now carries the chain on, so this listener
                            // must not advance it as well.
                            return;
                        }
                        // An empty table finishes at index 7 and otherwise falls through to the
                        // next table.
                        if (index == 7)
                        {
                            callback.onSuccess();
                            return;
                        }
                    }
                    else if (index == 7)
                    {
                        callback.onSuccess();
                        return;
                    }
                    migrateFavourites(index+1, context, oldUserId, newUserId, userName, callback);
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Moves the reviews of one table from the old user to the new user, then continues with the next table
    public static void migrateReviews(final int index,
                                      final String oldUserId,
                                      final String newUserId,
                                      final String userName,
                                      final DeleteCallback callback)
    {
        // Same table order as updateUserDetailsInEntities: places, movie, flora, animal, people,
        // food, language, route.
        final String tableName;
        switch (index){
            case 0:
                tableName= "places";
                break;
            case 1:
                tableName= "movie";
                break;
            case 2:
                tableName= "flora";
                break;
            case 3:
                tableName= "animal";
                break;
            case 4:
                tableName= "people";
                break;
            case 5:
                tableName= "food";
                break;
            case 6:
                tableName= "language";
                break;
            case 7:
                tableName= "route";
                break;
            default:
                tableName= "";
                break;
        }
        try{
            final FirebaseFirestore firestore = GlobalApplication.getFirestore();
            CollectionReference colRef = firestore.collection("user_contribution").document(tableName).collection("user_collection");
            final CollectionReference oldCollRef = colRef.document(oldUserId).collection("review_collection");
            final CollectionReference newCollRef = colRef.document(newUserId).collection("review_collection");
            // Filled by the listener below and then merged with the new user's existing reviews
            // before the batch write.
            final ArrayList userReviews = new ArrayList();
            oldCollRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    int nextIndex;
                    if(task.isSuccessful()){
                        if(task.getResult().size()>0) {
                            for (QueryDocumentSnapshot entityDoc : task.getResult()) {
                                try {
                                    UserProfile data = new UserProfile();
                                    // A missing entity_id becomes 0; a non-numeric one throws and
                                    // skips the document.
                                    data.setEntityId(entityDoc.get("entity_id")==null?0:Integer.parseInt(entityDoc.get("entity_id").toString()));
                                    data.setAppId("" + entityDoc.get("app_id"));
                                    data.setAppName("" + entityDoc.get("app_name"));
                                    // A missing timestamp is stored as the text 0.
                                    data.setRateTimestamp(String.valueOf(entityDoc.get("entity_rate_timeStamp")==null?Integer.valueOf(0):entityDoc.get("entity_rate_timeStamp")));
                                    data.setUserId(newUserId);
                                    data.setUserImageUrl(getUserPhotoUrl());
                                    data.setUserName(userName);
                                    // The rating is parsed from its text form, so whole and
                                    // decimal numbers both work: 4 becomes 4.0, and a missing
                                    // rating becomes 0.0.
                                    data.setRating(entityDoc.get("entity_rating") == null? 0.0: Float.parseFloat(entityDoc.get("entity_rating").toString()));
                                    data.setFeedback(entityDoc.get("entity_feedback") != null ? "" + entityDoc.get("entity_feedback") : "");
                                    // Entity image, name and table come from the old document; a
                                    // missing field becomes the text null.
                                    data.setEntityImage("" + entityDoc.get("entity_image"));
                                    data.setEntityName("" + entityDoc.get("entity_name"));
                                    data.setTableName("" + entityDoc.get("entity_tableName"));
                                    data.setGuest(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);
                                    try {
                                        if(entityDoc.get("user_image_url") !=null)
                                        {
                                            // user_image_url holds a list of URLs that joinUrls
                                            // merges into one string, replacing the current photo
                                            // set above; a value that is not a list is caught as
                                            // ClassCastException and the current photo stays.
                                            try {
                                                data.setUserImageUrl(ImageUrls.joinUrls((ArrayList) entityDoc.get("user_image_url"),true));
                                            }
                                            catch (ClassCastException cst)
                                            {
                                                cst.printStackTrace();
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    userReviews.add(data);
                                    // A Review copy under the new user id is saved to the local
                                    // database right away, before the Firestore writes start.
                                    Review review = new Review();
                                    review.setTermId(entityDoc.get("entity_id")==null?0:Integer.parseInt(entityDoc.get("entity_id").toString()));
                                    review.setRating(String.valueOf(entityDoc.get("entity_rating") != null? Float.parseFloat(entityDoc.get("entity_rating").toString()) : 0.0f));
                                    // Missing feedback becomes an empty string instead of the text
                                    // null.
                                    review.setFeedback((String) entityDoc.get("entity_feedback") == null? "": ("" + entityDoc.get("entity_feedback")));
                                    review.setTimestamp(String.valueOf(entityDoc.get("entity_rate_timeStamp")==null?Integer.valueOf(0):entityDoc.get("entity_rate_timeStamp")));
                                    review.setUserId(newUserId);
                                    review.setUserName(userName);
                                    review.setStatus(1);
                                    new GuideDatabase(true).saveUserFeedback(review);
                                }
                                catch (NumberFormatException nfe)
                                {
                                    nfe.printStackTrace();
                                }

                            }
                            // Merge the reviews the new user already has into the migrated ones
                            newCollRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> newTask) {
                                    // Runs whether or not this read succeeded; after a failure or
                                    // with no documents the old reviews go to the batch unchanged.
                                    if(newTask.isSuccessful() && newTask.getResult().size()>0){
                                        for (QueryDocumentSnapshot entityDoc : newTask.getResult()) {
                                            try {
                                                int entityId = entityDoc.get("entity_id")==null?0:Integer.parseInt(entityDoc.get("entity_id").toString());
                                                for (int i = 0; i < userReviews.size(); i++) {
                                                    UserProfile existing = (UserProfile) userReviews.get(i);
                                                    // Only entities present in both collections merge;
                                                    // the new user's reviews of other entities are not
                                                    // in userReviews, so the batch neither writes nor
                                                    // removes them.
                                                    if (entityId == existing.getEntityId()) {
                                                        UserProfile data = new UserProfile();
                                                        data.setEntityId(entityId);
                                                        data.setUserName(userName);
                                                        data.setRating(entityDoc.get("entity_rating") != null? Float.parseFloat(entityDoc.get("entity_rating").toString()) : 0.0);
                                                        // Only rating, feedback and photo are read from the
                                                        // new user's document, because only these are
                                                        // merged.
                                                        data.setFeedback(entityDoc.get("entity_feedback") == null? "": ("" + entityDoc.get("entity_feedback")));
                                                        try {
                                                            if(entityDoc.get("user_image_url") !=null)
                                                            {
                                                                String imageUrl = ImageUrls.joinUrls((ArrayList) entityDoc.get("user_image_url"),true);
                                                                if(imageUrl!=null && !(imageUrl.trim().equalsIgnoreCase("")))
                                                                    data.setUserImageUrl(imageUrl);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                        String photoUrl = null;
                                                        if(AppUtils.isNonEmptyString(data.getUserImageUrl())) {
                                                            photoUrl = data.getUserImageUrl();
                                                        }
                                                        System.out.println("Photo url :>"+ photoUrl);
                                                        // Photo URLs are joined new-user first: new user A
                                                        // and migrated B give A, ImageUrls.SEPARATOR, B;
                                                        // when only one is non-empty it is used alone, and
                                                        // when both are empty the migrated value stays.
                                                        if(AppUtils.isNonEmptyString(existing.getUserImageUrl())) {
                                                            if (AppUtils.isNonEmptyString(photoUrl)) {
                                                                photoUrl = photoUrl + ImageUrls.SEPARATOR + existing.getUserImageUrl();
                                                            } else {
                                                                photoUrl = existing.getUserImageUrl();
                                                            }
                                                        }
                                                        System.out.println("Photo url with old :>"+ photoUrl);
                                                        if(AppUtils.isNonEmptyString(photoUrl) ) {
                                                            existing.setUserImageUrl(photoUrl);
                                                        }
                                                        // The migrated rating wins unless it is 0 or less:
                                                        // migrated 0 with new 4 gives 4, while migrated 3
                                                        // with new 5 stays 3. Feedback follows the same
                                                        // rule, with empty text in place of 0.
                                                        if(existing.getRating()<=0.0 && data.getRating() > 0.0) {
                                                            existing.setRating(data.getRating());
                                                        }
                                                        if((existing.getFeedback()==null || existing.getFeedback().equalsIgnoreCase(""))
                                                                && data.getFeedback()!=null && !data.getFeedback().equalsIgnoreCase("")) {
                                                            existing.setFeedback(data.getFeedback());
                                                        }
                                                        // The name is set to the given one whatever either
                                                        // document held.
                                                        existing.setUserName(userName);
                                                        break;
                                                    }
                                                }
                                            }
                                            catch (NumberFormatException nfe) {
                                                nfe.printStackTrace();
                                            }
                                        }
                                        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : for Review : DTO size : New Collection : "+userReviews.size());
                                    }
                                    migrateReviewsBatch(index, tableName, userReviews, firestore, newCollRef, oldCollRef, oldUserId, newUserId, userName, callback);
                                }
                            });
                            // migrateReviewsBatch now owns the chain; returning here avoids a
                            // second advance.
                            return;
                        }
                        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : No data to update to new user");
                        // No reviews in this table, or a failed read in the branch below: index 7
                        // reports onSuccess, otherwise the chain moves to the next table.
                        if(index==7)
                        {
                            callback.onSuccess();
                            return;
                        }
                        nextIndex = index + 1;
                    }
                    else
                    {
                        System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : Get Data to update new user :: FAILED");
                        if(index==7)
                        {
                            callback.onSuccess();
                            return;
                        }
                        nextIndex = index + 1;
                    }
                    migrateReviews(nextIndex, oldUserId, newUserId, userName, callback);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches ratings over HTTP for the fixed app id and turns each entry of the details array
     * into a Review. The get call returns the body as its result, so the method waits for the
     * network. It returns null when the request or the top-level JSON fails, an empty list when
     * details is missing, and the entries read so far when one fails part way.
     */
    public static ArrayList fetchRatingsFromApi(){
        ArrayList ratingList = null;
        try {
            HttpClient httpClient = new HttpClient();
            String response = httpClient.get("http://api.guides.example/foodapi/rest/data/getccdata?appid=992", false);
            JSONObject resultJSON = new JSONObject(response);
            ratingList = new ArrayList<>();
            JSONArray guideArray = resultJSON.optJSONArray("details");
            for (int i = 0; i < guideArray.length(); i++) {
                JSONObject schedJSON = guideArray.getJSONObject(i);
                // optString returns an empty string, not null, for a missing date, so the null
                // check passes and the empty text then fails to parse, leaving 0.
                String timeStampStr = schedJSON.optString("date").toString();
                long timeInSeconds = 0;
                if (timeStampStr != null) {
                    // Parsed in the device's default time zone; getTime gives milliseconds since
                    // the epoch.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date mDate = sdf.parse(timeStampStr);
                        timeInSeconds = mDate.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Values come from appKey, email, userRating, userComments and date; through the
                // opt getters a missing number gives 0 and a missing string gives empty text.
                Review review = new Review(schedJSON.optInt("appKey"),
                        "",
                        schedJSON.optString("email"),
                        "",
                        schedJSON.optString("userRating").toString(),
                        schedJSON.optString("userComments").toString(),
                        timeStampStr,
                        timeInSeconds,
                        0,
                        1);
                ratingList.add(review);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return ratingList;
    }

    /**
     * Upper-cases the first character of each space-separated word and leaves the rest as it is,
     * joined with single spaces: "new  york 3rd" gives "New York 3rd". Runs of spaces create empty
     * words whose substring throws; the catch drops them. Null input gives null.
     */
    public static String toTitleCase(String input) {
        if (input != null) {
            String[] words = input.trim().split(" ");
            String capitString = "";
            if (words.length > 0) {
                for (int i = 0; i < words.length; i++) {
                    try {
                        String firstCharacter = words[i].substring(0, 1);
                        // Digits and other non-letters keep their first character unchanged; only
                        // a letter's case changes.
                        if (firstCharacter.matches("[0-9]")) {
                            capitString = capitString + " " + Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
                        } else if (!firstCharacter.matches(".*[a-zA-Z]+.*")) {
                            capitString = capitString + " " + words[i].charAt(0) + words[i].substring(1);
                        } else {
                            capitString = capitString + " " + Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            return capitString.trim();
        }
        return null;
    }

    // The Firestore collection a contribution of the given kind goes to, e.g. "places" -> "Places"
    public static String getCollectionName(String category) {
        // Multi-word names keep their spaces, so "local food" gives "Local Food".
        return toTitleCase(category);
    }

    // Marks a form field as wrong: the message as a toast (duration as for showToast) and on the field, which takes focus
    public static void showFieldError(Context context, String msg, int duration, EditText field) {
        showToast(context, msg, duration);
        field.setError(msg);
        field.requestFocus();
    }

    /**
     * Upper-cases only the first character using the default locale; an empty string comes back as
     * it is and null gives null.
     */
    public static String capitalizeFirst(String windowName) {
        if (windowName != null) {
            if (windowName.length() == 0)
                return windowName;
            return windowName.substring(0, 1).toUpperCase() + windowName.substring(1);
        }
        return null;
    }

    /**
     * Saves one contribution: online, it writes the map to the user's contributions document in
     * Firestore and reports through the callback; offline, it stores the contribution in the local
     * database and reports onComplete at once. A one-second timer also calls onComplete if neither
     * Firestore listener has run by then.
     */
    public static void saveContribution(Activity activity, long timeStamp, String category, ContributionData data,
                                        ContributionCallback callback, boolean isSubmitSuccess) {
        saveCompleted = false;
        System.out.println("Contribute FireStore : saveContributionToFireStore");
        callback.onStart();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String appPkgKey = "Macedonia_" + "992";
        String userId = AppUtils.getUserId();
        String timeStampStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The node id is the timestamp, the table name with underscores turned into spaces, and
        // the name, so 42, Celebrity_Cells and Star give 42_Celebrity Cells_Star; the offline
        // branch stores this same id in the local row.
        String nodeId = timeStamp + "_" + data.getTableName().replace("_", " ") + "_" + data.getName();
        System.out.println("Contribution Upload Check : Final Node : " + nodeId);
        System.out.println("Contribution Upload Check : Table Name : " + data.getTableName());
        // Path: user_contribution, android, the category, the fixed app package key, users, the
        // uid, contributions, then the node id.
        DocumentReference ref = db.document("/user_contribution/android/"
                + category + "/" + appPkgKey + "/users/" + userId + "/contributions/"
                + nodeId + "/");
        final Map favorite = data.toMap();

        // Connectivity is checked without a toast; the result decides between the online and
        // offline paths.
        if(AppUtils.checkNetworkAndToast(activity, false, "").booleanValue()) {
            ref.set(favorite)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            saveCompleted = true;
                            // An unsuccessful completion only prints here; the failure listener
                            // below reports it to the callback.
                            if (task.isSuccessful()) {
                                System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete");
                                callback.onComplete();
                                Log.d("FireStore", "Added contribution");
                            } else {
                                System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete : Fail");
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            saveCompleted = true;
                            System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Fail");
                            callback.onFailure();
                            Log.w("FireStore", "Error adding contribution", e);
                        }
                    });
        }
        else {
            // Marking completion before reporting keeps the timer from calling onComplete a second
            // time.
            saveCompleted = true;
            System.out.println("Contribute FireStore : offline");
            String entityName = data.getName();
            GuideDatabase myDbhelper = new GuideDatabase(true);
            // The local row keeps the node id, table, description and media path, with 0 passed as
            // its numeric value.
            myDbhelper.insertContribution(entityName, 0, category, nodeId, data.getTableName(), data.getDescription(), data.getMediaPath());

            callback.onComplete();
        }
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread; after one second onComplete is called if
        // saveCompleted is still false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!saveCompleted) {
                    callback.onComplete();
                }
            }
        }, 1000);
    }

    // Tells the user there is no internet in a dialog (msg, or the default message), when showDialog is set
    public static void showNoInternetDialog(Context context, Boolean showDialog, String msg) {
        if (context == null || !showDialog) return;
        // A msg of the text null counts as empty here and falls back to the default message.
        new AlertDialog.Builder(context).setTitle(R.string.no_internet_title)
                .setMessage(isNonEmptyString(msg) ? msg : context.getString(R.string.net_error_msg))
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Returns whether the active network is connected. When it is not and checkForToast is set, it
     * shows a long themed toast with toastMsg, or the default check-network text when toastMsg is
     * null or blank, and cancels it after one second. Any exception gives false.
     */
    public static Boolean checkNetworkAndToast(Context context, Boolean checkForToast, String toastMsg) {
        Boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                isConnected = true;
            } else if(checkForToast) {
                if (toastMsg != null && !toastMsg.trim().equals("")) {
                    final Toast toast = Toast.makeText(context, toastMsg, Toast.LENGTH_LONG);
                    int textColor = 0;
                    int backgroundColor = 0;
                    textColor = context.getResources().getColor(R.color.text_color_black_white);
                    backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
                    //Grab the View from the Toast so that it can be editted
                    View view = toast.getView();
                    try {
                        //Gets the actual oval background of the Toast then sets the colour filter
                        view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

                        //Gets the TextView from the Toast so it can be editted
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(textColor);

                        // setGravity
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    toast.show();
                    // Cancelling after one second cuts the long toast short; the Handler needs a
                    // Looper on the calling thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 1000);

                } else {
                    final Toast toast = Toast.makeText(context, R.string.checknetwork, Toast.LENGTH_LONG);
                    int textColor = 0;
                    int backgroundColor = 0;
                    textColor = context.getResources().getColor(R.color.text_color_black_white);
                    backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
                    //Grab the View from the Toast so that it can be editted
                    try {
                        View view = toast.getView();
                        //Gets the actual oval background of the Toast then sets the colour filter
                        view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

                        //Gets the TextView from the Toast so it can be editted
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(textColor);

                        // setGravity
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    toast.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 1000);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }


    /**
     * Uploads one contribution stored offline under its saved category and node id; after a
     * successful write the local row splitId is deleted, so a failed upload stays stored locally.
     * Offline nothing happens. context must be an Activity, because it is cast to one for the
     * listeners.
     */
    public static void savePendingContribution(Context context, final String category, final String nodeId,
                                               final Map favorite, final int splitId, String userId) {
        System.out.println("Contribute FireStore : savePendingContributionToFireStore");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String appPkgKey = "Macedonia_" + "992";
        try{
            // A null userId falls back to the signed-in user.
            if(userId==null)
                userId = AppUtils.getUserId();
        }
        catch(NullPointerException ex){
            System.out.println("Contribute FireStore : savePendingContributionToFireStore : userId exception");
            ex.printStackTrace();
        }

        String timeStampStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Ingredients stored as one %-separated text are split back into a list, so
        // salt%pepper%oil becomes [salt, pepper, oil]; split drops trailing empty parts, and text
        // without % is left as it is.
        if(favorite.containsKey("ingredients"))
        {
            String origIngredientsString = String.valueOf(favorite.get("ingredients"));
            if(origIngredientsString.contains("%")) {
                List<String> ingList = Arrays.asList(origIngredientsString.split("\\%"));
                List<String> items2 = new ArrayList<>();
                Arrays.asList(new String[0]);
                for (int i = 0; i < ingList.size(); i++) {
                    items2.add(ingList.get(i));
                }
                favorite.put("ingredients", items2);
            }
        }

        DocumentReference ref = db.document("/user_contribution/android/"
                + category + "/" + appPkgKey + "/users/" + userId + "/contributions/"
                + nodeId + "/");
        System.out.println("Contribute FireStore : savePendingContributionToFireStore : " + ref + " : " + context);
        // The application context serves only the network check; the listeners still use the
        // activity.
        if(AppUtils.checkNetworkAndToast(context.getApplicationContext(), false, "").booleanValue()) {
            ref.set(favorite).addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                System.out.println("Contribute FireStore : Split check : Added contribution");
                                Log.d("Split check", "Added contribution");
                                GuideDatabase myDbhelper = new GuideDatabase(true);
                                myDbhelper.deleteFirebaseContribution(splitId);
                            } else {
                                System.out.println("Contribute FireStore : Split check : Added contribution : unsuccessful " + task.getException());
                            }
                        }
                    })
                    .addOnFailureListener((Activity) context, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            System.out.println("Contribute FireStore : Split check : Error adding contribution");
                            Log.w("Split check", "Error adding contribution", e);
                        }
                    });
        }
    }

    /**
     * Opens CheckSDCard only while AppConfig.SD_CARD_CHECK is 0; NEW_TASK with CLEAR_TOP brings an
     * existing instance to the top instead of stacking another one.
     */
    public static void openCheckSdCard(Activity activity) {
        if(AppConfig.SD_CARD_CHECK==0) {
            Intent i = new Intent().setClass(activity, CheckSDCard.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);

        }
    }

    /**
     * Sets the two base folder paths in AppConfig, each ending in a slash; external files use the
     * app's external files folder, or the internal files folder when no external folder is
     * available.
     */
    public static void initStoragePaths(Context context) {
        if(context == null)
            context =  context.getApplicationContext();
        if(context.getExternalFilesDir(null)!=null)
            AppConfig.EXTERNAL_FILES_DIR = context.getExternalFilesDir(null).toString() + "/";
        else
            AppConfig.EXTERNAL_FILES_DIR = context.getFilesDir() + "/";
        AppConfig.INTERNAL_FILES_DIR = context.getFilesDir().toString() + "/";
    }


    /**
     * Tries year-month-day, then year-month, then year, and formats by the first that parses: a
     * full date becomes day, full month name and year, a year and month becomes month name and
     * year, and a year stays a year. Month names use the default locale, parsing reads only a
     * leading match so trailing text is ignored, and text that none of them parses is returned
     * unchanged.
     */
    public static String formatDate(String publishedDate) {
        String formattedDate = publishedDate;
        List<String> formatStringList = Arrays.asList("yyyy-MM-dd", "yyyy-MM", "yyyy");
        for (String formatString : formatStringList)
        {
            try
            {
                switch (formatString) {
                    case "yyyy-MM-dd": {
                        SimpleDateFormat inputFormat = new SimpleDateFormat(formatString);
                        Date date = inputFormat.parse(publishedDate);
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy");
                        formattedDate = outputFormat.format(date);
                    }
                    break;
                    case "yyyy-MM":
                    {
                        SimpleDateFormat inputFormat = new SimpleDateFormat(formatString);
                        Date date = inputFormat.parse(publishedDate);
                        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM yyyy");
                        formattedDate = outputFormat.format(date);
                    }
                    break;
                    default:
                    {
                        SimpleDateFormat inputFormat = new SimpleDateFormat(formatString);
                        Date date = inputFormat.parse(publishedDate);
                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy");
                        formattedDate = outputFormat.format(date);
                    }
                    break;
                }
                // Returning inside the loop stops at the first format that parses.
                return formattedDate;
            }
            catch (ParseException pe)
            {
                // try the next format
            }
        }
        return formattedDate;
    }

    /**
     * Same flow as showDownloadPrompt but with the yes text before the no text, and the image flag
     * is stored in myPref as isImage false instead of being sent as an extra.
     */
    public static void showDownloadConfirmDialog(final Context context, String productId, String msgString,
                                                 String yesButtonText, String noButtonText) {
        Typeface ourFont;
        SharedPreferences sharedPref = context.getSharedPreferences("myPref",0);
        final SharedPreferences.Editor editor = sharedPref.edit();
        String appLangSelected = sharedPref.getString("base_lang_selected","english");

        if(appLangSelected.equalsIgnoreCase("punjabi"))
        {
            ourFont = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");
        }
        else if(appLangSelected.equalsIgnoreCase("gujarati") || appLangSelected.equalsIgnoreCase("telugu")
                || appLangSelected.equalsIgnoreCase("malayalam") || appLangSelected.equalsIgnoreCase("tamil"))
        {
            ourFont = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
        }
        else
        {
            ourFont = null;
        }
        String downloadProductId;
        if(productId==null || productId.equalsIgnoreCase(""))
            downloadProductId = DownloadHelper.getInstance(context).getDefaultProductId();
        else
            downloadProductId = productId;
        AlertDialog alert = new AlertDialog.Builder(context).setCancelable(false)
                .setMessage(msgString)
                .setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if(!isNetworkConnected(context)) {
                            showToastResource(context,R.string.checknetwork);
                        }
                        else if(isDownloadInProgress(context) || isExtracting(context)) {
                            showToast(context,context.getString(R.string.msg_downloading_progress),Toast.LENGTH_LONG);
                        }
                        else {

                            if (downloadProductId != null && !downloadProductId.equalsIgnoreCase("")) {
                                PackageStore store = new PackageStore(context);
                                store.open(context);
                                store.insertVersion(downloadProductId.toLowerCase(), "0.0");
                                store.close(context);
                            }
                            Intent intent = new Intent(context, DownloadService.class);
                            intent.putExtra("productId", downloadProductId);
                            intent.putExtra("isPackage", false);
                            // apply updates the in-memory preferences at once, so any read of
                            // myPref after this line sees false.
                            editor.putBoolean("isImage", false).apply();
                            context.startService(intent);

                        }

                    }
                })
                .setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        ( (TextView) alert.findViewById(android.R.id.button1) ).setTypeface(ourFont);
        ( (TextView) alert.findViewById(android.R.id.button2) ).setTypeface(ourFont);
        ( (TextView) alert.findViewById(android.R.id.message) ).setTypeface(ourFont);
    }

    /**
     * Connected when any network of type WIFI or MOBILE reports connected; other network types are
     * not counted, while checkNetworkAndToast looks at the active network of any type.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityMgr.getAllNetworkInfo();
        boolean isWifiConnected = false;
        boolean isMobileconnected = false;
        for (android.net.NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isWifiConnected = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isMobileconnected = true;
        }
        if (isMobileconnected || isWifiConnected)
            return true;
        else
            return false;
    }

    // Uploads a file as an image or as audio
    public static void uploadFile(
            FirebaseStorage firebaseStorage,
            boolean isImage,
            String childRef,
            File file,
            UploadCallback callback
    ) {
        // The upload goes to childRef below the bucket root, tagged image/jpeg or audio/mpeg;
        // failure, success and progress each reach the callback when it is not null.
        StorageReference imagesRef = firebaseStorage.getReference().child(childRef);
        Uri uri = Uri.fromFile(file);
        if (isImage) {
            StorageTask<UploadTask.TaskSnapshot> uploadTask = imagesRef.putFile(uri, new StorageMetadata.Builder().setContentType("image/jpeg").build())
                    .addOnFailureListener(exception -> onImageUploadFailed(childRef, callback, exception))
                    .addOnSuccessListener(snapshot -> onImageUploadSuccess(callback, snapshot));
            // The chained add calls return the same upload task, so the progress listener is
            // attached to that upload.
            uploadTask.addOnProgressListener(snapshot -> onImageUploadProgress(callback, snapshot));
        }
        else {
            StorageTask<UploadTask.TaskSnapshot> uploadTask = imagesRef.putFile(uri, new StorageMetadata.Builder().setContentType("audio/mpeg").build())
                    .addOnFailureListener(exception -> onAudioUploadFailed(childRef, callback, exception))
                    .addOnSuccessListener(snapshot -> onAudioUploadSuccess(callback, snapshot));
            uploadTask.addOnProgressListener(snapshot -> onAudioUploadProgress(callback, snapshot));
        }
    }

    // Uploads a byte array to the given storage path
    public static void uploadBytes(
            FirebaseStorage firebaseStorage,
            String childRef,
            byte[] byteData,
            UploadCallback callback
    ) {
        // Same as uploadFile for bytes in memory, with no metadata set.
        StorageReference imagesRef = firebaseStorage.getReference().child(childRef);
        imagesRef.putBytes(byteData)
                .addOnFailureListener(exception -> onUploadFailed(childRef, callback, exception))
                        .addOnSuccessListener(snapshot -> onUploadComplete(callback, snapshot))
                            .addOnProgressListener(snapshot -> onUploadProgress(callback, snapshot));

    }

    /**
     * Computes HMAC-SHA256 of data keyed with env's UTF-8 bytes and returns it as Base64 on one
     * line (NO_WRAP), 44 characters for the 32-byte digest. data is encoded with the platform
     * default charset. Any error, such as a null argument, gives null.
     */
    public static String hmacSha256(String data, String env) {
        try {
            // Get an hmac instance to use hmac-sha256
            Mac shaHmac = javax.crypto.Mac.getInstance("HmacSHA256");

            // Create the key from env
            SecretKeySpec key = new SecretKeySpec(env.getBytes("UTF-8"), "HmacSHA256");
            shaHmac.init(key);

            // Get the base64 encoded hash
            byte[] authData = shaHmac.doFinal(data.getBytes());
            String authKeyEncoded = Base64.encodeToString(authData, Base64.NO_WRAP);
            return authKeyEncoded;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Builds the AES key from CryptoKeys.AES_KEY; its length decides AES-128, 192 or 256.
     */
    private static Key getAesKey() {
        return new SecretKeySpec(CryptoKeys.AES_KEY, "AES");
    }

    /**
     * The flow's result is ignored; the review API does not say whether a review was left.
     */
    private static void onTaskDone(Task task) {
    }
    /**
     * Requests the in-app review info from Google Play and launches the review flow with it. If
     * the request fails, the app's store page opens instead, first through the market scheme and,
     * when no app handles that, through the web address; offline the check-network toast is shown.
     */
    public static void requestInAppReview(final Activity mCurrentActivity) {
        final ReviewManager manager = ReviewManagerFactory.create(mCurrentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mCurrentActivity, reviewInfo);
                flow.addOnCompleteListener(AppUtils::onTaskDone);
            } else {
                System.out.println("InAppAPI : Rate App : task not successful");
                // open the store page instead
                if (isNetworkConnected(mCurrentActivity)) {
                    String packageName = mCurrentActivity.getPackageName();
                    try {
                        mCurrentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException exception) {
                        mCurrentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                } else {
                    // A null message makes checkNetworkAndToast fall back to the default
                    // check-network text.
                    AppUtils.checkNetworkAndToast(mCurrentActivity, true, null);
                }
            }
        });

        request.addOnFailureListener(ev -> {
            // open the store page instead
            if (isNetworkConnected(mCurrentActivity)) {
                String packageName = mCurrentActivity.getPackageName();
                try {
                    mCurrentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException exception) {
                    mCurrentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            } else {
                AppUtils.checkNetworkAndToast(mCurrentActivity, true, null);
            }
        });
    }

    /**
     * Prints the path and error, then passes the exception on when a callback was given.
     */
    private static void onImageUploadFailed(String childRef,UploadCallback callback, Exception exception) {
        System.out.println("Upload failed:" + childRef + " -- error:"+exception);
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    private static void onImageUploadSuccess(UploadCallback callback, UploadTask.TaskSnapshot taskSnapshot) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Percent of bytes sent, truncated: 512 of 2048 gives 25. With 0 of 0 the double division
     * gives NaN, which the int cast turns into 0.
     */
    private static void onImageUploadProgress(UploadCallback callback, UploadTask.TaskSnapshot taskSnapshot) {
        double progress = (taskSnapshot.getBytesTransferred() * 100.0) / taskSnapshot.getTotalByteCount();
        if (callback != null) {
            callback.onProgress((int)progress);
        }
    }

    private static void onAudioUploadFailed(String childRef,UploadCallback callback, Exception exception) {
        System.out.println("Upload failed:" + childRef + " -- error:"+exception);
        if (callback != null) {
            callback.onFailure(exception);
        }

    }

    private static void onAudioUploadSuccess(UploadCallback callback, UploadTask.TaskSnapshot taskSnapshot) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void onAudioUploadProgress(UploadCallback callback, UploadTask.TaskSnapshot taskSnapshot) {
        // Same percent rule as onImageUploadProgress.
        double progress = (taskSnapshot.getBytesTransferred() * 100.0) / taskSnapshot.getTotalByteCount();
        if (callback != null) {
            callback.onProgress((int)progress);
        }
    }

    private static void onUploadFailed(String childRef, UploadCallback callback, Exception exception) {
        System.out.println("Upload failed:" + childRef + " -- error:"+exception);
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    private static void onUploadComplete(UploadCallback callback, UploadTask.TaskSnapshot taskSnapshot) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void onUploadProgress(UploadCallback callback, UploadTask.TaskSnapshot taskSnapshot) {
        // Same percent rule as onImageUploadProgress.
        double progress = (taskSnapshot.getBytesTransferred() * 100.0) / taskSnapshot.getTotalByteCount();
        if (callback != null) {
            callback.onProgress((int)progress);
        }
    }

    /**
     * Logs select_content with the content type and the item id as both id and name; without an
     * earlier getInstance call the exception is printed and nothing is logged.
     */
    public void logSelectContent(String contentType, String itemId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", contentType);
            bundle.putString("item_id", itemId);
            bundle.putString("item_name", itemId);
            analytics.logEvent("select_content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spaces become underscores, so open map is logged as open_map; the event carries no
     * parameters.
     */
    public void logEvent(String eventName) {
        try {
            Bundle bundle = new Bundle();
            analytics.logEvent(eventName.replaceAll(" ", "_"), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no body, so calling it does nothing.
     */
    public void startSession(Context context) {
    }

    /**
     * Logs the same select_content event with the same three fields as logSelectContent.
     */
    public void logContentView(String contentType, String itemId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", itemId);
            bundle.putString("item_name", itemId);
            bundle.putString("content_type", contentType);
            analytics.logEvent("select_content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endSession(Context context) {
    }

    /**
     * Has no body; screen views are not logged through this method.
     */
    public void logScreenView(String screenName) {
    }

    public void logAction(String action) {
    }

    // Storage check of the start: AppConfig.storageState is 1 when the app's files folder can be written, else 0.
    public static void loadStorageConfig() {
        File dir = AppConfig.userDataDir == null ? null : new File(AppConfig.userDataDir);
        // The && chain stops at the first false step: a null path, a path that is neither a folder
        // nor creatable, or a folder that cannot be written all give 0; mkdirs also creates
        // missing parent folders.
        AppConfig.storageState = dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite() ? 1 : 0;
    }

    public static void handleStorageUnavailable(Activity activity) {
        // A plain long toast without the theming used by the other toast helpers.
        Toast.makeText(activity, R.string.storage_unavailable_msg, Toast.LENGTH_LONG).show();
    }

    // A pack's extraction is complete once its downloaded zip is gone (ZipExtractTask deletes it on success).
    public static boolean isExtractionComplete(Context context) {
        String path = context.getSharedPreferences("myPref", 0).getString("downloadedFilePath", "");
        // An empty path means no downloaded zip is on record, which also counts as complete.
        return path.isEmpty() || !new File(path).exists();
    }

    // Push registration is due when no registration id is stored for this app version (FcmRegistrationIntentService's keys).
    public static boolean shouldRegisterFcm(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("myPref", 0);
        try {
            // Compared with the version stored at registration; Integer.MIN_VALUE as the default
            // cannot equal a real version code, so a missing stored version forces registration.
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return prefs.getString("REG_ID", "").isEmpty() || prefs.getInt("appVersionForReg", Integer.MIN_VALUE) != version;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // A package lookup failure counts as registration being due.
            return true;
        }
    }
}
