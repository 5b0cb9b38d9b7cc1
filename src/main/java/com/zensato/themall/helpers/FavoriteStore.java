/*
 * Creates the local favourites table; the primary key on store_dbid lets each store appear once.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

/**
 * The stores that the user marked as favourites.
 */
public class FavoriteStore {

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_favoritestore (store_dbid integer NOT NULL PRIMARY KEY);");
	}
}
