package start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

/** The device's part for a run: the Google accounts it holds, audio files that play (each play printed), a browser
 * and an app store that take web and store links, and pictures read from their content as a phone reads them. */
public final class Device {
    /**
     * Holds only static setup; never instantiated.
     */
    private Device() {
    }

    /** Puts the comma-separated Google accounts on the device (none for an empty value); audio files play for a second. */
    public static void setUp(String accounts) {
        for (String email : accounts.split(",")) {
            if (!email.isBlank()) shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email.trim(), "com.google"));
        }
        // Every source the app hands a media player gets this answer, so any file or URL plays
        // without being read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("(audio plays: " + org.robolectric.util.ReflectionHelpers.getField(source, "dataSource") + ")");
            // A 1000 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each row is a package followed by the link schemes its one activity takes. The activity
        // is named package + ".Main".
        for (String[] app : new String[][]{{"com.android.browser", "http", "https"}, {"com.android.vending", "market"}}) {
            ComponentName component = new ComponentName(app[0], app[0] + ".Main");
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            // Implicit VIEW intents carry DEFAULT, and links opened from a page carry BROWSABLE.
            // Both categories are needed for these intents to resolve here.
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addCategory(Intent.CATEGORY_BROWSABLE);
            for (int i = 1; i < app.length; i++) links.addDataScheme(app[i]);
            // The filter is attached to an activity the package manager already knows, so the
            // activity goes in first.
            apps.addActivityIfNotPresent(component);
            apps.addIntentFilterForActivity(component, links);
        }
    }

    /** MediaStore's picture reader as on a phone: decodes the content behind the uri (null where it is no picture),
     * where Robolectric's answers a blank picture for any uri. */
    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed however decoding ends. Content that is not an image decodes to
            // null.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
