/*
 * Moves city records between a server JSON endpoint and a local SQLite table named city, and reads
 * them back as City objects. The init and update methods fetch JSON from
 * TheMallApplication.serverUrl, turn it into objects through parseAll and getCity, and write rows
 * with addToDb or with updateInDb, which deletes and then re-inserts by dbid. Each of those two
 * methods then calls LastUpdate.updateInDb for "city", and the update method sends the stored time
 * as its updated parameter. createTable must run before any write or query. Every method is static
 * and works on a database passed in by the caller.
 */
package com.zensato.themall.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensato.themall.TheMallApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City {
	/**
	 * Filled from the JSON "id" and stored as the primary key, so it is the match key for update,
	 * delete and lookup.
	 */
	public int dbid;
	public String name;
	public String image;
	
	/**
	 * Expects a top-level JSON array of city objects. An empty array gives an empty list, and a
	 * bad element or a missing key throws JSONException, so no partial list is returned.
	 */
	public static List<City> parseAll(String str) throws JSONException {
        List<City> cityList = new ArrayList<City>();
        JSONArray jArray = new JSONArray(str);
        for (int i = 0, count = jArray.length(); i < count; i++) {
            JSONObject jsonObject = jArray.getJSONObject(i);

            cityList.add(getCity(jsonObject));
        }
        return cityList;
	}
	
	/**
	 * Parses a single JSON object rather than an array, with the same key rules as getCity.
	 */
	public static City parse(String str) throws JSONException {
		JSONObject jObject = new JSONObject(str);
        return getCity(jObject);
	}
	
	private static City getCity(JSONObject jobject) throws JSONException {
		City city = new City();
		// getInt and getString throw JSONException when a key is absent, so each of id, image and
		// name is required.
		city.dbid = jobject.getInt("id");
		city.image = jobject.getString("image");
		city.name = jobject.getString("name");
		return city;
	}
	
	public static void createTable(SQLiteDatabase slDatabase){
		String sqlSchema = new StringBuilder()
		.append("CREATE TABLE IF NOT EXISTS city")
        .append("(dbid integer NOT NULL PRIMARY KEY")
        .append(",name varchar(256) NOT NULL")
        .append(",image varchar(100) NOT NULL);").toString();
		
		// IF NOT EXISTS makes repeated calls harmless, but an existing table keeps whatever
		// columns it already had.
		slDatabase.execSQL(sqlSchema);
	}
	
	public static void initTableForLululife(SQLiteDatabase slDatabase,HttpClient httpclient) throws Exception{
		String sUrl = "mall/cities/?format=json";
        HttpGet request = new HttpGet(TheMallApplication.serverUrl + sUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        // BasicResponseHandler throws for an HTTP status of 300 or above, so on a failed fetch no
        // rows are written and the update time is not recorded.
        String response = httpclient.execute(request, handler);
        
        List<City> cityList = parseAll(response);
		Iterator<City> i = cityList.iterator();
		while(i.hasNext()){
			City ob = i.next();
			// This is a plain insert. If the dbid is already present, SQLiteDatabase.insert
			// returns -1 instead of throwing, so the old row stays and the loop goes on.
			addToDb(slDatabase,ob);
		}
        LastUpdate.updateInDb(slDatabase,"city");
	}

	public static void addToDb(SQLiteDatabase slDatabase,City city) {
		ContentValues newValues = new ContentValues();
        newValues.put("dbid", city.dbid);
        newValues.put("image", city.image);
        newValues.put("name", city.name);
        slDatabase.insert("city", null, newValues);
	}
	
	public static void updateInDb(SQLiteDatabase slDatabase,City city) {
		try{
			// Delete then insert acts as a replace. A missing row deletes nothing, and the catch
			// makes sure the insert is still tried if the delete throws.
			deleteFromDb(slDatabase,city.dbid);
		}catch(Exception e){
			e.printStackTrace();
		}
		addToDb(slDatabase,city);
		
	}

	public static void deleteFromDb(SQLiteDatabase slDatabase, int cityid) {
		String where = "dbid=" + cityid;
		slDatabase.delete("city",where,null);
	}

	public static City getCityFromDb(SQLiteDatabase slDatabase, int cityid) {
		String sql = "select * from city where dbid=" + cityid;
		Cursor cursor = slDatabase.rawQuery(sql, null);
		City city = null;
		// Returns null when no row matches. Because dbid is the primary key, at most one row can
		// match.
		if(cursor.moveToFirst()){
			city = new City();
			city.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			city.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
			city.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		cursor.close();
		return city;
	}
	
	public static String getCityNameFromDb(SQLiteDatabase slDatabase, int cityid) {
		String sql = "select name from city where dbid =  " + cityid;
		Cursor cursor = slDatabase.rawQuery(sql, null);
        // Returns an empty string, not null, when no row matches. The loop keeps the last name
        // read, which is the only one for a primary key match.
        String strCity = "";
		while(cursor.moveToNext()){
			strCity = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
		cursor.close();
		return  strCity;
	}
	
	public static void updateTableForLululife(SQLiteDatabase slDatabase,HttpClient httpclient) throws Exception{
		// The last-update time for "city" is appended as the updated query parameter without URL
		// encoding.
		String sUrl = "mall/cities/?format=json&updated="+LastUpdate.getLastUpdatedTime(slDatabase, "city");
        HttpGet request = new HttpGet(TheMallApplication.serverUrl + sUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        
        String response = httpclient.execute(request, handler); 
        List<City> cityList = parseAll(response);
		Iterator<City> i = cityList.iterator();
		while(i.hasNext()){
			City ob = i.next();
			// Each returned city replaces any stored row with the same dbid. Cities absent from
			// the response are left untouched.
			updateInDb(slDatabase,ob);
		}
		LastUpdate.updateInDb(slDatabase,"city");
	}
	
	public static List<City> getAllCityFromDb(SQLiteDatabase slDatabase){
		// Sorted by name in ascending order. Country's list uses descending order.
		String sql = "select * from city order by name";
		Cursor cursor = slDatabase.rawQuery(sql, null);
        List<City> cityList = new ArrayList<City>();
        
		while(cursor.moveToNext()){
			City cityTMP = new City();
			cityTMP.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			cityTMP.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
			cityTMP.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			cityList.add(cityTMP);
        }
		
		cursor.close();
		return cityList;
	}
}
