package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a picked photo's uri, where one can be found. */
public class UriPathUtil {

    // A file uri's own path, or the media store's DATA column for a content uri; null otherwise
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file uri's path is used as it is.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        // Only the DATA column is asked for; try-with-resources closes the cursor and tolerates a
        // null one.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The first row is read; its value may itself be null.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
