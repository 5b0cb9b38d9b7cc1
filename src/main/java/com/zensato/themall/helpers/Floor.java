/*
 * Creates mall_floor, loads one mall's floors from the server, and reads them back in dbid order
 * as plain objects, which MapActivity turns into floor buttons.
 */
package com.zensato.themall.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * A floor of the mall; image names its map in the server's media.
 */
public class Floor {
	public int dbid;
	public String name;
	public String image;

	/**
	 * name and image are copied from each JSON object; dbid comes from its id.
	 */
	private static final String[] COLUMNS = { "name", "image" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_floor (dbid integer NOT NULL PRIMARY KEY, name varchar(100) NOT NULL, image varchar(100) NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("floor", "mall_floor", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("floor", "mall_floor", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}

	/* ordered by dbid, the order the server gives the floors */
	public static List<Floor> getAllFloorsFromDb(SQLiteDatabase slDatabase) {
		// Columns are found by name, so their order in the table does not matter. An empty table
		// gives an empty list. The cursor is closed before the list is returned.
		Cursor cursor = slDatabase.rawQuery("select * from mall_floor order by dbid", null);
		List<Floor> floors = new ArrayList<Floor>();
		while (cursor.moveToNext()) {
			Floor floor = new Floor();
			floor.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			floor.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			floor.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
			floors.add(floor);
		}
		cursor.close();
		return floors;
	}
}
