/*
 * Creates mall_store and its link table, loads one mall's stores from the server, then rebuilds
 * each loaded store's category links and names from the same JSON. hasOffers counts the offers of
 * one store. Category names are looked up in mall_category, so a category loaded after a store is
 * missing from that store's text until the store is loaded again.
 */
package com.zensato.themall.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A store of the mall. Its categories are kept twice: as rows of mall_store_categories, and as
 * the display text of their names in the categories column. Categories are loaded before stores.
 */
public class Store {

	/**
	 * categories is not in this list, so replace leaves that column at its default '' until
	 * addCategories fills it.
	 */
	private static final String[] COLUMNS = { "name", "image" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_store (dbid integer NOT NULL PRIMARY KEY, name varchar(256) NOT NULL,"
				+ " image varchar(100) NOT NULL, categories text NOT NULL DEFAULT '');");
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_store_categories (store_dbid integer NOT NULL, category_dbid integer NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		addCategories(slDatabase, Utils.loadTableForMall("store", "mall_store", COLUMNS, mallDbid, slDatabase, httpclient, false));
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		addCategories(slDatabase, Utils.loadTableForMall("store", "mall_store", COLUMNS, mallDbid, slDatabase, httpclient, true));
	}

	/**
	 * Works only on the JSON just loaded, so on update only the changed stores are touched.
	 */
	private static void addCategories(SQLiteDatabase slDatabase, JSONArray stores) throws Exception {
		for (int i = 0; i < stores.length(); i++) {
			JSONObject store = stores.getJSONObject(i);
			String storeDbid = String.valueOf(store.getInt("id"));
			JSONArray categories = store.getJSONArray("categories");
			// Old links are deleted first, so reloading a store does not duplicate them; the link
			// table has no key to prevent duplicates.
			slDatabase.delete("mall_store_categories", "store_dbid = ?", new String[] { storeDbid });
			StringBuilder names = new StringBuilder();
			for (int j = 0; j < categories.length(); j++) {
				ContentValues row = new ContentValues();
				row.put("store_dbid", storeDbid);
				row.put("category_dbid", categories.getInt(j));
				slDatabase.insert("mall_store_categories", null, row);
				Cursor cursor = slDatabase.rawQuery("select name from mall_category where dbid = ?",
						new String[] { String.valueOf(categories.getInt(j)) });
				// Names are joined with ", ", e.g. ids 2 and 5 named Dining and Kids give "Dining,
				// Kids". An id with no category row still gets a link but adds no name.
				if (cursor.moveToFirst())
					names.append(names.length() > 0 ? ", " : "").append(cursor.getString(0));
				cursor.close();
			}
			ContentValues text = new ContentValues();
			text.put("categories", names.toString());
			slDatabase.update("mall_store", text, "dbid = ?", new String[] { storeDbid });
		}
	}

	public static boolean hasOffers(int storeDbid, SQLiteDatabase slDatabase) {
		Cursor cursor = slDatabase.rawQuery("select count(*) from mall_offer where store_dbid = ?",
				new String[] { String.valueOf(storeDbid) });
		// count(*) always returns exactly one row, so moveToFirst cannot miss.
		cursor.moveToFirst();
		boolean hasOffers = cursor.getInt(0) > 0;
		cursor.close();
		return hasOffers;
	}
}
