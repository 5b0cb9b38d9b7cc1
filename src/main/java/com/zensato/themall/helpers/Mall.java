/*
 * Creates the mall table, loads the mall's own record from the server, and reads it back into a
 * Mall object whose fields the info and share screens use. Init asks for the full record; update
 * asks only if it changed since the last load.
 */
package com.zensato.themall.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;

/**
 * The one row of a mall database's mall table.
 */
public class Mall {
	public int dbid;
	public String name;
	public double latitude;
	public double longitude;
	public String facebook;
	public String website;
	public String description;

	/**
	 * Copied from the JSON object by key. latitude and longitude arrive as text through getString,
	 * and the real columns store them as numbers by affinity.
	 */
	private static final String[] COLUMNS = { "name", "latitude", "longitude", "facebook", "website", "description" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall (dbid integer NOT NULL PRIMARY KEY, name varchar(100) NOT NULL,"
				+ " latitude real NOT NULL, longitude real NOT NULL, facebook varchar(256) NOT NULL,"
				+ " website varchar(256) NOT NULL, description text NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("mall", "mall", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("mall", "mall", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}

	/* an empty Mall when no row has this id */
	public static Mall getMallFromDb(SQLiteDatabase slDatabase, int mallDbid) {
		// Columns are found by name, so their order in the table does not matter.
		Cursor cursor = slDatabase.rawQuery("select * from mall where dbid = ?", new String[] { String.valueOf(mallDbid) });
		Mall mall = new Mall();
		// When nothing matches, every field keeps its default: 0 for numbers and null for strings,
		// so callers reading name or website get null.
		if (cursor.moveToFirst()) {
			mall.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			mall.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			mall.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			mall.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
			mall.facebook = cursor.getString(cursor.getColumnIndexOrThrow("facebook"));
			mall.website = cursor.getString(cursor.getColumnIndexOrThrow("website"));
			mall.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		}
		cursor.close();
		return mall;
	}
}
