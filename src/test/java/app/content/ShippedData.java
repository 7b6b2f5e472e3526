package app.content;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import extract.ZipExtractor;

/** Test helper: lays the shipped assets (user.db, country_guide.zip) into the app's folders, as a first start does. */
public final class ShippedData {
    private ShippedData() {
    }

    public static Context install() throws IOException, ReflectiveOperationException {
        Context context = RuntimeEnvironment.getApplication();
        // Must run first, because the target folders come from AppConfig.
        AppConfig.init(context);
        copy(context.getAssets().open("user.db"), new File(AppConfig.userDataDir + "user.db"));
        // Unpacks into the database folder, as the first start does.
        new ZipExtractor(context.getAssets().open("country_guide.zip"), AppConfig.databaseDir, "country_guide.zip").extract();
        // Must come after the extraction, so the next getInstance opens the new file rather than a
        // handle from an earlier test.
        resetStatics();
        return context;
    }

    /** Points GuideDatabase's shared content handle at this test's folders (statics outlive a test's app). */
    public static void resetStatics() throws ReflectiveOperationException {
        // Matches the folder the zip unpacks to, country_guide/, under the storage path.
        GuideDatabase.dbPath = AppConfig.storagePath + "country_guide/country_guide.db";
        GuideDatabase.instance = null;
        // countryGuideDb is private, so reflection is the only way to clear it. Clearing it makes
        // the next query reopen dbPath.
        java.lang.reflect.Field handle = GuideDatabase.class.getDeclaredField("countryGuideDb");
        handle.setAccessible(true);
        handle.set(null, null);
    }

    private static void copy(InputStream in, File to) throws IOException {
        // The folder may already exist; the result of mkdirs is not checked.
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            in.transferTo(out);
        }
    }
}
