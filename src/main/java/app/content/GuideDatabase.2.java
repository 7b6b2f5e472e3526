package app.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;

import app.util.SoundexEncoder;
import model.CategoryItem;
import model.CategoryItem2;

public class GuideDatabase {

	private static SQLiteDatabase countryGuideDb = null;
	private final String countryNameColumn;
	private final String crossPromotionTable;
	private SQLiteDatabase writableDb;

	/**
	 * This method is used to get CategoryItem2 Details from Favorites table and returns
	 * ArrayList
	 *
	 * @return ArrayList of CategoryItem2 objects
	 */
	public ArrayList getFavoritesByTable(String table) {
		ArrayList list = new ArrayList();
		String query = "select * from [Favorites] where entity_tableName like ?";
		Cursor cursor = null;
		try {
			cursor = writableDb.rawQuery(query, new String[] { table });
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

	public ArrayList searchItems(String text, String tableName,
			boolean isSoundex, ArrayList completeCategories, int l) {
		ArrayList list = new ArrayList();
		StringBuilder sb = new StringBuilder();
		loadCategories();
		String query = "";
		String[] args = null;

		if (tableName != null) {
			boolean showAll = tableName.equalsIgnoreCase("All");
			sb.append("select id, category, name, image, country, city");
			if (showAll) {
				sb.append(", is_free");
				sb.append(" from " + AppConfig.SEARCH_TABLE + " where ");
				if (text != null || !text.equalsIgnoreCase("")) {
					if (isSoundex) {
						sb.append(" ' '||soundex Like '% " + SoundexEncoder.encode(text
								.replaceAll("'", "''")) + "%'");
					} else {
						sb.append(" ' '||name Like '% "
								+ text.replaceAll("'", "''") + "%'");
					}
				}
				if (l == 0) {
					sb.append(" order by name");
				} else {
					sb.append(" order by name LIMIT " + l);
				}
			} else {
				if (completeCategories != null && completeCategories.size() > 0) {
					sb.append(", '1' as is_free");
				} else {
					sb.append(", is_free");
				}
				sb.append(" from " + AppConfig.SEARCH_TABLE + " where ");
				if (text != null || !text.equalsIgnoreCase("")) {
					if (isSoundex) {
						sb.append(" ' '||soundex Like '% " + SoundexEncoder.encode(text
								.replaceAll("'", "''")) + "%'");
					} else {
						sb.append(" ' '||name Like '% "
								+ text.replaceAll("'", "''") + "%'");
					}
				}
				sb.append(" and category Like ?");
				args = new String[] { tableName };
				if (l == 0) {
					sb.append(" order by name");
				} else {
					sb.append(" order by name LIMIT " + l);
				}
			}
			query = sb.toString();
		}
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
					item.setImage(cursor.getString(3));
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

	public ArrayList getContributionLabels( String categoryTable) {
		ArrayList list = new ArrayList();
		String columns = "";

		String query = "select contribution from category where lower(table_name) = lower(?)";
		Cursor cursor = null;
		try {
			cursor = countryGuideDb.rawQuery(query, new String[] { categoryTable });
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				String str = cursor.getString(0);
				columns = str;
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (columns != null) {
			String titles[] = columns.split(",");
			for (int k = 0; k < titles.length; k++) {
				String str = titles[k].replaceAll("`", "");
				if (str.equalsIgnoreCase("name")
						|| str.equalsIgnoreCase("image")) {
					continue;
				}
				list.add(formatColumnName(str));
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
		String select = "update [Favorites] set entity_category = 'Water & Amusement Parks' where entity_category = 'Parks'";
		Cursor cursor = null;
		try {
			cursor = countryGuideDb.rawQuery(select, null);
			if (cursor != null) {
				cursor.close();
			}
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
		ArrayList list = new ArrayList();
		String columnName = category.replaceAll("`", "");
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
		ArrayList list = new ArrayList();
	
		String GET_DISTINCT_COLUMN = "";

		if (relatedColumnValue != null
				&& !relatedColumnValue.equalsIgnoreCase("")) {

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
						cursor.getString(7), AppUtils.getCategoryOption());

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
		ArrayList list = new ArrayList();

		try {
			String query = "select entity_id, entity_name, entity_image, entity_tableName, detail_view_type, status_firebase_sync from [Favorites] where status_firebase_sync = 0";
			Cursor cursor = this.writableDb.rawQuery(query, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				CategoryItem2 item = new CategoryItem2();
				item.setId(cursor.getInt(0));
				item.setName(cursor.getString(1));
				item.setImage(cursor.getString(2));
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
				item.setFlagDetailView(cursor.getString(2));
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
		ArrayList categoriesList = new ArrayList();
		ArrayList categories = getHomeCategories(null);
		StringBuilder query = new StringBuilder("");
		for (int i = 0; i < categories.size(); i++) {
			if (i > 0) {
				query.append(" union ");
			}
			query.append("SELECT '"
					+ ((CategoryItem) categories.get(i)).getNameToShow().replaceAll("\'", "''")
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
									.getString(7), AppUtils.getCategoryOption());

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
		ArrayList list = new ArrayList();
		String columns = "";

		String query = "select columns from category where lower(table_name) = lower(?)";

		Cursor cursor = null;
		try {

			cursor = this.countryGuideDb.rawQuery(query, new String[] { table });
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				String str = cursor.getString(0);
				columns = str;
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (columns != null) {
			String[] titles = columns.split(",");
			for (int k = 0; k < titles.length; k++) {
				String str = titles[k].replaceAll("`", "");

				if (str.equalsIgnoreCase("name")
						|| str.equalsIgnoreCase("image")
						|| str.equalsIgnoreCase("latitude")
						|| str.equalsIgnoreCase("longitude")) {
					continue;
				}
				list.add(formatColumnName(str));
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
		try {
			writableDb.execSQL(" CREATE TABLE if not exists [rewarded_video] (  [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,   [table_name] NVARCHAR(100),   [data_line] NVARCHAR(100),   [name_to_show] NVARCHAR(100),   [flag_detail_view] VARCHAR(200),   [added_date] varchar(50));");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {
			writableDb.execSQL("delete from [rewarded_video]");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		if (videoList != null) {
			for (int i = 0; i < videoList.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("table_name",
						((CategoryItem) videoList.get(i)).getTableName());
				values.put("data_line",
						((CategoryItem) videoList.get(i)).getDataLine());
				values.put("name_to_show",
						((CategoryItem) videoList.get(i)).getNameToShow());
				values.put("flag_detail_view",
						((CategoryItem) videoList.get(i)).getFlagDetailView());
				try {
					writableDb.insert("rewarded_video", null, values);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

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
								.getString(7), AppUtils.getCategoryOption());

				items.add(item);
			}
			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return items;
	}
}
