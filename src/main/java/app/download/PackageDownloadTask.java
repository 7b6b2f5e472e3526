/*
 * Asks the package server whether a language pack needs downloading, checks the token it returns,
 * then starts the zip download and records the new version in PackageStore. The constructor reads
 * the client and verify keys from PackageRegistry and the installed version from the store, and
 * builds both query strings. doInBackground sends the key request, parses the JSON reply, decrypts
 * the token and compares one part of it with a value derived from the verify key. If they match,
 * it appends a value derived from the other part to the download query. The store is opened in the
 * constructor and closed only inside the download branch.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import com.seltavik.cg.macedonia.R;

import app.config.PackageRegistry;
import app.config.PackageStore;
import app.content.AppUtils;
import model.PackageKeys;
import app.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageDownloadTask extends AsyncTask<Void, Void, Void> {
	private String secretKey;
	private PackageStore store;
	private String packageName;
	private PackageKeys packageInfo;
	private String packageId;
	private String version;
	private Context context;
	private String postData;
	private String token = "", downloadQuery;
	private String fileName;

	private boolean needsDownload;
	private String localVersion; // Installed version of the package

	private String expectedKey;
	private String separator = "~~", downloadUrl;

	private boolean updating;

	public PackageDownloadTask(Context context, String pkgName, boolean isUpdating) {
		// Lowercasing first gives the registry lookup, package id and store key the same case.
		// Spaces are stripped for the lookup and id but kept in the store key, so "Foo Bar" is
		// looked up as "foobar" and stored as "foo bar".
		if (pkgName != null) pkgName = pkgName.toLowerCase();
		this.context = context;
		this.packageName = pkgName;
		this.updating = isUpdating;

		packageInfo = PackageRegistry.packages.get(pkgName.replaceAll(" ", ""));

		// With no registry entry, packageInfo is null and both keys stay null; the exception is
		// only printed.
		try {
			secretKey = packageInfo.getClientKey();
			expectedKey = packageInfo.getVerifyKey();
		} catch (Exception e) {
			e.printStackTrace();
		}

		store = new PackageStore(context);
		store.open(context);

		packageId = "com.seltavik.language.pack." + pkgName.replaceAll(" ", "");
		localVersion = store.getVersion(pkgName.toLowerCase());
		// A missing or empty stored version is sent as "0.0", so the query always carries a
		// version.
		if (localVersion == null || localVersion.equalsIgnoreCase("")) {
			localVersion = "0.0";
		}
		System.out.println("new url2:-" + pkgName + " - " + localVersion);
		postData = "act=getkey&packageId=" + packageId + "&version=" + localVersion + "&clientKey=" + AppUtils.hmacSha256(secretKey, "secret");
		downloadQuery = "act=download&packageId=" + packageId + "&token=";
		System.out.println("postData:-" + postData);
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpClient _httpClient = new HttpClient();
		String response = "";

		try {
			response = _httpClient.get("https://store.example/packagedownloads?" + postData, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("new url2:-" + response);

		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				String statusStr = jsonObj.optString("status");
				// Only the status "false" marks a download. Any other status, an empty reply or a
				// parse error leaves needsDownload false, and the task ends without doing
				// anything.
				if (statusStr != null && statusStr.equalsIgnoreCase("false")) {
					needsDownload = true;
					token = jsonObj.optString("token");
					version = jsonObj.optString("version");
					fileName = jsonObj.optString("fileName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (needsDownload) {

			System.out.println("new url2:-" + packageName + " - " + version);

			String decryptAES = null;
			String dKeyServer = null, dKeySent = null;
			try {

				decryptAES = AppUtils.decrypt(token);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The decrypted token must hold two parts joined by "~~". Part 1 is compared with the
			// value derived from the verify key, and part 0 becomes the download token. split
			// takes a regex, but "~~" has no special meaning in one.
			if (decryptAES != null && decryptAES.contains(separator)) {
				dKeyServer = decryptAES.split(separator)[1].trim();
				dKeySent = AppUtils.hmacSha256(expectedKey, "secret");
				downloadQuery = downloadQuery + AppUtils.hmacSha256(decryptAES.split(separator)[0].trim(), "secret");
			}

			// The comparison ignores case, and downloadUrl is set only when both sides exist and
			// match.
			if (dKeyServer != null && dKeySent != null && dKeyServer.equalsIgnoreCase(dKeySent)) {

				downloadUrl = "https://store.example/packagedownloads?" + downloadQuery;
			}
			System.out.println("final url:-" + downloadUrl);

			// With no network, only a toast is shown and the stored version is left unchanged.
			if (AppUtils.isNetworkConnected(context)) {
				try {
					AppUtils.downloadPackageZip(context, downloadUrl.replaceAll(" ", "%20"), packageName, packageId, false, updating);

					// The new version is recorded only once the token check passed and the download
					// was asked for, so a failed check leaves the update to be offered again.
					if (store.contains(packageName.toLowerCase())) {
						store.updateVersion(packageName, version);
					} else {
						store.insertVersion(packageName, version);
					}
					store.close(context);
				} catch (Exception e) {
				}
			} else {
				AppUtils.showToastResource(context, R.string.checknetwork);
			}
		}

		return null;
	}
}
