package app.content;

import android.content.Context;

import java.io.File;

/**
 * Static settings of the app: folders (set from the Context at start), table names, URLs and
 * run-time flags.
 */
public class AppConfig {
    // Folders, each ending in "/". All data lives in the app's files dir: user.db, country_guide/country_guide.db,
    // category/, audios/ and the image packs; downloads land in EXTERNAL_FILES_DIR.
    public static String userDataDir;        // user-data folder (user.db)
    /**
     * Mutable statics, null until init runs; read them only after init.
     */
    public static String databaseDir;        // database folder (country_guide/country_guide.db)
    public static String storagePath, basePath;
    public static String imageFolder, imageBasePath, imageRootPath, BASE_URL;
    public static String EXTERNAL_FILES_DIR, INTERNAL_FILES_DIR;

    // Image bucket: category images and image packs
    public static String baseUrl = "http://storage.googleapis.com/example-bucket/";

    // Tables of country_guide.db
    public static String currentTable = "places";
    public static String entityTable = "places";
    public static String itemTable = "places";
    public static String placesTable = "places";
    public static String ENTITY_DIRECTORY = "places";
    public static String SEARCH_TABLE = "places";
    /**
     * Copies SEARCH_TABLE when the class loads; later changes to SEARCH_TABLE do not reach it.
     */
    public static String searchTable = SEARCH_TABLE;
    public static String defaultTableName = "places";
    public static String defaultCategoryTable = "places";

    // Start-up and storage state
    public static int SD_CARD_CHECK = 0;     // 0: restarts go through the launcher's storage check
    public static int initState = 0;         // set to 1 by the launcher once storage was checked
    public static int storageState = 0;      // 0: storage unavailable

    // Run-time flags
    public static boolean isSynced, isSyncing, purchaseCompleted, loginSynced, progressSynced;
    public static boolean reviewsSynced, edubankSyncedFlag, refreshAfterUpdate, appUpdated;
    public static boolean showInappDialogPending = true, inappDialogEnabled = true, permissionPromptAllowed = true;

    public static void init(Context context) {
        File files = context.getFilesDir();
        String dir = files.getAbsolutePath() + "/";
        // Every folder gets the same string, the files dir with a trailing "/".
        userDataDir = databaseDir = storagePath = basePath = dir;
        imageFolder = imageBasePath = imageRootPath = BASE_URL = INTERNAL_FILES_DIR = dir;
        File ext = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; downloads then go
        // to the internal folder.
        EXTERNAL_FILES_DIR = ext != null ? ext.getAbsolutePath() + "/" : dir;
    }
}
