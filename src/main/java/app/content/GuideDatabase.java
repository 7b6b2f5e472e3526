/*
 * Wraps two SQLite databases for a country guide: a content database held in one static handle
 * shared by every instance, and a per-instance handle on user.db for favourites, feedback,
 * contributions, translations, cross-promotion and rewarded videos. getInstance lazily builds the
 * singleton and opens the content database from dbPath, but leaves writableDb null; user-table
 * methods need an instance made with GuideDatabase(true). GuideDatabase(true, b) reopens the
 * content database from AppConfig.databaseDir and can attach user.db as user_db, which
 * getFeedbackList and getAllFeedback need. Many queries are driven by the category table, whose
 * columns field lists a data table's display columns and whose table_name values name the tables
 * later queried or unioned. Most methods print and swallow exceptions, returning an empty list,
 * null or "" on failure.
 */
package app.content;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import app.config.BundleConfig;
import app.util.SoundexEncoder;
import callback.BenefitIdCallback;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import model.AudioPackage;
import model.CategoryItem2;
import model.CategoryItem;
import model.Contribution;
import model.CountryDetails;
import model.CrossPromoApp;
import model.EventItem;
import model.Fact;
import model.InAppPackage;
import model.NotificationConfig;
import model.Review;
import model.RoutePoint;

public class GuideDatabase {

    /**
     * Table whose rows are keyed by key_id and set_id instead of id; deleteByIds, getImagesByIds
     * and updateField compare table names to it case-insensitively to pick the key column.
     */
    public final String ldWordTable = "ld_word";
    public final String ldWordCategoryTable = "ld_word_category";
    /**
     * Singleton handed out by getInstance; a caller may also build its own instances with the
     * boolean constructors.
     */
    public static GuideDatabase instance;
    /**
     * File path that openDatabase opens; the two-boolean constructor opens a file under
     * AppConfig.databaseDir instead.
     */
    public static String dbPath = AppConfig.storagePath + "country_guide/country_guide.db";
    /**
     * Names the installed_audio_package table in user.db, passed by upgradeProgressTable to
     * addColumnsIfMissing.
     */
    private final String dbName = "installed_audio_package";
    /**
     * Content database shared by every instance because it is static; the two-boolean constructor
     * replaces it for all of them.
     */
    private static SQLiteDatabase countryGuideDb;
    private final String countryNameColumn = "Country_Name";
    private final String countryDetailTable = "country_detail";
    private final String userFeedbackTable = "user_feedback";
    private final String userDbTable = "user_db";
    private final String wordOfTheDayTable = "word_of_the_day";
    private final String eduMsgOfDayTable = "msgEduMsgOfDay";
    private final String rewardedVideoTable = "rewarded_video";
    private final String crossPromotionTable = "cross_promotion";
    private final String favoritesTable = "Favorites";
    /**
     * Handle on user.db; only the one-boolean constructor, deleteFavoriteWithUpgrade and
     * setFavoriteTable assign it, so it is null on instances from getInstance.
     */
    private SQLiteDatabase writableDb;
    private final String translatedValuesTable = "translatedValues";
	private final String databaseName = "country_guide.db";
	private final String databasePath = AppConfig.databaseDir + "country_guide/";
	private final String userDatabaseName = "user.db";

    public GuideDatabase() {
    }

    /**
     * Sorts the list in place by getRank, highest first; every element must be a CategoryItem2 or
     * the cast in compare throws ClassCastException.
     */
    private void sortByRank(List items) {
        Collections.sort(items, new Comparator() {
            public int compareItems(CategoryItem2 b1, CategoryItem2 b2) {
                // descending by rank
                Integer rank1 = new Integer(b2.getRank());
                Integer rank2 = new Integer(b1.getRank());
                return rank1.compareTo(rank2);
            }

            @Override
            public int compare(Object o1, Object o2) {
                // The raw Comparator calls compare(Object, Object), so this bridge casts and
                // delegates to compareItems.
                return compareItems((CategoryItem2) o1, (CategoryItem2) o2);
            }
        });
    }

