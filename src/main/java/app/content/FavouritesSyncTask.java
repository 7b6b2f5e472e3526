/*
 * Runs once for each Firestore table, picked from tables by position. For each document of the
 * finished query it parses the entity id and adds a favourite row through GuideDatabase, with a
 * category and a view type chosen by table. A document that fails in any way is skipped. The
 * callback runs on the main looper after the last position, or after any position when
 * BundleConfig.SECONDARY_FLAG is set.
 */
package app.content;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import app.config.BundleConfig;
import callback.FavSyncCallback;

/**
 * Saves the favourites read from one Firestore table into the local Favorites table; after the last
 * table it tells the caller on the main thread.
 */
class FavouritesSyncTask implements Runnable {
    private final Task<QuerySnapshot> task;
    private final SharedPreferences sharedPref;
    private final int position;
    private final ArrayList<String> tables;
    private final FavSyncCallback callback;

    FavouritesSyncTask(Task<QuerySnapshot> task, SharedPreferences sharedPref, int position,
                       ArrayList<String> tables, FavSyncCallback callback) {
        this.task = task;
        this.sharedPref = sharedPref;
        this.position = position;
        this.tables = tables;
        this.callback = callback;
    }

    @Override
    public void run() {
        String table = tables.get(position);
        GuideDatabase db = new GuideDatabase(true);
        for (QueryDocumentSnapshot doc : task.getResult()) {
            try {
                // String.valueOf accepts a number or a string; a missing field gives "null", which
                // fails to parse and skips the document.
                int entityId = Integer.parseInt(String.valueOf(doc.get("entity_id")));
                // The document's own table name wins; without one the Firestore table's name is
                // used.
                String tableName = doc.get("entity_tableName") != null ? String.valueOf(doc.get("entity_tableName")) : table;
                // Only places looks up a category by id; other tables use their table name as the
                // category.
                String category = "places".equalsIgnoreCase(table) ? new GuideDatabase().getCategoryName(entityId) : tableName;
                db.addEntityToFavorites(entityId, String.valueOf(doc.get("entity_name")), String.valueOf(doc.get("entity_image")),
                        tableName, category, viewType(table), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Position size - 1 is the last table; for example with 3 tables only position 2 fires it.
        if (callback != null && (position >= tables.size() - 1 || BundleConfig.SECONDARY_FLAG)) {
            new Handler(Looper.getMainLooper()).post(callback::onSyncComplete);
        }
    }

    /**
     * Any table not listed, or a differently cased name, gets list_view; for example "food" gives
     * food_view.
     */
    private static String viewType(String table) {
        switch (table) {
            case "places": return "map_view";
            case "food": return "food_view";
            case "language": return "language_view";
            case "route": return "route_view";
            default: return "list_view";
        }
    }
}
