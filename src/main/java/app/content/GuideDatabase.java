package app.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.config.BundleConfig;
import app.util.SoundexEncoder;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import model.CategoryItem;
import model.CategoryItem2;
import model.EventItem;
import model.Fact;

public class GuideDatabase {

    public final String ldWordTable = "ld_word";
    public final String ldWordCategoryTable = "ld_word_category";
    public static GuideDatabase instance;
    public static String dbPath = AppConfig.storagePath + "country_guide/country_guide.db";
    private final String dbName = "installed_audio_package";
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
    private SQLiteDatabase writableDb;
    private final String translatedValuesTable = "translatedValues";

    public GuideDatabase() {
    }

    private void sortByRank(List items1) {
        Collections.sort(items1, new Comparator() {
            public int compareItems(CategoryItem2 b1, CategoryItem2 b2) {
                // descending by rank
                Integer name1 = new Integer(b2.getRank());
                Integer name2 = new Integer(b1.getRank());
                return name1.compareTo(name2);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((CategoryItem2) o1, (CategoryItem2) o2);
            }
        });
    }

    private static void openDatabase() {
        try {
            File path = new File(dbPath);
            System.out.println("Historial : db path : " + dbPath + " : " + path);
            // openOrCreateDatabase creates an empty file when dbPath does not exist, so later
            // queries fail on missing tables instead of at open time. Those failures are caught
            // and return empty lists.
            countryGuideDb = SQLiteDatabase.openOrCreateDatabase(path, null);
        } catch (SQLiteCantOpenDatabaseException e) {
            System.out.println("DataProvider : openDatabase : Exception occurred : " + e);
            e.printStackTrace();
        }
    }

