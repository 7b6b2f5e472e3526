package common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper on a database file given by its full path (the content database
 * country_guide.db).
 */
public class CountryGuideDbHelper extends SQLiteOpenHelper {

    public CountryGuideDbHelper(Context context, String path) {
        // A full path opens that file instead of one in the database folder; a file at version 0
        // gets onCreate and is stamped 1.
        super(context, path, null, 1);
    }

    // The schema and rows come with the extracted file; nothing is created or migrated here.
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
