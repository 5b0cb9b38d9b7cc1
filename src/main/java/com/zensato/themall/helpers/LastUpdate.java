/*
 * Keeps one row per table name with the time that table was last loaded. loadTableForMall writes
 * it after each load and reads it to ask the server only for newer objects.
 */
package com.zensato.themall.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The time of each table's last successful load, in epoch seconds. The server answers the objects
 * changed after that time.
 */
public class LastUpdate {

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS last_update (table_name varchar(100) NOT NULL PRIMARY KEY, time integer NOT NULL);");
	}

	public static void updateInDb(SQLiteDatabase slDatabase, String table) {
		ContentValues newValues = new ContentValues();
		newValues.put("table_name", table);
		// Milliseconds are divided by 1000 with integer division, e.g. 5123 ms becomes 5 s.
		newValues.put("time", System.currentTimeMillis() / 1000);
		// replace inserts or overwrites the row keyed by this table name.
		slDatabase.replace("last_update", null, newValues);
	}

	/* 0 when the table was never loaded */
	public static long getLastUpdatedTime(SQLiteDatabase slDatabase, String table) {
		Cursor cursor = slDatabase.rawQuery("select time from last_update where table_name = ?", new String[] { table });
		long time = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return time;
	}
}
