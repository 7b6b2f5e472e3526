package app.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AudioPackage;
import model.CategoryItem;
import model.CategoryItem2;
import model.Contribution;
import model.CrossPromoApp;
import model.InAppPackage;
import model.Review;

/**
 * Queries against the read-only content database go through the static countryGuideDb; user data
 * (contribution, cross_promotion, Favorites, user_feedback) is read and written through
 * writableDb. Methods catch and print their own errors and return what was collected so far, so
 * callers get an empty or partial result rather than an exception.
 */
public class GuideDatabase {

	private static SQLiteDatabase countryGuideDb;
	private final String databaseName;
	private final String databasePath;
	private final String userDatabaseName;
	private SQLiteDatabase writableDb;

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

	public void createTables() {

		try {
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

	
	public String getFlagDetailView(String tablename) {
		String str = "";

		String query = "select flag_detail_view from category where table_name = ? collate nocase ";
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, new String[] { tablename });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				str = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public List getWordsForCategory(String category, String language,
			ArrayList favoriteWordsIds) {
		List list = new ArrayList();
		AudioPackage tema = null;
		String ttl = null;
		String sub_ttl = null, trn = null, subtopic = null, lid = null;

		boolean fev;
		// The language name is spliced into the column brackets, so it must be an exact ld_word
		// column name; an unknown column makes the query fail and an empty list is returned.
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
					// The split expects at least three '|' parts with "key=value" in each; fewer
					// parts or a part without '=' throws, which ends the loop and returns only the
					// rows read so far. Part 1 of this cell is skipped.
					String[] ttl_arr = cursor.getString(2).split("\\|");
					if (ttl_arr[0] != null)
						ttl = ttl_arr[0].split("=")[1];
					if (ttl_arr[2] != null)
						lid = ttl_arr[2].split("\\=")[1];

				}

				// The MACEDONIAN column uses the same layout, taking parts 0, 1 and 2 as subtitle,
				// transliteration and subtopic.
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

				

				// contains() relies on equals, so favoriteWordsIds must hold Integer values; Long
				// or String ids never match.
				if (favoriteWordsIds.contains(cursor.getInt(0))) {
					fev = true;
				} else
					fev = false;

				// ttl, sub_ttl, trn and subtopic are not reset per row, so a row whose cell has no
				// '|' reuses the previous row's values.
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

	public List getWordsBySetIds(String language, String wordIds) {
		List list = new ArrayList();
		AudioPackage tema = null;
		String ttl = null, sub_ttl = null, trn = null, subtopic = null, lid = null;

		// wordIds is pasted into the IN list as-is and must be a comma-separated list such as
		// "3,7,12"; an empty string yields "in ()", which fails the query.
		String sql = "select a.set_id,a.[is_sample],a.[" + language
				+ "] , a.[MACEDONIAN] ,a.[image]  from ld_word a"
				+ " where a.set_id in (" + wordIds
				+ ") order by a.set_order";

		try {
			Cursor cursor = countryGuideDb.rawQuery(sql, null);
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

				// Every word fetched by id is built as a sample (1) and a favorite (true).
				tema = new AudioPackage(cursor.getInt(0), ttl, sub_ttl, trn,
						subtopic, 1, cursor.getString(4),
						true);
				list.add(tema);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return list;
	}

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

	public ArrayList getCities() {
		ArrayList result = new ArrayList<CategoryItem>();

		try {
			Cursor cursor = countryGuideDb
					.rawQuery(
							"select distinct country collate nocase from ed_city_master where status != 0 order by lower(country) ",
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The city name serves as both the label and the image file name, e.g. "Skopje"
				// gives "skopje.jpg".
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

	public String getWordCategory(int id) {
		String query = "select category from ld_word where key_id = "
				+ String.valueOf(id);
		System.out.println(query);
		String str = null;
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				str = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public ArrayList getWordCategories() {
		ArrayList str = new ArrayList();
		try {
			Cursor cursor = countryGuideDb
					.rawQuery(
							"select distinct category from ld_word order by category",
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				str.add(new CategoryItem2(cursor.getString(0), "key_cat_"
						+ cursor.getString(0) + ".png"));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public ArrayList getCategoryNames(String table) {
		ArrayList result = new ArrayList<String>();
		// "All" is always the first entry, so the list is never empty even when the query fails.
		result.add("All");

		// The table name is spliced unquoted into brackets and must name an existing table with a
		// category column.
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

	public List getLanguageKeys() {
		List result = new ArrayList();
		int i;
		String result_str = null, columns;

		// Only the first matching row is used; its "columns" value is a comma list of language
		// column names, possibly wrapped in backquotes.
		String query = "select columns from [category] where lower(table_name) = '"
				+ "ld_word".toLowerCase() + "'";
		try {
			Cursor cursor = countryGuideDb.rawQuery(query, null);
			if (cursor != null) {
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
			// MACEDONIAN is appended last because it is the base column and is not part of the
			// stored list.
			result.add(new AudioPackage(formatColumnName("MACEDONIAN")));
		}
		return result;
	}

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

		// MACEDONIAN is dropped here (trim and case-insensitive) so only target languages remain.
		for (int i = 0; i < temp.size(); i++)
			if (!((String) temp.get(i)).trim().equalsIgnoreCase("MACEDONIAN"))
				result.add(new String((String) temp.get(i)));

		return result;
	}

	public ArrayList getLanguageTranslations() {
		ArrayList result = new ArrayList<String>();

		try {
			Cursor cursor = countryGuideDb
					.rawQuery(
							"select key_type_translation from [category]a,[ctrl_language]b where a.columns like '%'||b.key_type_name||'%' and b.key_type_name not like 'MACEDONIAN' order by key_type_name",
							null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// A null translation throws here and cuts the list short.
				result.add(cursor.getString(0).toLowerCase());
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public ArrayList getCategoryItems(String languageKey) {
		ArrayList result = new ArrayList();
		String str = "";

		str = "select `" + languageKey + "` from ld_word_category where type like 'category'"
				+ " order by english";
		try {
			Cursor cursor = countryGuideDb.rawQuery(str, null);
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

	public void saveContribution(Contribution contr) {
		ContentValues value = new ContentValues();
		value.put("title", contr.getTitle());
		value.put("imagePath", contr.getImagePath());
		value.put("audioPath", contr.getAudioPath());
		value.put("post_details", contr.getPostDetails());
		value.put("c_date", contr.getDate());
		value.put("status", 1);
		// product_line and cat_name are left unset; status 1 marks the row as visible to
		// getContributions.
		writableDb.insert("contribution", null, value);
	}

	public void updateUserName(String userId, String userName) {
		ContentValues values = new ContentValues();
		values.put("user_name", userName);
		try {
			// userId is concatenated into the WHERE clause, so it must be a bare numeric or
			// otherwise valid SQL value.
			writableDb.update("user_feedback", values, " user_id = " + userId,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateFeedback(Review setFeedback) {
		ContentValues values = new ContentValues();
		values.put("rating", setFeedback.getRating());
		// Quotes are doubled even though ContentValues binds values, so the stored text holds "''"
		// for each "'"; readers must expect that form. A null feedback is stored as "".
		values.put(
				"feedback",
				setFeedback.getFeedback() != null ? setFeedback.getFeedback().replaceAll(
						"'", "''") : "");
		values.put("status", setFeedback.getStatus());
		values.put("time", setFeedback.getTime());

		// Matching on user_id ignores case; nothing is inserted when no row matches.
		String where = " entity_id = ? and lower(user_id) = lower(?)";
		String[] whereArgs = { String.valueOf(setFeedback.getEntityId()),
				setFeedback.getUserId() };

		try {
			writableDb.update("user_feedback", values, where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	public ArrayList getContributions() {

		ArrayList list = new ArrayList();
		try {
			String qry = "select * from " + "contribution where status=1";
			Cursor c = writableDb.rawQuery(qry, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Columns are read by position from select *, so this relies on the contribution
				// column order from createTables (title at 1 through cat_name at 7).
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

	public ArrayList getCrossPromoApps(int featuredApp, String productLine) {
		ArrayList listApps = new ArrayList();
		// appCategory and kidsFlag are not created by createTables, so the table must already have
		// them; otherwise the query fails and the list is empty. featuredApp is an int, so
		// concatenating it is fine.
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
						c.getString(8), c.getInt(9)));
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
		// Product lines are grouped case-insensitively and ordered by how many apps share them,
		// most first.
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

	public ArrayList getLocalizedMessages(String columnName) {
		HashMap messages = new HashMap();
		ArrayList result = new ArrayList<HashMap>();


			// columnName is spliced unquoted and must be a message_localization column. The result
			// is a single-element list wrapping one map from key_name to text.
			String query = "select key_name, " + columnName + " from `message_localization`";
			try {
				Cursor cursor =  countryGuideDb.rawQuery(query, null);

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					messages.put(cursor.getString(0), cursor.getString(1));

					cursor.moveToNext();
				}
				// The map is added only after all rows are read; on a failure nothing is added and
				// the list stays empty.
				result.add(messages);
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}

	public String getDatasetCode(String flagDetailView) {
		String str = "";

		// When several dataset codes match, the last one read wins.
		String query = "select distinct dataset_code from category where flag_detail_view like ?";
		String[] args = { flagDetailView.trim() };

		try {
			Cursor cursor = countryGuideDb.rawQuery(query, args);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				str = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getTranslatedCategory(String columnName, String category) {
		String result = null;

		String query = "select `" + columnName + "` from `ld_word_category` where lower(`type`) = lower('category') and `english` like ?";

		// Unlike the other readers this is not wrapped in try, so a bad columnName throws to the
		// caller.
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

	public ArrayList getCategoriesWithImages() {
		ArrayList list = new ArrayList();
		Cursor cursor = null;

		// Within each category, rows with an image sort first, then by rank highest first, so the
		// first entry of the '##' concatenation is the preferred image. The "interger" cast works
		// in SQLite because an unknown type name falls back to numeric affinity.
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
						image = image.substring(0, image.indexOf("##"));
					}
					// Ids are positions counted from 1 in result order, not database ids.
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

	public ArrayList getCityCoordinates() {
		ArrayList result = new ArrayList<CategoryItem2>();
		Cursor cursor = null;

		// The capital must contain the city name in lowercase; a city name stored with capitals
		// never matches because only b.capital is lowered.
		String query = "select latitude, longitude from [ed_city_master]a,[country_detail]b where lower(b.capital) like '%'||a.name||'%'";

		try {
			cursor = countryGuideDb.rawQuery(query, null);
			// rawQuery returns a cursor rather than null, so the fallback runs in the block
			// further down when the join finds nothing.
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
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
				// The first cursor is replaced without closing, and only the last one is closed at
				// the end.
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

	public ArrayList getFavoritesForMap() {
		ArrayList list = new ArrayList();
		String image;
		CategoryItem categoryItem;

		// Favorites are grouped per category, with the first non-null image chosen as in
		// getCategoriesWithImages; the constant columns set the view type "map_view", an empty
		// description and status 1.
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
				categoryItem.setViewType(cursor.getString(3));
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

}