    /**
     * Opens, or creates when missing, the content database file at dbPath; if that throws
     * SQLiteCantOpenDatabaseException, countryGuideDb keeps its old value, null on first use, and
     * later queries fail inside their own catch blocks.
     */
    private static void openDatabase() {
        try {
            File path = new File(dbPath);
            System.out.println("Historial : db path : " + dbPath + " : " + path);
            countryGuideDb = SQLiteDatabase.openOrCreateDatabase(path, null);
        } catch (SQLiteCantOpenDatabaseException e) {
            System.out.println("DataProvider : openDatabase : Exception occurred : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls do not race to build two singletons or open the file
     * twice.
     */
    public static synchronized GuideDatabase getInstance() {
        // A null database forces a fresh instance and a new open attempt on each call until
        // opening succeeds.
        if (instance == null || countryGuideDb == null) {
            instance = new GuideDatabase();

            // Reached when the instance is missing but the static handle is already open, for
            // example after the two-boolean constructor ran.
            if (countryGuideDb != null && countryGuideDb.isOpen()) {
                System.out.println("DataProvider : getInstance : Database was already open ");
            } else {
                try {
                    System.out.println("Historial : db path : " + dbPath);
                    System.out.println("DataProvider : getInstance : Database was not already open : call to openDatabase ");
                    openDatabase();
                } catch (SQLiteCantOpenDatabaseException e) {
                    e.printStackTrace();
                }
            }
        }

        return instance;

    }

    /**
     * Loads the row with id itemId from tableName as one CategoryItem2 carrying field labels and
     * values. The extra columns come from the category row for that table, with latitude,
     * longitude and image left out of the label list since they already sit among the first seven
     * fixed columns.
     */
    public ArrayList loadItemsForTable(int itemId, String tableName) {
        ArrayList<CategoryItem2> items = new ArrayList<CategoryItem2>();
        ArrayList<String> columns = new ArrayList<String>();
        String columnSql;
        String query = "", columnNames = "";
        // Table name is embedded; collate nocase lets "Museums" find a category row stored as
        // "museums".
        query = "select columns from category where table_name = '" + tableName
                + "' collate nocase";
        try {
            Cursor myresult = countryGuideDb.rawQuery(query, null);
            myresult.moveToFirst();
            // The loop leaves columnNames at the last matching category row; with no row it stays
            // "" and the split below yields one empty column name, which still goes into the
            // select list.
            while (!myresult.isAfterLast()) {
                columnNames = myresult.getString(0);
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        columnSql = "";
        String selectSql = "";
        if (columnNames != null) {

            // Backticks are stripped here and put back around each kept column when the select is
            // built.
            String[] columnArr = columnNames.replaceAll("`", "").split(",");

            for (int k = 0; k < columnArr.length; k++) {
                // Example: "name,image,address,phone" keeps name at k=0; image at k=1 moves k to
                // 2, the loop moves it to 3 and phone is kept, so address is dropped along with
                // image.
                if (!columnArr[k].equalsIgnoreCase("latitude") && !columnArr[k].equalsIgnoreCase("longitude") && !columnArr[k].equalsIgnoreCase("image")) {
                    columnSql = columnSql + ",`" + columnArr[k]
                            + "`";
                    // columns is built in the same order as columnSql, so columns.get(j) labels
                    // cursor index 7 + j.
                    columns.add(formatColumnName(columnArr[k]));
                } else {
                    // the column after a skipped one is skipped as well
                    k = k + 1;
                }
            }

        }
        // Fixed columns fill cursor indexes 0 to 6, so the first listed column is read at index 7
        // below.
        selectSql = "select id, name, image,latitude,longitude,is_free ,city" + columnSql;
        // city is selected a second time as a labelled field only when BundleConfig.DEFAULT_FLAG
        // is false.
        if (!BundleConfig.DEFAULT_FLAG) {
            columns.add(formatColumnName("city"));
            selectSql = selectSql + "," + "city";
        }
        // category is the last selected column and the last label, keeping both lists aligned.
        columns.add(formatColumnName("category"));
        selectSql = selectSql + "," + "category";
        selectSql = selectSql + " from " + tableName + " where id = " + itemId;
        try {
            Cursor myresult = countryGuideDb.rawQuery(selectSql, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                // The seven fixed columns go to the constructor; is_free is read with getInt, the
                // rest as strings.
                CategoryItem2 item = new CategoryItem2(
                        myresult.getInt(0), myresult.getString(1), myresult.getString(2), myresult.getString(3), myresult.getString(4), myresult.getInt(5), myresult.getString(6));
                ArrayList<String> fieldValues = new ArrayList<String>();
                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Integer> isTranslated = null;
                int j = 0, counter = 0;
                if (columns != null && columns.size() > 0) {
                    isTranslated = new ArrayList<Integer>();
                    counter = 7;
                    for (int i = 0; i < columns.size(); i++) {
                        // Null or blank values are skipped, but j and counter still advance, so
                        // later labels stay paired with their own columns.
                        if (myresult.getString(counter) != null && !myresult.getString(counter).trim().equalsIgnoreCase("")) {
                            // Stored text encodes line breaks as "~~" and list separators as
                            // "@#@"; one pass of replacing double spaces then tidies the result.
                            fieldValues.add(myresult
                                    .getString(counter).replaceAll("~~", "\n")
                                    .replaceAll("@#@", ", ").replaceAll("  ", " ").trim());
                            fields.add(columns.get(j).trim());
                            // One AppUtils.randomColor value is added per kept field, so
                            // isTranslated has the same length as fields and fieldValues.
                            isTranslated.add(AppUtils.randomColor());
                        }
                        j++;
                        counter++;
                    }
                }
                item.setFieldNames(fields);
                item.setFieldValues(fieldValues);
                item.setTranslatedFlags(isTranslated);
                item.setTableName(tableName);
                items.add(item);
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns true only when selecting the column succeeds and ld_word holds at least one row; a
     * missing column throws inside the try and gives false, and so does an existing column on an
     * empty table.
     */
    public boolean hasLdWordColumn(String word) {
        boolean result = false;
        String query = "select [" + word + "]  from ld_word";
        try {
            Cursor myresult = countryGuideDb.rawQuery(query, null);
            if (myresult != null && myresult.getCount() > 0) {
                result = true;
            }
            if (myresult != null)
                myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds columnName to a table in user.db as an INTEGER defaulting to 0 when the table lacks it;
     * it works on writableDb only.
     */
    public void addColumnIfMissing(String table, String columnName) {
        try {
            Cursor myresult = this.writableDb
                    .rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            int columnIndex = myresult.getColumnIndex(columnName);
            if (columnIndex == -1) {
                // Column does NOT exist
                try {
                    // SQLite rejects ADD COLUMN ... NOT NULL without a non-null default, which is
                    // why DEFAULT 0 is part of the definition.
                    writableDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName
                            + " INTEGER NOT NULL DEFAULT 0");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("existsColumnInTable", "When checking whether a column exists in the table, : " + e.getMessage());
        }
    }

    /**
     * Returns places from every table in tableItems whose coordinates fall strictly inside the
     * given box; the bounds are exclusive, so a latitude equal to maxLt is left out. Example:
     * maxLt 42.5 and minLt 41.0 keep 41.99 but drop 41.0.
     */
    public ArrayList getNearbyPlaces(ArrayList tableItems, float maxLt, float minLt, float maxLn, float minLn) {
        ArrayList places = new ArrayList();
        // The outer count(*) becomes cursor index 8: the number of places sharing one latitude and
        // longitude pair, which GROUP BY collapses into a single row.
        StringBuilder query = new StringBuilder("Select *, count(*) from (");
        for (int i = 0; i < tableItems.size(); i++) {
            String tableName = ((CategoryItem) tableItems.get(i)).getTableName();
            String union = " union ";
            if (i > 0) {
                query.append(union);
            }
            // Each sub-select labels its rows with a constant tableName column so the caller knows
            // which table a place came from; rank is cast so it sorts numerically.
            query.append(" SELECT id,name, is_free, latitude, longitude, description, '" + tableName + "' as tableName, cast(rank as INTEGER) as rank from  " + tableName
                    + " WHERE CAST (latitude as FLOAT) < " + maxLt + " AND CAST (latitude as FLOAT) >" + minLt + " AND CAST (longitude as FLOAT) < " + maxLn + " AND CAST (longitude as FLOAT) > " + minLn);
        }
        // UNION also drops rows identical in every selected column before grouping.
        query.append(") GROUP BY latitude,longitude ORDER BY cast(rank as INTEGER) desc");
        System.out.println("Sql Query " + query.toString());
        try {
            Cursor myresult = countryGuideDb.rawQuery(query.toString(), null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                // Cursor indexes are id, name, is_free, latitude, longitude, description,
                // tableName, rank and the group count.
                CategoryItem2 tempItems2 = new CategoryItem2(
                        myresult.getInt(0), myresult.getString(1), myresult.getInt(2), myresult.getString(3),
                        myresult.getString(4), myresult.getString(5), myresult.getString(6), myresult.getInt(7), myresult.getInt(8));
                places.add(tempItems2);
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /**
     * ids is a comma-separated id list placed inside IN ( ), such as "3,8,15"; rows are deleted
     * from the content database, not from user.db.
     */
    public void deleteByIds(String table, String ids) {
        String where = " id in ( " + ids + " )";
        if (ldWordTable.equalsIgnoreCase(table)) {
            where = " key_id in ( " + ids + " )";
        }
        try {
            countryGuideDb.delete(table, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * month 0 means every month; otherwise only events whose month casts to that number.
     */
    public ArrayList getEventTypes(int month) {
        ArrayList eventTypes = new ArrayList();
        // collate nocase on the distinct column makes "Music" and "music" count as one type.
        String query = "select DISTINCT type collate nocase from [event]";
        if (month != 0) {
            query = query + " where cast(month as INTEGER) = " + month;
        }
        query = query + " order by type";
        try {
            Cursor myresult = countryGuideDb.rawQuery(query, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                eventTypes.add(myresult.getString(0));
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventTypes;
    }

    /**
     * Replaces the cross_promotion table with a layout that includes appCategory and kidsFlag,
     * both read by getCrossPromoApps and getCrossPromoProductLines.
     */
    public void recreateCrossPromotionTable() {
        try {
            writableDb
                    .execSQL("drop table if exists [" + this.crossPromotionTable
                            + "] ");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The create step runs even if the drop failed; because of IF NOT EXISTS the older table
        // then stays unchanged.
        try {
            writableDb
                    .execSQL("CREATE TABLE if not exists " + this.crossPromotionTable + " ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[appName] "
                            + "varchar(255),[imageUrl] VARCHAR(255),[storeUrl] VARCHAR(255),[description] VARCHAR(255),[featuredApp] INTEGER,[downloads] "
                            + "VARCHAR(255),[ratings] VARCHAR(255), [productLine] VARCHAR(255), [status] INTEGER,[appCategory] "
                            + "VARCHAR(255), [kidsFlag] INTEGER)");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the image column of every row whose key is in ids, in cursor order, null images
     * included; ld_word is matched on key_id, every other table on id.
     */
    public ArrayList getImagesByIds(String table, String ids) {
        ArrayList images = new ArrayList();
        String sql = " select image from " + table;
        if (ldWordTable.equalsIgnoreCase(table)) {
            sql = sql + " where key_id in ( ";
        } else {
            sql = sql + " where id in ( ";
        }
        sql = sql + ids + " )";
        try {
            Cursor myresult = countryGuideDb.rawQuery(sql, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                images.add(myresult.getString(0));
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Returns the events of one type, newest year first and then by day; month 0 means no month
     * filter. A null type becomes the text "null" through String.valueOf.
     */
    public ArrayList getEventsByType(String type, int month) {
        ArrayList events = new ArrayList();
        String query = "select * from [event] where [type]='" + String.valueOf(type).replaceAll("'", "''") + "'";
        if (month != 0) {
            query = query + " and cast(month as INTEGER)=" + month;
        }
        query = query + " order by cast(year as INTEGER) desc, cast(day as INTEGER)";
        try {
            Cursor myresult = countryGuideDb.rawQuery(query, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                // Column 0 of select * is skipped; columns 1 to 5 feed EventItem in table order.
                EventItem tempEvent = new EventItem(myresult.getString(1), myresult.getString(2), myresult.getString(3), myresult.getString(4), myresult.getString(5));
                events.add(tempEvent);
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Pages through the search table for names or soundex codes matching searchText, limited to
     * categories containing table unless table is "All". A null table leaves sql empty for the
     * query below.
     */
    public ArrayList searchPlaces(String searchText,
                                  String table, boolean useSoundex, ArrayList<CategoryItem> freeTables, int limit, int offset) {
        ArrayList searchResults = new ArrayList();
        String sql = "";
        StringBuilder query = new StringBuilder();
        // The category list returned here is not kept by this method.
        getAllCategories();
        if (table != null) {
            if (table.equalsIgnoreCase("All")) {
                query.append("select id, category, name, image, country, city");
                query.append(", is_free");
                query.append(" from " + AppConfig.searchTable);
                query.append(" where ");
                // An empty searchText matches every name; a null one adds no filter, and the
                // broken query then gives an empty list.
                if (searchText != null) {
                    if (useSoundex) {
                        // A space is put in front of the column so "% text" matches at the start
                        // of any word: "par" finds "Central Park" but not "Sparrow". With
                        // useSoundex the text is first encoded by SoundexEncoder and compared with
                        // the soundex column.
                        query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                    } else {
                        query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                    }
                }
                // LIMIT and OFFSET page the sorted results, so offset 40 with limit 20 returns the
                // third page of twenty.
                sql = query.toString() + " order by name"
                        + " LIMIT " + limit + " OFFSET " + offset;
            } else {
                query.append("select id, category, name, image, country, city");
                if (freeTables != null && freeTables.size() > 0) {
                    // When freeTables has any entries, every row is reported as free instead of
                    // reading is_free.
                    query.append(", " + "'1' as is_free");
                } else {
                    query.append(", is_free");
                }
                query.append(" from " + AppConfig.searchTable);
                query.append(" where ");
                if (searchText != null) {
                    if (useSoundex) {
                        query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                    } else {
                        query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                    }
                }
                // A substring match, so table "Park" also matches the category "Water & Amusement
                // Parks".
                query.append(" and category Like '%" + table.replaceAll("'", "''") + "%'");
                sql = query.toString() + " order by name"
                        + " LIMIT " + limit + " OFFSET " + offset;
            }
        }


        try {
            Cursor myresult = countryGuideDb.rawQuery(sql, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                // Rows whose category (column 1) is null are skipped.
                if (myresult.getString(1) != null) {
                    CategoryItem2 tempItem2 = new CategoryItem2();
                    tempItem2.setId(myresult.getInt(0));
                    tempItem2.setCategory(myresult.getString(1));
                    tempItem2.setName(myresult.getString(2));
                    tempItem2.setImageName(myresult.getString(3));
                    tempItem2.setCountry(myresult.getString(4));
                    tempItem2.setCity(myresult.getString(5));
                    // Only an is_free value of 1 marks the item free; any other value marks it not
                    // free.
                    if (myresult.getInt(6) == 1) {
                        tempItem2.setFree(true);
                    } else {
                        tempItem2.setFree(false);
                    }
                    searchResults.add(tempItem2);
                }
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return searchResults;
    }

    /**
     * Writes one field of one row in the content database; id is embedded raw and ld_word rows are
     * matched on key_id.
     */
    public void updateField(String tableName, String id, String fieldName, String newValue) {

        String where = " id = " + id;
        if (ldWordTable.equalsIgnoreCase(tableName)) {
            where = " key_id = " + id;
        }
        ContentValues values = new ContentValues();
        try {
            // The stored value is trimmed and each single quote doubled; a null newValue throws
            // here and the catch skips the update.
            values.put(fieldName, newValue.replaceAll("'", "''").trim());
            countryGuideDb.update(tableName, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns each distinct country in fact, the one with most facts first and ties in
     * alphabetical order. Example: Italy 12, Chile 12, Peru 3 gives Chile, Italy, Peru.
     */
    public ArrayList getCountryList() {
        ArrayList list = new ArrayList();

        String sql1 = "select country from fact where country is not null  group by country order by count(*) desc, country";
        System.out.println("getFactCountryList : " + sql1);
        try {
            Cursor myresult = countryGuideDb.rawQuery(sql1,
                    null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                list.add(myresult.getString(0));
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            System.out
                    .println("Dataprovider getAllFacts null exception");
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Queues a contribution in user.db with status 0; the table is created first so the insert
     * works on a fresh user.db, and videoPath is left null.
     */
    public void insertContribution(String details, int refId, String category, String dateTime, String tableName, String image, String audioPath) {
        createFirebaseContributionTable();
        ContentValues values = new ContentValues();
        values.put("entity_id", refId);
        values.put("category", category);
        values.put("imagePath", image);
        values.put("audioPath", audioPath);
        values.put("post_details", details);
        values.put("timestamp", dateTime);
        values.put("table_name", tableName);
        values.put("status", 0);
        try {
            writableDb
                    .insert("firebase_contribution", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases the first character and keeps the rest; an empty string throws
     * StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    public String capitalize(String value) {
        return (Character.toUpperCase(value.charAt(0) ) + value.substring(1));
    }

    /**
     * Returns facts for one country, compared case-insensitively, or every fact when country is
     * null; with addAsteric, facts flagged volatile = 1 get a trailing "*".
     */
    public ArrayList getFacts(String country, boolean addAsteric) {

        ArrayList factsList = new ArrayList();
        String query = "select id,country,facts,volatile from fact ";
        if (country != null) {
            query = "select id,country,facts,volatile from fact " + " where country = '"
                    + country.replaceAll("'", "''")
                    + "' collate nocase";
            System.out.println("getFactsList : " + query);
        }

        try {
            Cursor myresult = countryGuideDb.rawQuery(query, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                // A null facts cell makes this constructor throw, which ends the loop and returns
                // the facts read so far.
                StringBuilder facts = new StringBuilder(myresult.getString(2));
                if (addAsteric && myresult.getInt(3) == 1) {
                    facts.append("*");
                }
                Fact tempFact = new Fact(myresult
                        .getInt(0), facts.toString(), myresult.getString(1), AppUtils.randomColor());
                factsList.add(tempFact);
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            System.out
                    .println("Dataprovider getAllFacts null exception");
            e.printStackTrace();
        }
        return factsList;
    }

    /**
     * Searches names or soundex codes across the tables from getHomeCategories(null): all of them
     * for "All", or the one whose display name equals table. Results carry table_name, name_show
     * and detail_view so a caller can open the right detail view.
     */
    public ArrayList searchAcrossTables(String searchText,
                                        String table, String subCategory, boolean useSoundex, ArrayList<CategoryItem> freeTables) {
        String sql = "";
        ArrayList searchResults = new ArrayList();
        StringBuilder query = new StringBuilder();
        // The query is built outside the try below, so a null searchText or a category with a null
        // name or detail view throws to the caller.
        ArrayList<CategoryItem> items = getHomeCategories(null);
        if (table != null) {
            if (table.equalsIgnoreCase("All")) {
                for (int i = 0; i < items.size(); i++) {
                    if (i > 0) {
                        query.append(" union ");
                    }
                    query.append("select id,category,name,image");
                    // A table listed in freeTables with isFree true reports every row as free; a
                    // listed table that is not free stops the scan and falls back to its is_free
                    // column.
                    boolean isFoundInFreeList = false;
                    if (freeTables != null) {
                        for (int j = 0; j < freeTables.size(); j++) {
                            if (items.get(i).getTableName().equalsIgnoreCase(freeTables.get(j).getTableName())) {
                                if (freeTables.get(j).isFree()) {
                                    query.append(", " + "'1' as is_free");
                                    isFoundInFreeList = true;
                                }
                                break;
                            }
                        }
                    }
                    if (!isFoundInFreeList) {
                        query.append(", is_free");
                    }
                    // Quotes inside the names are doubled because they become string constants
                    // inside the query.
                    query.append(", " + "'" + items.get(i).getTableName().replaceAll("'", "''") + "' as table_name ,'" + items.get(i).getName().replaceAll("'", "''") + "' as name_show ,'" + items.get(i).getDetailView().replaceAll("'", "''") + "' as detail_view" + " from " + items.get(i).getTableName() + " where ");
                    if (useSoundex) {
                        query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                    } else {
                        query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                    }
                }
                // With UNION the trailing ORDER BY applies to the combined result, and rows
                // duplicated across tables collapse into one.
                sql = query.toString() + " order by name";
                System.out.println("Search LoadDataAsync : SQL : " + sql);
            } else {
                for (int y = 0; y < items.size(); y++) {
                    // table is compared with the category's display name, not its table name; with
                    // no match sql stays "" for the query below.
                    if (items.get(y).getName().equalsIgnoreCase(table)) {
                        query.append("select id,category,name,image");
                        boolean isFoundInFreeList = false;
                        if (freeTables != null) {
                            for (int j = 0; j < freeTables.size(); j++) {
                                if (items.get(y).getTableName().equalsIgnoreCase(freeTables.get(j).getTableName())) {
                                    if (freeTables.get(j).isFree()) {
                                        query.append(", " + "'1' as is_free");
                                        isFoundInFreeList = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (!isFoundInFreeList) {
                            query.append(", is_free");
                        }
                        query.append(", " + "'" + items.get(y).getTableName().replaceAll("'", "''") + "' as table_name ,'" + items.get(y).getName().replaceAll("'", "''") + "' as name_show ,'" + items.get(y).getDetailView().replaceAll("'", "''") + "' as detail_view" + " from " + items.get(y).getTableName() + " where ");
                        if (useSoundex) {
                            query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                        } else {
                            query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                        }
                        // subCategory "All" or null means no category filter; otherwise an exact
                        // case-insensitive match.
                        if (subCategory != null && !subCategory.equalsIgnoreCase("All")) {
                            query.append(" and lower(category) = '" + subCategory.toLowerCase().replaceAll("'", "''") + "'");
                        }
                        sql = query.toString() + " order by name ";
                        break;
                    }
                }
            }
        }
        try {
            Cursor myresult = countryGuideDb.rawQuery(sql, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                if (myresult.getString(1) != null) {
                    // Cursor indexes are id, category, name, image, is_free, table_name,
                    // name_show, detail_view; the last constructor argument is fixed to "".
                    CategoryItem2 tempItem2 = new CategoryItem2(
                            myresult.getInt(0), myresult.getString(1), myresult.getString(2),
                            myresult.getString(3), myresult.getInt(4), myresult.getString(5), myresult.getString(6), myresult.getString(7), "");
                    searchResults.add(tempItem2);
                }
                myresult.moveToNext();
            }
            myresult.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return searchResults;
    }

    /**
     * Returns home categories that have no detail view flag, excluding News and the city master
     * table, one per table_name because of GROUP BY. The getHomeCategories(String) overload
     * returns different rows, and getHomeCategories(null) calls that overload rather than this
     * one.
     */
    public ArrayList getHomeCategories() {
        ArrayList categories = new ArrayList();

        try {
            Cursor myresult = countryGuideDb
                    .rawQuery(
                            "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line from category where [show_on_home]=1 "
                                    + "and (cat_name not like'%News%') and flag_detail_view IS NULL and (table_name not like '%"
                                    + "ed_city_master%' or table_name is null) group by table_name order by [sequence_id]",
                            null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                CategoryItem temp = new CategoryItem(myresult.getInt(0), myresult.getString(1), myresult.getString(2),
                        myresult.getString(3), myresult.getString(4), myresult.getString(5), myresult.getInt(6), myresult.getString(7), AppUtils.randomColor());
                categories.add(temp);
                myresult.moveToNext();
            }

            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }



	/**
	 * This method is used to get CategoryItem2 Details from Favorites table and returns
	 * ArrayList
	 *
	 * @return ArrayList of CategoryItem2 objects
	 */
	public ArrayList getFavoritesByTable(String table) {
		// Reads from user.db through writableDb; table is a LIKE pattern, so the match ignores
		// ASCII case and any % or _ inside table acts as a wildcard.
		ArrayList list = new ArrayList();
		String query = "select * from [Favorites] where entity_tableName like ?";
		Cursor cursor = null;
		try {
			cursor = writableDb.rawQuery(query, new String[] { table });
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				// Columns 0 to 2 of select * are entity_id, entity_name and entity_image in the
				// layout built by createFavoritesTable.
				CategoryItem2 item = new CategoryItem2(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2), 1);
				// On a Favorites table without detail_view_type the column index is -1, the read
				// throws and the catch returns the items collected so far.
				item.setDetailViewType(cursor.getString(cursor
						.getColumnIndex("detail_view_type")));
				list.add(item);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	public ArrayList searchItems(String text, String tableName,
			boolean isSoundex, ArrayList completeCategories, int limit) {
		ArrayList list = new ArrayList();
		StringBuilder sb = new StringBuilder();
		// The category list returned here is not kept by this method.
		getAllCategories();
		String query = "";
		String[] args = null;

		if (tableName != null) {
			boolean showAll = tableName.equalsIgnoreCase("All");
			sb.append("select id, category, name, image, country, city");
			if (showAll) {
				sb.append(", is_free");
				// Same search as searchPlaces but reading AppConfig.SEARCH_TABLE, without OFFSET,
				// and with limit 0 meaning no LIMIT at all.
				sb.append(" from " + AppConfig.SEARCH_TABLE + " where ");
				if (text != null) {
					if (isSoundex) {
						sb.append(" ' '||soundex Like '% " + SoundexEncoder.encode(text
								.replaceAll("'", "''")) + "%'");
					} else {
						sb.append(" ' '||name Like '% "
								+ text.replaceAll("'", "''") + "%'");
					}
				}
				if (limit == 0) {
					sb.append(" order by name");
				} else {
					sb.append(" order by name LIMIT " + limit);
				}
			} else {
				// A non-empty completeCategories reports every row as free instead of reading
				// is_free.
				if (completeCategories != null && completeCategories.size() > 0) {
					sb.append(", '1' as is_free");
				} else {
					sb.append(", is_free");
				}
				sb.append(" from " + AppConfig.SEARCH_TABLE + " where ");
				if (text != null) {
					if (isSoundex) {
						sb.append(" ' '||soundex Like '% " + SoundexEncoder.encode(text
								.replaceAll("'", "''")) + "%'");
					} else {
						sb.append(" ' '||name Like '% "
								+ text.replaceAll("'", "''") + "%'");
					}
				}
				// tableName is bound with no wildcards, so LIKE acts as a whole-value match that
				// ignores ASCII case, unlike the substring match in searchPlaces.
				sb.append(" and category Like ?");
				args = new String[] { tableName };
				if (limit == 0) {
					sb.append(" order by name");
				} else {
					sb.append(" order by name LIMIT " + limit);
				}
			}
			query = sb.toString();
		}
		// A null tableName leaves query "" and args null when the query runs.
		try {
			System.out.println("Search LoadDataAsync : SQL : Final : " + query);
			Cursor cursor = countryGuideDb.rawQuery(query, args);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext())
				if (cursor.getString(1) != null) {
					CategoryItem2 item = new CategoryItem2();
					item.setId(cursor.getInt(0));
					item.setCategory(cursor.getString(1));
					item.setName(cursor.getString(2));
					item.setImageName(cursor.getString(3));
					item.setCountry(cursor.getString(4));
					item.setCity(cursor.getString(5));
					if (cursor.getInt(6) == 1)
						item.setFree(true);
					else
						item.setFree(false);
					list.add(item);
				}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns formatted labels for the contribution column list of a table's category row, leaving
	 * out name and image. Example: "`name`,`opening_hours`,`image`" gives ["Opening Hours"].
	 */
	public ArrayList getContributionLabels( String categoryTable) {
		ArrayList list = new ArrayList();
		String columns = "";

		String query = "select contribution from category where lower(table_name) = lower(?)";
		Cursor cursor = null;
		try {
			cursor = countryGuideDb.rawQuery(query, new String[] { categoryTable });
			// Only the last matching category row is kept.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				columns = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With no matching row columns stays "", the split yields one empty entry and the list
		// comes back holding one empty label.
		if (columns != null) {
			String titles[] = columns.split(",");
			for (int k = 0; k < titles.length; k++) {
				String column = titles[k].replaceAll("`", "");
				if (column.equalsIgnoreCase("name")
						|| column.equalsIgnoreCase("image")) {
					continue;
				}
				list.add(formatColumnName(column));
			}
		}
		return list;
	}

	/**
	 * This method is used to get CategoryItem2 objects from the Favorites table
	 * for a given table name and category
	 *
	 * @param itemName
	 *            table name of the favorite entities
	 * @param categoryTable
	 *            category of the favorite entities
	 * @return list of CategoryItem2
	 */
	public ArrayList getFavoritesByTableAndCategory(String itemName,
			String categoryTable) {
		ArrayList list = new ArrayList();

		// Both the table name and the category are matched exactly apart from case.
		String query = "select * from [Favorites] where entity_tableName = ?"
				+ " collate nocase and entity_category = ? collate nocase ";
		Cursor cursor = null;
		try {
			cursor = writableDb.rawQuery(query, new String[] { itemName, categoryTable });
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				CategoryItem2 item = new CategoryItem2(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2), 1);
				item.setDetailViewType(cursor.getString(cursor
						.getColumnIndex("detail_view_type")));
				list.add(item);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * This method is used to replace "Parks" with "Water & Amusement Parks"
	 */
	public void renameParksCategory() {
		// Only rows whose category is exactly "Parks", case included, are rewritten.
		String select = "update [Favorites] set entity_category = 'Water & Amusement Parks' where entity_category = 'Parks'";
		try {
			writableDb.execSQL(select);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method is used to retrieve all distinct values for a given column
	 *
	 * @param selectedTable
	 *            table name to be used
	 * @param category
	 *            name of the column
	 * @return arraylist of distinct values
	 */
	public ArrayList getDistinctColumnValues(String selectedTable,
			String category) {
		// Returns the distinct display values of one column, cleaned as the detail screens clean
		// them. Example: "Pizza@#@Pasta~~Wine" becomes "Pizza, Pasta  Wine" and then "Pizza, Pasta
		// Wine".
		ArrayList list = new ArrayList();
		// Runs before the try, so a null category throws to the caller.
		String columnName = category.replaceAll("`", "");
		// COLLATE NOCASE on the distinct expression merges values differing only in case; rows are
		// ordered by the raw column, not the cleaned text.
		String GET_DISTINCT_COLUMN = "select Distinct replace(replace(replace(["
                + columnName + "], '@#@', ', '), '~~', '  '), '  ',' ') COLLATE NOCASE  from ["
                + selectedTable + "] where [" + columnName
                + "] IS NOT NULL order by [" + columnName + "]";
		Cursor distinctCursor = null;
		try {
			distinctCursor = this.countryGuideDb.rawQuery(
					GET_DISTINCT_COLUMN, null);
			for (distinctCursor.moveToFirst(); !distinctCursor.isAfterLast(); distinctCursor
					.moveToNext()) {
				String distinctString = distinctCursor.getString(0);
				list.add(distinctString);
			}
			distinctCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * This method gets all items from favorites table
	 * 
	 * @return list of CategoryItem2
	 */
	public ArrayList getAllFavorites() {
		// Returns every favourite with its id, table name and detail view type from user.db.
		ArrayList list = new ArrayList();
		try {
			String query = "select entity_id, entity_tableName, detail_view_type from [Favorites] ";

			Cursor cursor = writableDb.rawQuery(query, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				CategoryItem2 item = new CategoryItem2(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2));
				list.add(item);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Older favorites tables have no detail_view_type column
			try {
				// On this fallback each item gets "" as its detail view type.
				String query = "select entity_id, entity_tableName from [Favorites] ";
				Cursor cursor = writableDb.rawQuery(query, null);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					CategoryItem2 item = new CategoryItem2(cursor.getInt(0),
							cursor.getString(1), "");
					list.add(item);
				}
				cursor.close();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Renames a table reference in every favourite whose table name equals fromTable apart from
	 * case; a null fromTable throws inside the try and nothing changes.
	 */
	public void updateFavoriteTableName(String fromTable, String toTable) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("entity_tableName", toTable);

		try {
			this.writableDb.update("[Favorites]", contentValues,
					" lower(entity_tableName)= ?",
					new String[] { fromTable.toLowerCase() });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method gets distinct values for the given columns from given table
	 * name
	 *
	 * @param tableName
	 *            -- table name
	 * @param columnName
	 *            -- column whose distinct values are to be retrieved
	 * @param relatedColumnName
	 *            -- related to which column
	 * @param relatedColumnValue
	 *            -- related column value
	 * @return list of distinct values
	 */
	public ArrayList getFilteredDistinctValues(String tableName,
			String columnName, String relatedColumnName,
			String relatedColumnValue) {
		// With a non-empty relatedColumnValue, returns cleaned distinct values of columnName for
		// rows whose relatedColumnName equals that value; otherwise returns plain distinct values
		// with no cleaning and no bracket quoting of names.
		ArrayList list = new ArrayList();
	
		String GET_DISTINCT_COLUMN = "";

		if (relatedColumnValue != null
				&& !relatedColumnValue.equalsIgnoreCase("")) {

			// Here "~~" becomes a single space; getDistinctColumnValues turns it into two spaces,
			// which the last replace then merges.
			GET_DISTINCT_COLUMN = "select Distinct replace(replace(replace(["
					+ columnName + "], '@#@', ', '), '~~', ' '), '  ',' ') COLLATE NOCASE  from ["
					+ tableName + "] where [" + columnName
					+ "] IS NOT NULL and [" + relatedColumnName + "] = '"
					+ relatedColumnValue.replaceAll("\'", "''")
					+ "' order by [" + columnName + "]";
		} else {
			GET_DISTINCT_COLUMN = "select Distinct " + columnName
					+ " COLLATE NOCASE from " + tableName + " where "
					+ columnName + " IS NOT NULL order by " + columnName;
		}
		Cursor cursor = null;
		try {
			cursor = this.countryGuideDb
					.rawQuery(GET_DISTINCT_COLUMN, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				String str = cursor.getString(0);
				list.add(str);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * This method is used to get IDs of CategoryItem2 from favorites table grouped
	 * by table name and returns ArrayList
	 *
	 * @return ArrayList of CategoryItem2 objects
	 */
	public ArrayList getFavoriteIdsGrouped() {
		// One item per entity_tableName whose first field holds that table's ids joined by
		// group_concat's default comma, such as "12,40,7"; the order of ids inside a group is not
		// set by the query.
		ArrayList list = new ArrayList();
		try {
			String query = "select group_concat(entity_id) as ids, entity_tableName  from [Favorites] group by [entity_tableName] ";
			Cursor cursor = writableDb.rawQuery(query, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				CategoryItem2 item = new CategoryItem2(cursor.getString(0),
						cursor.getString(1), "");
				list.add(item);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * This method is used to mark a favorite item as synced
	 * 
	 * @param id
	 *            - id of the selected item
	 * @param favoriteTable
	 *            - table to which item belongs
	 */
	public void markFavoriteSynced(int id, String favoriteTable) {
		// Sets status_firebase_sync to 1 for one favourite, so getUnsyncedFavorites, which reads
		// rows where it is 0, stops returning it.
		ContentValues contentValues = new ContentValues();
		contentValues.put("status_firebase_sync", 1);
		try {
			this.writableDb.update("[Favorites]", contentValues,
							" entity_id = " + id + " AND entity_tableName = ?",
							new String[] { favoriteTable });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Like getHomeCategories() but without GROUP BY or the null detail view condition, so a table
	 * can appear more than once; each item gets AppUtils.randomFadedColor. countAllEntities walks
	 * this list.
	 */
	public ArrayList getHomeGridCategories() {
		ArrayList items = new ArrayList();
		try {
			String SELECT_CATEGORY = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where [show_on_home]=1 and (cat_name not like'%News%') and (table_name not like '%ed_city_master%' or table_name is null) order by [sequence_id]";

			Cursor cursor = this.countryGuideDb.rawQuery(SELECT_CATEGORY,
					null);

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				CategoryItem item = new CategoryItem(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2), cursor
								.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getInt(6),
						cursor.getString(7), AppUtils.randomFadedColor());

				items.add(item);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return items;
	}

	/**
	 * This method is used to get All table details from Favorites table
	 * 
	 * @return list of Strings
	 */
	public ArrayList getFavoriteTableNames() {
		// Distinct table names exactly as stored, so names differing only in case are listed
		// separately.
		ArrayList list = new ArrayList();
		String query = "select distinct entity_tableName from [Favorites]";
		System.out.println("getFavoriteTable : sql :" + query);
		Cursor cursor = null;
		try {
			cursor = writableDb.rawQuery(query, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("getFavoriteTable : categories size : " + list.size());
		return list;
	}

	/**
	 * Flags the package whose zip_name equals packageName apart from case as downloaded;
	 * hasInappPackageToDownload looks for rows where is_downloaded is still 0.
	 */
	public void markInAppPackageDownloaded(String packageName) {
		if (packageName == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("is_downloaded", "1");
		try {
			this.countryGuideDb.update("inapp_pkg", values, " lower(zip_name) = '" + packageName.replaceAll("'", "''").toLowerCase() + "' ", null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method returns list of cities for selected countries . With selected
	 * sort order
	 *
	 * @param selectedCountries
	 *            list of {@link CategoryItem} countries
	 * @param sortMode
	 *            2 sorts by name, any other value by status
	 * @return list of {@link CategoryItem} cities
	 */
	public ArrayList getCitiesByCountry(ArrayList selectedCountries,
			int sortMode) {
		// Returns active cities of ed_city_master, limited to the given countries when any are
		// passed. sortMode 2 orders by name; 1 and every other value order by status, highest
		// first.
		boolean selected = false;
		StringBuilder sb = new StringBuilder("");
		if (selectedCountries != null && selectedCountries.size() > 0) {
			selected = true;

			for (int i = 0; i < selectedCountries.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				CategoryItem country = (CategoryItem) selectedCountries
						.get(i);
				// Country names are lower-cased and compared with lower(country); this runs before
				// the try, so a country with a null name throws to the caller.
				sb.append("'" + country.getCountry().replaceAll("\'", "''").toLowerCase() + "'");
			}
		}
		ArrayList cities = new ArrayList();

		String select = "select id, name,image, country from ed_city_master where status != \"\" and status != 0";

		if (selected) {

			select = "select id, name,image, country from ed_city_master where status != \"\" and status != 0"
					+ " and lower(country) in (" + sb.toString() + ")";
		}

		if (sortMode == 1) {
			select += " order by status desc";
		} else if (sortMode == 2) {
			select += " order by name";
		} else {
			select += " order by status desc";
		}

		Cursor cursor = null;

		try {
			cursor = this.countryGuideDb
					.rawQuery(select, null);
			for (cursor.moveToFirst(); !cursor
					.isAfterLast(); cursor.moveToNext()) {
				String imageName = cursor.getString(2) == null ? null : cursor
						.getString(2).toLowerCase();
				// The country image name is derived from the country: "Italy" gives "italy.jpg".
				CategoryItem city = new CategoryItem(cursor.getInt(0), cursor.getString(1),
						imageName, cursor.getString(3),
						cursor.getString(3) == null ? null : cursor
								.getString(3).toLowerCase() + ".jpg");

				cities.add(city);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return cities;
	}

	/**
	 * This method is used to get unSynced items based on status_firebase_sync
	 * flag
	 * 
	 * @return list of CategoryItem2
	 */
	public ArrayList getUnsyncedFavorites() {
		// Returns favourites not yet synced (status_firebase_sync = 0) with their name, image,
		// table, detail view type and sync flag.
		ArrayList list = new ArrayList();

		try {
			String query = "select entity_id, entity_name, entity_image, entity_tableName, detail_view_type, status_firebase_sync from [Favorites] where status_firebase_sync = 0";
			Cursor cursor = this.writableDb.rawQuery(query, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				CategoryItem2 item = new CategoryItem2();
				item.setId(cursor.getInt(0));
				item.setName(cursor.getString(1));
				item.setImageName(cursor.getString(2));
				item.setTableName(cursor.getString(3));
				item.setDetailViewType(cursor.getString(4));
				item.setSyncStatus(cursor.getInt(5));
				list.add(item);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Marks the listed rows free; ld_word rows are keyed by set_id and flagged through is_sample,
	 * other tables through is_free by id.
	 */
	public void markItemsFree(String itemIds, String tableName) {
		try {
			ContentValues values = new ContentValues();
			String column = "is_free";
			String idcolumn = "id";
			if (tableName.equalsIgnoreCase("ld_word")) {
				column = "is_sample";
				idcolumn = "set_id";
			}
			values.put(column, 1);

			// Ids are trimmed and blanks dropped, then bound as placeholders: "3, 7,,12" gives
			// "?,?,?" with arguments 3, 7 and 12.
			String[] parts = itemIds.split(",");
			ArrayList idArgs = new ArrayList();
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				String id = parts[i].trim();
				if (id.length() == 0) {
					continue;
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				idArgs.add(id);
			}

			try {
				// Backticks quote the table name, with any backtick inside it doubled.
				this.countryGuideDb.update("`" + tableName.replace("`", "``") + "`", values, " "
						+ idcolumn + " in (" + placeholders.toString() + ")",
						(String[]) idArgs.toArray(new String[idArgs.size()]));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method is used to get name, table and flag_detail_view columns of
	 * home categories that have a detail view other than route view
	 *
	 * @return list of {@link CategoryItem} category names by table name
	 */
	public ArrayList getDetailViewCategories() {
		// Returns home categories whose detail view flag is set and is not route_view, compared
		// with LIKE so case is ignored; each item carries name, table and flag only.
		ArrayList items = new ArrayList();
		try {
			String SELECT_CATEGORY = "select name_to_show,table_name,flag_detail_view from category "
					+ " where [show_on_home]=1 and flag_detail_view IS NOT NULL and "
					+ " flag_detail_view Not Like 'route_view' order by [sequence_id]";
			Cursor cursor = this.countryGuideDb.rawQuery(SELECT_CATEGORY,
					null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {

				CategoryItem item = new CategoryItem(cursor
						.getString(0), cursor.getString(1));
				item.setDetailView(cursor.getString(2));
				items.add(item);
			}
			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return items;
	}

	/**
	 * This method returns CategoryItem2 objects for categories that have more than
	 * 10 new items
	 *
	 * @return list of {@link CategoryItem2} with new and total counts
	 */
	public ArrayList getCategoriesWithNewItems() {
		// Returns categories with more than 10 new items, with their new and total counts, sorted
		// through sortByRank. Example: a table with sum(is_new) 11 is kept, one with 10 is not.
		ArrayList categoriesList = new ArrayList();
		ArrayList categories = getHomeCategories(null);
		StringBuilder query = new StringBuilder("");
		for (int i = 0; i < categories.size(); i++) {
			if (i > 0) {
				query.append(" union ");
			}
			// One sub-select per table from getHomeCategories(null), each labelled with constant
			// name and tableName columns so the union keeps them apart.
			query.append("SELECT '"
					+ ((CategoryItem) categories.get(i)).getName().replaceAll("\'", "''")
					+ "' as name, sum(is_new), count(*), '"
					+ ((CategoryItem) categories.get(i)).getTableName().replaceAll("\'", "''")
					+ "' tableName from "
					+ ((CategoryItem) categories.get(i)).getTableName());
		}
		try {
			Cursor cursor = this.countryGuideDb.rawQuery(query.toString(),
					null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {

				// sum(is_new) over an empty table is NULL and reads here as 0, so that table is
				// left out.
				if (cursor.getInt(1) > 10) {
					CategoryItem2 item = new CategoryItem2(cursor
							.getString(0), "");
					item.setNewCount(cursor.getInt(1));
					item.setTotalCount(cursor.getInt(2));
					item.setTableName(cursor.getString(3));
					categoriesList.add(item);
				}

			}

			if (categoriesList.size() > 0) {
				sortByRank(categoriesList);
			}

			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return categoriesList;
	}

	/**
	 * Clears the is_new flag of one row in the content database, which lowers the new counts the
	 * category queries compute.
	 */
	public void markItemRead(String tableName, int itemId) {
		ContentValues values = new ContentValues();
		values.put("is_new", 0);
		try {
			this.countryGuideDb.update(tableName, values, " id = " + itemId,
					null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method is used to get list of CategoryItem w.r.t. table names given.
	 * 
	 * @param categoriesForTables
	 *            list of table names
	 * @return list of CategoryItem
	 */
	public ArrayList getCategoriesForTables(ArrayList categoriesForTables) {
		// Returns home categories for the given table names, compared case-insensitively; an empty
		// or null list returns an empty list without querying.
		ArrayList items = new ArrayList();
		if (categoriesForTables != null && categoriesForTables.size() > 0) {

			StringBuilder sb = new StringBuilder("");

			for (int i = 0; i < categoriesForTables.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}

				if (categoriesForTables.get(i) != null) {
					sb
							.append("'"
									+ ((String) categoriesForTables.get(i))
											.replaceAll("'", "''") + "'");
				}
			}
			// The quoted list is lower-cased as a whole and matched against lower(table_name).
			String SELECT_CATEGORY = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where lower(table_name)"
					+ " in ("
					+ sb.toString().toLowerCase()
					+ ") and [show_on_home]=1 order by [sequence_id]";
			System.out.println("getCategoriesForFav : sql : " + SELECT_CATEGORY);
			try {
				Cursor cursor = this.countryGuideDb.rawQuery(SELECT_CATEGORY,
						null);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {

					CategoryItem item = new CategoryItem(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2), cursor
									.getString(3), cursor.getString(4), cursor
									.getString(5), cursor.getInt(6), cursor
									.getString(7), AppUtils.randomFadedColor());

					items.add(item);
				}
				cursor.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		System.out.println("getCategoriesForFav : list size : " + items.size());
		return items;
	}

	/**
	 * This method gets all column names for a given table name. It splits the
	 * comma separated column list and skips name, image, latitude and
	 * longitude.
	 * 
	 * @return list of columnNames
	 */
	public ArrayList getColumnNamesForTable(String table) {
		// Returns formatted labels for a table's listed columns, leaving out name, image, latitude
		// and longitude. Example: "`name`,`latitude`,`ticket_price`" gives ["Ticket Price"].
		ArrayList list = new ArrayList();
		String columns = "";

		String query = "select columns from category where lower(table_name) = lower(?)";

		Cursor cursor = null;
		try {

			cursor = this.countryGuideDb.rawQuery(query, new String[] { table });
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				columns = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (columns != null) {
			String[] titles = columns.split(",");
			for (int k = 0; k < titles.length; k++) {
				String column = titles[k].replaceAll("`", "");

				if (column.equalsIgnoreCase("name")
						|| column.equalsIgnoreCase("image")
						|| column.equalsIgnoreCase("latitude")
						|| column.equalsIgnoreCase("longitude")) {
					continue;
				}
				list.add(formatColumnName(column));
			}
		}
		return list;
	}

	/**
	 * This method is used to store categories into rewarded video table,
	 * replacing its previous content
	 * 
	 * @param videoList
	 *            list of CategoryItem
	 */
	public void saveRewardedVideos(ArrayList videoList) {
		// Creates rewarded_video in user.db when missing and replaces its content with the given
		// categories; a null list just empties it.
		try {
			writableDb.execSQL(" CREATE TABLE if not exists [rewarded_video] (  [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,   [table_name] NVARCHAR(100),   [data_line] NVARCHAR(100),   [name_to_show] NVARCHAR(100),   [flag_detail_view] VARCHAR(200),   [added_date] varchar(50));");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {
			// Clearing first makes the table hold only this list.
			writableDb.execSQL("delete from [rewarded_video]");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		if (videoList != null) {
			for (int i = 0; i < videoList.size(); i++) {
				// added_date is not written here, so getRewardedVideos reports these rows as not
				// valid until a date is stored.
				ContentValues values = new ContentValues();
				values.put("table_name",
						((CategoryItem) videoList.get(i)).getTableName());
				values.put("data_line",
						((CategoryItem) videoList.get(i)).getDataLine());
				values.put("name_to_show",
						((CategoryItem) videoList.get(i)).getName());
				values.put("flag_detail_view",
						((CategoryItem) videoList.get(i)).getDetailView());
				try {
					writableDb.insert("rewarded_video", null, values);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns home categories with a detail view other than map_view, one per table; rows whose
	 * flag is NULL also drop out because comparing NULL yields NULL.
	 */
	public ArrayList getDetailCategories() {
		ArrayList items = new ArrayList();
		try {
			String SELECT_CATEGORY = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category"
					+ " where [show_on_home]=1 and flag_detail_view != \"\" and flag_detail_view != \"map_view\""
					+ " group by table_name" + " order by [sequence_id]";
			Cursor cursor = this.countryGuideDb.rawQuery(SELECT_CATEGORY,
					null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {

				CategoryItem item = new CategoryItem(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2), cursor
								.getString(3), cursor.getString(4), cursor
								.getString(5), cursor.getInt(6), cursor
								.getString(7), AppUtils.randomFadedColor());

				items.add(item);
			}
			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return items;
	}



	/**
	 * Returns every in-app package ordered by id with its name, description, zip name, type,
	 * dataset, size and downloaded flag.
	 */
	public ArrayList getInAppPackages() {
		ArrayList list = new ArrayList();
		try {
			Cursor c = countryGuideDb.rawQuery(
					"Select id, name, description, zip_name, type, dataset, size, is_downloaded from inapp_pkg  order by id",
					null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(new InAppPackage(c.getInt(0), c.getString(1), c
						.getString(2), c.getString(3), c.getString(4), c
						.getString(5), c.getString(6), c.getInt(7)));
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Creates cross_promotion and contribution in user.db without IF NOT EXISTS, so on an existing
	 * database each create throws and is caught; separate try blocks keep one failure from
	 * skipping the other.
	 */
	public void createTables() {

		try {
			// This cross_promotion layout has no appCategory or kidsFlag column;
			// recreateCrossPromotionTable builds the table with them.
			writableDb
					.execSQL("CREATE TABLE [cross_promotion] (" +
							"[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "[appName] varchar(255),"
							+ "[imageUrl] VARCHAR(255),"
							+ "[storeUrl] VARCHAR(255),"
							+ "[description] VARCHAR(255),"
							+ "[featuredApp] INTEGER,"
							+ "[downloads] VARCHAR(255),"
							+ "[ratings] VARCHAR(255), "
							+ "[productLine] VARCHAR(255),"
							+ "[status] INTEGER);");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			writableDb
					.execSQL("CREATE TABLE [contribution] ("
							+ "[c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
							+ "[title] varchar(255),"
							+ "[imagePath] VARCHAR(255),"
							+ "[audioPath] VARCHAR(255),"
							+ "[post_details] VARCHAR(255),"
							+ "[c_date] VARCHAR(255),"
							+ "[product_line] VARCHAR(255),"
							+ "[cat_name] VARCHAR(255),"
							+ "[status] INTEGER);");
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Returns the image of the last category row whose table name matches the LIKE pattern,
	 * ignoring ASCII case, or "" when none matches.
	 */
	public String getCategoryImage(String tableName) {
		String r = "";
		String sqlSelectImage = "select image from category where [table_name] like ?";
		try {
			Cursor c = countryGuideDb.rawQuery(sqlSelectImage, new String[] { tableName });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				r = c.getString(0);
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return r;
	}

	/**
	 * Returns the display name of the last matching category row, or "" when none matches;
	 * getDefaultTitle calls it with the default table.
	 */
	public String getCategoryNameToShow(String tableName) {
		String nameToShow = "";
		String sqlGetNameToShow = "select name_to_show from category where [table_name] like ?";
		try {
			Cursor c = countryGuideDb.rawQuery(sqlGetNameToShow, new String[] { tableName });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				nameToShow = c.getString(0);
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return nameToShow;
	}

	
	/**
	 * Returns the detail view flag of the last category row whose table name equals tablename
	 * apart from case, or "" when none matches.
	 */
	public String getFlagDetailView(String tablename) {
		String flagDetailView = "";

		String query = "select flag_detail_view from category where table_name = ? collate nocase ";
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, new String[] { tablename });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				flagDetailView = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flagDetailView;
	}

	/**
	 * Returns the words of one category in set_order as AudioPackage items. The language column
	 * gives the title and the MACEDONIAN column gives the sub title, transliteration and subtopic;
	 * each cell is parsed as "key=value" parts separated by "|".
	 */
	public List getWordsForCategory(String category, String language,
			ArrayList favoriteWordsIds) {
		List list = new ArrayList();
		AudioPackage tema = null;
		String ttl = null;
		String sub_ttl = null, trn = null, subtopic = null, lid = null;

		boolean fev;
		// The language name is a column name inside brackets, so it must name an existing column
		// of ld_word or the query fails and an empty list is returned.
		String sql = "select a.set_id,a.[is_sample],a.[" + language
				+ "] , a.[MACEDONIAN] ,a.[image]  from ld_word a where lower(a.category) = ?"
				+ " order by a.set_order";
		String[] args = { category.toLowerCase() };

		try {
			Cursor cursor = countryGuideDb.rawQuery(sql, args);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// cells hold "key=value" parts separated by '|'
				if (cursor.getString(2).contains("|")) {
					// Example: "title=Hello|x=y|id=5" gives ttl "Hello"; a cell with fewer than
					// three parts, or a part without "=", throws an index exception that ends the
					// loop with the words read so far.
					String[] ttl_arr = cursor.getString(2).split("\\|");
					if (ttl_arr[0] != null)
						ttl = ttl_arr[0].split("=")[1];
					if (ttl_arr[2] != null)
						lid = ttl_arr[2].split("\\=")[1];

				}

				// The parsed values live outside the loop, so a row whose cell has no "|" reuses
				// the previous row's values.
				if (cursor.getString(3).contains("|")) {
					String[] transliteration_arr = cursor.getString(3).split(
							"\\|");
					if (transliteration_arr[0] != null)
						sub_ttl = transliteration_arr[0].split("\\=")[1];
					if (transliteration_arr[1] != null)
						trn = transliteration_arr[1].split("\\=")[1];
					if (transliteration_arr[2] != null)
						subtopic = transliteration_arr[2].split("\\=")[1];
				}

				

				// getInt is boxed to Integer, so favoriteWordsIds must hold Integer values; String
				// ids never match.
				if (favoriteWordsIds.contains(cursor.getInt(0))) {
					fev = true;
				} else
					fev = false;

				tema = new AudioPackage(cursor.getInt(0), ttl, sub_ttl, trn,
						subtopic, cursor.getInt(1), cursor.getString(4), fev);
				list.add(tema);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same parsing as getWordsForCategory, for the sets listed in wordIds, a raw comma-separated
	 * list; each word is reported as a sample and as a favourite.
	 */
	public List getWordsBySetIds(String language, String wordIds) {
		List list = new ArrayList();
		AudioPackage tema = null;
		String ttl = null, sub_ttl = null, trn = null, subtopic = null, lid = null;

		String sql = "select a.set_id,a.[is_sample],a.[" + language
				+ "] , a.[MACEDONIAN] ,a.[image]  from ld_word a"
				+ " where a.set_id in (" + wordIds
				+ ") order by a.set_order";

		Cursor cursor = null;
		try {
			cursor = countryGuideDb.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getString(2).contains("|")) {
					String[] ttl_arr = cursor.getString(2).split("\\|");
					if (ttl_arr[0] != null)
						ttl = ttl_arr[0].split("=")[1];
					if (ttl_arr[2] != null)
						lid = ttl_arr[2].split("\\=")[1];
				}

				if (cursor.getString(3).contains("|")) {
					String[] transliteration_arr = cursor.getString(3).split(
							"\\|");
					if (transliteration_arr[0] != null)
						sub_ttl = transliteration_arr[0].split("\\=")[1];
					if (transliteration_arr[1] != null)
						trn = transliteration_arr[1].split("\\=")[1];
					if (transliteration_arr[2] != null)
						subtopic = transliteration_arr[2].split("\\=")[1];
				}

				tema = new AudioPackage(cursor.getInt(0), ttl, sub_ttl, trn,
						subtopic, 1, cursor.getString(4),
						true);
				list.add(tema);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			// The cursor is closed here too so a parse failure does not leave it open.
			ex.printStackTrace();
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Returns countries flagged show_on_home, ordered by name ignoring case, with id, name and
	 * image.
	 */
	public ArrayList getCountries() {
		Cursor cursor = null;
		ArrayList result = new ArrayList<CategoryItem>();

		String query = "select id,name,image from Country where show_on_home=1 order by lower(name)";

		try {
			cursor = countryGuideDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(new CategoryItem(cursor.getInt(0), cursor
						.getString(1), cursor.getString(2)));

				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * Returns one item per distinct country among cities with a non-zero status, with the image
	 * name derived from the country, such as "italy.jpg"; a NULL country ends the loop with the
	 * items read so far.
	 */
	public ArrayList getCities() {
		ArrayList result = new ArrayList<CategoryItem>();

		try {
			Cursor cursor = countryGuideDb
					.rawQuery(
							"select distinct country collate nocase from ed_city_master where status != 0 order by lower(country) ",
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(new CategoryItem(0, null, null, cursor.getString(0),
						cursor.getString(0).toLowerCase() + ".jpg"));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the category of the ld_word row with this key_id, or null when there is none.
	 */
	public String getWordCategory(int id) {
		String query = "select category from ld_word where key_id = "
				+ String.valueOf(id);
		System.out.println(query);
		String category = null;
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				category = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return category;
	}

	/**
	 * Returns each distinct word category with an image name built from it: "food" gives
	 * "key_cat_food.png".
	 */
	public ArrayList getWordCategories() {
		ArrayList categories = new ArrayList();
		try {
			Cursor cursor = countryGuideDb
					.rawQuery(
							"select distinct category from ld_word order by category",
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categories.add(new CategoryItem2(cursor.getString(0), "key_cat_"
						+ cursor.getString(0) + ".png"));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Returns "All" followed by the table's distinct non-null categories, title-cased by
	 * AppUtils.toTitleCase; NOCASE merges values that differ only in case.
	 */
	public ArrayList getCategoryNames(String table) {
		ArrayList result = new ArrayList<String>();
		result.add("All");

		String query = "select Distinct [category] COLLATE NOCASE from ["
				+ table + "] where category is not null";
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(AppUtils.toTitleCase(cursor.getString(0)));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns an AudioPackage per language column listed for ld_word in the category table, then
	 * one for MACEDONIAN. Example: "`english`,`french_canadian`" gives "English", "French
	 * Canadian" and then "MACEDONIAN".
	 */
	public List getLanguageKeys() {
		List result = new ArrayList();
		int i;
		String result_str = null, columns;

		String query = "select columns from [category] where lower(table_name) = '"
				+ "ld_word".toLowerCase() + "'";
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, null);
			if (cursor != null) {
				// Only the first category row for ld_word is read.
				if (cursor.moveToFirst()) {

					if (cursor.getString(0) != null) {
						result_str = cursor.getString(0).toLowerCase();
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result_str != null) {
			columns = result_str.replaceAll("`", "");
			String columnsArray[] = columns.split(",");

			for (i = 0; i < columnsArray.length; i++) {
				result.add(new AudioPackage(formatColumnName(columnsArray[i])));
			}
			result.add(new AudioPackage(formatColumnName("MACEDONIAN")));
		}
		return result;
	}

	/**
	 * Returns language names from ctrl_language that appear as a substring of any category row's
	 * columns, ordered by name, leaving out MACEDONIAN; a name appears once for each category row
	 * that contains it.
	 */
	public ArrayList getLanguages() {
		ArrayList result = new ArrayList<String>();
		ArrayList temp = new ArrayList<String>();
		try {
			Cursor cursor = countryGuideDb
					.rawQuery(
							"select key_type_name from [category]a,[ctrl_language]b where a.columns like '%'||b.key_type_name||'%' order by key_type_name",
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				temp.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < temp.size(); i++)
			if (!((String) temp.get(i)).trim().equalsIgnoreCase("MACEDONIAN"))
				result.add(new String((String) temp.get(i)));

		return result;
	}

	/**
	 * Same join as getLanguages, returning the lower-cased translation of each name; MACEDONIAN is
	 * excluded in SQL with NOT LIKE, so case is ignored.
	 */
	public ArrayList getLanguageTranslations() {
		ArrayList result = new ArrayList<String>();

		try {
			Cursor cursor = countryGuideDb
					.rawQuery(
							"select key_type_translation from [category]a,[ctrl_language]b where a.columns like '%'||b.key_type_name||'%' and b.key_type_name not like 'MACEDONIAN' order by key_type_name",
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(cursor.getString(0).toLowerCase());
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the ld_word_category entries of type 'category' in the given language column,
	 * ordered by the english column; a null value ends the loop at the image name.
	 */
	public ArrayList getCategoryItems(String languageKey) {
		ArrayList result = new ArrayList();
		String query = "";

		query = "select `" + languageKey + "` from ld_word_category where type like 'category'"
				+ " order by english";
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(new CategoryItem2(cursor.getString(0), "key_cat_"
						+ cursor.getString(0) + ".png"));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores a contribution with status 1, the value getContributions filters on;
	 * SQLiteDatabase.insert reports a failed insert by returning -1, and a null writableDb throws
	 * to the caller.
	 */
	public void saveContribution(Contribution contr) {
		ContentValues value = new ContentValues();
		value.put("title", contr.getTitle());
		value.put("imagePath", contr.getImagePath());
		value.put("audioPath", contr.getAudioPath());
		value.put("post_details", contr.getPostDetails());
		value.put("c_date", contr.getTimestamp());
		value.put("status", 1);
		writableDb.insert("contribution", null, value);
	}

	/**
	 * userId is placed unquoted in the condition, so it has to be numeric text for the match to
	 * work.
	 */
	public void updateUserName(String userId, String userName) {
		ContentValues values = new ContentValues();
		values.put("user_name", userName);
		try {
			writableDb.update("user_feedback", values, " user_id = " + userId,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the review matching this entity id and this user id, ignoring the user id's case; a
	 * null feedback is stored as "".
	 */
	public void updateFeedback(Review setFeedback) {
		ContentValues values = new ContentValues();
		values.put("rating", setFeedback.getRating());
		values.put(
				"feedback",
				setFeedback.getFeedback() != null ? setFeedback.getFeedback().replaceAll(
						"'", "''") : "");
		values.put("status", setFeedback.getStatus());
		values.put("time", setFeedback.getTimestamp());

		String where = " entity_id = ? and lower(user_id) = lower(?)";
		String[] whereArgs = { String.valueOf(setFeedback.getTermId()),
				setFeedback.getUserId() };

		try {
			writableDb.update("user_feedback", values, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates firebase_contribution in user.db when it is missing; insertContribution and
	 * getFirebaseContributions call it first so they work on a fresh database.
	 */
	public void createFirebaseContributionTable() {

		try {
			writableDb.execSQL("CREATE TABLE IF NOT EXISTS `firebase_contribution` ( "
					+ "`c_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "`entity_id` INTEGER NOT NULL, "
					+ "`category` varchar(255), "
					+ "`imagePath` VARCHAR(255), "
					+ "`videoPath` VARCHAR(255), "
					+ "`audioPath` VARCHAR(255), "
					+ "`post_details` VARCHAR(255), "
					+ "`timestamp` VARCHAR(255), "
					+ "`table_name` VARCHAR(255), "
					+ "`status` INTEGER)");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns contributions with status 1; columns 1 to 7 are read by position, so they follow the
	 * column order of the table created in createTables.
	 */
	public ArrayList getContributions() {

		ArrayList list = new ArrayList();
		try {
			String qry = "select * from " + "contribution where status=1";
			Cursor c = writableDb.rawQuery(qry, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(new Contribution(c.getString(1), c.getString(2), c
						.getString(3), c.getString(4), c.getString(5), c
						.getString(6), c.getString(7)));
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns cross-promotion apps with the given featuredApp value, optionally limited to product
	 * lines matching the LIKE pattern productLine.
	 */
	public ArrayList getCrossPromoApps(int featuredApp, String productLine) {
		ArrayList listApps = new ArrayList();
		String qryCrossPromo = "select appName, imageUrl, storeUrl, description, featuredApp, downloads, ratings,  productLine, status, appCategory, kidsFlag from cross_promotion where featuredApp = "
				+ featuredApp;
		String[] args = null;
		if (productLine != null && !productLine.equalsIgnoreCase("")) {
			qryCrossPromo = qryCrossPromo + " and productLine like ?";
			args = new String[] { productLine };
		}
		try {
			Cursor c = writableDb.rawQuery(qryCrossPromo, args);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				listApps.add(new CrossPromoApp(c.getString(0), c.getString(1),
						c.getString(2), c.getString(3), c.getInt(4), c
								.getString(5), c.getString(6), c.getString(7),
						c.getString(9), c.getInt(10)));
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return listApps;
	}

	public ArrayList getCrossPromoProductLines(boolean isIncluded) {
		ArrayList productLines = new ArrayList();
		// Returns product lines of non-featured apps, grouped ignoring case with the line having
		// most apps first. isIncluded keeps only apps whose appCategory is POWER, otherwise it
		// excludes them.
		String crossPromoProductLine = "select productLine from cross_promotion where featuredApp = 0 and productLine NOT NULL";
		if (isIncluded)
			crossPromoProductLine = crossPromoProductLine
					+ " and appCategory like '"
					+ "POWER".replaceAll("'", "''") + "'";
		else
			crossPromoProductLine = crossPromoProductLine
					+ " and appCategory not like '"
					+ "POWER".replaceAll("'", "''") + "'";

		crossPromoProductLine = crossPromoProductLine
				+ " group by lower(productLine) order by count(*) desc ";

		try {
			Cursor c = writableDb.rawQuery(crossPromoProductLine, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				productLines.add(c.getString(0));
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return productLines;
	}

	/**
	 * Returns a one-element list holding a map from key_name to the text in columnName; a later
	 * row with the same key overwrites an earlier one, and on failure the list is empty.
	 */
	public ArrayList getLocalizedMessages(String columnName) {
		HashMap messages = new HashMap();
		ArrayList result = new ArrayList<HashMap>();


			String query = "select key_name, " + columnName + " from `message_localization`";
			try {
				Cursor cursor =  countryGuideDb.rawQuery(query, null);

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					messages.put(cursor.getString(0), cursor.getString(1));

					cursor.moveToNext();
				}
				result.add(messages);
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}

	/**
	 * Returns the dataset code of the last distinct row whose detail view flag matches, ignoring
	 * case, or "" when none matches; the trim runs before the try, so a null flag throws to the
	 * caller.
	 */
	public String getDatasetCode(String flagDetailView) {
		String datasetCode = "";

		String query = "select distinct dataset_code from category where flag_detail_view like ?";
		String[] args = { flagDetailView.trim() };

		try {
			Cursor cursor = countryGuideDb.rawQuery(query, args);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				datasetCode = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datasetCode;
	}

	/**
	 * Returns the translation of an english category into columnName, or null. This method has no
	 * try, so query errors reach the caller.
	 */
	public String getTranslatedCategory(String columnName, String category) {
		String result = null;

		String query = "select `" + columnName + "` from `ld_word_category` where lower(`type`) = lower('category') and `english` like ?";

		Cursor cursor = countryGuideDb.rawQuery(query, new String[] { category });
		if (cursor != null) {
			if (cursor.moveToFirst() && (cursor.getString(0)) != null) {
				result = cursor.getString(0);
			}
		}
		if (cursor != null)
			cursor.close();

		return result;
	}

	/**
	 * Returns one item per category of AppConfig.itemTable with a representative image; item ids
	 * are 1, 2, 3 and so on in result order, not database ids.
	 */
	public ArrayList getCategoriesWithImages() {
		ArrayList list = new ArrayList();
		Cursor cursor = null;

		// The inner order puts rows with images first, then higher rank; the type name "interger"
		// still gets integer affinity in SQLite because it contains "INT". The image is the first
		// of the joined list, which relies on group_concat following the sub-select's row order.
		String query = "select category,group_concat(image, '##')as image from ( select category,image from "
				+ AppConfig.itemTable
				+ " order by case when image is null then 1 else 0 end, cast(rank as interger) desc, name  ) a group by lower(category) order by category";

		int i = 0;


			try {
				cursor = countryGuideDb.rawQuery(query, null);
				cursor.moveToFirst();
				String image;
				while (!cursor.isAfterLast()) {
					image = cursor.getString(1);

					i = i + 1;
					// keep only the first of the concatenated images
					if (image != null && image.trim().length() > 0 && image.contains("##")) {
						// Example: "a.jpg##b.jpg" keeps "a.jpg".
						image = image.substring(0, image.indexOf("##"));
					}
					list.add(new CategoryItem(i, cursor.getString(0), image));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cursor != null)
				cursor.close();
		return list;
	}

	/**
	 * Returns the coordinates of cities whose name appears inside a country's capital; LIKE
	 * ignores ASCII case.
	 */
	public ArrayList getCityCoordinates() {
		ArrayList result = new ArrayList<CategoryItem2>();
		Cursor cursor = null;

		String query = "select latitude, longitude from [ed_city_master]a,[country_detail]b where lower(b.capital) like '%'||a.name||'%'";

		try {
			cursor = countryGuideDb.rawQuery(query, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Each item carries latitude and longitude as strings with two empty fields.
					result.add(new CategoryItem2(cursor.getString(0),
							cursor.getString(1), "", ""));

					cursor.moveToNext();
				}
			} else {
				query = "select latitude, longitude from ed_city_master order by status desc limit(1)";

				cursor = countryGuideDb.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						result.add(new CategoryItem2(cursor.getString(0),
								cursor.getString(1), "", ""));

						cursor.moveToNext();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// no capital matched: fall back to the city with the highest status
		if (cursor != null && result.size() == 0) {
			query = "select latitude, longitude from ed_city_master order by status desc limit(1)";
			try {
				cursor = countryGuideDb.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						result.add(new CategoryItem2(cursor.getString(0), cursor.getString(1), "", ""));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (cursor != null)
			cursor.close();

		return result;
	}

	/**
	 * Returns one favourite per category, ignoring case, with the first non-null image of that
	 * category and fixed detail view map_view, description "" and status 1.
	 */
	public ArrayList getFavoritesForMap() {
		ArrayList list = new ArrayList();
		String image;
		CategoryItem categoryItem;

		// Favourites with an image are ordered first so the first part of the joined image list is
		// a real image.
		String query = "select entity_id, entity_category, group_concat(entity_image, '##')as entity_image, 'map_view', entity_tableName, '', 1 from ( select entity_id, entity_category, entity_image, entity_tableName from [Favorites] order by case when entity_image is null then 1 else 0 end ) a group by lower(entity_category) order by [entity_category]";


		try {
			Cursor cursor = writableDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				image = cursor.getString(2);

				if (image != null && image.trim().length() > 0 && image.contains("##")) {
					image = image.substring(0, image.indexOf("##"));
				}
				categoryItem = new CategoryItem();
				categoryItem.setId(cursor.getInt(0));
				categoryItem.setName(cursor.getString(1));
				categoryItem.setImage(image);
				categoryItem.setDetailView(cursor.getString(3));
				categoryItem.setTableName(cursor.getString(4));
				categoryItem.setDescription(cursor.getString(5));
				categoryItem.setStatus(cursor.getInt(6));
				list.add(categoryItem);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}



    /**
     * Return category name of the entity directory table
     */
    public String getEDCategoryName() {
        // Returns the cat_name of the last category row for AppConfig.ENTITY_DIRECTORY, or "" when
        // there is none.
        String categoriesName = "";
        String query = "select distinct cat_name from category where table_name  = '" + AppConfig.ENTITY_DIRECTORY  + "' ";
        Cursor Places = null;
        try {
            Places = countryGuideDb.rawQuery(query, null);
            Places.moveToFirst();
            while (!Places.isAfterLast()) {
                categoriesName = Places.getString(0);
                Places.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (Places != null) {
			Places.close();
        }
        return categoriesName;
    }
    /**
     * Return home categories of the places data line
     */
    public ArrayList getPlaceHomeCategories() {
        // Returns name and table of each home category on the places data line, matched ignoring
        // case, in sequence order.
        ArrayList homeCategories = new ArrayList<>();
        try {
            String query = "select name_to_show,table_name from category " +
                    " where [show_on_home]=1 and lower(data_line) = lower('places') " +
                    "order by [sequence_id]";
            Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
            categoryCursor.moveToFirst();
            while (!categoryCursor.isAfterLast()) {
                homeCategories.add(new CategoryItem(categoryCursor.getString(0), categoryCursor.getString(1)));
                categoryCursor.moveToNext();
            }
            categoryCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeCategories;
    }//end method getPlaceHomeCategories

    /**
     * Creation of table for adding favorites for Country guide
     */
    public void createCountryGuideFavoritesTable() {
        // Creates Country_Guide_favorites in user.db when it is missing; upgradeUserTable calls
        // it.
        try{
            String createTable = "CREATE TABLE IF NOT EXISTS `Country_Guide_favorites` ( `_id` INTEGER PRIMARY KEY, " +
                    "`category` INTEGER, `title` varchar(255), " +
                    "`description` VARCHAR(255), " +
                    "`description_type` VARCHAR(255)" +
                    ")";
            writableDb.execSQL(createTable);
        }
        catch(SQLException e){
            e.printStackTrace();
        }
    }//end method
    /**
     * Return all cities in particular country
     */
    public ArrayList getCitiesOfCountry(String country, String cityName) {
        // Returns cities of one country that have entities, with their total and new entity
        // counts; cityName, when set, keeps only cities with a word starting with it. A null
        // country throws to the caller because the query is built outside the try.
        String query = "select b.id,b.name,b.image,a.total_count,a.new_count  from( " +
                "select city, count(*) as total_count, sum(is_new) as new_count " +
                " from " + AppConfig.ENTITY_DIRECTORY + " where country = \'" + country.replaceAll("\'", "\'\'") + "\' collate nocase " +
                " group by city collate nocase)" +
                " a, city b " +
                " where b.status=1 and b.country = \'" + country.replaceAll("\'", "\'\'") + "\' collate nocase  and a.city=b.name collate nocase ";

        if (cityName != null && !cityName.equalsIgnoreCase("")) {
            query = query + " and ' '||b.name like '% " + cityName.replaceAll("\'", "\'\'") + "%\'";
        }
        query = query + " order by b.name collate nocase ";
        System.out.println("ED CG Merge : SubCat : getEDCitiesOfCountry : " + query);
        Cursor cities = null;
        ArrayList records = new ArrayList();
        try {
            cities = countryGuideDb.rawQuery(query, null);
            cities.moveToFirst();
            while (!cities.isAfterLast()) {
                CategoryItem2 temp = new CategoryItem2();
                temp.setId(cities.getInt(0));
                temp.setName(cities.getString(1));
                temp.setImageName(cities.getString(2));
                temp.setTotalCount(cities.getInt(3));
                temp.setNewCount(cities.getInt(4));
                // A city counts as new only when every one of its entities is new: total 4 and new
                // 4 marks it, total 4 and new 3 does not.
                if (cities.getInt(3) == cities.getInt(4)) {
                    temp.setNew(true);
                }
                records.add(temp);

                cities.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (cities != null) {
        cities.close();
        }
        System.out.println("ED CG Merge : SubCat : getEDCitiesOfCountry : " + records);
        return records;
    }

    // Picks one random message of the day, optionally limited to a product line
    public NotificationConfig getOfflineNotificationMessage(String subCategory) {
        // Takes the education message-of-the-day rows with kount above 0, leaves out one fixed
        // message template, optionally keeps one product line ignoring case and picks one row at
        // random; returns null when none qualifies.
        String query = "select id,`key`,`type`, message, product_line, col_name, separator_key  from [" + "word_of_the_day" + "] " +
                " where lower(`key`) = lower('" + "msgEduMsgOfDay".replaceAll("\'", "\'\'") + "')" +
                " and kount > 0 and lower(`Message`) not like \"%If you're a @subcat, you'll love @name.%\"";
        if (subCategory != null && !subCategory.equalsIgnoreCase("")) {
            query = query + " and lower(product_line) = \'" + subCategory.toLowerCase().replaceAll("\'", "\'\'") + "\'";
        }
        query = query + " order by random() limit 1";
        System.out.println("Notification query offline : " + query);
        Cursor notificationCursor = null;
        NotificationConfig notificationMessage = null;
        try {
            notificationCursor = countryGuideDb.rawQuery(query, null);
            notificationCursor.moveToFirst();
            while (!notificationCursor.isAfterLast()) {
                notificationMessage = new NotificationConfig(notificationCursor.getInt(0), notificationCursor.getString(1), notificationCursor.getString(2), notificationCursor.getString(3), notificationCursor.getString(4), notificationCursor.getString(5), notificationCursor.getString(6));

                notificationCursor.moveToNext();
            }
            notificationCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationMessage;
    }

    //Creates Tables for Cross Promotion
    public void createCrossAppTables() {

        // Creates cross_app and cross_app_used in user.db when missing, each in its own try so one
        // failing does not skip the other.
        try{
            String createTable = "CREATE TABLE IF NOT EXISTS `cross_app` (" +
                    " `appId` INTEGER NOT NULL, " +
                    " `appName` TEXT, " +
                    " `appLogoUrl` TEXT, " +
                    " `factfileUrl` TEXT, " +
                    " `featuredUrl` TEXT," +
                    " `flyerUrl` TEXT," +
                    " `appStoreUrl` TEXT," +
                    " `isFactfile` INTEGER NOT NULL," +
                    " `isFeatured` INTEGER NOT NULL," +
                    " `isFlyer` INTEGER NOT NULL," +
                    " `factfileInverval` INTEGER NOT NULL," +
                    " `featuredInterval` INTEGER NOT NULL," +
                    " `flyerInterval` INTEGER NOT NULL, " +
                    " PRIMARY KEY(`appId`)" +
                    ")";
            writableDb.execSQL(createTable);
        }
        catch(SQLException e){
            e.printStackTrace();
        }


        try{
            String createTable = "CREATE TABLE IF NOT EXISTS `cross_app_used` (" +
                    " `appId` INTEGER NOT NULL," +
                    " `appName` TEXT," +
                    " `appStoreUrl` TEXT," +
                    " PRIMARY KEY(`appId`)" +
                    ")";
            writableDb.execSQL(createTable);
        }
        catch(SQLException e){
            e.printStackTrace();
        }

    }
    // sortType 0: by rank then name, 1: by name, 2: free ones first
    public ArrayList getEntitiesByCategory(String countryName, String entitycategory, String searchTerm, int sortType) {
        // Category and country are bound and compared ignoring case; searchTerm, when set, keeps
        // names with a word starting with it, and its double quotes are doubled because the
        // pattern sits inside double quotes.
        String query = "select id,name,image,is_free from " + AppConfig.ENTITY_DIRECTORY +
                " where lower(category) = lower(?)" +
                " and lower(country) = lower(?)";

        if (searchTerm != null && !searchTerm.equalsIgnoreCase("")) {
            query = query + " and lower(' '||trim(name)) like lower(\"% " + searchTerm.replaceAll("\"", "\"\"") + "%\")";
        }
        // Any sortType other than 0, 1 or 2 leaves the rows unordered.
        switch (sortType) {
            case 1:
                query = query + " order by lower(name) ";
                break;
            case 0:
                query = query + " order by cast(rank as INTEGER) desc, lower(name)";
                break;
            case 2:
                query = query + " order by is_free desc, cast(rank as INTEGER) desc";
                break;
        }
        System.out.println("Check : " + query);
        Cursor cursor=null;
        ArrayList list = new ArrayList();
        try {
            cursor = countryGuideDb.rawQuery(query.toString(), new String[]{entitycategory, countryName});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new CategoryItem2(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (cursor != null) {
        cursor.close();
        }
        return list;
    }
    public ArrayList getCountryNames() {


        Cursor cursorCountryName = null;
        ArrayList countryNames = new ArrayList<>();
        try {
            // Returns distinct country names from country_detail, with names differing only in
            // case merged.
            String query = "select distinct Country_Name collate nocase from country_detail order by Country_Name";
            cursorCountryName = countryGuideDb.rawQuery(query, null);
            cursorCountryName.moveToFirst();
            while (!cursorCountryName.isAfterLast()) {
                countryNames.add(cursorCountryName.getString(0));
                cursorCountryName.moveToNext();
            }
            cursorCountryName.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryNames;
    }

    /**
     * Inserts cross-promotion apps through multi-row INSERT statements with status fixed to 1.
     * Example: 150 apps give times 2; the first statement holds rows 0 to 99, and on the last pass
     * intervalEnd becomes the list size so rows 100 to 149 follow.
     */
    public void insertCrossPromotions(ArrayList<CrossPromoApp> crousalEntities) {
        if (crousalEntities != null && crousalEntities.size() > 0) {

            //Split and save in batches
            int crousalSaveInterval = 100;
            StringBuilder columnSet = new StringBuilder("");
            int times = (crousalEntities.size() / crousalSaveInterval);
            times = times + 1;
            System.out.println("crousalEntities.size()=" + crousalEntities.size() + " portions=" + times);
            for (int j = 0, intervalEnd = crousalSaveInterval,k = 0; j < times && k < crousalEntities.size(); j++) {
                if (j == times - 1) {
                    intervalEnd = crousalEntities.size();
                }

                try {
                    columnSet = new StringBuilder("('" + crousalEntities.get(k).getAppName().replaceAll("\'", "\'\'") + "'" +
                            ",'" + crousalEntities.get(k).getImageUrl().replaceAll("\'", "\'\'") + "'" +
                            ",'" + crousalEntities.get(k).getStoreUrl().replaceAll("\'", "\'\'") + "'" +
                            ",'" + crousalEntities.get(k).getDescription().replaceAll("\'", "\'\'") + "'" +
                            "," + crousalEntities.get(k).getFeaturedApp() + "" +
                            ",'" + crousalEntities.get(k).getDownloads().replaceAll("\'", "\'\'") + "'" +
                            ",'" + crousalEntities.get(k).getRatings().replaceAll("\'", "\'\'") + "'" +
                            ",'" + crousalEntities.get(k).getProductLine().replaceAll("\'", "\'\'") + "'" +
                            "," + "1" +
                            ",'" + crousalEntities.get(k).getAppCategory().replaceAll("\'", "\'\'") + "'" +
                            "," + crousalEntities.get(k).getKidsFlag() + ")");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // k walks the whole list across passes while l only counts rows inside the current
                // pass.
                k++;
                for (int l = k; l < intervalEnd; l++) {
                    try {

                        // A getter returning null throws before append, so that app is left out of
                        // the statement.
                        columnSet.append(
                            ",('" + crousalEntities.get(k).getAppName().replaceAll("\'", "\'\'") + "'" +
                                ",'" + crousalEntities.get(k).getImageUrl().replaceAll("\'", "\'\'") + "'" +
                                ",'" + crousalEntities.get(k).getStoreUrl().replaceAll("\'", "\'\'") + "'" +
                                ",'" + crousalEntities.get(k).getDescription().replaceAll("\'", "\'\'") + "'" +
                                "," + crousalEntities.get(k).getFeaturedApp() +
                                ",'" + crousalEntities.get(k).getDownloads().replaceAll("\'", "\'\'") + "'" +
                                ",'" + crousalEntities.get(k).getRatings().replaceAll("\'", "\'\'") + "'" +
                                ",'" + crousalEntities.get(k).getProductLine().replaceAll("\'", "\'\'") + "'" +
                                "," + "1" +
                                ",'" + crousalEntities.get(k).getAppCategory().replaceAll("\'", "\'\'") + "'" +
                                "," + crousalEntities.get(k).getKidsFlag() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    k++;
                }

                try {
                    String query = "insert into cross_promotion" +
                            " (appName,imageUrl,storeUrl,description,featuredApp,downloads,ratings, productLine,status, appCategory, kidsFlag) " +
                            "values" + columnSet;

                    writableDb.execSQL(query);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }//end method insertCrossPromotions

    // sortType 0: by rank then name, 1: by name, 2: free ones first
    public ArrayList getEntitiesByCity(String countryName, String cityName, String searchTerm, int sortType) {
        cityName.replace("'","");
        // City and country are bound and compared ignoring case; unlike getEntitiesByCategory,
        // searchTerm sits in single quotes, so single quotes are doubled.
        String query = "select id,name,image,is_free from " + AppConfig.ENTITY_DIRECTORY +
                " where lower(city) = lower(?)" +
                " and lower(country) = lower(?)";

        if (searchTerm != null && !searchTerm.equalsIgnoreCase("")) {
            query = query + " and lower(' '||trim(name)) like lower('% " + searchTerm.replaceAll("\'", "\'\'") + "%') ";
        }
        System.out.println("Query:"+query);
        switch (sortType) {
            case 1:
                query = query + " order by lower(name) ";
                break;
            case 0:
                query = query + " order by cast(rank as INTEGER) desc, lower(name)";
                break;
            case 2:
                query = query + " order by is_free desc, cast(rank as INTEGER) desc";
                break;
        }
        System.out.println("Check : " + query);
        Cursor cursor=null;
        ArrayList list = new ArrayList();
        try {
            cursor = countryGuideDb.rawQuery(query, new String[]{cityName, countryName});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                list.add(new CategoryItem2(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (cursor != null) {
        cursor.close();
        }
        return list;
    }

    /**
     * Return details of a country
     */

    public CountryDetails getCountryDetails(String country) {
        // Returns labelled values for one country from country_detail, using the column list of
        // that table's category row minus Country_Name; when the lookup fails an empty
        // CountryDetails comes back.
        CountryDetails countryDetails = new CountryDetails();
        String tableName = "country_detail";
        String query = "select columns from [" + "category" + "] where lower(table_name) = '" + tableName.toLowerCase() + "'";
        String columns = "";
        Cursor columnCursor = null;
        try {
            columnCursor = countryGuideDb.rawQuery(query, null);
            columnCursor.moveToFirst();
            while (!columnCursor.isAfterLast()) {
                columns = columnCursor.getString(0);
                columnCursor.moveToNext();
            }
            columnCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder filterColumns = new StringBuilder("");

        if (columns != null) {
            String[] columnArr = columns.split(",");
            ArrayList realColumns = new ArrayList<String>();

            for (int i = 0; i < columnArr.length; i++) {
                if (columnArr[i] != null && !columnArr[i].replace("`", "").equalsIgnoreCase("Country_Name")) {
                    if (filterColumns.length() > 0) {
                        filterColumns.append(",");
                    }
                    filterColumns.append(columnArr[i]);
                    realColumns.add(columnArr[i]);
                }
            }

            // Columns keep their backticks in the select; only the labels strip them.
            query = "select " + filterColumns.toString() + " from country_detail"
                    + " where lower(Country_Name) = lower(?)";

            try {
                columnCursor = countryGuideDb.rawQuery(query, new String[]{country});
                ArrayList columnValues = new ArrayList();
                ArrayList columnNames = new ArrayList();
                ArrayList listColors = new ArrayList();
                columnCursor.moveToFirst();
                while (!columnCursor.isAfterLast()) {
                    // The first selected column is the row id, which is not shown.
                    for (int j = 1; j < realColumns.size(); j++) {
                        String countryDetail = columnCursor.getString(j);

                        if (countryDetail != null && !countryDetail.trim().equalsIgnoreCase("")) {
                            columnNames.add(formatColumnName(((String) realColumns.get(j)).replaceAll("`", "")));
                            // Values are cleaned the same way as in loadItemsForTable, and blank
                            // values are skipped together with their labels.
                            columnValues.add(countryDetail.replaceAll("~~", "\n").replaceAll("@#@", ", ").replaceAll("  ", " ").trim());
                            listColors.add(AppUtils.randomColor());

                        }
                    }
                    columnCursor.moveToNext();
                }
                countryDetails.setColumnNames(columnNames);
                countryDetails.setColumnValues(columnValues);
                countryDetails.setColors(listColors);
                columnCursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }//end if(columns!= null)


        return countryDetails;
    }

    //Makes entity_comments table for comments and feedback_request details
    public void createEntityCommentsTable() {
        // Creates entity_comments in user.db when it is missing; upgradeUserTable calls it.
        try{
            String createTable = "CREATE TABLE IF NOT EXISTS `entity_comments` ( `id` INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, " +
                    "`entityId` INTEGER, " +
                    "`comments` VARCHAR, " +
                    "`feedback_request` VARCHAR, " +
                    "`like` INTEGER, "+
                    "`email` VARCHAR" +
                    ")";
            writableDb.execSQL(createTable);
        }
        catch(SQLException e){
            e.printStackTrace();
        }
    }//end method createEntityCommentsTable

    /**
     * Return all countries for a particular category
     */
    public ArrayList getCountriesOfCategory(String categoryName, String filterCountry) {
        // Returns countries having entities in one category, ignoring case, with total and new
        // counts and the image from the country table; only countries with show_on_home = 1 are
        // kept. filterCountry, when set, keeps countries with a word starting with it.
        String query = "select country, b.image, total_count, new_count" +
                " from( select country, count(*) as total_count, sum(is_new) as new_count" +
                " from " + AppConfig.ENTITY_DIRECTORY + " where lower(category) = lower('" + categoryName.replaceAll("\'", "\'\'") + "')";

        if (filterCountry != null && !filterCountry.equalsIgnoreCase("")) {
            query = query + " and lower(\' \'||trim(country)) like lower('% " + filterCountry.replaceAll("\'", "\'\'") + "%\')";
        }
        query = query + " group by lower(country) order by lower(country))a, [" + "country" + "] b " +
                " where lower(a.[country]) = lower(b.[name]) and b.[show_on_home] = 1 ";
        System.out.println("ED CG Merge : SubCat : getEDEntitiesCategory : " + query);
        ArrayList records = new ArrayList();
        Cursor countries = null;
        try {
            countries = countryGuideDb.rawQuery(query, null);
            countries.moveToFirst();
            while (!countries.isAfterLast()) {
                CategoryItem2 temp = new CategoryItem2(countries.getString(0), countries.getString(1));
                temp.setTotalCount(countries.getInt(2));
                temp.setNewCount(countries.getInt(3));
                // A country counts as new only when all of its entities in this category are new.
                if (countries.getInt(2) == countries.getInt(3)) {
                    temp.setNew(true);
                }
                records.add(temp);
                countries.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		if (countries != null) {
        countries.close();
        }
        return records;
    }

    //Retrieves all the firebase_contribution table data.
    public List getFirebaseContributions() {

        // The table is created first so the select works on a fresh user.db; only SQLException is
        // caught, so other failures reach the caller.
        createFirebaseContributionTable();


        List resultList = new ArrayList();
        try{
            String query = "select "+
                    "c_id, entity_id, category, post_details, timestamp, table_name, imagePath, audioPath, videoPath " +
                    "from "+ "firebase_contribution";
            Cursor cursor = writableDb.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                resultList.add(new Contribution(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8)));
                cursor.moveToNext();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }


    //Makes Favorites Table for marking entities as favorites
    public void createFavoritesTable() {
        // entity_id alone is the primary key, so favourites from different tables with the same id
        // cannot both be stored.
        try{
            String createTable = "CREATE TABLE IF NOT EXISTS `Favorites` ( `entity_id` INTEGER PRIMARY KEY, " +
                    "`entity_name` varchar(255), " +
                    "`entity_image` varchar(255), " +
                    "`entity_tableName` varchar(255), " +
                    "`entity_category` VARCHAR(255), " +
                    "`detail_view_type` VARCHAR(255), " +
                    "`status` INTEGER, " +
                    "`status_firebase_sync` INTEGER" +
                    ")";
            writableDb.execSQL(createTable);
        }
        catch(SQLException e){
            e.printStackTrace();
        }
    }

    //Adds entity into favorites table, or updates it when it is already there
    public void addEntityToFavorites(int entity_id, String entity_name, String entity_image, String entity_tableName, String entity_category, String detailViewType, int statusFirebaseSync) {

        // Makes sure the sync column exists before writing it, for Favorites tables created before
        // it was added.
        addColumnIfMissing("Favorites","status_firebase_sync");

        ContentValues values = new ContentValues();
        values.put("entity_id", entity_id);
        values.put("entity_name", entity_name);
        values.put("entity_image", entity_image);
        values.put("entity_tableName", entity_tableName);
        values.put("entity_category", entity_category);
        values.put("detail_view_type", detailViewType);
        values.put("status", 1);
        values.put("status_firebase_sync", statusFirebaseSync);
        String whereClause = " entity_id = '" + entity_id + "'";
        System.out.println("addEntityToFav : " + entity_name);
        try {
            // insertOrThrow raises SQLiteConstraintException when the entity_id already exists,
            // and the existing row is then updated with these values.
            writableDb.insertOrThrow("Favorites", null, values);
        } catch (SQLiteConstraintException e) {
            writableDb.update("Favorites", values, whereClause, null);
            e.printStackTrace();

        } catch (SQLException e) {
            writableDb.update("Favorites", values, whereClause, null);
            e.printStackTrace();
        }
    }//end method addEntityToFavorites

    /**
     * Return map view categories shown on home
     */
    public ArrayList getMapViewCategories() {
        // Returns home categories whose detail view flag is map_view, one per table, in sequence
        // order.
        ArrayList homeCategories = new ArrayList();
        try {
            String query = "select cat_id, name_to_show, image, flag_detail_view," +
                    "table_name, columns,is_free, data_line " +
                    " from category where [show_on_home]=1 and flag_detail_view == \"map_view\" group by table_name order by [sequence_id]";
            Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
            categoryCursor.moveToFirst();
            while (!categoryCursor.isAfterLast()) {
                homeCategories.add(new CategoryItem(categoryCursor.getInt(0), categoryCursor.getString(1), categoryCursor.getString(2), categoryCursor.getString(3), categoryCursor.getString(4), categoryCursor.getString(5),
                        categoryCursor.getInt(6),
                        categoryCursor.getString(7),
                        AppUtils.randomFadedColor()
                ));
                categoryCursor.moveToNext();
            }
            categoryCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return homeCategories;
    }//end method getMapViewCategories

    //Loads the entities with the given ids from the table of the first item
    public ArrayList getEntitiesByIds(ArrayList favList) {
        // Loads the entities whose ids are in favList, all from the table of the first item; an
        // empty list throws IndexOutOfBoundsException, which is caught and gives an empty result.
        ArrayList listEntities = new ArrayList();
        try {
            String tableName = ((CategoryItem2)favList.get(0)).getTableName();

            StringBuilder entityIds = new StringBuilder();
            for (int i = 0; i < favList.size(); i++) {
                if( i == 0) {
                    entityIds.append(((CategoryItem2) favList.get(i)).getId());
                }
                else{
                    entityIds.append(", "+((CategoryItem2) favList.get(i)).getId());
                }
            }
            // The scalar sub-select adds the table's detail view flag to every row as the fifth
            // column. Example: ids 4 and 9 give "id in (4, 9)".
            String query = "select id, name, image, category, ( select flag_detail_view from category where lower(table_name) = lower('" + tableName + "' )) " +
                    "from "+tableName+" where id in ("+entityIds+")";

            try {
                Cursor cursor = countryGuideDb.rawQuery(query, null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listEntities.add(new CategoryItem2(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                    cursor.moveToNext();
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return listEntities;
    }//end method getEntitiesByIds


    /**
     * Returns entities of AppConfig.currentTable whose category equals the first argument and
     * whose country equals country, both ignoring case; an optional keyword keeps names with a
     * word starting with it.
     */
    public ArrayList queryPlacesByCategory(String tableName,String country,
                                       String keyword, int sorting) {
        List<String> selectionArgs = new ArrayList<>();
        String selection = "select id,name,image,is_free, is_new from "+ AppConfig.currentTable +
           " where lower(category) = lower(?) and lower(country) = lower(?)";
        selectionArgs.add(String.valueOf(tableName));
        selectionArgs.add(String.valueOf(country));

        if (keyword != null && !keyword.equalsIgnoreCase("")) {
            // The keyword is bound and wrapped in SQL: "bay" becomes "% bay%", which matches "Blue
            // Bay Hotel" against " blue bay hotel".
            selection = selection
                    + " and lower(' '||trim(name)) like lower('% ' || ? || '%')";
            selectionArgs.add(keyword);
        }
        switch (sorting) {
            case 0: // by rank, then name
                selection = selection + " order by cast(rank as INTEGER) desc, lower(name)";
                break;
            case 1: // by name
                selection += " order by lower(name) ";
                break;
            case 2: // free places first, then by rank
                selection = selection  + " order by is_free desc, cast(rank as INTEGER) desc";
                break;

            default:
                break;
        }
        System.out.println("Check : " + selection);

        ArrayList dataList = new ArrayList();
        Cursor c = null;
        try {
            // The category and country go in as bound arguments and are compared
            // case-insensitively; the table name comes from AppConfig.currentTable at call time.
            c = countryGuideDb.rawQuery(selection, selectionArgs.toArray(new String[0]));
            c.moveToFirst();
            while (!c.isAfterLast()) {
                CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1),
                        c.getString(2), c.getInt(3));
                // Only is_new = 1 marks the item new.
                item.setNew((c.getInt(4) == 1)?true:false);
                dataList.add(item);
                c.moveToNext();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (c != null) c.close();

        return dataList;
    }

    /**
     * Returns added_date of the last rewarded_video row for table_name, ignoring case; a blank or
     * missing value gives null.
     */
    public String getAddedDate(String table_name) {
        String added_date = null;
        if(table_name != null && !table_name.equalsIgnoreCase("")) {
            String queryString = "select added_date from rewarded_video where lower(table_name) = "
                    + "'" + table_name.toLowerCase().replaceAll("'", "''") + "'";
            Cursor c = null;
            try {
                c = writableDb.rawQuery(queryString, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    added_date = c.getString(0);
                    c.moveToNext();
                }
                if (added_date == null || added_date.trim().equalsIgnoreCase(""))
                    added_date = null;
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return added_date;
    }
    
    /**
     * Creates installed_audio_package in user.db when it is missing; upgradeProgressTable then
     * adds any columns an older table lacks.
     */
    public void  createInstalledAudioTable() {
        try {
            String installed_audio_package_table = "CREATE TABLE IF NOT EXISTS `installed_audio_package` ( `product_id` VARCHAR, `type` VARCHAR, `name` VARCHAR, `description` VARCHAR, " +
                    "`icon_image` VARCHAR, `version` VARCHAR,  `zip_name` VARCHAR, `installed` BOOLEAN, `latest_version` VARCHAR, `is_package` BOOLEAN)";
            writableDb.execSQL(installed_audio_package_table);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }




    /**
     * Same as queryPlacesByCategory but filtered by city and country.
     */
    public ArrayList queryPlacesByCity(String country, String city,
                                       String keyword, int sorting) {
        List<String> selectionArgs = new ArrayList<>();
        String selection = "select id,name,image,is_free, is_new from "+ AppConfig.currentTable +
                " where lower(city) = lower(?) and lower(country) = lower(?)";
        selectionArgs.add(String.valueOf(city));
        selectionArgs.add(String.valueOf(country));

        if (keyword != null && !keyword.equalsIgnoreCase("")) {
            selection = selection
                    + " and lower(' '||trim(name)) like lower('% ' || ? || '%')";
            selectionArgs.add(keyword);
        }
        // Grouping by country, city and name returns one row for entries sharing a name in the
        // same city.
        selection += " group by country, city, name ";
        switch (sorting) {
            case 0: // by rank, then name
                selection = selection + " order by cast(rank as INTEGER) desc, lower(name)";
                break;
            case 1: // by name
                selection += " order by lower(name) ";
                break;
            case 2: // free places first, then by rank
                selection = selection  + " order by is_free desc, cast(rank as INTEGER) desc";
                break;
            default:
                break;
        }
        System.out.println("Check : " + selection);

        ArrayList dataList = new ArrayList();
        Cursor c = null;
        try {
            c = countryGuideDb.rawQuery(selection, selectionArgs.toArray(new String[0]));
            c.moveToFirst();
            while (!c.isAfterLast()) {
                CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1),
                        c.getString(2), c.getInt(3));
                item.setNew((c.getInt(4) == 1)?true:false);
                dataList.add(item);
                c.moveToNext();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (c != null) c.close();

        return dataList;
    }

    /**
     * Returns the rewarded_video rows from user.db, each flagged valid when its added_date, read
     * as epoch milliseconds, is within the last hour.
     */
    public ArrayList getRewardedVideos(){
        ArrayList videoList = new ArrayList<>();
        long currentTimeValue = System.currentTimeMillis();
        try {
            String queryString = "select " + "name_to_show" + ", " + "flag_detail_view"+ ", "
                    + "data_line" + ", " + "table_name" + ", " + "added_date"
                    + " from " + "rewarded_video";
            Cursor c = writableDb.rawQuery(queryString, null);
            CategoryItem category_item;
            c.moveToFirst();
            String added_date;
            boolean isValidItem;
            while (!c.isAfterLast()) {
                added_date = c.getString(4);
                // an unlocked item stays valid for one hour after it was added
                if(added_date != null && !added_date.equalsIgnoreCase("") && (currentTimeValue <= Long.parseLong(added_date) + 3600000L))
                    isValidItem = true;
                else isValidItem = false;
                category_item = new CategoryItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        added_date, isValidItem);
                videoList.add(category_item);
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return videoList;
    }



    /**
     * Records each package name in installed_audio_package unless a row already matches it; LIKE
     * makes the check ignore case.
     */
    public void insertInstalledPackages(List<AudioPackage> packageArrayList) {
        for (int i = 0; i < packageArrayList.size(); i++) {
            AudioPackage currentObj = packageArrayList.get(i);
            int checkIfAlreadyExist = 0;
            try {
                String queryString="select count(*) from installed_audio_package where " + "name" + " like ?";
                Cursor c1 = writableDb.rawQuery(queryString, new String[]{String.valueOf(currentObj.getName())});
                c1.moveToFirst();
                checkIfAlreadyExist = c1.getInt(0);
                c1.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // If the count query fails, checkIfAlreadyExist stays 0 and the insert is still tried.
            if (checkIfAlreadyExist<=0) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("name", currentObj.getName());
                // MACEDONIAN is stored as not installed, every other name as installed; this line
                // is outside the try, so a null name throws to the caller.
                initialValues.put("installed", (currentObj.getName().equalsIgnoreCase("MACEDONIAN")) ? false : true);

                try {
                    writableDb.insert("installed_audio_package", null, initialValues);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the category of the row with this id in AppConfig.currentTable, or "" when there is
     * none.
     */
    public String getCategoryById(int pid) {
        String category = "";
        String sql;
        sql = "select category from "+ AppConfig.currentTable +
                " where id = " + pid;

        Cursor c1 = null;
        try {
            c1 = countryGuideDb.rawQuery(sql,null);
            c1.moveToFirst();
            while (!c1.isAfterLast()) {
                category = c1.getString(0);
                c1.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (c1 != null)
            c1.close();

        return category;
    }

    /**
     * returns route points for the given RouteName from database. restricts to
     * at most 8 points returned by database.
     *
     * @param rteName
     *            : RouteName
     * @return returns List of Route Points for given RouteName.
     */
    public List getRoutePoints(String rteName) {
        // The route name is compared lower-cased and only the first 8 matching rows are read.
        List<RoutePoint> rtePtList = new ArrayList<RoutePoint>();
        String sql = "SELECT * from [routepoint] where lower([rte_name]) = '"
                + rteName.toLowerCase().replaceAll("'", "''") + "' LIMIT 8";

        try {
            Cursor cur = countryGuideDb.rawQuery(sql, null);
            cur.moveToFirst();

            while (!cur.isAfterLast()) {
                // Columns are looked up by name, so the order of columns in routepoint does not
                // matter.
                rtePtList.add(new RoutePoint(cur.getString(cur
                        .getColumnIndex("rte_name")), cur
                        .getInt(cur.getColumnIndex("rtept_id")), cur
                        .getString(cur.getColumnIndex("rtept_name")), cur
                        .getString(cur.getColumnIndex("rtept_longdesc")), cur
                        .getString(cur.getColumnIndex("rtept_shortdesc")), Double
                        .parseDouble(cur.getString(cur
                                .getColumnIndex("rtept_coord_1"))), Double
                        .parseDouble(cur.getString(cur
                                .getColumnIndex("rtept_coord_2"))), cur
                        .getString(cur.getColumnIndex("rtept_region")), cur
                        .getString(cur.getColumnIndex("rtept_country")), cur
                        .getString(cur.getColumnIndex("rtept_city")), cur
                        .getString(cur.getColumnIndex("wikipedia")), cur
                        .getString(cur.getColumnIndex("youtube")), cur
                        .getString(cur.getColumnIndex("picasa")), false));

            cur.moveToNext();
        }

        cur.close();
    } catch(
    NumberFormatException ex
    )

    {
        // Only NumberFormatException is caught; other failures, such as a null coordinate cell,
        // reach the caller.
        ex.printStackTrace();
    }

    return rtePtList;
}

    /**
     * Replaces the contents of translatedValues in user.db with the key and value pairs from every
     * map in the list.
     */
    public void replaceTranslations(ArrayList<HashMap<String, String>> translatedValuesList){
        Cursor translatedCursor = null;
        try{
            translatedCursor = writableDb.rawQuery("SELECT * FROM " + "translatedValues", null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        ContentValues cv = new ContentValues();
        // This runs outside the try, so if the select failed the null cursor throws here.
        if(translatedCursor.getCount() > 0){
            try{
                writableDb.delete("translatedValues", null, null);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        for (HashMap<String, String> translatedMap: translatedValuesList){
            for (Map.Entry<String, String> entry : translatedMap.entrySet()){
                // One ContentValues is reused; each put replaces the previous key and value before
                // the insert.
                cv.put("key", entry.getKey());
                cv.put("value", entry.getValue());
                try{
                    // key is UNIQUE in the table made by initTranslations, so a repeated key is
                    // refused and insert returns -1.
                    writableDb.insert("translatedValues", null, cv);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a snake_case column name into a label of space-separated words,
     * capitalising words that start with a letter or digit.
     */
    public String formatColumnName(String column_name) {
        // Example: "opening_hours" becomes "Opening Hours" and "2nd_floor" becomes "2nd Floor"; a
        // part starting with anything other than a letter or digit keeps its first character
        // unchanged. Null returns null.
        String column_name_label = null;
        if (column_name != null) {
            column_name = column_name.trim();
            String column_name_split[] = column_name.split("_");
            column_name_label = "";
            if (column_name_split.length > 0) {
                for (int i = 0; i < column_name_split.length; i++) {
                    try {
                        // An empty part, as in "a__b", makes substring throw; the catch skips that
                        // part, so the result is "A B".
                        String start_with = column_name_split[i].substring(0, 1);
                        if (start_with.matches("[0-9]")
                                || start_with.matches(".*[a-zA-Z]+.*"))
                            column_name_label += " " + Character.toUpperCase(column_name_split[i].charAt(0))
                                    + column_name_split[i].substring(1);
                        else
                            column_name_label += " " + column_name_split[i].charAt(0)
                                    + column_name_split[i].substring(1);
                    } catch(StringIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            column_name_label = column_name_label.trim();
        }
        return column_name_label;
    }


    /**
     * Loads the place with the given id. The extra columns to read come from the
     * category table; each non-empty value is paired with its formatted label.
     */
    public ArrayList getPlaceDetails(int id) {
        // Loads the row with this id from AppConfig.currentTable with labelled extra fields, in
        // the same way loadItemsForTable builds them, except that backticks are kept in the column
        // names.
        Cursor c = null;
        Cursor _c = null;
        ArrayList<CategoryItem2> categoriesList = new ArrayList<>();
        ArrayList<String> column_labels = new ArrayList<>();
        try{
            _c = countryGuideDb.rawQuery("select " + "columns" + " from "
                    + "category" + " where table_name = ? collate nocase", new String[] { String.valueOf(AppConfig.currentTable) });
            String columns_string = "";
            try {
                _c.moveToFirst();
                while (!_c.isAfterLast()) {
                    columns_string = _c.getString(0);
                    _c.moveToNext();
                }

                StringBuilder columns_query = new StringBuilder();
                CategoryItem2 category;
                // Only the last matching category row supplies the column list; if no row
                // matches the string stays "" and split yields one empty entry.
                String[] columns_array = columns_string.split(",");
                for (int col_count = 0; col_count < columns_array.length; col_count ++ ){
                    String col= columns_array[col_count];
                    // coordinate and image columns are read separately; the column after them is skipped too
                    if(col.equalsIgnoreCase("latitude") || col.equalsIgnoreCase("longitude")||col.equalsIgnoreCase("image")){
                        col_count++;}
                    else {
                        // Each kept column is added to both the select list and column_labels, so
                        // label i matches cursor index 6 + i.
                        columns_query.append("," + columns_array[col_count]);
                        column_labels.add(formatColumnName(columns_array[col_count]));
                    }
                }
                String queryString = "select id, name, image,latitude,longitude,is_free" + columns_query;
                // city and category are added as labelled fields only when
                // BundleConfig.TERTIARY_FLAG is set.
                if(BundleConfig.TERTIARY_FLAG) {
                    column_labels.add(formatColumnName("city"));
                    column_labels.add(formatColumnName("category"));
                    queryString = queryString + ",city,category";
                }
                queryString += " from "+ AppConfig.currentTable +
                        " where id=" + id;

                try {
                    System.out.println("Sql query : "+ queryString);
                    c = countryGuideDb.rawQuery(queryString, null);
                    c.moveToFirst();
                    int counter ;
                    while (!c.isAfterLast()) {
                        try {
                            category = new CategoryItem2();

                            category.setId(c.getInt(0));
                            category.setName(c.getString(1));
                            category.setImageName(c.getString(2));
                            if(c.getInt(5) == 1) category.setFree(true);
                            else category.setFree(false);
                            try {
                                if(c.getString(3) !=null)
                                    category.setLatitude(c.getString(3).replace("N","").replace("E",""));
                                if(c.getString(4) !=null)
                                    category.setLongitude(c.getString(4).replace("N","").replace("E",""));
                            } catch (IndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                            ArrayList<String> values = new ArrayList<>();
                            ArrayList<String> labels = new ArrayList<>();
                            counter = 6;
                            for (int i = 0; i < column_labels.size(); i++) {
                                // Values of one character or less are dropped along with their
                                // label.
                                if ((c.getString(counter)) != null
                                        && !c.getString(counter).equalsIgnoreCase("")
                                        && c.getString(counter).length() > 1) {
                                    values.add(c.getString(counter).replaceAll("~~", "\n").replaceAll("@#@", ", ").replaceAll("  ", " ").trim());
                                    labels.add(column_labels.get(i));
                                }
                                counter++;
                            }
                            category.setFieldNames(labels);
                            category.setFieldValues(values);
                            category.setTableName(AppConfig.currentTable);
                            categoriesList.add(category);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        c.moveToNext();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if (c != null) c.close();
        if (_c != null) _c.close();

        return categoriesList;
    }


    /**
     * returns Home Category List from database.
     *
     * @return returns List of Categories which are to be displayed on Home
     *         Screen.
     */
    public ArrayList getHomeCategories(String dataLine) {
        // Returns categories with one of the four listed detail views and show_on_home = 1,
        // optionally limited to a data line matched exactly; getHomeCategories(null) resolves to
        // this overload.
        CategoryItem catItem;
        String queryString;
        Cursor cur = null;
        ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
        if (dataLine != null && !dataLine.equalsIgnoreCase("")){
            queryString = "Select name_to_show,table_name,flag_detail_view from "+ "category "
            + " where flag_detail_view in ('map_view','list_view','route_view','food_view') and show_on_home=1 and data_line= "
            + "'"+dataLine.replaceAll("'", "''")+"'";
        }
        else
            queryString = "Select name_to_show,table_name,flag_detail_view from "+ "category "
                    + " where flag_detail_view in ('map_view','list_view','route_view','food_view') and show_on_home=1";
        try {
            cur = countryGuideDb.rawQuery(queryString, null);
            cur.moveToFirst();

            while (!cur.isAfterLast()) {
                // Each item gets name, table, "" and detail view flag.
                catItem = new CategoryItem(cur.getString(0), cur.getString(1), "",
                        cur.getString(2));
                categoryList.add(catItem);
                cur.moveToNext();
            }
            cur.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return categoryList;
    }

    /**
     * Returns the package column of the first row of AppConfig.currentTable, or "" when the table
     * is empty or lacks the column.
     */
    public String getPackageName(){

        String packageName = "";

        String queryString = "select package from "+ AppConfig.currentTable +
                        " limit 1";

                Cursor c = null;
                try {
                    c = countryGuideDb.rawQuery(queryString, null);
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        packageName = c.getString(0);
                       c.moveToNext();
                    }
                    c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

           System.out.println("Contri package name : "+ packageName );
                return packageName;

    }

    /**
     * Returns every row, across the selected tables, whose coordinates equal the base item's
     * coordinates; the base item itself is included when its table is among them.
     */
    public ArrayList findNearbyPlaces(CategoryItem2 baseItem,
                                      ArrayList<CategoryItem> selectedCategoryItems) {
        ArrayList<CategoryItem2> catList = new ArrayList<>();
        StringBuilder selectionQuery = new StringBuilder("");
        // one sub-select per category table, matching the base item's coordinates
        for (int i = 0; i < selectedCategoryItems.size(); i++) {
            if (i > 0)
                selectionQuery.append(" union ");
            selectionQuery.append(" SELECT id,name, is_free, latitude, longitude, '" + selectedCategoryItems.get(i).getTableName()
                    + "' as tableName from  " + selectedCategoryItems.get(i).getTableName() + " WHERE CAST (latitude as FLOAT)="
                    + baseItem.getLatitude() + " and CAST (longitude as FLOAT)=" + baseItem.getLongitude());
        }
        try {
            Cursor cur = countryGuideDb.rawQuery(selectionQuery.toString(),
                    null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                CategoryItem2 cat = new CategoryItem2(cur.getInt(0),cur.getString(1),
                        cur.getInt(2),cur.getString(3),cur.getString(4), cur.getString(5), 0);

                catList.add(cat);
                cur.moveToNext();

            }
            cur.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return catList;
    }

    /**
     * Checks whether a place is in the Favorites.
     * @param pointId
     * @param tableName
     */

    public Boolean isFavorite(int pointId, String tableName) {
        // Checks user.db for a favourite with this id; when BundleConfig.SECONDARY_FLAG is false
        // the table name must also match as a LIKE pattern.
        Boolean isAdded = false;
        Cursor c = null;
        String queryString = "SELECT entity_id,entity_tableName from [Favorites] where entity_id="
                + pointId;
        String[] selectionArgs = null;
        if(!BundleConfig.SECONDARY_FLAG) {
            queryString = queryString + " and entity_tableName like ?";
            selectionArgs = new String[]{String.valueOf(tableName)};
        }

        try {
            c = writableDb
                    .rawQuery(queryString, selectionArgs);
            if(c!= null && c.getCount() > 0)
                isAdded = true;
            if (c != null)
                c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAdded;
    }

    /**
     * GET all Distinct Categories FROM Database.
     * @return ArrayList
     */
    public ArrayList getAllCategories() {
        // Returns the distinct categories of AppConfig.currentTable, each as an item carrying that
        // table name.
        ArrayList tablesList = new ArrayList();
        Cursor c = null;

        String queryString = "select distinct " + "category" + " from "
                + AppConfig.currentTable + " order by category";
        try {
            c = countryGuideDb.rawQuery(queryString, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                CategoryItem item = new CategoryItem();
                item.setName(c.getString(0));
                item.setTableName(AppConfig.currentTable);

                tablesList.add(item);
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tablesList;
    }

    /**
     * get any single Facts Randomly.
     */
    public Fact getRandomFact(boolean isPremiumUser) {
        // Picks one random fact; for a premium user, facts flagged volatile = 1 get a trailing
        // "*". Returns null when fact is empty or the query fails.
        Cursor c = null;
        Fact fact = null;
        String queryString = "select id, country, facts, volatile from fact order by random() limit 1";

        System.out.println("getSingleFactRandom : " + queryString);
        try {

            c = countryGuideDb.rawQuery(queryString, null);
            StringBuilder factString = null;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                factString = new StringBuilder(c.getString(2));
                if (isPremiumUser && c.getInt(3) == 1) {
                    factString.append("*");
                }
                fact = new Fact(c.getInt(0), factString.toString(), c.getString(1), 0);
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex) {
            System.out.println("Dataprovider getAllFacts null exception");
            ex.printStackTrace();
        }

        return fact;
    }




	/**
	 * True when any row with this id has a flag of 1: is_sample by set_id for ld_word, is_free by
	 * id elsewhere; no row, or a failing query, gives false.
	 */
	public boolean isFree(final int id, final String tableName) {
		boolean isFreeFlag = false;
		try {
			String query = "";
			if("ld_word".equalsIgnoreCase(tableName)) {
				query = "select is_sample from " + tableName + " where set_id = " + id;
			} else {
				query = "select is_free from " + tableName + " where id = " + id;
			}
			final Cursor cursor = countryGuideDb.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				isFreeFlag = false;
				while (!cursor.isAfterLast()) {
					if (cursor.getInt(0) == 1) {
						isFreeFlag = true;
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return isFreeFlag;
	}

	/**
	 * Returns the category of this id in AppConfig.entityTable, or "" when there is none.
	 */
	public String getCategoryName(final int placeId) {
		String categoryName = "";
		final String query = "select distinct category COLLATE NOCASE from " + AppConfig.entityTable
				+ " where id = " + placeId;
		try {
			final Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				categoryName = categoryCursor.getString(0);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return categoryName;
	}

	/**
	 * Returns the category of this id in tableName, or null when there is none.
	 */
	public String getCategoryFromTable(final int placeId, final String tableName) {
		String categoryName = null;
		String query = "select category from " + tableName + " where id = " + placeId;
		try {
			final Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				categoryName = categoryCursor.getString(0);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return categoryName;
	}

	/**
	 * A row stays locked unless it is free or one of the premium flags in the "myPref" preferences
	 * covers it: all content, food_view recipes, map_view places, or ld_word language entries. No
	 * matching row leaves it locked.
	 */
	public boolean isLocked(final Context context, final int placeId, final String tableName,
							final String iconUrl) {
		final SharedPreferences myPref = context.getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		boolean isLocked = true;
		try {
			String query = "";
			if("ld_word".equalsIgnoreCase(tableName)) {
				query = "select is_sample from " + tableName + " where set_id = " + placeId;
			} else {
				query = "select is_free from " + tableName + " where id = " + placeId;
			}
			final Cursor cursor = countryGuideDb.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				isLocked = true;
				while (!cursor.isAfterLast()) {
					if (cursor.getInt(0) == 1
							|| myPref.getBoolean("is_premium_all", false)
							|| ("food_view".equalsIgnoreCase(iconUrl) && myPref
							.getBoolean("is_premium_recipe", false))
							|| ("map_view".equalsIgnoreCase(iconUrl) && myPref
							.getBoolean("is_premium_place", false)
							|| ("ld_word".equalsIgnoreCase(tableName)) && myPref
							.getBoolean("is_premium_language", false))) {
						isLocked = false;
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return isLocked;
	}

	/**
	 * Joins reviews with the entities they rate; user_db must be attached, as GuideDatabase(true,
	 * true) does, or the query fails and an empty list is returned.
	 */
	public ArrayList<Review> getFeedbackList(final String userId) {
		final ArrayList<Review> feedbacks = new ArrayList<Review>();
		String query = "select DISTINCT a.entity_id, b.name, a.user_id, a.user_name, "
				+ "a.rating, a.feedback, a.time, a.status,"
				+ "  '1' as is_free " + ", b.image "
				+ " from user_db.user_feedback a, " + AppConfig.entityTable + " b "
				+ " where a.entity_id = b.id";
		if (userId != null && !userId.equalsIgnoreCase("")) {
			query += " and a.user_id = '" + userId.replaceAll("'", "''") + "'";
		}
		try {
			Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				long timeInMillis = 0;
				try {
					if (categoryCursor.getString(6) != null) {
						// Times parse in the device's default time zone; a missing or unparseable
						// time leaves timeInMillis 0.
						timeInMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(categoryCursor.getString(6)).getTime();
					}
				} catch (final ParseException e) {
					e.printStackTrace();
				}
				final Review item = new Review(categoryCursor.getInt(0),
						categoryCursor.getString(1), categoryCursor.getString(2),
						categoryCursor.getString(3), categoryCursor.getString(4),
						categoryCursor.getString(5), categoryCursor.getString(6),
						timeInMillis, categoryCursor.getInt(7), categoryCursor.getInt(8));
				item.setImageName(categoryCursor.getString(9));
				feedbacks.add(item);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return feedbacks;
	}

	/*
	 * Returns the table_name of the last row read from the category table.
	 */
	public String getFirstCategoryTable() {
		String categoryTable = null;
		Cursor c = null;
		try {
			c = countryGuideDb.rawQuery("select table_name from category", null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				categoryTable = c.getString(0);
				c.moveToNext();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (c != null)
			c.close();
		return categoryTable;
	}

	/**
	 * Creates translatedValues in this instance's user.db; with a language, copies that language
	 * column of message_localization, read through the singleton, into the table through a new
	 * user.db instance.
	 */
	public void initTranslations(String lang) {
		try {
			writableDb.execSQL("CREATE TABLE IF NOT EXISTS `"
					+ "translatedValues" + "`(" + "   `key` VARCHAR NOT NULL UNIQUE,"
					+ "   `value` VARCHAR" + ")");
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if(lang!=null) {
			ArrayList<HashMap<String, String>> languageTranslations = new ArrayList<>();
			languageTranslations = GuideDatabase.getInstance().getLocalizedMessages(lang);
			// A new instance is needed because the one from getInstance has no writableDb.
			GuideDatabase database = new GuideDatabase(true);
			database.replaceTranslations(languageTranslations);
		}
	}

	/**
	 * Returns the categories of entity, optionally limited to one city, with counts and an image
	 * per category that tries not to repeat an image already used by an earlier category.
	 */
	public ArrayList<CategoryItem2> getCategoryItems(final String entity, final String city) {
		final ArrayList<CategoryItem2> categoryItems = new ArrayList<CategoryItem2>();
		String query = "select "
				+ "category,group_concat(image, '##')as image,"
				+ " count(*) as total_count, sum(is_new) as new_count from"
				+ " ( select category, image, is_new"
				+ " from " + entity  + " where category !='' and category is not null ";

		if (city != null && !city.equalsIgnoreCase("")) {
			query = query
					+ " and lower(city) = '"
					+ city.toLowerCase().replaceAll("'", "''") + "'";
		}
		// Rows with images and higher rank come first, so the first part of the joined image list
		// belongs to the top-ranked item that has an image.
		query = query
				+ " order by case when image is null then 1 else 0 end, cast(rank as interger) desc, name "
				+ " ) a group by lower(category) order by category ";

		try {
			Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
			ArrayList<String> collectedImages = new ArrayList<>();
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				String image = "";
				if (categoryCursor.getString(1) != null && categoryCursor.getString(1).trim().length() > 0) {
					String imageString = categoryCursor.getString(1);
					image = imageString;
					if (imageString.contains("##")) {
						image = imageString.substring(0, imageString.indexOf("##"));
					}
					// Prefer an image not already used by a previous category
					if(collectedImages.contains(image)) {
						// Example: category A with "x##y" takes x; category B with "x##z" finds x
						// used and takes z. When every image is taken, the first one is kept.
						String[] imageArray = imageString.split("##");
						for (int i = 0; i < imageArray.length; i++) {
							if(!collectedImages.contains(imageArray[i])) {
								image = imageArray[i];
								break;
							}
						}
					}
					collectedImages.add(image);
				}


				final CategoryItem2 item = new CategoryItem2(categoryCursor.getString(0),
						image);
				item.setTotalCount(categoryCursor.getInt(2));
				item.setNewCount(categoryCursor.getInt(3));
				// A category counts as new only when all its items are new.
				if(categoryCursor.getInt(2) == categoryCursor.getInt(3)) {
					item.setNew(true);
				}
				categoryItems.add(item);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return categoryItems;
	}

	/**
	 * Returns the display name of the last matching category row, or ""; a null tableName becomes
	 * the text "null" through String.valueOf.
	 */
	public String getCategoryDisplayName(String tableName) {

		String name = "";
		final String query = "select distinct name_to_show from category "
				+ "where table_name  = '" + String.valueOf(tableName).replaceAll("'", "''") + "' ";
		try {
			final Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				name = categoryCursor.getString(0);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Creates user_feedback in user.db when it is missing; the printed text only traces which
	 * branch ran.
	 */
	public void createFeedbackTable() {
		try {
			writableDb.execSQL("CREATE TABLE if not exists [user_feedback] ("
					+ "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "[entity_id] INTEGER NOT NULL,  [user_id] INTEGER, "
					+ "[user_name] varchar(250), [rating] varchar(10), "
					+ "[feedback] text, [time] varchar(20), [status] INTEGER"
					+ ");");
			System.out.println("Table Exists Exception : " + "Try");
		} catch (final SQLException ex) {
			System.out.println("Table Exists Exception : " + "Catch");
			ex.printStackTrace();
		}
	}

	/**
	 * Returns one item per places-line category with the image of its top-ranked entity,
	 * optionally limited to a city and, when a city is given, a country.
	 */
	public ArrayList<CategoryItem2> getHomeItems(String city,String country) {

		ArrayList<CategoryItem2> homeCategoryItems = new ArrayList<CategoryItem2>();
		ArrayList<String> tables = new ArrayList<String>();
		ArrayList<String> tableDisplayNames = new ArrayList<String>();
		ArrayList<String> dbImagePath = new ArrayList<String>();
		final String query = "SELECT distinct name_to_show,table_name,image" +
				" from category  where show_on_home=1 and lower(data_line) like " +
				"lower('places') ORDER BY name_to_show";
		try {
			Cursor categoryCursor = countryGuideDb.rawQuery(
					query, null);
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				tableDisplayNames.add(categoryCursor.getString(0));
				tables.add(categoryCursor.getString(1));
				dbImagePath.add(categoryCursor.getString(2));
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e1) {
			e1.printStackTrace();
		}

		StringBuilder query1 = new StringBuilder("");
		for (int i = 0; i < tables.size(); i++) {
			if (i > 0) {
				query1.append(" union ");
			}
			query1.append(" select '"
					+ (tableDisplayNames.get(i).replaceAll("'", "''"))
					+ "' as data_line, image, '"
					+ (tables.get(i).replaceAll("'", "''")) + "' as table_name from");
			// The country filter is added only inside the city branch, so a country without a city
			// filters nothing.
			query1.append(" ( select image from ").append(tables.get(i).replaceAll("'","''"));
			if (city != null && !city.equalsIgnoreCase("")) {
				query1.append(" where lower(city) = '").append(city.replaceAll("'","''").toLowerCase()).append("' ");
				if (country != null && !country.equalsIgnoreCase("")) {
					query1.append(" and lower(country) = '").append(country.replaceAll("'","''").toLowerCase()).append("' ");
				}
			}
			// LIMIT 1 inside each sub-select keeps a single image per table.
			query1.append(" order by case when image is null then 1 else 0 end, cast(rank as interger) desc, name limit 1) ");
		}
		try {
			final Cursor cursor = countryGuideDb.rawQuery(query1.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CategoryItem2 categoryItem = new CategoryItem2(cursor.getString(0), cursor.getString(1));
				categoryItem.setTableName(cursor.getString(2));
				homeCategoryItems.add(categoryItem);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return homeCategoryItems;
	}

	/* Builds a notification item from a random free entry of the home categories */
	public CategoryItem2 getNotificationItem(final Context context, final String source) {
		// Builds a notification from one random message and one random free entity of a randomly
		// chosen home category whose data line is the message's category; returns null when either
		// is missing or the query fails.
		CategoryItem2 randomItem = null;
		NotificationConfig config =
				getOfflineNotificationMessage(source);
		if(config!=null) {
			String delimiter = config.getDelimiter();

			ArrayList<CategoryItem> homeCategoryItems =
					getRandomHomeCategory(context, config.getCategory());
			String query = "";
			StringBuilder queryString = new StringBuilder("");
			if(delimiter!=null) {
				// SQLite's trim with a second argument strips those delimiter characters from both
				// ends of the description.
				queryString.append("select id, category, name, image, is_free, table_name, name_show, detail_view, " +
						" trim(entity_desc, '"+delimiter+"') from (");
			} else {
				queryString.append("select id, category, name, image, is_free, table_name, name_show, " +
						"detail_view, entity_desc from (");
			}
			for (int i = 0; i < homeCategoryItems.size(); i++) {
				if(i>0) {
					queryString.append(" union ");
				}
				queryString.append("select id, category, name, image, is_free, '"
						+(homeCategoryItems.get(i).getTableName().replaceAll("'","''"))
						+"' as table_name, '"
						+(homeCategoryItems.get(i).getName().replaceAll("'","''"))
						+"' as name_show, '"
						+(homeCategoryItems.get(i).getDetailView().replaceAll("'","''"))
						+"' as detail_view, `"+(config.getDescriptionColumn().replaceAll("'","''"))+"` as entity_desc "
						+" from "+ (homeCategoryItems.get(i).getTableName())
						+" where is_free = 1");
			}
			queryString.append(" ) aa ORDER BY RANDOM () LIMIT 1");

			query = queryString.toString();
			System.out.println("Notification Query : "+query);
			try {
				System.out.println(queryString.toString());
				final Cursor cursor = countryGuideDb.rawQuery(queryString.toString(), null);
				if(cursor!=null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String metaDescription = cursor.getString(8);
						if(delimiter!=null) {
							String[] metaArray;
							if(delimiter.equalsIgnoreCase("|")) {
								// split takes a regular expression, and a bare "|" would split
								// between every character, so it is escaped; other delimiters are
								// passed as given.
								metaArray = metaDescription.split("\\|");
							} else {
								metaArray = metaDescription.split(config.getDelimiter());
							}
							metaDescription = metaArray[new Random().nextInt(metaArray.length)];
							// For the ingredients column the chosen piece is itself "|"-separated
							// and its third part is used.
							if(config.getDescriptionColumn().equalsIgnoreCase("ingredients")) {
								String[] itemDetailArray = metaDescription.split("\\|");
								metaDescription = itemDetailArray[2];
							}
						}
						String message = config.getMessage();
						if(message!=null) {
							// Placeholders @name, @<description column> and @THEME are replaced
							// ignoring case; @THEME gets a fixed text.
							message = message
									.replaceAll("(?i)\\@name", AppUtils.toTitleCase(cursor.getString(2)))
									.replaceAll("(?i)\\@"+ config.getDescriptionColumn(), AppUtils.toTitleCase(metaDescription))
									.replaceAll("(?i)\\@THEME", "Macedonia");

							randomItem = new CategoryItem2(
									cursor.getInt(0),
									cursor.getString(1),
									cursor.getString(2),
									cursor.getString(3),
									cursor.getInt(4),
									cursor.getString(5),
									cursor.getString(6),
									cursor.getString(7),
									message);
						}
						cursor.moveToNext();
					}
				}
				if(cursor!=null) {
					cursor.close();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return randomItem;
	}

	/**
	 * Deletes contributions whose c_date matches entryTime as a LIKE pattern; this method has no
	 * try.
	 */
	public void deleteContribution(String entryTime) {
		writableDb.delete("contribution", "c_date like '"+String.valueOf(entryTime).replaceAll("'", "''")+"'", null);
	}

	/**
	 * Returns active cities, highest status first, where entity has rows in the category; the name
	 * and country pair of each city must match an entity's city and country.
	 */
	public ArrayList<CategoryItem2> getCityItems(final String entity, String category) {
		final ArrayList<CategoryItem2> cityItems = new ArrayList<>();
		final String query = "SELECT name, image"
				+ " from ed_city_master where status != 0 "
				+ " and lower(name||'-'||country) in (select lower(city||'-'||country) from " + entity
				+ " where lower(category) = '" + category.replaceAll("'", "''").toLowerCase() + "')"
				+ " ORDER BY status desc";
		try {
			Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				// The image is lower-cased; a null image throws, which ends the loop with the
				// cities read so far.
				final CategoryItem2 item = new CategoryItem2(categoryCursor.getString(0), categoryCursor.getString(1).toLowerCase());
				item.setTableName(entity);
				cityItems.add(item);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return cityItems;
	}

	/**
	 * Returns the translation of every requested key, matched ignoring case, keyed as stored; null
	 * or empty keys return the whole table.
	 */
	public HashMap<String, String> getTranslations(ArrayList<String> keys) {
		String query = "select key, value from "+"translatedValues";

		HashMap<String, String> responseMap = new HashMap<>();
		if(keys!=null && keys.size()>0) {
			StringBuilder keysBuilder = new StringBuilder("");
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0) {
					keysBuilder.append(", ");
				}
				keysBuilder.append("'" + (keys.get(i).replaceAll("'", "''")) + "'");
			}
			query = "select key, value from " + "translatedValues" + " where lower(key) in ("
					+ keysBuilder.toString().toLowerCase() + ")";
		}

		Cursor cursor = null;

		try {
			cursor = writableDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				responseMap.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if(cursor!=null) {
			cursor.close();
		}
		return responseMap;
	}

	/**
	 * Deletes one queued contribution from user.db by c_id.
	 */
	public void deleteFirebaseContribution(int id) {
		String query = "DELETE from " + "firebase_contribution where c_id = "+id;
		try {
			writableDb.execSQL(query);
		} catch (final SQLException exec) {
			exec.printStackTrace();
		}
	}

	/**
	 * Counts rows over every table in getHomeGridCategories and reports the total through
	 * onSuccess, synchronously; countEntitiesRecursive never calls onFailure.
	 */
	public void countAllEntities(final BenefitIdCallback benefitIdCallback) {
		countEntitiesRecursive(GuideDatabase.getInstance().getHomeGridCategories(), 0,0,
				new BenefitIdCallback() {

					@Override
					public void onSuccess(int count) {
						benefitIdCallback.onSuccess(count);
					}

					@Override
					public void onFailure() {
						benefitIdCallback.onFailure();
					}
				});
	}

	/**
	 * Adds the row count of table i to c and recurses to the next table, calling onSuccess after
	 * the last. A failing table adds nothing: tables of 10 rows, 5 rows and one missing give 15.
	 * An empty list throws from get(0) before any callback.
	 */
	public void countEntitiesRecursive(final ArrayList<CategoryItem> homeCategoryItems,
									   final int i, final int c,
									   final BenefitIdCallback benefitIdCallback) {
		String query = "select count(*) from "+homeCategoryItems.get(i).getTableName();
		final int index = i;
		int count = c;
		try {
			final Cursor cursor = countryGuideDb.rawQuery(query, null);
			cursor.moveToFirst();
			int temp = cursor.getInt(0);
			cursor.close();
			count = count + temp;
			if(index>=homeCategoryItems.size()-1) {
				benefitIdCallback.onSuccess(count);
			} else {
				countEntitiesRecursive(homeCategoryItems,index+1,count, benefitIdCallback);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			if(index>=homeCategoryItems.size()-1) {
				benefitIdCallback.onSuccess(count);
			} else {
				countEntitiesRecursive(homeCategoryItems,index+1,count, benefitIdCallback);
			}
		}
	}

	/**
	 * Returns one user's reviews from user.db; entityId 0 means every entity.
	 */
	public ArrayList<Review> getUserFeedback(String userId, int entityId) {
		ArrayList<Review> feedbackList = new ArrayList<>();
		String query = "select entity_id, user_id, user_name, rating, feedback, time, status from user_feedback where user_id = '"+String.valueOf(userId).replaceAll("'", "''")+"'";
		System.out.println(query);
		if(entityId!=0) {
			query+=" and entity_id = "+entityId;
		}

		System.out.println(query);

		try {
			Cursor cursor = writableDb.rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				long timeInMillis = 0;
				try {
					if (cursor.getString(5) != null) {
						timeInMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(cursor.getString(5)).getTime();
					}
				} catch (final ParseException e) {
					e.printStackTrace();
				}
				Review review = new Review(cursor.getInt(0),"", cursor.getString(1),cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), timeInMillis,cursor.getInt(6), 1);
				System.out.println(review);
				feedbackList.add(review);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		System.out.println(feedbackList.size());
		return feedbackList;
	}

	/**
	 * Returns all reviews of one entity from user.db, each marked free.
	 */
	public ArrayList<Review> getEntityFeedback(int entityId) {
		ArrayList<Review> feedbackList = new ArrayList<>();
		String query = "select entity_id, user_id, user_name, rating, feedback, time, status from user_feedback where entity_id = "+entityId;
		try {
			Cursor cursor = writableDb.rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				long timeInMillis = 0;
				try {
					if (cursor.getString(5) != null) {
						timeInMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(cursor.getString(5)).getTime();
					}
				} catch (final ParseException e) {
					e.printStackTrace();
				}
				feedbackList.add(new Review(cursor.getInt(0),"", cursor.getString(1),cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), timeInMillis,cursor.getInt(6), 1));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return feedbackList;
	}

	public void clearCrossPromotion() {
		try {
			writableDb.execSQL("DELETE from cross_promotion");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every favourite, since an empty where clause adds no WHERE, then runs VACUUM to
	 * shrink the file.
	 */
	public void clearUserData() {
		try {
			writableDb.delete("Favorites", "", null);
			writableDb.execSQL("VACUUM;");
			System.out.println("Logout check : deleted edubank");
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Logout check : delete edubank error : " + e);
		}
	}

	/**
	 * Returns the row count of AppConfig.entityTable, or 0 when the query fails.
	 */
	public int getEntityCount() {
		String query = "Select count(*) from "+AppConfig.entityTable;
		int count = 0;
		try {
			final Cursor cursor = countryGuideDb.rawQuery(query, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Joins the attached user_db.user_feedback with a union of every table from
	 * getHomeCategories(null), so each review carries its entity's table, display name and detail
	 * view; user_db must be attached.
	 */
	public ArrayList<Review> getAllFeedback(final String userId) {
		final ArrayList<Review> feedbacks = new ArrayList<>();

		StringBuilder queryString = new StringBuilder("");
		ArrayList<CategoryItem> items = getHomeCategories(null);

		for (int i = 0; i < items.size(); i++) {
			if(i>0) {
				queryString.append(" Union ");
			}
			queryString.append("select id, name, '1' as is_free, image, '"
					+(items.get(i).getTableName().replaceAll("'","''"))
					+"' as table_name, '"
					+(items.get(i).getName().replaceAll("'","''"))
					+"' as name_show, '"
					+(items.get(i).getDetailView().replaceAll("'","''"))
					+"' as detail_view from ");
			queryString.append(items.get(i).getTableName());
		}

		String query = "select DISTINCT a.entity_id, b.name, a.user_id, a.user_name, "
				+ "a.rating, a.feedback, a.time, a.status, "
				+ "b.is_free, b.image, b.table_name, b.name_show, b.detail_view "
				+ " from user_db.user_feedback a, "
				+ "("+(queryString.toString())+") b "
				+ " where a.entity_id = b.id ";
		if (userId != null && !userId.equalsIgnoreCase("")) {
			query += " and a.user_id = '" + userId.replaceAll("'", "''") + "'";
		}
		try {
			Cursor categoryCursor = countryGuideDb.rawQuery(query, null);
			categoryCursor.moveToFirst();
			while (!categoryCursor.isAfterLast()) {
				long timeInMillis = 0;
				try {
					if (categoryCursor.getString(6) != null) {
						timeInMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(categoryCursor.getString(6)).getTime();
					}
				} catch (final ParseException e) {
					e.printStackTrace();
				}
				final Review item = new Review(categoryCursor.getInt(0),
						categoryCursor.getString(1), categoryCursor.getString(2),
						categoryCursor.getString(3), categoryCursor.getString(4),
						categoryCursor.getString(5), categoryCursor.getString(6),
						timeInMillis, categoryCursor.getInt(7), categoryCursor.getInt(8));
				item.setImageName(categoryCursor.getString(9));
				item.setTableName(categoryCursor.getString(10));
				item.setNameShow(categoryCursor.getString(11));
				item.setDetailViewType(categoryCursor.getString(12));
				feedbacks.add(item);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return feedbacks;
	}

	
	/**
	 * The argument is not read; this opens or creates user.db into writableDb and leaves the
	 * shared content database as it is.
	 */
	public GuideDatabase(boolean setReadablePackageDB) {
		try {
			writableDb = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.userDataDir
					+ "user.db"), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the static content handle for every instance; with attachUserDB, user.db becomes
	 * reachable from it as user_db.
	 */
	public GuideDatabase(boolean setReadablePackageDB, boolean attachUserDB) {
		try {
			countryGuideDb = SQLiteDatabase.openOrCreateDatabase(new File(
					AppConfig.databaseDir + "country_guide/country_guide.db"), null);
			if (attachUserDB)
				countryGuideDb.execSQL("ATTACH '"+AppConfig.userDataDir+"user.db' AS "+userDbTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * deleteConditions is a raw comma-separated id list such as "4,9"; tablename is lower-cased
	 * and compared with lower(entity_tableName).
	 */
	public void deleteFavoritesByIds(String tablename, String deleteConditions) {
		String sql = "delete from [" + favoritesTable + "] where entity_id in ( "
				+ deleteConditions
				+ " ) AND lower(entity_tableName) = '"
				+ tablename.toLowerCase() + "'";
		try {
			writableDb.execSQL(sql);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Lists tableName entities filtered by any combination of categories, name prefix, city and
	 * country; searchText is compared with the country, and only when cityName is set. Each clause
	 * starts with WHERE or AND depending on the clauses before it.
	 */
	public ArrayList queryEntities(String tableName,
			ArrayList typeSelected, String cityName, String searchText,
			String constraintName, int entitySortOrderId) {

		ArrayList entities = new ArrayList();

		try {
			String sql = "select id,name,image, is_free, is_new from " + tableName;

			if (typeSelected != null && typeSelected.size() > 0) {
				StringBuilder typeList = new StringBuilder("");
				for (int i = 0; i < typeSelected.size(); i++) {
					if (i > 0)
						typeList.append(",");
					typeList.append("lower('"
							+ ((String) typeSelected.get(i))
									.replaceAll("'", "''") + "')");
				}
				sql += " where lower(category) in (" + typeList.toString()
						+ ")";
			}

			if (constraintName != null
					&& !constraintName.equalsIgnoreCase("")) {
				sql += (typeSelected == null || typeSelected.size() <= 0) ? " where "
						: " and ";
				// Matches names starting with the text or with a word starting with it: "ba" finds
				// "Bay View" and "Blue Bay".
				sql += " (lower(name) like lower('"
						+ constraintName.replaceAll("'", "''") + "%') OR lower(name) like lower('% "
						+ constraintName.replaceAll("'", "''") + "%'))";
			}

			if (cityName != null && !cityName.equalsIgnoreCase("")) {
				sql += ((typeSelected == null || typeSelected.size() <= 0) && (constraintName == null || constraintName
						.length() <= 0)) ? " where "
						: " and ";

				sql += " lower(city) = lower('"
						+ cityName.replaceAll("'", "''") + "')";
				if (searchText != null && !searchText.equalsIgnoreCase("")) {					
					sql += " and lower(country) = lower('"
							+ searchText.replaceAll("'", "''") + "')";
				}
			}

			if (entitySortOrderId == 0)
				sql += " order by cast(rank as INTEGER) desc, lower(name)";
			else if (entitySortOrderId == 1)
				sql += " order by lower(name) ";
			else if(entitySortOrderId == 2)
				sql += " order by is_free desc, cast(rank as INTEGER) desc";
			
			System.out.println("sql: " + sql);
			Cursor cursor = countryGuideDb.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Names are capitalized; an empty name throws in capitalize, which ends the loop
				// with the entities read so far.
				CategoryItem2 newEntityObj = new CategoryItem2(cursor.getInt(0),
						capitalize(cursor.getString(1)), cursor.getString(2),
						cursor.getInt(3));
				newEntityObj.setNew(cursor.getInt(4) == 1 ? true : false);
				entities.add(newEntityObj);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}

	/**
	 * Picks one random home category, optionally of one data line; route_view is included only
	 * when AppUtils.checkNetworkAndToast returns true.
	 */
	public ArrayList getRandomHomeCategory(Context c, String type) {
		ArrayList randomCategoryItem = new ArrayList();

		StringBuilder 
			sql = new StringBuilder("Select name_to_show,table_name,flag_detail_view from category "
					+ " where flag_detail_view in ('map_view','list_view','food_view'");
			
			if(AppUtils.checkNetworkAndToast(c, false, null))
				sql.append(",'route_view'");
			
			sql.append(") and show_on_home=1");
			
			if(type != null && !type.equalsIgnoreCase(""))
				sql.append(" and lower(data_line) = lower('"+type.replaceAll("'", "''")+"')");
						
			sql.append(" order by random() limit 1 ");
			
			try {
			Cursor cursor = countryGuideDb.rawQuery(sql.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CategoryItem objCategoryItem = new CategoryItem(cursor.getString(0),
						cursor.getString(1), "", cursor.getString(2));				
				randomCategoryItem.add(objCategoryItem);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return randomCategoryItem;
	}

	/* deleteFavorite */
	public void deleteFavorite(int id, String tableName) {
		// Deletes one favourite by id and table name ignoring case; if that statement fails, every
		// favourite with that id is deleted whatever its table.
		String whereCondition = null;
		
		try {
			whereCondition = "delete from [" + favoritesTable + "] where entity_id = " + id
					+ " AND lower(entity_tableName) = '"
					+ tableName.toLowerCase() + "'";			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {			
			writableDb.execSQL(whereCondition);
		} catch (Exception e) {
			e.printStackTrace();
			whereCondition = "delete from [" + favoritesTable + "] where entity_id = " + id ;
			try {				
				writableDb.execSQL(whereCondition);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Searches the places-line tables whose detail view matches detailView, optionally a single
	 * table, filtering by city, country, name and category, with the sort applied to the whole
	 * union.
	 */
	public ArrayList searchEntitiesAcrossTables(String cityName,
			String countryName, String countryTableName,
			String searchConstraintName, String constraintCategoryName,
			String detailView, int sortValue) {
		Boolean setConstraintName;
		if (searchConstraintName != null
				&& !searchConstraintName.equalsIgnoreCase(""))
			setConstraintName = true;
		else
			setConstraintName = false;
		/* Function to extract items by table names */
		ArrayList searchResultList = new ArrayList();

		try {
			String mappingTableSQL = "select [name_to_show], table_name,columns,flag_detail_view from [category] "
					+ " where lower(data_line) like lower('places') and lower(flag_detail_view) like lower('"
					+ detailView + "')";
			ArrayList categoryItems = new ArrayList();
			if (countryTableName != null && !countryTableName.equalsIgnoreCase(""))
				mappingTableSQL += " and lower([table_name]) = '" + countryTableName.replaceAll("'", "''").toLowerCase() + "' ";

			Cursor mappingCursor = countryGuideDb.rawQuery(mappingTableSQL, null);
			mappingCursor.moveToFirst();
			while (!mappingCursor.isAfterLast()) {
				CategoryItem objCategoryItem = new CategoryItem(
						mappingCursor.getString(0), mappingCursor.getString(1),
						mappingCursor.getString(2), mappingCursor.getString(3));
				categoryItems.add(objCategoryItem);
				mappingCursor.moveToNext();
			}
			mappingCursor.close();

			StringBuilder masterQuery = new StringBuilder("");
			for (int i = 0; i < categoryItems.size(); i++) {
				if (i > 0) masterQuery.append(" union ");

				// Each row carries its table name, that table's column list and its detail view
				// flag as constants, which become fields of the result item.
				masterQuery.append("select id,name,image,'"
						+ ((CategoryItem) categoryItems.get(i)).getTableName().replaceAll("'", "''") 
						+ "' as table_name,'"
						+ ((CategoryItem) categoryItems.get(i)).getColumns().replaceAll("'", "''") 
						+ "' as table_col,'"
						+ ((CategoryItem) categoryItems.get(i)).getDetailView().replaceAll("'", "''") 
						+ "' as detailtype,is_free" 
						+ " from "
						+ ((CategoryItem) categoryItems.get(i)).getTableName());

				if (cityName != null
						&& !cityName.equalsIgnoreCase("")) {
					// The country filter applies only together with a city.
					masterQuery.append(" where lower(city)='" + cityName.replaceAll("'", "''").toLowerCase() + "'");
					if (countryName != null && !countryName.equalsIgnoreCase(""))
						masterQuery.append(" and lower(country)='" + countryName.replaceAll("'", "''").toLowerCase() + "'");
				}

				if (setConstraintName)
					masterQuery.append(" and (lower(name) like lower('" + searchConstraintName.replaceAll("'", "''") + "%') OR lower(name) like lower('% " + searchConstraintName.replaceAll("'", "''") + "%'))");
				
				if (constraintCategoryName!=null && constraintCategoryName.length()>0) 
					masterQuery.append(" and category = '" + constraintCategoryName.replaceAll("'", "''") + "'");
				
			}
			if (sortValue == 0)
				masterQuery.append(" order by cast(rank as INTEGER) desc, lower(name)");
			else if (sortValue == 1)
				masterQuery.append(" order by lower(name) ");	
			else if(sortValue == 2)
				masterQuery.append(" order by is_free desc,lower(name)");
			
			System.out.println("Sql : " + masterQuery.toString());
			Cursor cursor = countryGuideDb.rawQuery(masterQuery.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(0);
				String name = cursor.getString(1);
				String image = cursor.getString(2);
				String detailType = cursor.getString(3);
				String detailCol = cursor.getString(4);
				String flagDetailView = cursor.getString(5);
				int isPlaceFree = cursor.getInt(6);
				CategoryItem2 entityItem = new CategoryItem2(id, name, image,
						detailType, detailCol, flagDetailView, isPlaceFree);
				searchResultList.add(entityItem);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return searchResultList;
	}

	/**
	 * True when at least one in-app package still has is_downloaded = 0.
	 */
	public boolean hasInappPackageToDownload() {
		boolean haveInappPackageToDownload = false;
		try {
			Cursor cursor = countryGuideDb.rawQuery("Select id from inapp_pkg where is_downloaded = 0", null);
			if (cursor != null && cursor.getCount() > 0) {
				haveInappPackageToDownload = true;
				System.out.println("haveInappPackageToDownload : true");
			} else {
				System.out.println("haveInappPackageToDownload : false");
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("haveInappPackageToDownload : Result : " + haveInappPackageToDownload);
		return haveInappPackageToDownload;
	}

	/**
	 * Deletes one favourite; if that fails, user.db is closed and reopened, every favourite is
	 * deleted and a toast is shown on the UI thread.
	 */
	public void deleteFavoriteWithUpgrade(final Activity activity, int id, String tableName) {
		String whereCondition = "delete from [" + favoritesTable + "] where entity_id = " + id
				+ " AND lower(entity_tableName) = '" + tableName.toLowerCase() + "'";		
		try {			
			writableDb.execSQL(whereCondition);
		} catch (Exception e) {
			whereCondition = whereCondition + " : " + e;
			if (writableDb.isOpen()) {
				writableDb.close();
			}
			try {
				writableDb = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.userDataDir
						+ "user.db"), null);
				whereCondition = "delete from [" + favoritesTable + "]";
				writableDb.execSQL(whereCondition);			
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toast.makeText(activity, "Upgraded Favorites to Edubank. " +
								"You may lose saved info!", Toast.LENGTH_LONG).show();						
					}
				});
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		}
		System.out.println("" + whereCondition);
	}
	
	/**
	 * Returns the country of this id in tableName, or "" when tableName is null or no row matches.
	 */
	public String getCountryName(int entityId, String tableName) {
		String countryName = "";
		if(tableName != null) {
			String sql = "select country from " + tableName + " where id = " + entityId;
			try {
				Cursor cursor = countryGuideDb.rawQuery(sql, null);			
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					countryName = cursor.getString(0);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return countryName;
	}
	
	/* insertFavoriteBatch */
	public void insertFavorites(ArrayList favoritesList) {		
		// Replaces all favourites: clearUserData wipes the table first, then rows go in through
		// multi-row INSERT statements of up to 25 rows, with status and sync flag set to 1.
		// Example: 60 favourites give three statements of 25, 25 and 10.
		clearUserData ();
		
		if(favoritesList != null && favoritesList.size() > 0) {			
			
			int size = favoritesList.size() / 25 + 1;
			int posi = 0;
					for(int i = 0; i < size; i++){
						StringBuilder sql = new StringBuilder("");
						int t = 0;
						while(t < 25 && posi < favoritesList.size()) {
							// The first row of each batch has no leading comma; rows are built
							// outside the try, so a null name or image throws to the caller.
							if(posi == 0 || t == 0)
								sql.append(("('" + String.valueOf(((CategoryItem2)favoritesList.get(posi)).getId()).replace("'", "''") + "','"
									+((CategoryItem2)favoritesList.get(posi)).getName().replace("'", "''") + "','"
									+((CategoryItem2)favoritesList.get(posi)).getImageName().replace("'", "''") + "','"
									+String.valueOf(((CategoryItem2)favoritesList.get(posi)).getTableName()).replace("'", "''") + "','"
									+String.valueOf(((CategoryItem2)favoritesList.get(posi)).getCategory()).replace("'", "''") + "','"
									+String.valueOf(((CategoryItem2)favoritesList.get(posi)).getDetailViewType()).replace("'", "''") + "','1','1')"));
							
							else
								sql.append((", ('" + String.valueOf(((CategoryItem2)favoritesList.get(posi)).getId()).replace("'", "''") + "','"
										+((CategoryItem2)favoritesList.get(posi)).getName().replace("'", "''") + "','"
										+((CategoryItem2)favoritesList.get(posi)).getImageName().replace("'", "''") + "','"
										+String.valueOf(((CategoryItem2)favoritesList.get(posi)).getTableName()).replace("'", "''") + "','"
										+String.valueOf(((CategoryItem2)favoritesList.get(posi)).getCategory()).replace("'", "''") + "','"
										+String.valueOf(((CategoryItem2)favoritesList.get(posi)).getDetailViewType()).replace("'", "''") + "','1','1')"));
							posi += 1;
							t += 1;
						}
						String sqls = "Insert into "+favoritesTable+"(entity_id, entity_name, entity_image, "
								+ "entity_tableName, entity_category, detail_view_type, status, "
								+ "status_firebase_sync) values "+sql;
							try {
								// A batch that breaks the entity_id key fails as a whole and is
								// only logged.
								writableDb.execSQL(sqls);
								
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("Syncc check : exception : "+e);
							}
					}
			System.out.println("Rev Check : Edubank added");
		}
		System.out.println("Rev Check : Edubank added");
	}	

	

	/**
	 * Deletes one user's review of one entity; user_id is compared as quoted text.
	 */
	public void deleteUserFeedback(int entityId, String user_id) {
		System.out.println("Review check : deleteUserFeedbackByEntity");
		String whereCondition = "delete from [" + userFeedbackTable + "] where entity_id = " + entityId
				+ " AND user_id = '" + String.valueOf(user_id).replace("'", "''") +"'";
		try {			
			writableDb.execSQL(whereCondition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Inserts or updates this user's review of this entity in user.db; the existence check picks
	 * the first path, and each path falls back to the other when it fails.
	 */
	public void saveUserFeedback(Review review) {
		boolean haveDefaultRow = false;
		// A row is this user's review of this entity; other users' reviews of it stay.
		String where = "entity_id = " + review.getTermId() + " and user_id = ?";
		String[] userArgs = new String[] { String.valueOf(review.getUserId()) };
		String checkForRow = "select * from " + userFeedbackTable + " where " + where;
		try {
			Cursor cursor = writableDb.rawQuery(checkForRow, userArgs);
			if (cursor.getCount() > 0)
				haveDefaultRow = true;
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("Review check : Favourite table : Data Exists : " + haveDefaultRow);
		ContentValues values = new ContentValues();
		values.put("entity_id", review.getTermId());
		values.put("user_id", review.getUserId());
		values.put("user_name", review.getUserName());
		values.put("rating", review.getRating());
		values.put("feedback", review.getFeedback()!=null?review.getFeedback():"");
		values.put("status", review.getStatus());
		values.put("time", review.getTimestamp());
		if (!haveDefaultRow) {
			try {
				writableDb.insert(userFeedbackTable, null, values);
				System.out.println("Review check : insert : success");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Review check : insert : exception");
				try {
					writableDb.update(userFeedbackTable, values, where, userArgs);
				} catch (SQLException e1) {					
					e1.printStackTrace();
				}
			}
		} else {
			try {
				writableDb.update(userFeedbackTable, values, where, userArgs);
				System.out.println("Review check : update : success");
			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println("Review check : update : exception");
				try {					
					writableDb.insert(userFeedbackTable, null, values);
				} catch (Exception e1) {					
					e1.printStackTrace();
				}
			}

		}

	}
	
	/**
	 * Deletes every review in user.db, since an empty where clause adds no WHERE, then runs
	 * VACUUM.
	 */
	public void clearUserFeedback() {
		try {
			writableDb.delete(userFeedbackTable, "", null);
			writableDb.execSQL("VACUUM;");
		} catch (SQLException e) {		
			e.printStackTrace();
		}		
	}

	/**
	 * Returns the row with this id from tableName with its category and the table's detail view
	 * flag, or null when there is none.
	 */
	public CategoryItem2 getEntityById(int id, String tableName) {
		CategoryItem2 item = null;
		String sql = "select id, name, image, category, ( select flag_detail_view from category where lower(table_name) = lower('"+tableName+"' )) from " + tableName
				+ " where id = " + id;
		try {
			Cursor cursor = countryGuideDb.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				item = new CategoryItem2(cursor.getInt(0),
						cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}
	
	/* getEntityDetails */
	public CategoryItem2 getEntityDetails(int id, String tableName) {

		// Returns the row with this id with labelled values for every listed column except name
		// and image; null when there is no row.
		CategoryItem2 obj = null;
		ArrayList titles = new ArrayList();
		String gallery = "";
		String sql = "select columns from category" + " where table_name ='"
				+ tableName + "'";
		try {
			Cursor cursor = countryGuideDb.rawQuery(sql, null);
			cursor.moveToFirst();
			gallery = "";
			while (!cursor.isAfterLast()) {
				gallery = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder columns = new StringBuilder();
		String[] tempCol = gallery.split(",");

		for (int i = 0; i < tempCol.length; i++) {
			String col = tempCol[i].replaceAll("`", "");
			if (!col.equalsIgnoreCase("name") && !col.equalsIgnoreCase("image")) {
				columns.append(",`" + col + "`");
				titles.add(formatColumnName(col));
			}
		}

		sql = "select id,name,image,is_free" + columns + " from "+ tableName + " where id=" + id;

		try {
			Cursor cursor = countryGuideDb.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				obj = new CategoryItem2(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2),cursor.getInt(3));
				int i = 4;
				ArrayList contents = new ArrayList();
				ArrayList titleList = new ArrayList();
				// i tracks the cursor index, starting after the four fixed columns, while j walks
				// the labels.
				for (int j = 0; j < titles.size(); j++, i++) {
					if (cursor.getString(i)!=null && !cursor.getString(i).trim().equalsIgnoreCase("")){					
					// Labels "born on", "died on" and "released on", as formatColumnName makes
					// from born_on and the like, are formatted as dates by AppUtils.formatDate;
					// other values are cleaned as elsewhere.
					contents.add(
								 ((String)titles.get(j)).trim().equalsIgnoreCase("born on") ||
								 ((String)titles.get(j)).trim().equalsIgnoreCase("died on") ||
								 ((String)titles.get(j)).trim().equalsIgnoreCase("released on")
								 ?
									AppUtils.formatDate(cursor.getString(i))
								 :
									 cursor.getString(i).replaceAll("~~", "\n")
									 .replaceAll("@#@", ", ")
									 .replaceAll("  ", " ").trim()
								 );
	 				titleList.add(((String) titles.get(j)).trim());}
				}
				
				obj.setFieldNames(titleList);
				obj.setFieldValues(contents);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/* insertUserFeedbackBatch */
	public void insertUserFeedbackBatch(ArrayList userFeedbackList) {
		// Inserts reviews into user_feedback through multi-row statements; maxCounter starts at 50
		// and becomes the list size on the last pass. Example: 120 reviews give size 2, one
		// statement for rows 0 to 49 and one for rows 50 to 119; an empty list inserts nothing.
		int maxCountToAddAtATime = 100;
		int size = userFeedbackList.size()
				/ maxCountToAddAtATime;
		size += 1;
		System.out.println("crousalEntities.size()="+userFeedbackList.size() +" portions = "+size);
		int posi = 0;
		int maxCounter = 50;
		for(int y=0; y<size && posi < userFeedbackList.size(); y++){
			if(y == (size - 1))
				maxCounter = userFeedbackList.size();
			
			// Rows are built outside the try, so a null rating, feedback or timestamp throws to
			// the caller; user_name is not written.
			StringBuilder sql = new StringBuilder("('"
					+ String.valueOf(((Review)userFeedbackList.get(posi)).getTermId()).replace("'", "''") + "','"
					+ String.valueOf(((Review)userFeedbackList.get(posi)).getUserId()).replace("'", "''") + "','"
					+ ((Review)userFeedbackList.get(posi)).getRating().replaceAll("'", "''") + "','"
					+ ((Review)userFeedbackList.get(posi)).getFeedback().replaceAll("'", "''") + "','"
					+ String.valueOf(((Review)userFeedbackList.get(posi)).getStatus()).replace("'", "''") + "','"
					+ ((Review)userFeedbackList.get(posi)).getTimestamp().replaceAll("'", "''") + "')");
			
			posi += 1;	
		 	while(posi < maxCounter) {
				sql.append((",('"
						+ String.valueOf(((Review)userFeedbackList.get(posi)).getTermId()).replace("'", "''") + "','"
						+ String.valueOf(((Review)userFeedbackList.get(posi)).getUserId()).replace("'", "''") + "','"
						+ ((Review)userFeedbackList.get(posi)).getRating().replaceAll("'", "''") + "','"
						+ ((Review)userFeedbackList.get(posi)).getFeedback().replaceAll("'", "''") + "','"
						+ String.valueOf(((Review)userFeedbackList.get(posi)).getStatus()).replace("'", "''") + "','"
						+ ((Review)userFeedbackList.get(posi)).getTimestamp().replaceAll("'", "''") + "')"));
				posi += 1;
			}
		
			String sqls = "insert into user_feedback( entity_id, user_id, rating, feedback, status, time)"+
		                  " values"+sql;
			try {
			writableDb.execSQL(sqls);
			} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	/* Methods below are called by the activities. */
	public void upgradeUserTable() {
		// Passing null to initTranslations only creates translatedValues without copying any
		// messages.
		initTranslations(null);
		createEntityCommentsTable();
		createCountryGuideFavoritesTable();
	}

	public void upgradeProgressTable() {
		createInstalledAudioTable();
		// dbName names the installed_audio_package table here.
		addColumnsIfMissing(dbName, "version VARCHAR", "installed BOOLEAN", "latest_version VARCHAR", "is_package BOOLEAN");
	}

	public void upgradeBookmarkTable() {
		createFavoritesTable();
		addColumnsIfMissing(favoritesTable, "entity_category VARCHAR(255)", "detail_view_type VARCHAR(255)",
				"status INTEGER", "status_firebase_sync INTEGER NOT NULL DEFAULT 0");
	}

	public void upgradeCategoryTable() {
		// rewarded_video itself is created by saveRewardedVideos
		addColumnsIfMissing(rewardedVideoTable, "data_line NVARCHAR(100)", "flag_detail_view VARCHAR(200)", "added_date varchar(50)");
	}

	public void upgradeFeedbackTable() {
		createFeedbackTable();
		addColumnsIfMissing(userFeedbackTable, "user_name varchar(250)", "time varchar(20)", "status INTEGER");
	}

	public void upgradeHistoryTable() {
		createFirebaseContributionTable();
		addColumnsIfMissing("firebase_contribution", "videoPath VARCHAR(255)", "table_name VARCHAR(255)");
		addColumnsIfMissing("contribution", "product_line VARCHAR(255)", "cat_name VARCHAR(255)");
	}

	/* Adds each "name TYPE" column that the existing user table lacks. */
	private void addColumnsIfMissing(String table, String... columns) {
		// Each definition is checked by its first word: "status_firebase_sync INTEGER NOT NULL
		// DEFAULT 0" looks for status_firebase_sync. Each column has its own try, so one failure
		// does not skip the rest.
		for (String column : columns) {
			try {
				// LIMIT 0 gives the column names without reading rows.
				Cursor cursor = writableDb.rawQuery("SELECT * FROM [" + table + "] LIMIT 0", null);
				boolean missing = cursor.getColumnIndex(column.split(" ")[0]) == -1;
				cursor.close();
				if (missing)
					writableDb.execSQL("ALTER TABLE [" + table + "] ADD COLUMN " + column);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* Title of the default table's category, "" when there is none. */
	public String getDefaultTitle() {
		return getCategoryNameToShow(AppConfig.defaultTableName);
	}

	/* Group (cat_name) of the default table's category, "" when there is none. */
	public String getAppGroupName() {
		// Returns the first non-null cat_name for AppConfig.defaultTableName, matched ignoring
		// case.
		String groupName = "";
		try {
			Cursor cursor = countryGuideDb.rawQuery(
					"select cat_name from category where table_name = ? collate nocase and cat_name is not null",
					new String[] { String.valueOf(AppConfig.defaultTableName) });
			if (cursor.moveToFirst())
				groupName = cursor.getString(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupName;
	}

	/**
	 * Returns id, name and table name of every favourite in user.db.
	 */
	public ArrayList<CategoryItem2> getFavoriteItems() {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		try {
			Cursor cursor = writableDb.rawQuery("select entity_id, entity_name, entity_tableName from [Favorites]", null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				CategoryItem2 item = new CategoryItem2();
				item.setId(cursor.getInt(0));
				item.setName(cursor.getString(1));
				item.setTableName(cursor.getString(2));
				list.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/* Moves the favourites with this entity name to the given table. */
	public void setFavoriteTable(String entityName, String tableName) {
		// Opens user.db when this instance has no handle yet, so it also works on the getInstance
		// singleton; entity_name must match exactly.
		ContentValues values = new ContentValues();
		values.put("entity_tableName", tableName);
		try {
			if (writableDb == null)
				writableDb = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.userDataDir + "user.db"), null);
			writableDb.update(favoritesTable, values, "entity_name = ?", new String[] { entityName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
