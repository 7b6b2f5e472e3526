/*
 * Posts a single "term of the day" notification from a background job. onHandleWork calls
 * showWordOfDay, which asks GuideDatabase for an item and retries when none comes back. It then
 * builds an intent to CheckSDCard carrying that item's fields and creates the channel on Android O
 * and later. The large icon comes from the local image file, then a download, then the bundled
 * logo, in that order. downloadBitmap does its blocking download on the job's own worker thread.
 */
package com.seltavik.cg.notificationWod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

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

/**
 * JobIntentService calls onHandleWork off the main thread, which lets downloadBitmap block on the
 * network here.
 */
public class WodGenerateNotificationService extends JobIntentService {
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	public WodGenerateNotificationService() {
	}

	private void showWordOfDay(Context context) {

		CategoryItem2 categoryItem2 = null;
		try
		{
			// First lookup passes a null category; any exception is printed and handled the same
			// as an empty result.
			categoryItem2 = GuideDatabase.getInstance().getNotificationItem(context, null);
		}
		catch(Exception e) {e.printStackTrace();}

		// Retry, falling back to the "places" category on the last attempts
		if (categoryItem2 == null)
		{
			// Up to eight more lookups: i runs 0 to 7, and 7-i<2 holds only for i=6 and i=7, so
			// the first six retries pass null and the last two pass "places". The loop stops at
			// the first non-null item and logs its 1-based attempt number.
			for (int i = 0; i <= 7; i++)
			{
				String category = null;

				if (7-i< 2)
					category = "places";

				try
				{
					categoryItem2 = GuideDatabase.getInstance().getNotificationItem(context, category);
				}
				catch(Exception e) {e.printStackTrace();}

				if (categoryItem2 != null)
				{
					System.out.println("No. of attempt for WOD data: " + (i+1));
					break;
				}
			}
		}

		// An item with id 0 counts as no item, so nothing is posted.
		if(categoryItem2 == null || categoryItem2.getId() == 0){
			System.out.println("WOD word:- word empty ");
			return;
		}

		Intent notifyIntent = new Intent().setClass(context, CheckSDCard.class);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		System.out.println("WOD word:- "+categoryItem2.getName()+" & msg:- "+categoryItem2.getMessage());

		// The item's category goes in under two keys, catName and selected_subcat, and a true flag
		// is set under intent_from_termofday.
		notifyIntent.putExtra("term_name", categoryItem2.getName());
		notifyIntent.putExtra("term_id", categoryItem2.getId());
		notifyIntent.putExtra("table_name", categoryItem2.getTableName());
		notifyIntent.putExtra("catName", categoryItem2.getCategory());
		notifyIntent.putExtra("selected_subcat", categoryItem2.getCategory());
		notifyIntent.putExtra("detail_view_type", categoryItem2.getDetailViewType());
		notifyIntent.putExtra("intent_from_termofday", true);

		// Request code 0 and the same target make every run match the same PendingIntent, so
		// whether its extras get replaced depends on the flags AppUtils returns.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, AppUtils.getPendingIntentFlags());
		NotificationManager mNotificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		String CHANNEL_ID = "Travel local notification";
		CharSequence name = "Macedonia Daily Notification";
		String Description = "Make your travel worth remembering by discovering something exotic!";

		// Notification channels exist only from Android O; on older versions NotificationCompat
		// ignores the channel id passed to the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel mChannel = ChannelFactory.createChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription(Description);
			mChannel.enableLights(true);
			mChannel.setLightColor(androidx.core.content.ContextCompat.getColor(context, R.color.title_bg));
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
				.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.title_bg))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(categoryItem2.getMessage()))
				.setContentTitle(categoryItem2.getSubtitle())
				.setContentText(categoryItem2.getMessage());

		// The local copy is looked up under AppConfig.basePath + "category/". decodeFile returns
		// null for an unreadable file, and that falls through to the download below.
		File imgFile = new  File(AppConfig.basePath+"category/"+categoryItem2.getImageName());

		Bitmap bitmap = null;
		if(imgFile.exists()){

			bitmap= BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}

		if(bitmap!=null){
			mBuilder.setLargeIcon(bitmap);
		}else {
			// A failed download falls back to the bundled logo, so a large icon is set on every
			// path.
			bitmap = downloadBitmap("http://storage.googleapis.com/example-bucket/"+categoryItem2.getImageName());
			if (bitmap != null){
				mBuilder.setLargeIcon(bitmap);
			}else {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.logo);
				mBuilder.setLargeIcon(bitmap);
			}
		}

		// Fixed id 1: a later run replaces the earlier notification instead of adding a second
		// one.
		mNotificationManager.notify(1, mBuilder.build());
	}

	/**
	 * Opens an instrumented HttpURLConnection and decodes its body. Returns null on a bad URL, an
	 * IO error, or a body that BitmapFactory cannot decode.
	 */
	private Bitmap downloadBitmap(String urlString){

		Bitmap bitmap = null;
		try {
			java.net.URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setDoInput(true);
			connection.connect();
			InputStream  inputStream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent)
	{
		showWordOfDay(this);
		// The preferences are opened only after showWordOfDay returns, so nothing in that method
		// reads them.
		preferences = getSharedPreferences("myPref", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("WodGenerateNotificationService stopped");
	}
}