    public static synchronized GuideDatabase getInstance() {
        // A new instance is built whenever the static handle is null, so a failed open is retried
        // on the next call. Every instance shares the one static countryGuideDb connection.
        if (instance == null || countryGuideDb == null) {
            instance = new GuideDatabase();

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

    public ArrayList loadItemsForTable(int itemId, String tableName1) {
        ArrayList<CategoryItem2> items1 = new ArrayList<CategoryItem2>();
        ArrayList<String> columns = new ArrayList<String>();
        String columnSql;
        String query1 = "", columnNames = "";
        query1 = "select columns from category where table_name = '" + tableName1
                + "' collate nocase";
        try {
            Cursor myresult = countryGuideDb.rawQuery(query1, null);
            // Only the last matching category row's columns string is kept. If no row matches,
            // columnNames stays "" and the loop below adds only an empty, unquoted-backtick
            // column.
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                columnNames = myresult.getString(0);
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        columnSql = "";
        String columnSql2 = "";
        if (columnNames != null) {

            // Backticks are removed before the split, and each name is wrapped in backticks again
            // below. Every kept name becomes a quoted select column, and its display label is
            // added to columns at the same index.
            String[] columns2 = columnNames.replaceAll("`", "").split(",");

            for (int k = 0; k < columns2.length; k++) {
                if (!String.valueOf(columns2[k]).equalsIgnoreCase("latitude") && !String.valueOf(columns2[k]).equalsIgnoreCase("longitude") && !String.valueOf(columns2[k]).equalsIgnoreCase("image")) {
                    columnSql = columnSql + ",`" + String.valueOf(columns2[k])
                            + "`";
                    columns.add(formatColumnName(String.valueOf(columns2[k])));
                } else {
                    // the column after a skipped one is skipped as well
                    k = k + 1;
                }
            }

        }
        // The first seven selected columns are read by position (0..6) into the CategoryItem2
        // constructor. The dynamic columns start at index 7, which is why counter starts at 7
        // further down.
        columnSql2 = "select id, name, image,latitude,longitude,is_free ,city" + columnSql;
        // When DEFAULT_FLAG is false, city is selected a second time and gets a label. That keeps
        // the label list one-to-one with the dynamic result columns.
        if (!BundleConfig.DEFAULT_FLAG) {
            columns.add(formatColumnName("city"));
            columnSql2 = columnSql2 + "," + "city";
        }
        // category is always the last dynamic column, so its label must also be added last.
        columns.add(formatColumnName("category"));
        columnSql2 = columnSql2 + "," + "category";
        columnSql2 = columnSql2 + " from " + tableName1 + " where id = " + itemId;
        try {
            Cursor myresult = countryGuideDb.rawQuery(columnSql2, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                CategoryItem2 tempItems2 = new CategoryItem2(
                        myresult.getInt(0), myresult.getString(1), myresult.getString(2), myresult.getString(3), myresult.getString(4), myresult.getInt(5), myresult.getString(6));
                ArrayList<String> columns2 = new ArrayList<String>();
                ArrayList<String> fields = new ArrayList<String>();
                // isTranslated stays null when there are no dynamic labels, and setTranslatedFlags
                // then receives null rather than an empty list.
                ArrayList<Integer> isTranslated = null;
                int j = 0, counter = 0;
                // i, j and counter all advance together, so label j always describes result column
                // counter (j + 7). If a value is null or blank, both the value and its label are
                // dropped, and the lists stay paired.
                if (columns != null && columns.size() > 0) {
                    isTranslated = new ArrayList<Integer>();
                    counter = 7;
                    for (int i = 0; i < columns.size(); i++) {
                        if (myresult.getString(counter) != null && !myresult.getString(counter).trim().equalsIgnoreCase("")) {
                            // Stored values use "~~" for line breaks and "@#@" for list
                            // separators. Double spaces are collapsed before trimming.
                            columns2.add(myresult
                                    .getString(counter).replaceAll("~~", "\n")
                                    .replaceAll("@#@", ", ").replaceAll("  ", " ").trim());
                            fields.add(columns.get(j).trim());
                            isTranslated.add(AppUtils.getTranslatedFlag());
                        }
                        j++;
                        counter++;
                    }
                }
                tempItems2.setFieldNames(fields);
                tempItems2.setFieldValues(columns2);
                tempItems2.setTranslatedFlags(isTranslated);
                tempItems2.setTableName(tableName1);
                items1.add(tempItems2);
                myresult.moveToNext();
            }
            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items1;
    }

    public boolean hasLdWordColumn(String word) {
        boolean result = false;
        // A missing column makes rawQuery throw, and the method returns false. A column that
        // exists but sits in an empty table also returns false, because the count is 0.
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

    public void addColumnIfMissing(String table, String columnName) {
        try {
            Cursor myresult = this.writableDb
                    .rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            int columnIndex = myresult.getColumnIndex(columnName);
            if (columnIndex == -1) {
                // Column does NOT exist
                try {
                    // NOT NULL requires a DEFAULT when existing rows are present. The 0 default
                    // fills those rows.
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

    public ArrayList getNearbyPlaces(ArrayList tableItems, float maxLt, float minLt, float maxLn, float minLn) {
        ArrayList places = new ArrayList();
        // count(*) is the ninth result column (index 8). It is passed to CategoryItem2 as the
        // number of places grouped at the same coordinates.
        StringBuilder query = new StringBuilder("Select *, count(*) from (");
        for (int i = 0; i < tableItems.size(); i++) {
            String tableName = ((CategoryItem) tableItems.get(i)).getTableName();
            String union = " union ";
            if (i > 0) {
                query.append(union);
            }
            // Every branch of the union must produce the same eight columns in the same order. The
            // literal tableName column tells you which table each row came from.
            query.append(" SELECT id,name, is_free, latitude, longitude, description, '" + tableName + "' as tableName, cast(rank as INTEGER) as rank from  " + tableName
                    + " WHERE CAST (latitude as FLOAT) < " + maxLt + " AND CAST (latitude as FLOAT) >" + minLt + " AND CAST (longitude as FLOAT) < " + maxLn + " AND CAST (longitude as FLOAT) > " + minLn);
        }
        // GROUP BY keeps one row per coordinate pair, and the outer sort puts the highest rank
        // first. An empty tableItems gives "from ()", which fails to parse; the exception is
        // caught and the list comes back empty.
        query.append(") GROUP BY latitude,longitude ORDER BY cast(rank as INTEGER) desc");
        System.out.println("Sql Query " + query.toString());
        try {
            Cursor myresult = countryGuideDb.rawQuery(query.toString(), null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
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

    public void deleteByIds(String table, String ids) {
        // ids is inserted as-is into the IN list, for example "3,7,12" becomes "id in ( 3,7,12 )".
        // An empty string makes invalid SQL, which is caught.
        String where = " id in ( " + ids + " )";
        // Rows in the ld_word table are keyed by key_id rather than id. The same rule applies in
        // getImagesByIds and updateField.
        if (ldWordTable.equalsIgnoreCase(table)) {
            where = " key_id in ( " + ids + " )";
        }
        try {
            countryGuideDb.delete(table, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList getEventTypes(int month) {
        ArrayList eventTypes = new ArrayList();
        // DISTINCT applies to type under nocase, so values differing only by letter case collapse
        // into a single entry.
        String query = "select DISTINCT type collate nocase from [event]";
        // Passing month 0 means all months, so no month filter is added.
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
     * The drop runs first so the create statement below always builds the current schema. Any
     * existing rows are lost.
     */
    public void recreateCrossPromotionTable() {
        try {
            writableDb
                    .execSQL("drop table if exists [" + this.crossPromotionTable
                            + "] ");
        } catch (SQLException e) {
            e.printStackTrace();
        }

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

    public ArrayList getEventsByType(String type, int month) {
        ArrayList events = new ArrayList();
        // Single quotes are doubled so the literal survives. A null type becomes the text "null"
        // through String.valueOf.
        String query = "select * from [event] where [type]='" + String.valueOf(type).replaceAll("'", "''") + "'";
        if (month != 0) {
            query = query + " and cast(month as INTEGER)=" + month;
        }
        query = query + " order by cast(year as INTEGER) desc, cast(day as INTEGER)";
        try {
            Cursor myresult = countryGuideDb.rawQuery(query, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                // Column 0 is skipped, and columns 1 to 5 are read by position, which depends on
                // the table's column order.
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

    public ArrayList searchPlaces(String searchText,
                                  String table, boolean useSoundex, ArrayList<CategoryItem> freeTables, int limit, int offset) {
        ArrayList searchResults = new ArrayList();
        String sql = "";
        StringBuilder query = new StringBuilder();
        // The result of this call is not used here.
        getAllCategories();
        if (table != null) {
            if (table.equalsIgnoreCase("All")) {
                query.append("select id, category, name, image, country, city");
                query.append(", is_free");
                query.append(" from " + AppConfig.searchTable);
                query.append(" where ");
                // The || means the check passes whenever searchText is not null. A null searchText
                // throws here before the query runs.
                if (searchText != null || !searchText.equalsIgnoreCase("")) {
                    if (useSoundex) {
                        // A space is prepended to the field so that "% term" matches the start of
                        // any word, including the first one.
                        query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                    } else {
                        query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                    }
                }
                sql = query.toString() + " order by name"
                        + " LIMIT " + limit + " OFFSET " + offset;
            } else {
                query.append("select id, category, name, image, country, city");
                if (freeTables != null && freeTables.size() > 0) {
                    query.append(", " + "'1' as is_free");
                } else {
                    query.append(", is_free");
                }
                query.append(" from " + AppConfig.searchTable);
                query.append(" where ");
                if (searchText != null || !searchText.equalsIgnoreCase("")) {
                    if (useSoundex) {
                        query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                    } else {
                        query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                    }
                }
                // category is matched as a substring, so a filter such as "Museum" also matches
                // "Museums".
                query.append(" and category Like '%" + table.replaceAll("'", "''") + "%'");
                sql = query.toString() + " order by name"
                        + " LIMIT " + limit + " OFFSET " + offset;
            }
        }


        try {
            // If table is null, sql stays "", the query fails, and the catch returns an empty
            // list.
            Cursor myresult = countryGuideDb.rawQuery(sql, null);
            myresult.moveToFirst();
            while (!myresult.isAfterLast()) {
                // Rows with a null category are skipped.
                if (myresult.getString(1) != null) {
                    CategoryItem2 tempItem2 = new CategoryItem2();
                    tempItem2.setId(myresult.getInt(0));
                    tempItem2.setCategory(myresult.getString(1));
                    tempItem2.setName(myresult.getString(2));
                    tempItem2.setImage(myresult.getString(3));
                    tempItem2.setCountry(myresult.getString(4));
                    tempItem2.setCity(myresult.getString(5));
                    // is_free is read as an integer, so the literal '1' from the free-table branch
                    // also counts as free.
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

    public void updateField(String tableName, String id, String fieldName, String newValue) {

        String where = " id = " + id;
        if (ldWordTable.equalsIgnoreCase(tableName)) {
            where = " key_id = " + id;
        }
        ContentValues values = new ContentValues();
        try {
            // ContentValues binds values as parameters, so the quotes doubled here are stored as
            // two characters.
            values.put(fieldName, newValue.replaceAll("'", "''").trim());
            countryGuideDb.update(tableName, values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList getCountryList() {
        ArrayList list = new ArrayList();

        // Countries with the most facts come first, and ties are ordered by name.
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

    public String capitalize(String value) {
        // An empty value throws StringIndexOutOfBoundsException, and a null value throws
        // NullPointerException.
        return (Character.toUpperCase(value.charAt(0) ) + value.substring(1));
    }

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
                // A null facts column throws a NullPointerException here. That stops the loop, and
                // only the facts read so far are returned.
                StringBuilder facts = new StringBuilder(myresult.getString(2));
                // The asterisk is added only when requested and the row has volatile = 1.
                if (addAsteric && myresult.getInt(3) == 1) {
                    facts.append("*");
                }
                Fact tempFact = new Fact(myresult
                        .getInt(0), facts.toString(), myresult.getString(1), AppUtils.getTranslatedFlag());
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

    public ArrayList searchAcrossTables(String searchText,
                                        String table, String subCategory, boolean useSoundex, ArrayList<CategoryItem> freeTables) {
        String sql = "";
        ArrayList searchResults = new ArrayList();
        StringBuilder query = new StringBuilder();
        ArrayList<CategoryItem> items = getCategories(null);
        if (table != null) {
            if (table.equalsIgnoreCase("All")) {
                for (int i = 0; i < items.size(); i++) {
                    if (i > 0) {
                        query.append(" union ");
                    }
                    query.append("select id,category,name,image");
                    boolean isFoundInFreeList = false;
                    if (freeTables != null) {
                        for (int j = 0; j < freeTables.size(); j++) {
                            // A category counts as free only when the first free entry with the
                            // same table name is marked free. Otherwise the table's own is_free
                            // column is used.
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
                    // Every table in the union must provide the same seven columns, in the same
                    // order, for the reads below.
                    query.append(", " + "'" + items.get(i).getTableName().replaceAll("'", "''") + "' as table_name ,'" + items.get(i).getNameToShow().replaceAll("'", "''") + "' as name_show ,'" + items.get(i).getDetailView().replaceAll("'", "''") + "' as detail_view" + " from " + items.get(i).getTableName() + " where ");
                    if (useSoundex) {
                        query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                    } else {
                        query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                    }
                }
                sql = query.toString() + " order by name";
                System.out.println("Search LoadDataAsync : SQL : " + sql);
            } else {
                for (int y = 0; y < items.size(); y++) {
                    // table is compared to the display name, not the table name, and only the
                    // first match is queried.
                    if (items.get(y).getNameToShow().equalsIgnoreCase(table)) {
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
                        query.append(", " + "'" + items.get(y).getTableName().replaceAll("'", "''") + "' as table_name ,'" + items.get(y).getNameToShow().replaceAll("'", "''") + "' as name_show ,'" + items.get(y).getDetailView().replaceAll("'", "''") + "' as detail_view" + " from " + items.get(y).getTableName() + " where ");
                        if (useSoundex) {
                            query.append(" ' '||soundex Like '% " + SoundexEncoder.encode(searchText.replaceAll("'", "''")) + "%'");
                        } else {
                            query.append(" ' '||name Like '% " + searchText.replaceAll("'", "''") + "%'");
                        }
                        if (subCategory != null && !subCategory.equalsIgnoreCase("All")) {
                            query.append(" and lower(category) = '" + subCategory.toLowerCase().replaceAll("'", "''") + "'");
                        }
                        // If no display name matches, sql stays "" and the catch returns an empty
                        // list.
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
                        myresult.getString(3), myresult.getString(4), myresult.getString(5), myresult.getInt(6), myresult.getString(7), AppUtils.getTranslatedFlag());
                categories.add(temp);
                myresult.moveToNext();
            }

            myresult.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }
}
