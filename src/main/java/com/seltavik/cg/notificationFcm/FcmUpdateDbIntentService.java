/*
 * Background job that applies a pushed data update to the local guide database, then may show a
 * notification and move the FCM topic subscription to the next topic. onHandleWork copies the
 * intent extras into fields. applyUpdates parses the update body into update, delete and
 * image-change lists and carries them out. hasUpdates, set when any list is non-empty, gates both
 * the notification and the topic switch. For image changes, the affected local image files are
 * deleted only when they resolve inside the image folder.
 */
package com.seltavik.cg.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.macedonia.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.content.AppUtils;
import core.ChannelFactory;
import app.content.GuideDatabase;
import app.content.AppConfig;
import model.UpdateItem;
import app.util.AppHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FcmUpdateDbIntentService extends JobIntentService {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String messageText;
    private String imageUrl;
    private String updateDataBody;
    /**
     * Raw lists of UpdateItem, rebuilt by applyUpdates whenever the update body is non-empty.
     */
    private ArrayList updateRows;
    private ArrayList deleteRows;
    private ArrayList imageRows;
    private int appId;
    /**
     * Set true when any list has items and false when processing of a whole list throws;
     * onHandleWork reads it after applyUpdates returns.
     */
    private boolean hasUpdates=false;
    private String nextReadyTopic;


    /**
     * Posts one notification per call; the image is handled the same way as in FcmIntentService.
     */
    private void showNotification() {

        NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
        bigPicture.setSummaryText(this.messageText);
        try {
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
                URL url = new URL(imageUrl);
                Bitmap image = BitmapFactory.decodeStream((InputStream) FirebasePerfUrlConnection.getContent(url));
                bigPicture.bigPicture(image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        Intent actionIntent = new Intent();
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Taken from the millisecond clock and truncated to int, so notifications from successive
        // updates get different ids and stack instead of replacing each other.
        int notificationId=(int) System.currentTimeMillis();
        actionIntent.setClass(getApplicationContext(),CheckSDCard.class);
        actionIntent.putExtra("intentFromGcm",true);
        actionIntent.putExtra("notificationId", notificationId);
        // Using the id as the action makes each intent differ under Intent.filterEquals, so each
        // PendingIntent keeps its own extras instead of one being reused for all notifications.
        actionIntent.setAction(String.valueOf(notificationId));


        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), actionIntent, AppUtils.getPendingIntentFlags());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelFactory.createChannel("Travel app notification", "Macedonia App Notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("General app Notification");
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bg));
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), "Travel app notification")
                        .setSmallIcon(AppUtils.getNotificationIcon())
                        .setTicker("Macedonia")
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle("Macedonia")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                        .setColor(getApplicationContext().getResources().getColor(R.color.title_bg))
                        .setContentIntent(resultPendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentText(messageText);
        // The picture style only replaces the text style when an image was sent
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
            builder.setStyle(bigPicture);
        }
        Notification notification = builder.build();
        // Assigning replaces all the flags the builder set with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Parses updateDataBody and applies it: rows are separated by "^^", fields by "#@#", and key
     * and value by "#$#". Example:
     * "entity_id#$#5#@#table_name#$#places#@#column_name#$#title#@#value#$#New#@#action#$#update"
     * yields one update row for entity 5.
     */
    private void applyUpdates(Context context) {
        // Runs before any file path is built from AppConfig.imageFolder further down.
        AppUtils.initStoragePaths(context);
        UpdateItem updateItem;
        String[] rows;
        String[] cols;
        if(updateDataBody!=null&&!updateDataBody.equalsIgnoreCase("")){
            updateRows=new ArrayList();
            deleteRows=new ArrayList();
            imageRows=new ArrayList();
            // The carets are escaped because split takes a regular expression, in which ^ is an
            // anchor.
            rows=updateDataBody.split("\\^\\^");
            for(int j=0;j<rows.length;j++)
            {
                cols=rows[j].split("#@#");
                updateItem=new UpdateItem();
                boolean update=false, delete=false, imageChange=false;
                for(int i=0;i<cols.length;i++)
                {
                    String key=cols[i].split("#\\$#")[0];
                    // The -1 limit keeps a trailing empty value, so "value#$#" gives "" instead of
                    // a missing element.
                    String value=cols[i].split("#\\$#", -1)[1];
                    // Keys match ignoring case; unknown keys are ignored, and a repeated key
                    // overwrites the earlier value.
                    if("entity_id".equalsIgnoreCase(key))updateItem.setEntityId(value);
                    else if("table_name".equalsIgnoreCase(key))updateItem.setTableName(value);
                    else if("column_name".equalsIgnoreCase(key))updateItem.setColumnName(value);
                    else if("value".equalsIgnoreCase(key))updateItem.setValue(value);
                    else if("action".equalsIgnoreCase(key))
                    {
                        if("update".equalsIgnoreCase(value))
                        {
                            update=true;
                        }
                        else if("delete".equalsIgnoreCase(value))
                        {
                            delete=true;
                        }
                        else if("imagechange".equalsIgnoreCase(value))
                        {
                            imageChange=true;
                        }
                    }
                }
                // A row with no recognized action is dropped. If several actions are given, update
                // wins over delete, which wins over imagechange.
                if(update)
                {
                    updateRows.add(updateItem);
                }
                else if(delete)
                {
                    deleteRows.add(updateItem);
                }
                else if(imageChange)
                {
                    imageRows.add(updateItem);
                }
            }

        }
        // Updates run before deletes and image removals. Rows missing any of the four fields are
        // skipped, and values are trimmed. Each row has its own try, so one failing row does not
        // stop the rest; only an exception outside it sets hasUpdates false.
        if(updateRows!=null&&updateRows.size()>0)
        {
            hasUpdates=true;
            try
            {
                for(int j=0;j<updateRows.size();j++)
                {
                    String id=((UpdateItem)updateRows.get(j)).getEntityId();
                    String tableName=((UpdateItem)updateRows.get(j)).getTableName();
                    String columnName=((UpdateItem)updateRows.get(j)).getColumnName();
                    String value=((UpdateItem)updateRows.get(j)).getValue();
                    try
                    {
                        if(id!=null&&tableName!=null&&columnName!=null&&value!=null)
                            GuideDatabase.getInstance().updateField(tableName.trim(), id.trim(), columnName.trim(), value.trim());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                hasUpdates=false;
            }
        }
        if(deleteRows!=null&&deleteRows.size()>0)
        {
            hasUpdates=true;
            try
            {
                for(int j=0;j<deleteRows.size();j++)
                {
                    String id=((UpdateItem)deleteRows.get(j)).getEntityId();
                    String tableName=((UpdateItem)deleteRows.get(j)).getTableName();
                    try
                    {
                        // Removes the rows from the main database and, separately, from favorites
                        // through a new GuideDatabase(true). The two separate try blocks let one
                        // still run when the other fails.
                        if(id!=null&&tableName!=null)
                            GuideDatabase.getInstance().deleteByIds(tableName.trim(), id.trim());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        if(id!=null&&tableName!=null)
                            new GuideDatabase(true).deleteFavoritesByIds(tableName.trim(), id.trim());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }



            } catch (Exception e)
            {
                e.printStackTrace();
                hasUpdates=false;
            }
        }
        if(imageRows!=null&&imageRows.size()>0)
        {
            hasUpdates=true;
            try
            {
                // Gathers the image file names for all image-change rows first, then deletes the
                // files.
                ArrayList images=new ArrayList();
                for(int i=0;i<imageRows.size();i++)
                {
                    ArrayList imageList=new ArrayList();
                    String id=((UpdateItem)imageRows.get(i)).getEntityId();
                    String tableName=((UpdateItem)imageRows.get(i)).getTableName();
                    if(id!=null&&tableName!=null)
                    {
                        try
                        {
                            imageList=GuideDatabase.getInstance().getImagesByIds(tableName.trim(), id.trim());
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // If the lookup throws, the empty list created at the top of the loop is
                    // added, so that row contributes no names.
                    images.addAll(imageList);
                }
                if(images.size()>0)
                {
                    for(int i=0;i<images.size();i++)
                    {
                        // The path is the image folder, then a string resource part, then the
                        // stored name.
                        String imageBase = AppConfig.imageFolder + context.getResources().getString(R.string.imageSaveLocationPart);
                        File path = new File(imageBase + (String) images.get(i));
                        try
                        {
                            // Only existing files whose canonical path lies inside the image base
                            // are deleted; a stored name like "../x" that resolves elsewhere is
                            // left in place.
                            if(path.exists() && isInsideFolder(imageBase, path))
                            {
                                path.delete();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e)
            {
                e.printStackTrace();
                hasUpdates=false;
            }
        }
    }


    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. The separator is
     * appended to the base so that "/img" does not match "/img2/a.jpg". A null or empty folder
     * stands for the current directory.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder == null || folder.isEmpty() ? "." : folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if(intent!=null)
        {
            prefs = this.getSharedPreferences("myPref", MODE_PRIVATE);
            prefsEditor = prefs.edit();
            try {
                appId=Integer.parseInt("992");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            this.messageText = intent.getStringExtra("intent_fcm_message_str");
            this.updateDataBody = intent.getStringExtra("intent_fcm_update_data_body_str");
            this.imageUrl = intent.getStringExtra("imageName");
            this.nextReadyTopic = intent.getStringExtra("intent_fcm_next_ready_topic");
            // applyUpdates must finish before hasUpdates is checked; the notification additionally
            // needs non-empty message text.
            applyUpdates(this);
            if(hasUpdates)
            {
                if(messageText!=null&&!messageText.trim().equalsIgnoreCase(""))
                {
                    showNotification();
                }
                try
                {
                    // Example: with "1.0" saved and next topic "1.1", this unsubscribes from
                    // "992.1.0" and "and.992.1.0", subscribes to "992.1.1" and "and.992.1.1", and
                    // saves "1.1", which the registration service then uses.
                    if(nextReadyTopic!=null&&!nextReadyTopic.equalsIgnoreCase(""))
                    {
                        String subscribedTopicDR = prefs.getString("subscribed_topic", "1.0");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("992."+subscribedTopicDR);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(FcmRegistrationIntentService.topicPrefix+".992."+subscribedTopicDR);

                        FirebaseMessaging.getInstance().subscribeToTopic("992."+nextReadyTopic);
                        FirebaseMessaging.getInstance().subscribeToTopic(FcmRegistrationIntentService.topicPrefix+".992."+nextReadyTopic);

                        prefsEditor.putString("subscribed_topic", nextReadyTopic).apply();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
