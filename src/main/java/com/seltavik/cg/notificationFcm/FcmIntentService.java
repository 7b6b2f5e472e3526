/*
 * Receives Firebase Cloud Messaging pushes and turns each one into either a local notification or
 * background database-update work. onMessageReceived handles a "newentity" data key directly
 * through showEntityNotification. Otherwise it parses the JSON string under "gcmdata" into
 * instance fields, which showNotification then reads, so those fields must be filled before it is
 * called. A payload with a non-empty "dataquery" is handed to FcmUpdateDbIntentService through
 * JobIntentService instead of being shown here. onNewToken queues FcmRegistrationIntentService,
 * which fetches the token itself and registers it with the server.
 */
package com.seltavik.cg.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.macedonia.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.content.AppUtils;
import core.ChannelFactory;
import app.util.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FirebaseMessagingService {

    /**
     * Per-message values parsed from the "gcmdata" JSON; they live on the service instance, so
     * showNotification reads whatever the latest onMessageReceived stored.
     */
    private String messageText="";
    private String imageUrl="";
    private String tableName="";
    private String targetPackage;
    private Context context = this;
    private String dataQuery="";
    private String readyTopic="";
    private int entityId=0;

    /**
     * Set by onNewToken; the registration job queued there is not given this value and reads the
     * token from FirebaseMessaging itself.
     */
    String token ;
    private int notificationId=0;



    /**
     * Builds and posts the notification for a parsed "gcmdata" message: it downloads the optional
     * image, picks the tap target from targetPackage and posts under notificationId, so a new
     * notification replaces any earlier one with the same id.
     */
    private void showNotification(){

        NotificationCompat.BigPictureStyle bigPicture=new NotificationCompat.BigPictureStyle();
            bigPicture.setSummaryText(this.messageText);
            try {
                // org.json's getString turns a JSON null into the text "null", so that string is
                // treated like an absent image. The download runs synchronously on the calling
                // thread, and a failed download only logs; the notification is still posted.
                if(imageUrl!=null&&!imageUrl.equalsIgnoreCase("")&&!imageUrl.equalsIgnoreCase("null"))
                {
                    URL url=new URL(imageUrl);
                    Bitmap image= BitmapFactory.decodeStream((InputStream) FirebasePerfUrlConnection.getContent(url));
                    bigPicture.bigPicture(image);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
            Intent actionIntent=new Intent();
            // Tap target: with a package name, open that app if it has a launcher intent, else its
            // store page; with no package, or if the lookup throws, open CheckSDCard in this app.
            if(targetPackage!=null&&!targetPackage.trim().equalsIgnoreCase("")) {

                PackageManager pm = context.getPackageManager();

                try {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, which selects the store-page branch.
                    if (pm.getLaunchIntentForPackage(targetPackage) != null) {
                        actionIntent = pm.getLaunchIntentForPackage(targetPackage);
                        actionIntent.putExtra("term_id", entityId);
                        actionIntent.putExtra("table_name", tableName);
                    } else {
                        actionIntent=new Intent(Intent.ACTION_VIEW);
                        actionIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" +  targetPackage));
                    }

                } catch (Exception e) {
                    actionIntent.setClass(context, CheckSDCard.class);
                    actionIntent.putExtra("term_id", entityId);
                    actionIntent.putExtra("table_name", tableName);
                }
            }else
            {
            actionIntent.setClass(context, CheckSDCard.class);
            actionIntent.putExtra("term_id", entityId);
            actionIntent.putExtra("table_name", tableName);
            }

            // Added again after every branch so the store-page intent also carries the entity id,
            // the table name and the flag marking a push origin.
            actionIntent.putExtra("term_id", entityId);
            actionIntent.putExtra("table_name", tableName);
            actionIntent.putExtra("intentFromGcm", true);



            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, actionIntent, AppUtils.getPendingIntentFlags());

            // Notification channels exist only from Android O; re-creating the channel with the
            // same id on each call keeps the importance the user has already chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = ChannelFactory.createChannel("Travel app notification", "Macedonia App Notification", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("General app Notification");
                channel.enableLights(true);
                channel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "Travel app notification")
                            .setSmallIcon(AppUtils.getNotificationIcon())
                            .setTicker("Macedonia")
                            .setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle("Macedonia")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                            .setColor(context.getResources().getColor(R.color.title_bg))
                            .setContentIntent(resultPendingIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(messageText);
            // The picture style only replaces the text style when an image was sent
            if(imageUrl!=null&&!imageUrl.equalsIgnoreCase("")&&!imageUrl.equalsIgnoreCase("null"))
            {
                builder.setStyle(bigPicture);
            }
            Notification notification = builder.build();
            // Assigning replaces all the flags the builder set with auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
    }

    /**
     * Shows the notification for a "newentity" push. Tapping opens CheckSDCard with CLEAR_TOP,
     * which closes activities above an existing CheckSDCard in the task. The entity id goes under
     * "term_id" as the String received, while showNotification puts an int under the same key.
     */
    private void showEntityNotification(String body, String entityId) {
        Intent notificationIntent = new Intent(context,CheckSDCard.class);
        notificationIntent.putExtra("intentFromGcm",true);
        notificationIntent.putExtra("term_id",entityId);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contextIntent = PendingIntent.getActivity(context, 0, notificationIntent, AppUtils.getPendingIntentFlags());
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Travel app notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelFactory.createChannel("Travel app notification", "Macedonia App Notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("General app Notification");
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification =
                builder.setSmallIcon(AppUtils.getNotificationIcon())
                        .setTicker("Macedonia")
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle("Macedonia")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setColor(context.getResources().getColor(R.color.title_bg))
                        .setContentIntent(contextIntent)
                        .setSound(soundUri)
                        .setContentText(body)
                        .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A "newentity" key takes precedence over any "gcmdata" in the same message; the body
        // comes from the notification part of the message and is null when only data was sent.
        if(remoteMessage.getData().containsKey("newentity")){//Send new entity
            String entityId = remoteMessage.getData().get("newentity");
            String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
            showEntityNotification(body,entityId);
            return;
        }

        String gcmData = (String) remoteMessage.getData().get("gcmdata");
        // Messages without "gcmdata", or whose JSON fails to parse, are dropped without any
        // notification.
        if(gcmData==null) return;

        JSONObject jObj=null;
        try {
            jObj = new JSONObject(gcmData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jObj==null) return;

        // Only these three fields are cleared for each message. targetPackage, entityId, tableName
        // and readyTopic keep their earlier values on this instance when a later payload lacks the
        // key, because each failed read below is caught and leaves the field untouched.
        messageText="";
        this.imageUrl="";
        this.dataQuery="";
        try {
            // The id becomes 992 here and stays so. Before any gcmdata message it is 0, and
            // showEntityNotification uses whichever value is current.
            notificationId=Integer.parseInt("992");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // Each key is read in its own try, so a missing key, for which getString throws
            // JSONException, only skips that field.
            messageText=jObj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try
        {
            imageUrl=jObj.getString("image");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            targetPackage=jObj.getString("package");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Example: "entity":"17" sets entityId to 17. An empty or blank value leaves it
            // unchanged. "abc" throws NumberFormatException, which is caught and also leaves it
            // unchanged.
            if(jObj.getString("entity")!=null&&!jObj.getString("entity").trim().equalsIgnoreCase(""))
                entityId=Integer.parseInt(jObj.getString("entity"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if(jObj.getString("table")!=null&&!jObj.getString("table").trim().equalsIgnoreCase(""))
                tableName=jObj.getString("table");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            this.dataQuery=jObj.getString("dataquery");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.readyTopic=jObj.getString("topic_ready");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try
        {
            // A non-empty dataquery takes precedence: the text, image and next topic travel with
            // it in the intent, and FcmUpdateDbIntentService decides whether to notify after
            // applying the data. 1002 is that work queue's job id.
            if(dataQuery!=null&&!dataQuery.trim().equalsIgnoreCase(""))
            {
                Intent pushMessageIntent=new Intent();
                pushMessageIntent.putExtra("intent_fcm_message_str", messageText);
                pushMessageIntent.putExtra("intent_fcm_update_data_body_str", dataQuery);
                pushMessageIntent.putExtra("intent_fcm_next_ready_topic", readyTopic);
                pushMessageIntent.putExtra("imageName",imageUrl);
                JobIntentService.enqueueWork(context, FcmUpdateDbIntentService.class, 1002, pushMessageIntent);
            }
            else if(messageText!=null&&!messageText.trim().equalsIgnoreCase("")){
                showNotification();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        this.token = token;
        // Queues registration under job id 1001 on every token refresh; the queued intent carries
        // no data.
        JobIntentService.enqueueWork(this, FcmRegistrationIntentService.class, 1001, new Intent());
    }
}
