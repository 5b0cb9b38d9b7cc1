/*
 * Creates the local table of contests joined; the primary key on contest_dbid lets each contest
 * appear once.
 */
package com.zensato.themall.helpers;

import android.database.sqlite.SQLiteDatabase;

/**
 * The contests that the user took part in.
 */
public class Participation {

	public static void createTable(SQLiteDatabase slDatabase) {
		slDatabase.execSQL("CREATE TABLE IF NOT EXISTS mall_participation (contest_dbid integer NOT NULL PRIMARY KEY);");
	}
}
