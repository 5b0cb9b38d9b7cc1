/*
 * File helpers, a URL scheme helper, and the generic loader that all the model classes share. The
 * loader fetches one resource of one mall as JSON, writes each object into the table by its id,
 * then stamps the table's update time.
 */
package com.zensato.themall.helpers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zensato.themall.TheMallApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

	public static void removeFile(String path) {
		// The result of delete is ignored, so a missing file is not an error.
		new File(path).delete();
	}

	public static void renameFile(String from, String to) throws IOException {
		// renameTo reports failure only by returning false, so that is turned into an IOException
		// here.
		if (!new File(from).renameTo(new File(to)))
			throw new IOException("Cannot rename " + from + " to " + to);
	}

	public static void copyFile(String from, String to) throws IOException {
		InputStream input = new FileInputStream(from);
		OutputStream output = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		int length;
		// Copies in 8 KB chunks; read returns -1 at the end of the file, which stops the loop.
		while ((length = input.read(buffer)) > 0)
			output.write(buffer, 0, length);
		output.close();
		input.close();
	}

	/* a web address given without its scheme is taken as http */
	public static String getHttpUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://"))
			return url;
		return "http://" + url;
	}

	/**
	 * Loads one resource of a mall from the server into its table and stamps the table's update
	 * time. With changedOnly, only the objects changed since that time are asked for. Each object
	 * replaces the row with its id whole; the JSON keys named by columns fill the columns of the
	 * same name. Returns the objects for callers that keep more of them.
	 */
	public static JSONArray loadTableForMall(String resource, String table, String[] columns, int mallDbid,
			SQLiteDatabase slDatabase, HttpClient httpclient, boolean changedOnly) throws Exception {
		// For mall 3 and resource "store" this is "mall/api/store/?format=json&mall=3", appended
		// to serverUrl. Update adds "&updated=" and the last load time, which is 0 if the table
		// was never loaded.
		String sUrl = "mall/api/" + resource + "/?format=json&mall=" + mallDbid;
		if (changedOnly)
			sUrl += "&updated=" + LastUpdate.getLastUpdatedTime(slDatabase, table);
		// BasicResponseHandler throws for an error status, so a failed request throws before any
		// row changes.
		String response = httpclient.execute(new HttpGet(TheMallApplication.serverUrl + sUrl),
				new BasicResponseHandler());
		JSONArray objects = new JSONObject(response).getJSONArray("objects");
		for (int i = 0; i < objects.length(); i++) {
			JSONObject object = objects.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put("dbid", object.getInt("id"));
			for (String column : columns)
				values.put(column, object.getString(column));
			slDatabase.replace(table, null, values);
		}
		// The time is stamped only after every row is written. A load that throws partway leaves
		// the old time, so the next update asks again from that time.
		LastUpdate.updateInDb(slDatabase, table);
		return objects;
	}
}
