package app.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.config.BundleConfig;
import model.AudioPackage;
import model.CategoryItem;
import model.CategoryItem2;
import model.Fact;
import model.RoutePoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideDatabase {
    private static SQLiteDatabase countryGuideDb;
    private SQLiteDatabase writableDb;
    private final String wordOfTheDayTable;
    private final String eduMsgOfDayTable;
    private final String rewardedVideoTable;
    private final String crossPromotionTable;
    private final String favoritesTable;
    private final String translatedValuesTable;

    public ArrayList queryPlacesByCategory(String tableName,String country,
                                       String keyword, int sorting) {
        List<String> selectionArgs = new ArrayList<>();
        String selection = "select id,name,image,is_free, is_new from "+ AppConfig.currentTable +
           " where lower(category) = lower(?) and lower(country) = lower(?)";
        selectionArgs.add(String.valueOf(tableName));
        selectionArgs.add(String.valueOf(country));

        if (keyword != null && !keyword.equalsIgnoreCase("")) {
            // A leading space is prepended to the trimmed name and the pattern starts with "% ",
            // so the keyword only matches at the start of a word: "bay" finds "Blue Bay" but not
            // "Ebay".
            selection = selection
                    + " and lower(' '||trim(name)) like lower('% ' || ? || '%')";
            selectionArgs.add(keyword);
        }
        // Any sorting value other than 0, 1 or 2 leaves the rows in the order SQLite returns them.
        switch (sorting) {
            case 0: // by rank, then name
                // rank is cast to INTEGER so it orders numerically rather than as text, where "10"
                // would sort before "9".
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
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // does not run and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1),
                        c.getString(2), c.getInt(3));
                // is_new counts as new only when it equals exactly 1.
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

    public String getAddedDate(String table_name) {
        String added_date = null;
        if(table_name != null && !table_name.equalsIgnoreCase("")) {
            // Single quotes are doubled so the name stays inside the SQL string literal.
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
                // A missing, blank or whitespace-only added_date is returned as null; with several
                // matching rows the last one wins.
                if (added_date == null || added_date.trim().equalsIgnoreCase(""))
                    added_date = null;
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return added_date;
    }
    
    public void  createInstalledAudioTable() {
        SQLiteDatabase guideDb1 = writableDb;
        try {
            // IF NOT EXISTS makes this safe to call on every start without dropping installed
            // packages.
            String installed_audio_package_table = "CREATE TABLE IF NOT EXISTS `installed_audio_package` ( `product_id` VARCHAR, `type` VARCHAR, `name` VARCHAR, `description` VARCHAR, " +
                    "`icon_image` VARCHAR, `version` VARCHAR,  `zip_name` VARCHAR, `installed` BOOLEAN, `latest_version` VARCHAR, `is_package` BOOLEAN)";
            guideDb1.execSQL(installed_audio_package_table);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }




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
        // Grouping by country, city and name collapses duplicate place names within a city to one
        // row before sorting.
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



    public void insertInstalledPackages(List<AudioPackage> packageArrayList) {
        SQLiteDatabase guideDb1 = writableDb;
        for (int i = 0; i < packageArrayList.size(); i++) {
            AudioPackage currentObj = packageArrayList.get(i);
            int checkIfAlreadyExist = 0;
            try {
                // LIKE without wildcards still matches case-insensitively for ASCII, so names
                // differing only in case count as already present; "%" or "_" in a name act as
                // wildcards.
                String queryString="select count(*) from installed_audio_package where " + "name" + " like ?";
                Cursor c1 = guideDb1.rawQuery(queryString, new String[]{String.valueOf(currentObj.getName())});
                c1.moveToFirst();
                // If the count query fails, the count stays 0 and the package is inserted anyway.
                checkIfAlreadyExist = c1.getInt(0);
                c1.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (checkIfAlreadyExist<=0) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("name", currentObj.getName());
                // Every new row is marked installed except the one named MACEDONIAN.
                initialValues.put("installed", (currentObj.getName().equalsIgnoreCase("MACEDONIAN")) ? false : true);

                try {
                    guideDb1.insert("installed_audio_package", (String)null, initialValues);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public String getCategoryById(int pid) {
        String category = "";
        String sql;
        // pid is an int, so concatenating it straight into the SQL is limited to numeric text.
        // With no matching row the result is "".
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
        List<RoutePoint> rtePtList = new ArrayList<RoutePoint>();
        // The route name is matched case-insensitively and at most 8 points are returned.
        String sql = "SELECT * from [routepoint] where lower([rte_name]) = '"
                + rteName.toLowerCase().replaceAll("'", "''") + "' LIMIT 8";

        try {
            Cursor cur = countryGuideDb.rawQuery(sql, null);
            cur.moveToFirst();

            while (!cur.isAfterLast()) {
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
        ex.printStackTrace();
    }

    return rtePtList;
}

    public void replaceTranslations(ArrayList<HashMap<String, String>> translatedValuesList){
        Cursor translatedCursor = null;
        try{
            translatedCursor = writableDb.rawQuery("SELECT * FROM " + "translatedValues", null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // One ContentValues is reused for every insert; both keys are overwritten each time, so no
        // value carries over.
        ContentValues cv = new ContentValues();
        // Existing rows are cleared before the new set is inserted, so the table holds only the
        // latest translations.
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
                cv.put("key", entry.getKey());
                cv.put("value", entry.getValue());
                try{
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
        String column_name_label = null;
        if (column_name != null) {
            column_name = column_name.trim();
            // Empty parts from leading, trailing or doubled underscores make substring throw; the
            // exception skips that part, so "a__b" becomes "A B".
            String column_name_split[] = column_name.split("_");
            column_name_label = "";
            if (column_name_split.length > 0) {
                for (int i = 0; i < column_name_split.length; i++) {
                    try {
                        String start_with = column_name_split[i].substring(0, 1);
                        // A part starting with a digit or letter is capitalised; any other first
                        // character is kept as is.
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
        Cursor c = null;
        Cursor _c = null;
        ArrayList<CategoryItem2> categoriesList = new ArrayList<>();
        ArrayList<String> column_labels = new ArrayList<>();
        try{
            _c = countryGuideDb.rawQuery("select " + "columns" + " from "
                    + "category" + " " , null);
            String columns_string = "";
            try {
                _c.moveToFirst();
                while (!_c.isAfterLast()) {
                    columns_string = _c.getString(0);
                    _c.moveToNext();
                }

                StringBuilder columns_query = new StringBuilder();
                CategoryItem2 category;
                // Only the last row of the category table supplies the column list; if the table
                // is empty the string stays "" and split yields one empty entry.
                String[] columns_array = columns_string.split(",");
                for (int col_count = 0; col_count < columns_array.length; col_count ++ ){
                    String col= columns_array[col_count];
                    // coordinate and image columns are read separately; the column after them is skipped too
                    if(col.equalsIgnoreCase("latitude") || col.equalsIgnoreCase("longitude")||col.equalsIgnoreCase("image")){
                        col_count++;}
                    else {
                        columns_query.append("," + columns_array[col_count]);
                        column_labels.add(formatColumnName(columns_array[col_count]));
                    }
                }
                String queryString = "select id, name, image,latitude,longitude,is_free" + columns_query;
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
                            category.setImage(c.getString(2));
                            // is_free is true only when the column equals exactly 1.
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
                            // Extra columns start at index 6, after id, name, image, latitude,
                            // longitude and is_free, and appear in the order their labels were
                            // added, so column_labels and the select list must stay in step; with
                            // TERTIARY_FLAG, city and category come last in both.
                            counter = 6;
                            for (int i = 0; i < column_labels.size(); i++) {
                                // Values of one character or less are dropped along with their
                                // label, so labels and values stay paired but may be shorter than
                                // column_labels.
                                if ((c.getString(counter)) != null
                                        && !c.getString(counter).equalsIgnoreCase("")
                                        && c.getString(counter).length() > 1) {
                                    // Stored text uses "~~" for line breaks and "@#@" as a list
                                    // separator; double spaces become single after that.
                                    values.add(c.getString(counter).replaceAll("~~", "\n").replaceAll("@#@", ", ").replaceAll("  ", " ").trim());
                                    labels.add(column_labels.get(i));
                                }
                                counter++;
                            }
                            category.setLabels(labels);
                            category.setValues(values);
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
        CategoryItem catItem;
        String queryString;
        Cursor cur = null;
        ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
        // With a data line, only home categories of that line are returned; null or empty returns
        // them for all lines.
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

    public ArrayList findNearbyPlaces(CategoryItem2 baseItem,
                                      ArrayList<CategoryItem> selectedCategoryItems) {
        ArrayList<CategoryItem2> catList = new ArrayList<>();
        StringBuilder selectionQuery = new StringBuilder("");
        // one sub-select per category table, matching the base item's coordinates
        for (int i = 0; i < selectedCategoryItems.size(); i++) {
            if (i > 0)
                selectionQuery.append(" union ");
            // Each selected category adds one sub-select; UNION removes rows identical across all
            // columns. An empty selection list gives an empty query, which fails and returns an
            // empty list.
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
        Boolean isAdded = false;
        Cursor c = null;
        String queryString = "SELECT entity_id,entity_tableName from [Favorites] where entity_id="
                + pointId;
        String[] selectionArgs = null;
        // With SECONDARY_FLAG set, the table name is ignored and any favourite with this id
        // counts.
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
        ArrayList tablesList = new ArrayList();
        Cursor c = null;

        String queryString = "select distinct " + "category" + " from "
                + AppConfig.currentTable + " order by category";
        try {
            c = countryGuideDb.rawQuery(queryString, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Every category gets the current table name, since all come from the same table.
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
        Cursor c = null;
        Fact fact = null;
        // random() with limit 1 picks one fact per call; an empty table returns null.
        String queryString = "select id, country, facts, volatile from fact order by random() limit 1";

        System.out.println("getSingleFactRandom : " + queryString);
        try {

            c = countryGuideDb.rawQuery(queryString, null);
            StringBuilder factString = null;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                factString = new StringBuilder(c.getString(2));
                // For premium users, facts flagged volatile get a trailing "*".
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

}
