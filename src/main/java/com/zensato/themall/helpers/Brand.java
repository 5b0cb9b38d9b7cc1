/*
 * Creates the mall_brand table and fills it from the server's brand resource for one mall. Init
 * asks for all brands; update asks only for those changed since the table's last load.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;

/**
 * A brand sold in the mall.
 */
public class Brand {

	/**
	 * Only name is copied from each JSON object; dbid comes from its id.
	 */
	private static final String[] COLUMNS = { "name" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_brand (dbid integer NOT NULL PRIMARY KEY, name varchar(100) NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("brand", "mall_brand", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("brand", "mall_brand", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}
}
