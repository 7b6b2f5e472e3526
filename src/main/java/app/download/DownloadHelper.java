/*
 * Tracks audio packs in the installed_audio_package table of user.db. Each method opens the
 * database, runs its query and closes it, so no handle outlives a call. markDownloaded marks a
 * pack installed, getNextPackage picks the first uninstalled pack by rowid, and getUpdatingPackage
 * finds the first installed pack whose latest_version ranks above its version. The methods are
 * synchronized on the one instance, so their calls never overlap.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.content.AppConfig;
import model.LanguagePack;

/**
 * Audio pack downloads: which pack is fetched when none is named, and the installed_audio_package
 * rows of user.db.
 */
public class DownloadHelper {
    private static DownloadHelper instance;
    private final Context context;

    private DownloadHelper(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) instance = new DownloadHelper(context);
        return instance;
    }

    // The pack of the country's language, the one the phrasebook plays
    public String getDefaultProductId() {
        return "MACEDONIAN";
    }

    private SQLiteDatabase openUserDb() {
        // A missing file is created empty; queries against it then throw, and each caller's catch
        // handles that.
        return SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.userDataDir + "user.db"), null);
    }

    // Records the pack as installed, at its latest version when one is known
    public synchronized void markDownloaded(String name) {
        if (name == null || name.equals("")) return;
        SQLiteDatabase db = null;
        try {
            db = openUserDb();
            // coalesce keeps the current version when latest_version is null; comparing lower()
            // forms matches names in any case.
            db.execSQL("update installed_audio_package set installed = 1, version = coalesce(latest_version, version)"
                    + " where lower(name) = lower(?)", new Object[]{name});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    // Name of the next pack not yet installed, or null
    public synchronized String getNextPackage() {
        // A null installed counts as not installed, and packs with a null or empty name are never
        // chosen.
        return queryName("select name from installed_audio_package where ifnull(installed, 0) = 0"
                + " and ifnull(name, '') != '' order by rowid limit 1");
    }

    // The installed pack whose latest_version is newer than its version (compared part by part), or null
    public synchronized LanguagePack getUpdatingPackage() {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = openUserDb();
            c = db.rawQuery("select name, version, latest_version from installed_audio_package where installed = 1"
                    + " and latest_version is not null order by rowid", null);
            while (c.moveToNext()) {
                // Returning here still runs finally, so the cursor and database close.
                if (isNewer(c.getString(2), c.getString(1))) return new LanguagePack(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
        return null;
    }

    private static boolean isNewer(String latest, String current) {
        // A null current version counts as "0", so any positive latest version is newer.
        String[] a = latest.trim().split("\\."), b = (current == null ? "0" : current.trim()).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.2" and "1.2.0" are equal (false), while "1.10"
            // beats "1.9" because 10 > 9.
            int x = i < a.length ? parse(a[i]) : 0, y = i < b.length ? parse(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int parse(String part) {
        try {
            // Non-digits are stripped, so "3b" gives 3; a part with no digits leaves an empty
            // string, fails to parse and counts as 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String queryName(String sql) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = openUserDb();
            c = db.rawQuery(sql, null);
            // Only the first row is read.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) c.close();
            if (db != null) db.close();
        }
    }
}
