/*
 * Creates mall_category and loads it from the server's category resource: in full on init, and on
 * update only what changed since the last load. Store loading reads category names from this
 * table, so it must be filled first.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;

/**
 * A store category. Entertainment is dbid 1.
 */
public class Category {

	/**
	 * name is the only column copied besides the id.
	 */
	private static final String[] COLUMNS = { "name" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_category (dbid integer NOT NULL PRIMARY KEY, name varchar(100) NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("category", "mall_category", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("category", "mall_category", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}
}
