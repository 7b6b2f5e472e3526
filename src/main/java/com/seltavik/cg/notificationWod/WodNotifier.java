/*
 * Builds and posts the same term-of-the-day notification as the job service, but from an object
 * created with a Context. The constructor stores the context and calls AppUtils.initStoragePaths
 * before any showNotification call. showNotification fetches an item with the same retry scheme
 * and resolves the large icon before it checks the item. It posts only when POST_NOTIFICATIONS is
 * granted. fetchBitmap runs the download on a new thread and joins it, so the caller still blocks
 * until the download ends.
 */
package com.seltavik.cg.notificationWod;

import android.Manifest;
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

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.content.AppConfig;
import app.content.AppUtils;
import core.ChannelFactory;
import app.content.GuideDatabase;
import app.util.AppHelper;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.macedonia.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import model.CategoryItem2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WodNotifier {

	private Context context;
	
	 /**
	  * Package-private, so only classes in com.seltavik.cg.notificationWod can create a notifier.
	  */
	 WodNotifier(Context context) {
		this.context=context;
		Context gcontext = (context == null) ? context.getApplicationContext() : context;
		AppUtils.initStoragePaths(gcontext);
	}
	 
	 // Starts the download on a background thread and waits for the result
	 private Bitmap fetchBitmap(String imageUrl) {
		 
			// One-element arrays let the anonymous Runnable store results that the outer method
			// reads after join.
			final Bitmap[] bitmap = {null};

			final InputStream[] is = new InputStream[1];
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					URL url = null;
						 // Each network step catches its own exception, prints it and goes on to
						 // the next step.
						 try {
							 url = new URL(imageUrl);
						 } catch (MalformedURLException e) {
							 e.printStackTrace();
						 }
						 URLConnection con = null;
						 try {
							 con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
						 } catch (IOException e) {
							 e.printStackTrace();
						 }
						 ((HttpURLConnection) con).setDoInput(true);
						 try {
							 ((HttpURLConnection) con).connect();
						 } catch (IOException e) {
							 e.printStackTrace();
						 }
						 try {
							 is[0] = ((HttpURLConnection) con).getInputStream();
						 } catch (IOException e) {
							 e.printStackTrace();
						 }
						 bitmap[0] = BitmapFactory.decodeStream(is[0]);
					 }
				});
			thread.start();
			try {
				// join blocks until the download thread ends. On interrupt the flag is restored,
				// and whatever bitmap[0] holds at that moment, possibly null, is returned.
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return bitmap[0];
	}

	public void showNotification() {
		 
		CategoryItem2 categoryItem2 = null;
        try
        {
			// Same first lookup as the job service: a null category, with any exception treated as
			// no item.
			categoryItem2 = GuideDatabase.getInstance().getNotificationItem(context, null);
        }
        catch(Exception e) {e.printStackTrace();}

		// Retry, falling back to the "places" category on the last attempts
		if (categoryItem2 == null)
		{
			// Eight retries: only i=6 and i=7 satisfy 7-i<2 and ask for "places". Unlike the job
			// service, no attempt count is logged.
			for (int i = 0; i <= 7; i++)
			{
				String category = null;
					if(7-i<2)
				category = "places";
				try
				{
					categoryItem2 = GuideDatabase.getInstance().getNotificationItem(context, category);
				}
				catch(Exception e) {e.printStackTrace();}

				if (categoryItem2 != null)
				{
					break;
				}
			}
		}
		 
		// The icon is resolved before the item check below. A null item throws inside this try,
		// the exception is caught and bitmap stays null. An item with id 0 still triggers a file
		// lookup or download before the method returns.
		Bitmap bitmap = null;
		try {
			File imgFile = new  File(AppConfig.basePath+"category/"+categoryItem2.getImageName());
			if(imgFile.exists()){

				bitmap= BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			}
			if(bitmap==null)
				bitmap = fetchBitmap("http://storage.googleapis.com/example-bucket/"+categoryItem2.getImageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(categoryItem2 == null || categoryItem2.getId() == 0){
			System.out.println("Notificationn : Notification Check : WODGENERATE : Exception : generate() : Null Entity");
			System.out.println("WOD word:- word empty ");
			return;
		}

		// The millisecond clock truncated to int almost always differs between calls, so each
		// notification gets its own PendingIntent instead of sharing one.
		int requestID = (int) System.currentTimeMillis();
		Intent notifyIntent = new Intent().setClass(context, CheckSDCard.class);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notifyIntent.putExtra("term_name", categoryItem2.getName());
		notifyIntent.putExtra("term_id", categoryItem2.getId());
		notifyIntent.putExtra("table_name", categoryItem2.getTableName());
		notifyIntent.putExtra("catName", categoryItem2.getCategory());
		notifyIntent.putExtra("selected_subcat", categoryItem2.getCategory());
		notifyIntent.putExtra("detail_view_type", categoryItem2.getDetailViewType());
		notifyIntent.putExtra("intent_from_termofday", true);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent,
				AppUtils.getPendingIntentFlags());
		NotificationManager mNotificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		String CHANNEL_ID = "Travel local notification";
		CharSequence name = "Macedonia Daily Notification";
		String Description = "Make your travel worth remembering by discovering something exotic!";

		// The channel id matches the job service's, and Android keeps a channel's lights,
		// vibration and sound from its first creation. Whichever class creates it first therefore
		// decides those settings. The pattern {0, 1000, 500, 1000} means no delay, vibrate 1000
		// ms, pause 500 ms, vibrate 1000 ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel mChannel = ChannelFactory.createChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription(Description);
			mChannel.enableLights(true);
			mChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
			mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mChannel.setSound(soundUri, null);
			mChannel.enableVibration(true);
			mNotificationManager.createNotificationChannel(mChannel);
		}

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, CHANNEL_ID);
		mBuilder
				.setContentIntent(pendingIntent)
				.setSmallIcon(AppUtils.getNotificationIcon())
				.setTicker("Macedonia")
				.setAutoCancel(true)
				.setColor(ContextCompat.getColor(context, R.color.title_bg))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(categoryItem2.getMessage()))
				.setContentTitle(categoryItem2.getSubtitle())
				.setContentText(categoryItem2.getMessage());

		// Without a local or downloaded image, the bundled logo is used.
		if(bitmap!=null){
			mBuilder.setLargeIcon(bitmap);
		}else{
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo);
			mBuilder.setLargeIcon(bitmap);
		}

		Notification notify = mBuilder.build();
		// Plain assignment replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		// When the permission is not granted the method returns without posting. Id 100 differs
		// from the job service's id 1, so both notifications can be shown at once.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
			mNotificationManager.notify(100 , notify);
		}
	 }
}
