package app.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import model.CategoryItem;
import model.CategoryItem2;
import model.NotificationConfig;
import model.Review;

import callback.BenefitIdCallback;

public class GuideDatabase {

	private static SQLiteDatabase countryGuideDb;
	private SQLiteDatabase writableDb;

	public static String dbPath = AppConfig.storagePath + "country_guide/country_guide.db";

	public static GuideDatabase instance;

	private final String countryNameColumn;

	private final String rewardedVideoTable;
	private final String translatedValuesTable;
	private final String crossPromotionTable;

	/**
	 * Returns true if any matching row has the flag set to 1. With no rows, or on a query error,
	 * it returns false. For "ld_word" the lookup is by set_id, so several rows can match and one
	 * sample row is enough.
	 */
	public boolean isFree(final int id, final String tableName) {
		boolean isFreeFlag = false;
		try {
			String query = "";
			// "ld_word" stores its flag as is_sample keyed by set_id. Every other table uses
			// is_free keyed by id.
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
	 * Returns "" when no row matches. If several distinct spellings match, the last one read wins.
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
	 * Unlike getCategoryName, this returns null rather than "" when no row matches.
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
	 * Starts locked and unlocks if any matching row is free or a premium preference applies. With
	 * no matching rows the item stays locked even for premium users, because the preferences are
	 * only read inside the row loop.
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
	 * Lists feedback joined to entity names through the attached "user_db" schema. A null or empty
	 * userId returns feedback from all users. is_free is forced to 1 for every row.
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
				// The time stays 0 when the column is null or does not match "yyyy-MM-dd
				// HH:mm:ss". Parsing uses the device's default time zone.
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
				item.setImage(categoryCursor.getString(9));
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
	 * Ensures the translatedValues table exists on the writable database. It then loads messages
	 * for lang through the singleton and writes them with a separate GuideDatabase(true) instance.
	 * A null lang only creates the table.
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
			ArrayList<String> languageTranslations = new ArrayList<>();
			languageTranslations = GuideDatabase.getInstance().getLocalizedMessages(lang);
			GuideDatabase database = new GuideDatabase(true);
			database.replaceTranslations(languageTranslations);
		}
	}

