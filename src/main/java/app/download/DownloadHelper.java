// Audio pack downloads: which pack is fetched when none is named.
package app.download;

import android.content.Context;

public class DownloadHelper {
    private static DownloadHelper instance;
    private final Context context;

    private DownloadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) instance = new DownloadHelper(context);
        return instance;
    }

    // The pack of the country's language, the one the phrasebook plays
    public String getDefaultProductId() {
        return "MACEDONIAN";
    }
}
