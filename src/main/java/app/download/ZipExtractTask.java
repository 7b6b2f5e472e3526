/*
 * Unpacks a downloaded zip into the image folder or the "audios" folder under AppConfig.basePath,
 * chosen by the "isImage" flag in the "myPref" preferences, then moves the download queue on. The
 * constructor reads the item being downloaded from those preferences. onPreExecute sets
 * "is_extracting" and shows a toast, and doInBackground runs unzip2, which sets hasError on
 * failure. onPostExecute clears the flag, updates the shared fail counter and retry flags, and
 * deletes the zip on success. It then starts the next image pack through DownloadService or the
 * next language pack through PackageDownloadTask. The preferences are the state shared with the
 * rest of the app.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.macedonia.R;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.GuideDatabase;
import model.LanguagePack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import contribute.ImagePackDownloadDialog;

// Extracts a downloaded audio or image pack
public class ZipExtractTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Loaded from and saved to preferences in onPostExecute, so the count carries across task
	 * instances.
	 */
	private int failCounter;
	/**
	 * Once the counter reaches this value, no further package task starts and the stored counter
	 * is reset to 0.
	 */
	private int maxRetries = 3;
	private String packageName = "";
	private PackageDownloadTask packageTask;
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String itemId;
	private String itemName;
	private String extractDir;
	private String zipPath;
	private boolean isImage = false;
	/**
	 * Set only by unzip2 and read in onPostExecute, which AsyncTask runs after doInBackground has
	 * finished.
	 */
	private boolean hasError;
	private String statusMessage;
	private String lastDbName;
	private String lastItemId;

	/**
	 * The item id, name and image flag must already be in preferences before construction, because
	 * they are read here once.
	 */
	public ZipExtractTask(Context context, String zipPath) {
		this.zipPath = zipPath;
		this.context = context;
		prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		editor = prefs.edit();

		isImage = prefs.getBoolean("isImage", false);
		itemId = prefs.getString("downloadingItemId", "");
		itemName = prefs.getString("downloadingItemDbName", "");

		// The else-if always holds when the first test fails, so extractDir is always set.
		if (isImage) {
			extractDir = AppConfig.basePath + context.getResources().getString(R.string.imageSaveLocationPart);
		} else if (!isImage) {
			extractDir = AppConfig.basePath + "audios";
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Stays true for the whole extraction and is reset in onPostExecute and on the failure
		// paths.
		editor = prefs.edit();
		editor.putBoolean("is_extracting", true);
		editor.apply();

		try {

			if (isImage) {
				// Image packs are named in messages by id, audio packs by database name.
				statusMessage = context.getResources().getString(R.string.extracting) + " " + itemId + ".";
			} else if (!isImage) {
				statusMessage = context.getResources().getString(R.string.extracting) + " " + itemName + ".";
			}
			AppUtils.showToast(context, statusMessage, Toast.LENGTH_LONG);

		} catch (Exception e1) {
			e1.printStackTrace();

			editor = prefs.edit();
			editor.putBoolean("is_extracting", false);
			editor.apply();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {

			System.out.println("Unzip : Do in background : call to unzip() method : in try block");
			unzip2(extractDir, zipPath);

		} catch (Exception e) {
			e.printStackTrace();

			// Exceptions reach here only when they escape unzip2's own handlers, such as one from
			// its closing finally block. Only the flag is cleared, and hasError stays as unzip2
			// left it.
			editor.putBoolean("is_extracting", false);
			editor.apply();

			System.out.println("Unzip : Do in background : call to unzip() method : in catch block");
		}
		return null;
	}

	// method to delete downloaded zip file
	private void deleteZip(String name) {
		// A null or missing path is ignored, and the result of delete is not checked.
		if (name != null) {
			File zipFile = new File(name);
			if (zipFile.exists()) {
				System.out.println("ZipFile:-" + zipFile);
				zipFile.delete();
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// check status of failCounter, set 0 for success

		System.out.println("Unzip : postexecute ");

		editor = prefs.edit();

		editor.putBoolean("is_extracting", false);
		editor.apply();

		// Errors add one to the stored count. For example, a stored 2 plus a failure gives 3,
		// which is not below maxRetries, so no next package starts and 0 is saved.
		failCounter = prefs.getInt("extraction_fail_counter", 0);
		if (hasError) {
			System.out.println("Unzip : postexecute : unzip error");

			if (isImage) {

				failCounter = failCounter + 1;

				statusMessage = context.getResources().getString(R.string.extraction_of) + " " + itemId + " " + context.getResources().getString(R.string.failed_retry_again);

			} else if (!isImage) {

				failCounter = failCounter + 1;
				if (failCounter < maxRetries) {
					statusMessage = context.getResources().getString(R.string.extraction_of) + " " + itemName + " " + context.getResources().getString(R.string.failed_retry_again);
				} else {
					statusMessage = context.getResources().getString(R.string.extraction_of) + " " + itemName + " " + context.getResources().getString(R.string.failed_retry_again);
				}
			}
			// On failure, the audio name is cleared and a retry is flagged. On success, the flag
			// is cleared and the name is recorded.
			editor.putString("downloaded_audio_name", "").apply();
			editor.putBoolean("retry_extraction_on_splash", true);
			editor.apply();

		} else {
			System.out.println("Unzip : postexecute : no unzip error");

			failCounter = 0;
			if (isImage) {
				statusMessage = context.getResources().getString(R.string.extraction_of) + " " + itemId + " " + context.getResources().getString(R.string.completes);
			} else if (!isImage) {
				statusMessage = context.getResources().getString(R.string.extraction_of) + " " + itemName + " " + context.getResources().getString(R.string.completes);
				editor.putBoolean("audio_pack_downloaded", true).apply();
			}

			editor.putBoolean("retry_extraction_on_splash", false);
			editor.putString("downloaded_audio_name", itemName).apply();
			editor.apply();

			// The zip is removed only after a clean extraction. After an error it stays, unless
			// unzip2 already deleted it as an empty archive.
			deleteZip(zipPath);
		}

		AppUtils.showToast(context, statusMessage, Toast.LENGTH_LONG);

		// start downloading the next queued pack

		lastDbName = prefs.getString("downloadingItemDbName", "");
		lastItemId = prefs.getString("downloadingItemId", "");

		if (isImage) {

			if (!hasError) {
				GuideDatabase.getInstance().markInAppPackageDownloaded(itemName);
			}

			// Only the first queued item whose database name matches is removed. If any remain,
			// the head of the list is sent to DownloadService, so image packs are fetched one at a
			// time.
			if (ImagePackDownloadDialog.selectedItems != null) {
				for (int i = 0; i < ImagePackDownloadDialog.selectedItems.size(); i++) {
					if (lastDbName.equalsIgnoreCase(ImagePackDownloadDialog.selectedItems.get(i).getDbName())) {
						ImagePackDownloadDialog.selectedItems.remove(i);
						break;
					}
				}
			}

			if (ImagePackDownloadDialog.selectedItems != null && ImagePackDownloadDialog.selectedItems.size() > 0) {

				Intent downloadIntent = new Intent(context, DownloadService.class);

				System.out.println("DownloadService Sownloading package : " + ImagePackDownloadDialog.selectedItems.get(0).getId());
				downloadIntent.putExtra("downloadingItemDbName", ImagePackDownloadDialog.selectedItems.get(0).getDbName());
				downloadIntent.putExtra("downloadingItemId", ImagePackDownloadDialog.selectedItems.get(0).getId());
				downloadIntent.putExtra("isPackage", false);
				downloadIntent.putExtra("isImage", true);

				System.out.println("DownloadService Start service");
				try {
					context.startService(downloadIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			if (!hasError) {
				DownloadHelper.getInstance(context).markDownloaded(lastDbName);
			}

			// The normal path asks DownloadHelper for the next package name, and update mode asks
			// it for the package being updated. For example, an error with a stored count of 1 and
			// a working network gives 2, which is reset to 0 here before the next task starts.
			if (!prefs.getBoolean("isPackageUpdating", false)) {
				if (AppUtils.isNetworkConnected(context) && failCounter < maxRetries) {
					failCounter = 0;

					packageName = DownloadHelper.getInstance(context).getNextPackage();

					if (packageName != null && !packageName.equalsIgnoreCase("")) {
						packageTask = new PackageDownloadTask(context, packageName,
								prefs.getBoolean("isPackageUpdating", false));
						packageTask.execute();
					}
				} else {
					AppUtils.showToastResource(context, R.string.checknetwork);
				}
			} else {
				if (AppUtils.isNetworkConnected(context)) {

					LanguagePack updatingPkg = DownloadHelper.getInstance(context).getUpdatingPackage();

					if (updatingPkg != null) {
						if (failCounter < maxRetries) {
							failCounter = 0;
							packageTask = new PackageDownloadTask(context, updatingPkg.getName(),
									prefs.getBoolean("isPackageUpdating", false));
							packageTask.execute();
						}
					}
				}
			}
		}

		// increase or reset counter
		if (failCounter < maxRetries) {
			editor.putInt("extraction_fail_counter", failCounter);

		} else {
			editor.putInt("extraction_fail_counter", 0);
		}
		editor.apply();

		super.onPostExecute(result);
	}

	// Extracts the zip at zipFileLocation into newDir; on Android 7.0+ entry
	// names are decoded as CP866
	public void unzip2(String newDir, String zipFileLocation)
			throws IOException {
		int size;
		byte[] buffer = new byte[1024];
		ZipInputStream zipInputStream = null;

		System.out.println("Unzip : method : zipInputStream");
		try {
			// The Charset constructor of ZipInputStream exists only from API 24; older releases
			// fall back to the default UTF-8 entry names.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				zipInputStream = new ZipInputStream(new BufferedInputStream(
						new FileInputStream(zipFileLocation)), Charset.forName("CP866"));
			} else {
				zipInputStream = new ZipInputStream(new BufferedInputStream(
						new FileInputStream(zipFileLocation)));
			}
			ZipEntry ze = zipInputStream.getNextEntry();
			// An empty or non-zip file yields no first entry. The zip is then flagged as an error
			// and deleted, and the loop below is skipped.
			if (ze == null) {

				System.out.println("Unzip : method : zip entry is null");

				hasError = true;
				deleteZip(zipFileLocation);
				System.out.println("ze is null;");
			} else {
				System.out.println("Unzip : method : zip entry is not null");
			}

			while (ze != null) {
				String fileName = ze.getName();
				// Backslashes are turned into slashes so archives built on Windows still map
				// entries into subfolders.
				fileName = fileName.replace("\\", "/");
				File newFile = new File(newDir + File.separator + fileName);

				// skip entries that would be written outside the target directory
				if (!newFile.getCanonicalPath().startsWith(new File(newDir).getCanonicalPath() + File.separator)) {
					System.out.println("Zip extract skipped entry outside target: " + fileName);
					ze = zipInputStream.getNextEntry();
					continue;
				}

				System.out.println("Unzip : method : file name : " + fileName);
				System.out.println("Unzip : method : new file : " + newFile);

				// Directory entries only create the folder and write nothing.
				if (ze.isDirectory()) {
					newFile.mkdirs();
					ze = zipInputStream.getNextEntry();
					continue;
				}

				// If opening an output stream fails, fos stays null, and fos.close then throws a
				// NullPointerException that ends the whole extraction with hasError set.
				new File(newFile.getParent()).mkdirs();
				FileOutputStream fos = null;

				try {
					fos = new FileOutputStream(newFile);
					System.out.println("Unzip : method : fileoutputstream : " + fos);
				} catch (FileNotFoundException EE) {

					System.out.println("Unzip : method : fileoutputstream error");
					EE.printStackTrace();

					// The same path is built again and opened once more, and a second failure is
					// only printed.
					newFile = new File(newDir + File.separator + fileName);

					try {
						fos = new FileOutputStream(newFile);
						System.out.println("Unzip : method : again fileoutputstream : " + fos);
					} catch (FileNotFoundException Ee) {

						System.out.println("Unzip : method : again fileoutputstream error");

						Ee.printStackTrace();
					}
				}
				try {
					// Each entry is copied in 1024-byte chunks until read returns -1. A failure in
					// one entry sets hasError, but extraction still moves on to the next entry.
					while ((size = zipInputStream.read(buffer)) > 0) {
						System.out.println("Unzip : method : while loop : try");
						fos.write(buffer, 0, size);
					}
				} catch (Exception e) {
						System.out.println("Unzip : method : while loop : catch");

					e.printStackTrace();
					System.out.println("Zip extract error in file: " + fileName);
					hasError = true;
				} finally {
						System.out.println("Unzip : method : finally() fos.close");
					fos.close();
				}
				ze = zipInputStream.getNextEntry();
			}

			zipInputStream.closeEntry();
			zipInputStream.close();
			System.out.println("Unzip : method : zipInputstream close");
		} catch (NullPointerException ne) {

			System.out.println("Unzip : method : unzip null pointer exception");
			ne.printStackTrace();
			System.out.println("ZipFile exception:-" + zipFileLocation);
			hasError = true;

		} catch (Exception e) {

			System.out.println("Unzip : method : exception : unzip error");

			e.printStackTrace();
			System.out.println("ZipFile exception:-" + zipFileLocation);
			hasError = true;
		
		} finally {
			System.out.println("Unzip : method : finally : zipinputstream.close");
			// This close also runs after the normal close above. Closing a ZipInputStream a second
			// time does nothing.
			zipInputStream.close();
			
		}
	}
	
}
