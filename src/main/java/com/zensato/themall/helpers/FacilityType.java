/*
 * Creates mall_facilitytype and loads one mall's facility kinds from the server, in full on init
 * and by changes on update. mall_facility rows point here by dbid.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;

/**
 * A kind of facility, such as restrooms.
 */
public class FacilityType {

	/**
	 * Only name is copied besides the id.
	 */
	private static final String[] COLUMNS = { "name" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_facilitytype (dbid integer NOT NULL PRIMARY KEY, name varchar(100) NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("facilitytype", "mall_facilitytype", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("facilitytype", "mall_facilitytype", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}
}
