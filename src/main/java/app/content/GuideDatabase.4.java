package app.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;
import model.CategoryItem;
import model.CategoryItem2;
import model.Contribution;
import model.CountryDetails;
import model.CrossPromoApp;
import model.NotificationConfig;

public class GuideDatabase {

    private static SQLiteDatabase countryGuideDb;
    private SQLiteDatabase writableDb;

    public final String ldWordTable;
    public final String ldWordCategoryTable;
    private final String countryNameColumn;
    private final String countryDetailTable;
    private final String userFeedbackTable;
    private final String userDbTable;

    private final String crossPromotionTable;
    /**
     * Return category name of the entity directory table
     */
    public String getEDCategoryName() {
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
    public ArrayList getHomeCategories3() {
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
    }//end method getHomeCategories3

    /**
     * Creation of table for adding favorites for Country guide
     */
    public void createCountryGuideFavoritesTable() {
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
                temp.setImage(cities.getString(2));
                temp.setTotalCount(cities.getInt(3));
                temp.setNewCount(cities.getInt(4));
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
        String query = "select id,name,image,is_free from " + AppConfig.ENTITY_DIRECTORY +
                " where lower(category) = lower(?)" +
                " and lower(country) = lower(?)";

        if (searchTerm != null && !searchTerm.equalsIgnoreCase("")) {
            query = query + " and lower(' '||trim(name)) like lower(\"% " + searchTerm.replaceAll("\"", "\"\"") + "%\")";
        }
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

    public void insertCrossPromotions(ArrayList<CrossPromoApp> crousalEntities) {
        if (crousalEntities != null && crousalEntities.size() > 0) {

            //Split and save in batches
            int crousalSaveInterval = 100;
            StringBuilder columnSet = new StringBuilder("");
            int times = (crousalEntities.size() / crousalSaveInterval);
            times = times + 1;
            System.out.println("crousalEntities.size()=" + crousalEntities.size() + " portions=" + times);
            for (int j = 0, intervalEnd = crousalSaveInterval,k = 0; j < times; j++) {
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
                k++;
                for (int l = k; l < intervalEnd; l++) {
                    try {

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
                    if (i != 0) {
                        filterColumns.append(",");
                    }
                    filterColumns.append(columnArr[i]);
                    realColumns.add(columnArr[i]);
                }
            }

            query = "select " + filterColumns.toString() + " from country_detail"
                    + " where lower(Country_Name) = lower(?)";

            try {
                columnCursor = countryGuideDb.rawQuery(query, new String[]{country});
                ArrayList columnValues = new ArrayList();
                ArrayList columnNames = new ArrayList();
                ArrayList listColors = new ArrayList();
                columnCursor.moveToFirst();
                while (!columnCursor.isAfterLast()) {
                    for (int j = 1; j < realColumns.size(); j++) {
                        String countryDetail = columnCursor.getString(j);

                        if (countryDetail != null && !countryDetail.trim().equalsIgnoreCase("")) {
                            columnNames.add(formatColumnName(((String) realColumns.get(j)).replaceAll("`", "")));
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
}
