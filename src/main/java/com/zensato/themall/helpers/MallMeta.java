/*
 * Syncs mall records, each with a name, a logo, a city id, a country id and coordinates, from a
 * server JSON endpoint into a local SQLite table named mallMeta. The server response for the list
 * is an object whose "objects" array parseAll walks, with getMall mapping each entry. A full load
 * inserts rows through addToDb. An incremental load sends the time LastUpdate holds for "mallMeta"
 * and replaces returned rows through updateInDb, which deletes and then inserts. The query methods
 * read whole rows back either for one country, for all malls, or by dbid. createTable must run
 * before any other database call.
 */
package com.zensato.themall.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensato.themall.TheMallApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallMeta {
	/**
	 * Filled from JSON "id" and stored as the primary key, so it is the key for delete, replace
	 * and getMallForMallDbId.
	 */
	public int dbid;
	public String name;
	public String logo;
	/**
	 * Stored in the cityId column; countryId below is what getMallForCountry filters on.
	 */
	public long cityId;
	public long countryId;
	public double latitude;
	public double longitude;
	
	/**
	 * Unlike City and Country, this expects a wrapper object and reads its "objects" array. A bare
	 * array or a missing "objects" key throws JSONException.
	 */
	public static List<MallMeta> parseAll(String str) throws JSONException {
        List<MallMeta> mallList = new ArrayList<MallMeta>();
        JSONObject jObject = new JSONObject(str);
        JSONArray jArray = jObject.getJSONArray("objects");
        for (int i = 0, count = jArray.length(); i < count; i++) {
            JSONObject jsonObject = jArray.getJSONObject(i);

            mallList.add(getMall(jsonObject));
        }
        return mallList;
	}
	
	public static MallMeta parse(String str) throws JSONException {
		JSONObject jObject = new JSONObject(str);
        return getMall(jObject);
	}
	
	private static MallMeta getMall(JSONObject jobject) throws JSONException {
		MallMeta mall = new MallMeta();
		// Every key is required, because each getter throws JSONException when its key is absent
		// or cannot be converted.
		mall.dbid = jobject.getInt("id");
		mall.name = jobject.getString("name");
		mall.logo = jobject.getString("logo");
		mall.cityId = jobject.getLong("city_id");
		mall.countryId = jobject.getLong("country_id");
		mall.latitude = jobject.getDouble("latitude");
		mall.longitude = jobject.getDouble("longitude");
		return mall;
	}

	// This method creates table
	public static void createTable(SQLiteDatabase slDatabase) {
		String sqlSchema = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS mallMeta")
				.append(" (dbid integer NOT NULL PRIMARY KEY")
				.append(",name varchar(100) NOT NULL")
				.append(",logo varchar(100) NOT NULL")
				.append(",cityId integer NOT NULL")
				.append(",countryId integer NOT NULL")
				.append(",latitude real NOT NULL")
				.append(",longitude real NOT NULL);")
				.toString();

		// IF NOT EXISTS makes the call repeatable, and an existing table is left unchanged.
		slDatabase.execSQL(sqlSchema);
	}

	// This method adds a mall's info to the table
	public static void addToDb(SQLiteDatabase slDatabase, MallMeta mall) {
		ContentValues newValues = new ContentValues();
		newValues.put("dbid", mall.dbid);
		newValues.put("name", mall.name);
		newValues.put("logo", mall.logo);
		newValues.put("cityId", mall.cityId);
		newValues.put("countryId", mall.countryId);
		newValues.put("latitude", mall.latitude);
		newValues.put("longitude", mall.longitude);
		
		// A row whose dbid already exists makes insert return -1 without an exception, so the
		// first stored row is kept.
		slDatabase.insert("mallMeta", null, newValues);
	}

	// This method deletes a mall from the database
	public static void deleteFromDb(SQLiteDatabase slDatabase, int mallId) {
		String where = "dbid=" + mallId;
		slDatabase.delete("mallMeta", where, null);
	}

	// This method updates  mall info in the database
	public static void updateInDb(SQLiteDatabase slDatabase, MallMeta mall) {
		try {
			// Delete then insert gives replace semantics. The catch lets the insert still run if
			// the delete throws.
			deleteFromDb(slDatabase, mall.dbid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addToDb(slDatabase, mall);
	}
	
	// This method adds all the malls from the server to the table
	public static void initTableForLululife(SQLiteDatabase slDatabase,HttpClient httpclient) throws Exception{
		String sUrl = "mall/api/mall/?format=json";
        HttpGet request = new HttpGet(TheMallApplication.serverUrl + sUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        // A non-2xx-range status makes BasicResponseHandler throw, so nothing is inserted and no
        // update time is recorded.
        String response = httpclient.execute(request, handler);
        
        List<MallMeta> mallList = parseAll(response);
        for(int i = 0;i < mallList.size();i++){
			addToDb(slDatabase,mallList.get(i));
		}
        LastUpdate.updateInDb(slDatabase,"mallMeta");
	}

	// This method updates the table for the latest mall info
	public static void updateTableForLululife(SQLiteDatabase slDatabase,HttpClient httpclient) throws Exception{
		// The last recorded time for "mallMeta" goes out as the unencoded updated parameter.
		String sUrl = "mall/api/mall/?format=json&updated="+LastUpdate.getLastUpdatedTime(slDatabase, "mallMeta");
        HttpGet request = new HttpGet(TheMallApplication.serverUrl + sUrl);
        ResponseHandler<String> handler = new BasicResponseHandler();
        
        String response = httpclient.execute(request, handler);
        // The server may answer with the literal text null when nothing changed. Parsing is
        // skipped, but the update time is still recorded below.
        if(!response.equals("null")){
        	List<MallMeta> mallList = parseAll(response);
        	 for(int i = 0;i < mallList.size();i++){
     			updateInDb(slDatabase,mallList.get(i));
     		}
        }
		LastUpdate.updateInDb(slDatabase,"mallMeta");
	}

	// This method gets all the malls for a particular country
	public static List<MallMeta> getMallForCountry(SQLiteDatabase slDatabase,int countryId){
		// countryId is an int, so the concatenation forms a numeric comparison. No match gives an
		// empty list.
		String sql = "select * from mallMeta where countryId =  " + countryId;
		Cursor cursor = slDatabase.rawQuery(sql, null);
        List<MallMeta> mallList = new ArrayList<MallMeta>();
        
		while(cursor.moveToNext()){
			MallMeta mall = new MallMeta();
			mall.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			mall.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			mall.logo = cursor.getString(cursor.getColumnIndexOrThrow("logo"));
			// The id columns are read with getInt into the long fields.
			mall.cityId = cursor.getInt(cursor.getColumnIndexOrThrow("cityId"));
			mall.countryId = cursor.getInt(cursor.getColumnIndexOrThrow("countryId"));
			mall.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			mall.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
			mallList.add(mall);
        }
		
		cursor.close();
		return  mallList;
	}
	
	// This method returns all the malls from the table
	public static List<MallMeta> getAllMall(SQLiteDatabase slDatabase){
		// No ORDER BY clause is given, so row order is whatever SQLite returns.
		String sql = "select * from mallMeta";
		Cursor cursor = slDatabase.rawQuery(sql, null);
		List<MallMeta> mallList = new ArrayList<MallMeta>();
        
		while(cursor.moveToNext()){
			MallMeta mall = new MallMeta();
			mall.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			mall.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			mall.logo = cursor.getString(cursor.getColumnIndexOrThrow("logo"));
			mall.cityId = cursor.getInt(cursor.getColumnIndexOrThrow("cityId"));
			mall.countryId = cursor.getInt(cursor.getColumnIndexOrThrow("countryId"));
			mall.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			mall.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
			mallList.add(mall);
        }
		
		cursor.close();
		return  mallList;
	}
	
	// This method retrieves a mall given the mall id
	public static MallMeta getMallForMallDbId(SQLiteDatabase slDatabase,int mallDbId){
		String sql = "select * from mallMeta where dbid = "+ mallDbId;
		Cursor cursor = slDatabase.rawQuery(sql, null);
		// The object is created before the lookup. With no matching row it comes back non-null
		// with dbid 0, null name and logo, and coordinates of 0.0.
		MallMeta mall = new MallMeta();
		if(cursor.moveToFirst()){
			mall.dbid = cursor.getInt(cursor.getColumnIndexOrThrow("dbid"));
			mall.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			mall.logo = cursor.getString(cursor.getColumnIndexOrThrow("logo"));
			mall.cityId = cursor.getInt(cursor.getColumnIndexOrThrow("cityId"));
			mall.countryId = cursor.getInt(cursor.getColumnIndexOrThrow("countryId"));
			mall.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
			mall.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
		}
		
		cursor.close();
		return  mall;
	}
}
