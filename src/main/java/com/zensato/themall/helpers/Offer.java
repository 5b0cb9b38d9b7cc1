/*
 * Creates mall_offer and loads one mall's offers from the server, in full on init and by changes
 * on update. store_dbid ties each offer to a mall_store row, which Store.hasOffers counts.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;

/**
 * An offer of one store of the mall, listed with its title and text.
 */
public class Offer {

	/**
	 * store_dbid arrives as text from getString and is stored as a number by the column's integer
	 * affinity.
	 */
	private static final String[] COLUMNS = { "store_dbid", "title", "text" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_offer (dbid integer NOT NULL PRIMARY KEY, store_dbid integer NOT NULL, title varchar(256) NOT NULL, text text NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("offer", "mall_offer", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("offer", "mall_offer", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}
}
