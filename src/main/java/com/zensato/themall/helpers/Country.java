/*
 * Syncs country records from a server JSON endpoint into a local SQLite table named country, and
 * reads them back as Country objects. A full load goes through parseAll, getCountry and addToDb.
 * An incremental load sends the time LastUpdate holds for "country" and replaces each returned row
 * through updateInDb, which deletes and then re-inserts by dbid. Both loads record a new time only
 * after every row has been written. createTable must run first, and every method is static over a
 * database passed in by the caller.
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

public class Country {
	/**
	 * Taken from the JSON "id" and used as the table's primary key, so it is the key for deletes,
	 * lookups and replacement.
	 */
	public int dbid;
	public String name;
	public String image;
	
	/**
	 * Expects a top-level JSON array. An empty array yields an empty list, and any malformed
	 * element or missing key throws JSONException, losing the whole batch.
	 */
	public static List<Country> parseAll(String str) throws JSONException {
        List<Country> countryList = new ArrayList<Country>();
        JSONArray jArray = new JSONArray(str);
        for (int i = 0, count = jArray.length(); i < count; i++) {
            JSONObject jsonObject = jArray.getJSONObject(i);

            countryList.add(getCountry(jsonObject));
        }
        return countryList;
	}
	
	public static Country parse(String str) throws JSONException {
		JSONObject jObject = new JSONObject(str);
        return getCountry(jObject);
	}
	
	/**
	 * All three keys are required, because getInt and getString throw JSONException when a key is
	 * absent.
	 */
	private static Country getCountry(JSONObject jobject) throws JSONException {
		Country country = new Country();
		country.dbid = jobject.getInt("id");
		country.image = jobject.getString("image");
		country.name = jobject.getString("name");
		return country;
	}

	// This method creates country table in the database
	public static void createTable(SQLiteDatabase slDatabase){
		String sqlSchema = new StringBuilder()
		.append("CREATE TABLE IF NOT EXISTS country")
        .append("(dbid integer NOT NULL PRIMARY KEY")
        .append(",name varchar(256) NOT NULL")
        .append(",image varchar(100) NOT NULL);").toString();
		
		// IF NOT EXISTS lets this run on every start. An already existing table is not altered.
		slDatabase.execSQL(sqlSchema);
	}
	
	// This method adds all the countries from the server to the table
	public static void initTableForLululife(SQLiteDatabase slDatabase,HttpClient httpclient) throws Exception{
		String sUrl = "mall/countries/?format=json";
        HttpGet request = new HttpGet(TheMallApplication.serverUrl + sUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        // BasicResponseHandler throws on an HTTP status of 300 or above, which skips both the
        // inserts and the LastUpdate call.
        String response = httpclient.execute(request, handler);
        
        List<Country> countryList = parseAll(response);
        Iterator<Country> i = countryList.iterator();
		while(i.hasNext()){
			Country ob = i.next();
			// A duplicate dbid makes insert return -1 without throwing, so the first stored row
			// wins and the loop continues.
			addToDb(slDatabase,ob);
		}
        LastUpdate.updateInDb(slDatabase,"country");
	}

	// This method adds a country's info to the table
	public static void addToDb(SQLiteDatabase slDatabase,Country country) {
		ContentValues newValues = new ContentValues();
        newValues.put("dbid", country.dbid);
        newValues.put("image", country.image);
        newValues.put("name", country.name);
        // The return value of insert is ignored, so a failed insert is silent here.
        slDatabase.insert("country", null, newValues);
	}
	
	public static void updateInDb(SQLiteDatabase slDatabase,Country country) {
		try{
			// A delete of an absent row is harmless. The catch keeps an exception from stopping
			// the insert that follows.
			deleteFromDb(slDatabase,country.dbid);
		}catch(Exception e){
			e.printStackTrace();
		}
		addToDb(slDatabase,country);
	}

	// This method deletes a country from the database
	public static void deleteFromDb(SQLiteDatabase slDatabase, int countryid) {
		String where = "dbid=" + countryid;
		slDatabase.delete("country",where,null);
	}

	// This method retrieves a country info from the database
	public static Country getCountryFromDb(SQLiteDatabase slDatabase, int countryid) {
		String sql = "select * from country where dbid=" + countryid;
		Cursor cursor = slDatabase.rawQuery(sql, null);
		Country country = null;
		// Returns null when no row has this dbid.
		if(cursor.moveToFirst()){
			country = new Country();
			country.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			country.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
			country.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		cursor.close();
		return country;
	}

	// This method updates the country table for the latest country info
	public static void updateTableForLululife(SQLiteDatabase slDatabase,HttpClient httpclient) throws Exception{
		// The updated parameter carries the last recorded time for "country", unencoded.
		String sUrl = "mall/countries/?format=json&updated="+LastUpdate.getLastUpdatedTime(slDatabase, "country");
        HttpGet request = new HttpGet(TheMallApplication.serverUrl + sUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        
        String response = httpclient.execute(request, handler); 
        List<Country> countryList = parseAll(response);
		Iterator<Country> i = countryList.iterator();
		while(i.hasNext()){
			Country ob = i.next();
			// Only countries in the response are replaced, and rows not mentioned stay as they
			// were.
			updateInDb(slDatabase,ob);
		}
		LastUpdate.updateInDb(slDatabase,"country");
	}
	
	// This method gets all the countries
	public static List<Country> getAllCountryFromDb(SQLiteDatabase slDatabase){
		// Sorted by name in descending order, which is the opposite of City's listing.
		String sql = "select * from country order by name desc";
		Cursor cursor = slDatabase.rawQuery(sql, null);
        List<Country> countryList = new ArrayList<Country>();
        
		while(cursor.moveToNext()){
			Country countryTMP = new Country();
			countryTMP.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			countryTMP.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
			countryTMP.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			countryList.add(countryTMP);
        }
		
		cursor.close();
		return countryList;
	}
}
