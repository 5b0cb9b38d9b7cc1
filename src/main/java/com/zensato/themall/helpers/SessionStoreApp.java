/*
 * Keeps one HTTP session cookie across app restarts by copying it between the cookie store of the
 * app's shared HttpClient and a private SharedPreferences file. save captures the first cookie in
 * that store. restore or restoreForHttp rebuild a cookie from the saved fields and add it to a
 * client, and clear wipes the saved fields. The file name and field keys are the constants below,
 * so save and both restore methods must use the same ones.
 */
package com.zensato.themall.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensato.themall.TheMallApplication;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SessionStoreApp {

	/**
	 * Name of the private SharedPreferences file shared by every method here. The other constants
	 * are keys inside that file.
	 */
	private static final String KEY = "app-session";
	private static final String VERSION = "version";
	private static final String NAME = "name";
	private static final String VALUE = "value";
	private static final String DOMAIN = "domain";
	private static final String PATH = "path";
	private static final String EXPIRY = "expiry";
	
	/**
	 * Stores the first cookie in the app client's store, with its expiry as epoch milliseconds (0
	 * for a cookie without expiry, as with nothing saved). commit() writes synchronously and its
	 * result is returned; false when the store is empty.
	 */
	public static boolean save() {
		SharedPreferences.Editor prefer = TheMallApplication.getInstance().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		Cookie sessionCookie = getAppSessionCookie();
		if (sessionCookie == null)
			return false;
		prefer.putInt(VERSION, sessionCookie.getVersion());
		prefer.putString(NAME, sessionCookie.getName());
		prefer.putString(VALUE, sessionCookie.getValue());
		prefer.putString(DOMAIN, sessionCookie.getDomain());
		prefer.putString(PATH, sessionCookie.getPath());
		prefer.putLong(EXPIRY, sessionCookie.getExpiryDate() != null ? sessionCookie.getExpiryDate().getTime() : 0);
		return prefer.commit();
	}
	
	public static boolean restore() {
		TheMallApplication myApp = TheMallApplication.getInstance();
		SharedPreferences prefer = myApp.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the defaults give a cookie named "sessionId" with value "0", a null
		// domain and path, and version 0.
		BasicClientCookie sessionCookie = new BasicClientCookie(prefer.getString(NAME, "sessionId"), prefer.getString(VALUE, "0"));
		sessionCookie.setVersion(prefer.getInt(VERSION, 0));
		sessionCookie.setDomain(prefer.getString(DOMAIN, null));
		sessionCookie.setPath(prefer.getString(PATH, null));
		// A stored expiry of 0 becomes a Date at the epoch start rather than a null expiry.
		sessionCookie.setExpiryDate(new Date(prefer.getLong(EXPIRY, 0)));
		myApp.getHttpClient().getCookieStore().addCookie(sessionCookie);
		
		// Always returns true, whether or not anything had been saved.
		return true;
	}
	
	public static void clear() {
		SharedPreferences.Editor prefer = TheMallApplication.getInstance().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Removes every key in the file, so a later restore falls back to the defaults. The commit
		// result is ignored.
		prefer.clear();
		prefer.commit();
	}
	
	public static Cookie getAppSessionCookie() {
		TheMallApplication myApp = TheMallApplication.getInstance();
		List<Cookie> cookies = myApp.getHttpClient().getCookieStore().getCookies();
		// Only the first cookie in the store is used. An empty store gives null, which makes save
		// return false.
		return !cookies.isEmpty() ? cookies.get(0) : null;
	}
	
	/**
	 * Does the same rebuild as restore, but on the client passed in, and returns that same client
	 * so the call can be chained.
	 */
	public static DefaultHttpClient restoreForHttp(DefaultHttpClient httpClient) {
		Context context = TheMallApplication.getInstance();
		SharedPreferences prefer = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		BasicClientCookie sessionCookie = new BasicClientCookie(prefer.getString(NAME, "sessionId"), prefer.getString(VALUE, "0"));
		sessionCookie.setVersion(prefer.getInt(VERSION, 0));
		sessionCookie.setDomain(prefer.getString(DOMAIN, null));
		sessionCookie.setPath(prefer.getString(PATH, null));
		sessionCookie.setExpiryDate(new Date(prefer.getLong(EXPIRY, 0)));
		httpClient.getCookieStore().addCookie(sessionCookie);
		
		return httpClient;
	}
}
