/*
 * Creates mall_event and loads one mall's events from the server: all of them on init, only those
 * changed since the last load on update. EventListActivity lists title and text.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

import org.apache.http.client.HttpClient;

/**
 * An event of the mall, listed with its title and text.
 */
public class Event {

	/**
	 * Each object must carry both keys, or getString throws and the load ends there.
	 */
	private static final String[] COLUMNS = { "title", "text" };

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_event (dbid integer NOT NULL PRIMARY KEY, title varchar(256) NOT NULL, text text NOT NULL);");
	}

	public static void initTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("event", "mall_event", COLUMNS, mallDbid, slDatabase, httpclient, false);
	}

	public static void updateTableForMall(int mallDbid, SQLiteDatabase slDatabase, HttpClient httpclient) throws Exception {
		Utils.loadTableForMall("event", "mall_event", COLUMNS, mallDbid, slDatabase, httpclient, true);
	}
}
