package app.content;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import model.CategoryItem;
import model.CategoryItem2;
import model.Review;

public class GuideDatabase {
	private static SQLiteDatabase countryGuideDb;
	private SQLiteDatabase writableDb;

	public final String 
		ldWordTable = "ld_word",
		ldWordCategoryTable = "ld_word_category";

	private final String
		countryNameColumn = "Country_Name",
		countryDetailTable = "country_detail",		
		userFeedbackTable = "user_feedback",
		userDbTable = "user_db",
		wordOfTheDayTable = "word_of_the_day",
		eduMsgOfDayTable = "msgEduMsgOfDay",
		rewardedVideoTable = "rewarded_video",
		crossPromotionTable = "cross_promotion",
		
		favoritesTable = "Favorites",
		translatedValuesTable = "translatedValues";

	private final String dbName = "installed_audio_package";
	
	public GuideDatabase(boolean setReadablePackageDB) {
		try {
			writableDb = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.b
					+ "user.db"), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public GuideDatabase(boolean setReadablePackageDB, boolean attachUserDB) {
		try {
			countryGuideDb = SQLiteDatabase.openOrCreateDatabase(new File(
					AppConfig.c + "country_guide/country_guide.db"), null);
			if (attachUserDB)
				countryGuideDb.execSQL("ATTACH '"+AppConfig.b+"user.db' AS "+userDbTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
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
				CategoryItem2 newEntityObj = new CategoryItem2(cursor.getInt(0),
						capitalize(cursor.getString(1)), cursor.getString(2),
						cursor.getInt(3));
				newEntityObj.L(cursor.getInt(4) == 1 ? true : false);
				entities.add(newEntityObj);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}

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

				masterQuery.append("select id,name,image,'"
						+ ((CategoryItem) categoryItems.get(i)).j().replaceAll("'", "''") 
						+ "' as table_name,'"
						+ ((CategoryItem) categoryItems.get(i)).i().replaceAll("'", "''") 
						+ "' as table_col,'"
						+ ((CategoryItem) categoryItems.get(i)).h().replaceAll("'", "''") 
						+ "' as detailtype,is_free" 
						+ " from "
						+ ((CategoryItem) categoryItems.get(i)).j());

				if (cityName != null
						&& !cityName.equalsIgnoreCase("")) {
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
				writableDb = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.b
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
		clearUserData ();
		
		if(favoritesList != null && favoritesList.size() > 0) {			
			
			int size = favoritesList.size() / 25 + 1;
			int posi = 0;
					for(int i = 0; i < size; i++){
						StringBuilder sql = new StringBuilder("");
						int t = 0;
						while(t < 25 && posi < favoritesList.size()) {
							if(posi == 0 || t == 0)
								sql.append(("('" + String.valueOf(((CategoryItem2)favoritesList.get(posi)).i()).replace("'", "''") + "','"
									+((CategoryItem2)favoritesList.get(posi)).m().replace("'", "''") + "','"
									+((CategoryItem2)favoritesList.get(posi)).j().replace("'", "''") + "','"
									+String.valueOf(((CategoryItem2)favoritesList.get(posi)).s()).replace("'", "''") + "','"
									+String.valueOf(((CategoryItem2)favoritesList.get(posi)).a()).replace("'", "''") + "','"
									+String.valueOf(((CategoryItem2)favoritesList.get(posi)).f()).replace("'", "''") + "','1','1')"));
							
							else
								sql.append((", ('" + String.valueOf(((CategoryItem2)favoritesList.get(posi)).i()).replace("'", "''") + "','"
										+((CategoryItem2)favoritesList.get(posi)).m().replace("'", "''") + "','"
										+((CategoryItem2)favoritesList.get(posi)).j().replace("'", "''") + "','"
										+String.valueOf(((CategoryItem2)favoritesList.get(posi)).s()).replace("'", "''") + "','"
										+String.valueOf(((CategoryItem2)favoritesList.get(posi)).a()).replace("'", "''") + "','"
										+String.valueOf(((CategoryItem2)favoritesList.get(posi)).f()).replace("'", "''") + "','1','1')"));
							posi += 1;
							t += 1;
						}
						String sqls = "Insert into "+favoritesTable+"(entity_id, entity_name, entity_image, "
								+ "entity_tableName, entity_category, detail_view_type, status, "
								+ "status_firebase_sync) values "+sql;
							try {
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

	public void saveUserFeedback(Review review) {
		boolean haveDefaultRow = false;
		String checkForRow = "select * from " + userFeedbackTable + " where entity_id = " + review.b();
		try {
			Cursor cursor = writableDb.rawQuery(checkForRow, null);
			if (cursor.getCount() > 0)
				haveDefaultRow = true;
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("Review check : Favourite table : Data Exists : " + haveDefaultRow);
		ContentValues values = new ContentValues();
		values.put("entity_id", review.b());
		values.put("user_id", review.k());
		values.put("user_name", review.m());
		values.put("rating", review.f());
		values.put("feedback", review.e()!=null?review.e():"");
		values.put("status", review.g());
		values.put("time", review.i());
		if (!haveDefaultRow) {
			try {
				writableDb.insert(userFeedbackTable, null, values);
				System.out.println("Review check : insert : success");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Review check : insert : exception");
				try {
					String where = "entity_id = " + review.b();
					writableDb.update(userFeedbackTable, values, where, null);
				} catch (SQLException e1) {					
					e1.printStackTrace();
				}
			}
		} else {
			try {
				String where = "entity_id = " + review.b();
				writableDb.update(userFeedbackTable, values, where, null);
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
	
	public void clearUserFeedback() {
		try {
			writableDb.delete(userFeedbackTable, "", null);
			writableDb.execSQL("VACUUM;");
		} catch (SQLException e) {		
			e.printStackTrace();
		}		
	}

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
				for (int j = 0; j < titles.size(); j++, i++) {
					if (cursor.getString(i)!=null && !cursor.getString(i).trim().equalsIgnoreCase("")){					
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
				
				obj.J(titleList);
				obj.x(contents);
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
		int maxCountToAddAtATime = 100;
		int size = userFeedbackList.size()
				/ (int) (maxCountToAddAtATime);
		size += 1;
		System.out.println("crousalEntities.size()="+userFeedbackList.size() +" portions = "+size);
		int posi = 0;
		int maxCounter = 50;
		for(int y=0; y<size; y++){
			if(y == (size - 1))
				maxCounter = userFeedbackList.size();
			
			StringBuilder sql = new StringBuilder("('"
					+ String.valueOf(((Review)userFeedbackList.get(posi)).b()).replace("'", "''") + "','"
					+ String.valueOf(((Review)userFeedbackList.get(posi)).k()).replace("'", "''") + "','"
					+ ((Review)userFeedbackList.get(posi)).f().replaceAll("'", "''") + "','"
					+ ((Review)userFeedbackList.get(posi)).e().replaceAll("'", "''") + "','"
					+ String.valueOf(((Review)userFeedbackList.get(posi)).g()).replace("'", "''") + "','"
					+ ((Review)userFeedbackList.get(posi)).i().replaceAll("'", "''") + "')");
			
			posi += 1;	
		 	while(posi < maxCounter) {
				sql.append((",('"
						+ String.valueOf(((Review)userFeedbackList.get(posi)).b()).replace("'", "''") + "','"
						+ String.valueOf(((Review)userFeedbackList.get(posi)).k()).replace("'", "''") + "','"
						+ ((Review)userFeedbackList.get(posi)).f().replaceAll("'", "''") + "','"
						+ ((Review)userFeedbackList.get(posi)).e().replaceAll("'", "''") + "','"
						+ String.valueOf(((Review)userFeedbackList.get(posi)).g()).replace("'", "''") + "','"
						+ ((Review)userFeedbackList.get(posi)).i().replaceAll("'", "''") + "')"));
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
}