	/**
	 * Builds one CategoryItem2 per category, compared case-insensitively. Each item gets a count,
	 * a count of new entries and a representative image. A null or empty city includes all cities.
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
		// The inner ordering puts rows with images first, then higher rank, then name.
		// group_concat therefore tends to list the preferred image first. The "##" separator must
		// not appear inside image names.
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
					// Takes the first "##" piece as the default image. For example, "a.jpg##b.jpg"
					// gives "a.jpg".
					if (imageString.contains("##")) {
						image = imageString.substring(0, imageString.indexOf("##"));
					}
					// Prefer an image not already used by a previous category
					if(collectedImages.contains(image)) {
						String[] imageArray = imageString.split("##");
						for (int i = 0; i < imageArray.length; i++) {
							if(!collectedImages.contains(imageArray[i])) {
								image = imageArray[i];
								break;
							}
						}
					}
					// Only non-empty images are tracked, so categories without an image never
					// block another category's choice.
					collectedImages.add(image);
				}


				final CategoryItem2 item = new CategoryItem2(categoryCursor.getString(0),
						image);
				item.setTotalCount(categoryCursor.getInt(2));
				item.setNewCount(categoryCursor.getInt(3));
				// sum(is_new) equals count(*) only when every row is new. This assumes is_new
				// holds 0 or 1.
				if(categoryCursor.getInt(2) == categoryCursor.getInt(3)) {
					item.setAllNew(true);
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
	 * Returns one item per home category with data_line 'places'. Each item uses the top-ranked
	 * image of that category's table. The country filter is applied only when a city is also
	 * given.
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
		// Each table adds one "limit 1" subquery joined with union. With no home tables the query
		// is empty, so rawQuery throws, the catch handles it, and an empty list is returned.
		for (int i = 0; i < tables.size(); i++) {
			if (i > 0) {
				query1.append(" union ");
			}
			query1.append(" select '"
					+ (tableDisplayNames.get(i).replaceAll("'", "''"))
					+ "' as data_line, image, '"
					+ (tables.get(i).replaceAll("'", "''")) + "' as table_name from");
			// Table names come from the category table and are inserted as identifiers, not as
			// quoted literals.
			query1.append(" ( select image from ").append(tables.get(i).replaceAll("'","''"));
			if (city != null && !city.equalsIgnoreCase("")) {
				query1.append(" where lower(city) = '").append(city.replaceAll("'","''").toLowerCase()).append("' ");
				if (country != null && !country.equalsIgnoreCase("")) {
					query1.append(" and lower(country) = '").append(country.replaceAll("'","''").toLowerCase()).append("' ");
				}
			}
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
		CategoryItem2 randomItem = null;
		NotificationConfig config =
				getOfflineNotificationMessage(source);
		if(config!=null) {
			String delimiter = config.getDelimiter();

			ArrayList<CategoryItem> homeCategoryItems =
					getRandomHomeCategory(context, config.getCategory());
			String query = "";
			StringBuilder queryString = new StringBuilder("");
			// With a delimiter set, leading and trailing delimiter characters are trimmed so the
			// split below yields no empty end pieces.
			if(delimiter!=null) {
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
						+(homeCategoryItems.get(i).getNameShow().replaceAll("'","''"))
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
							// split() takes a regular expression, so a bare "|" would match
							// between every character and must be escaped. Other delimiters are
							// passed as regexes unchanged.
							if(delimiter.equalsIgnoreCase("|")) {
								metaArray = metaDescription.split("\\|");
							} else {
								metaArray = metaDescription.split(config.getDelimiter());
							}
							metaDescription = metaArray[new Random().nextInt(metaArray.length)];
							// An "ingredients" piece is itself "|"-separated, and its third field
							// is used. A piece with fewer than three fields throws, and the catch
							// then returns null.
							if(config.getDescriptionColumn().equalsIgnoreCase("ingredients")) {
								String[] itemDetailArray = metaDescription.split("\\|");
								metaDescription = itemDetailArray[2];
							}
						}
						String message = config.getMessage();
						if(message!=null) {
							// Placeholders @name, @<description column> and @THEME are replaced
							// case-insensitively. The replacement text is also read by replaceAll,
							// so "$" or "\" in the data is treated specially.
							message = message
									.replaceAll("(?i)\\@name", AppUtils.formatText(cursor.getString(2)))
									.replaceAll("(?i)\\@"+ config.getDescriptionColumn(), AppUtils.formatText(metaDescription))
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
	 * The value is matched with LIKE, so "%" or "_" in entryTime act as wildcards, and the match
	 * ignores ASCII case.
	 */
	public void deleteContribution(String entryTime) {
		writableDb.delete("contribution", "c_date like '"+String.valueOf(entryTime).replaceAll("'", "''")+"'", null);
	}

	/**
	 * Lists active cities (status != 0) that have at least one entry of the category in the given
	 * table. Cities are matched on the lowercased "name-country" pair, and the list is ordered by
	 * status, highest first.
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
	 * Returns every stored translation when keys is null or empty. Otherwise keys are matched
	 * case-insensitively, but map keys keep the stored case, so lookups must use that case.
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

	public void deleteFirebaseContribution(int id) {
		String query = "DELETE from " + "firebase_contribution where c_id = "+id;
		try {
			writableDb.execSQL(query);
		} catch (final SQLException exec) {
			exec.printStackTrace();
		}
	}

	/**
	 * Sums the row counts of all home category tables and reports the total through the callback.
	 */
	public void countAllEntities(final BenefitIdCallback benefitIdCallback) {
		countEntitiesRecursive(GuideDatabase.getInstance().getHomeCategories2(), 0,0,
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
	 * Counts table i, adds the result to c, then moves to the next table, using one stack frame
	 * per table. A table that fails to count adds nothing, and the walk continues. onSuccess is
	 * called exactly once, at the last index. The list must not be empty, because get(i) runs
	 * before the try.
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
	 * An entityId of 0 returns the user's feedback for all entities. A null userId is matched as
	 * the literal "null". The last Review argument is fixed at 1.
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
	 * The entity name is left empty and the last Review argument is fixed at 1.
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
	 * An empty where clause deletes every row in Favorites. VACUUM then rebuilds the file to
	 * reclaim the freed space.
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
	 * Like getFeedbackList, but joins against a union of all home category tables. Each row
	 * therefore carries its table name, display name and detail view. The entity's own is_free
	 * column is replaced with '1' for every row.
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
					+(items.get(i).getNameShow().replaceAll("'","''"))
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
				item.setImage(categoryCursor.getString(9));
				item.setTableName(categoryCursor.getString(10));
				item.setNameShow(categoryCursor.getString(11));
				item.setDetailView(categoryCursor.getString(12));
				feedbacks.add(item);
				categoryCursor.moveToNext();
			}
			categoryCursor.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return feedbacks;
	}
}
