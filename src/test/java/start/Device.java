package start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device's part for a run: the Google accounts it holds, and audio files that play (each play printed). */
public final class Device {
    private Device() {
    }

    /** Puts the comma-separated Google accounts on the device (none for an empty value); audio files play for a second. */
    public static void setUp(String accounts) {
        for (String email : accounts.split(",")) {
            if (!email.isBlank()) shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email.trim(), "com.google"));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("(audio plays: " + org.robolectric.util.ReflectionHelpers.getField(source, "dataSource") + ")");
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }
}
