/*
 * Creates mall_facility and loads one mall's facilities from the server, in full on init and by
 * changes on update. Each row keeps its kind as the dbid of a mall_facilitytype row.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;

/**
 * A facility of the mall and its type.
 */
public class Facility {

	/**
	 * getString reads facilitytype_dbid as text, and SQLite stores it as a number through the
	 * integer column's affinity.
	 */
	private static final String[] COLUMNS = { "name", "facilitytype_dbid" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_facility (dbid integer NOT NULL PRIMARY KEY, name varchar(100) NOT NULL, facilitytype_dbid integer NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("facility", "mall_facility", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("facility", "mall_facility", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}
}
