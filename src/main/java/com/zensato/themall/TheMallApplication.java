/*
 * Holds app-wide state for the process: the static server settings, one shared HTTP client, and
 * the open handles to a per-mall database and to lululife.db. The init and update methods build a
 * database in a ".temp" file by calling each table type's fetch method in turn, closing it in a
 * finally block. The temp file is renamed over the live name only if the calling task was not
 * cancelled, so an interrupted sync never touches the live file. Bundled asset copies seed a mall
 * database when its file is missing or the stored version differs from the resource value.
 * Activities report pauses, resumes and foreign launches here, so an absence of two hours or more
 * sends the user back to the main activity.
 */
package com.zensato.themall;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.zensato.themall.helpers.Brand;
import com.zensato.themall.helpers.Category;
import com.zensato.themall.helpers.City;
import com.zensato.themall.helpers.Contest;
import com.zensato.themall.helpers.Country;
import com.zensato.themall.helpers.Event;
import com.zensato.themall.helpers.Facility;
import com.zensato.themall.helpers.FacilityType;
import com.zensato.themall.helpers.FavoriteStore;
import com.zensato.themall.helpers.Floor;
import com.zensato.themall.helpers.LastUpdate;
import com.zensato.themall.helpers.Mall;
import com.zensato.themall.helpers.MallMeta;
import com.zensato.themall.helpers.Offer;
import com.zensato.themall.helpers.Participation;
import com.zensato.themall.helpers.SessionStoreApp;
import com.zensato.themall.helpers.Store;
import com.zensato.themall.helpers.Utils;
import com.cyveto.ae.LuluLife.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class TheMallApplication extends Application {

	/**
	 * Base address for every request built in this class. onCreate recomputes mediaUrl from it, so
	 * a value assigned to serverUrl before then also reaches mediaUrl.
	 */
	public static String serverUrl = "https://app.shopcenter.example/";
	public static String mediaUrl = serverUrl + "media/";
	/**
	 * A value of -1 means multi-mall mode (see isMultiMallApp); any other value is the fixed mall
	 * id and the starting currentMallDbid.
	 */
	public static int mallDbid = 1;
	public static boolean parkingReminderPending = false;

	/**
	 * Assigned in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static TheMallApplication sInstance = null;
	/**
	 * Time the app was last seen leaving the foreground; null while active, and cleared on every
	 * resume.
	 */
	private Date mInactiveSince;
	/**
	 * Used as the context for the relaunch after a long absence; while it is null, no relaunch
	 * happens.
	 */
	public TheMallActivity mMainActivity = null;

	public static TheMallApplication getInstance() {
		return sInstance;
	}

	/**
	 * The database sync methods below create and shut down their own clients, so this shared
	 * client is not affected by them.
	 */
	private DefaultHttpClient mHttpclient = new DefaultHttpClient();
	public DefaultHttpClient getHttpClient() {
		return mHttpclient;
	}

	public AdLoader adLoader = null;
	public int currentMallDbid = mallDbid;
	/**
	 * Open handle for currentMallDbid; setCurrentMallDatabase closes the previous handle before
	 * replacing it.
	 */
	public SQLiteDatabase currentMallDb = null;
	public SQLiteDatabase lululifeDb = null;


	@Override
	public void onCreate() {
    	super.onCreate();

    	// The singleton is published first, so code run later in onCreate can already reach it
    	// through getInstance.
    	sInstance = this;

    	mediaUrl = serverUrl + "media/";

        SessionStoreApp.restore();
        
        // Init Universal ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .httpReadTimeout(60000)	
        .httpConnectTimeout(15000)        
        .denyCacheImageMultipleSizesInMemory()
        .build();
		// Must run before any image is loaded. TitledActivity uses this same singleton.
		ImageLoader.getInstance().init(config);        
	}
	
	public boolean isMultiMallApp() {
		// Reads the static field, so every caller gets the same answer.
		return mallDbid == -1;
	}
	
	public static boolean isSessionExpired() {
		Cookie k = SessionStoreApp.getAppSessionCookie();
		// A missing cookie counts as expired; otherwise expiry is checked against the current
		// time.
		return k == null ? true : k.isExpired(new Date());
	}
	
	public boolean isDatabaseExists(int dbid) {
		// Names follow "Mall_<dbid>.db", so dbid 3 gives Mall_3.db in the app's database
		// directory. Only the file's existence is checked, not its contents.
		String dbName = "Mall_" + dbid + ".db";
		String dbPath = getDatabasePath(dbName).getAbsolutePath();
		File dbFile = new File(dbPath);
		return dbFile.exists();
	}
	
	public boolean isLululifeDbExist() {
		String dbName = "lululife.db";
		String dbPath = getDatabasePath(dbName).getAbsolutePath();
		File dbFile = new File(dbPath);
		return dbFile.exists();		
	}

	public void setCurrentMallDatabase(int dbid) {
		// Opening through the helper creates the tables in MallDbHelper.onCreate when the file is
		// new.
		if (currentMallDb != null)
			currentMallDb.close();
		String dbName = "Mall_" + dbid + ".db";
		MallDbHelper dbHelper = new MallDbHelper(this, dbName, null, 1);
		currentMallDb = dbHelper.getWritableDatabase();
		currentMallDbid = dbid;		
	}
	
	public void setLululifeDatabase() {
		// getLululifeDatabase returns the field, so this closes any earlier handle before it is
		// replaced.
		if (getLululifeDatabase() != null)
			lululifeDb.close();
		String dbName = "lululife.db";
		LululifeDbHelper dbHelper = new LululifeDbHelper(this, dbName, null, 1);
		lululifeDb = dbHelper.getWritableDatabase();		
	}

	public SQLiteDatabase getCurrentMallDatabase() {		
		return currentMallDb;
	}		
	
	public SQLiteDatabase getLululifeDatabase() {
		return lululifeDb;
	}		
	
	
	/**
	 * Streams the response into filename in 1 KB chunks, overwriting the file. Any network or I/O
	 * exception propagates to the caller after both streams are closed.
	 */
	public void downloadLatestDatabase(int dbid, String filename) throws Exception {
		String query = "download/latestdb/" + dbid + "/"; 
	    URL url = new URL(TheMallApplication.serverUrl + query);
	    URLConnection conexion = url.openConnection();
	    conexion.connect();

	    InputStream input = new BufferedInputStream(url.openStream());
	    OutputStream output = new FileOutputStream(filename);

	    try {
	        byte data[] = new byte[1024];

	        int count;
	        while ((count = input.read(data)) != -1) {
	            output.write(data, 0, count);
	        }

	        output.flush();
	    } finally {
	        output.close();
	        input.close();		
	    }
	}
	
	public void initDatabaseForMall(int dbid, AsyncTask<?, ?, ?> task) throws Exception {
		String dbTmpName = "Mall_" + dbid + ".db.temp";
		String dbName = "Mall_" + dbid + ".db";
		// Opening, closing, deleting and reopening the temp file means the fill below always
		// starts from a newly created file whose schema comes from MallDbHelper.onCreate, never
		// from leftover temp data.
		MallDbHelper dbHelper = new MallDbHelper(this, dbTmpName, null, 1);
		SQLiteDatabase mallDb = dbHelper.getWritableDatabase();
		mallDb.close();

		Utils.removeFile(getDatabasePath(dbTmpName).getAbsolutePath());
		
		// reopen
		dbHelper = new MallDbHelper(this, dbTmpName, null, 1);
		mallDb = dbHelper.getWritableDatabase();
		HttpClient httpclient = new DefaultHttpClient();
		
		try {
			// Tables are filled in this order, with a cancellation check between each pair. An
			// early return still runs the finally block, which closes the database and shuts down
			// the client, and it skips the rename, so only a partial temp file remains.
			// LastUpdate, FavoriteStore and Participation are created by the helper but not
			// fetched here.
			Mall.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Floor.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Category.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Brand.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			FacilityType.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Facility.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Store.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Event.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Offer.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Contest.initTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
		} finally {
			httpclient.getConnectionManager().shutdown();
			mallDb.close();
		}
		
		// rename temp db only when task is not cancelled
		if (!task.isCancelled()) {
			Utils.renameFile(getDatabasePath(dbTmpName).getAbsolutePath(), getDatabasePath(dbName).getAbsolutePath());
		}
	}
	
	public void initDatabaseForLululife(AsyncTask<?, ?, ?> task) throws Exception {
		String dbTmpName = "lululife.db.temp";
		String dbName = "lululife.db";
		LululifeDbHelper dbHelper = new LululifeDbHelper(this, dbTmpName, null, 1);
		SQLiteDatabase lululifeDb = dbHelper.getWritableDatabase();
		lululifeDb.close();
		
		Utils.removeFile(getDatabasePath(dbTmpName).getAbsolutePath());
		
		// reopen
		dbHelper = new LululifeDbHelper(this, dbTmpName, null, 1);
		lululifeDb = dbHelper.getWritableDatabase();
		HttpClient httpclient = new DefaultHttpClient();
		
		try {
			// Unlike the mall version, nothing is checked for cancellation between these three
			// tables; a cancel only prevents the rename.
			Country.initTableForLululife(lululifeDb, httpclient);
			City.initTableForLululife(lululifeDb, httpclient);
			MallMeta.initTableForLululife(lululifeDb, httpclient);
			
		} finally {
			httpclient.getConnectionManager().shutdown();
			lululifeDb.close();
		}		
		
		// rename temp db only when task is not cancelled
		if (!task.isCancelled()) {
			Utils.renameFile(getDatabasePath(dbTmpName).getAbsolutePath(), getDatabasePath(dbName).getAbsolutePath());
		}	
	}
		
	public void updateDatabaseForMall(int dbid, AsyncTask<?, ?, ?> task) throws Exception {
		String dbTmpName = "Mall_" + dbid + ".db.temp";
		String dbName = "Mall_" + dbid + ".db";
		Utils.removeFile(getDatabasePath(dbTmpName).getAbsolutePath());
		// The live file is copied, so updates apply on top of the current data. The live file
		// stays unchanged until the rename.
		Utils.copyFile(getDatabasePath(dbName).getAbsolutePath(), getDatabasePath(dbTmpName).getAbsolutePath());
		
		MallDbHelper dbHelper = new MallDbHelper(this, dbTmpName, null, 1);
		SQLiteDatabase mallDb = dbHelper.getWritableDatabase();
		HttpClient httpclient = new DefaultHttpClient();
		
		try {
			// Follows the init order, except that FacilityType and Facility are not refreshed and
			// Contest runs before Offer.
			Mall.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Floor.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Category.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Brand.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Store.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;			
			Event.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Contest.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
			Offer.updateTableForMall(dbid, mallDb, httpclient);
			if (task.isCancelled()) return;
		} finally {
			httpclient.getConnectionManager().shutdown();
			mallDb.close();
		}		
		
		if (!task.isCancelled()) {
			Utils.renameFile(getDatabasePath(dbTmpName).getAbsolutePath(), getDatabasePath(dbName).getAbsolutePath());
		}
	}
	
	public void updateLululifeDb(AsyncTask<?, ?, ?>  task) throws Exception {
		String dbTmpName = "lululife.db.temp";
		String dbName = "lululife.db";
		Utils.removeFile(getDatabasePath(dbTmpName).getAbsolutePath());
		Utils.copyFile(getDatabasePath(dbName).getAbsolutePath(), getDatabasePath(dbTmpName).getAbsolutePath());

		LululifeDbHelper dbHelper = new LululifeDbHelper(this, dbTmpName, null, 1);
		SQLiteDatabase lululifeDb = dbHelper.getWritableDatabase();
		HttpClient httpclient = new DefaultHttpClient();
		
		try {
			// Runs in the reverse of the init order, starting with MallMeta.
			MallMeta.updateTableForLululife(lululifeDb, httpclient);
			if (task.isCancelled()) return;
			Country.updateTableForLululife(lululifeDb, httpclient);
			if (task.isCancelled()) return;
			City.updateTableForLululife(lululifeDb, httpclient);
			if (task.isCancelled()) return;
		} finally {
			httpclient.getConnectionManager().shutdown();
			lululifeDb.close();
		}
		
		if (!task.isCancelled()) {
			Utils.renameFile(getDatabasePath(dbTmpName).getAbsolutePath(), getDatabasePath(dbName).getAbsolutePath());
		}
	}
	
	public void copyDatabaseFromRes(int dbid) {

		String dbName = "Mall_" + dbid + ".db";
		
		// create the db first
		if (!isDatabaseExists(dbid)) {
			MallDbHelper dbHelper = new MallDbHelper(this, dbName, 
					null, 1);
				SQLiteDatabase mallDb = dbHelper.getWritableDatabase();
				mallDb.close();
		}				
		// The file is deleted whether it was just created or already existed, so the copy below
		// writes to an empty path. If the asset is missing, the copy fails silently and no Mall
		// file is left.
		Utils.removeFile(getDatabasePath(dbName).getAbsolutePath());		
		
		// ignore error
		try {
			InputStream myinput = getAssets().open("db/" + dbName);
			String outfilename = getDatabasePath(dbName).getAbsolutePath();
			OutputStream myoutput = new FileOutputStream(outfilename);
			
			byte[] buffer = new byte[1024];
			int length;
			// Copying stops as soon as read returns 0 or -1.
			while ((length = myinput.read(buffer))>0)
				myoutput.write(buffer, 0, length);
			myoutput.flush();
			myoutput.close();
			myinput.close();			
		} catch (Exception e) {
			
		}
		
		SharedPreferences.Editor editor = 		
				PreferenceManager.getDefaultSharedPreferences(this).edit();		
		// The bundled version is recorded even when the copy failed. The key has no dbid in it, so
		// one version number stands for every mall database.
		int appDbVersion = getResources().getInteger(R.integer.dbVersion);
		editor.putInt("currentDbVersion", appDbVersion);
		editor.commit();

	}	

	public void copyNewDatabaseIfNeeded(int dbid) {
		// replace an existing database only when the bundled version differs
		if (isDatabaseExists(dbid)) {
			// The default is 0 when no version has been stored. For example, stored 4 and resource
			// 5 leads to a recopy; stored 5 keeps the existing file.
			int dbver = PreferenceManager.getDefaultSharedPreferences(this).getInt("currentDbVersion", 0);
			int appDbVersion = getResources().getInteger(R.integer.dbVersion);			
			if (dbver != appDbVersion) {
				copyDatabaseFromRes(dbid);
			}
		} else {
			copyDatabaseFromRes(dbid);	
		}

	}

	/**
	 * onCreate runs only when the file does not exist yet. The version is always 1 and onUpgrade
	 * is empty, so schema changes arrive only through new files (a temp rebuild or an asset copy),
	 * never through an upgrade.
	 */
	static class MallDbHelper extends SQLiteOpenHelper {
		public MallDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LastUpdate.createTable(db);
			Mall.createTable(db);
			Floor.createTable(db);
			Category.createTable(db);
			Brand.createTable(db);
			FacilityType.createTable(db);
			Facility.createTable(db);
			Store.createTable(db);
			Event.createTable(db);
			Offer.createTable(db);
			FavoriteStore.createTable(db);
			Contest.createTable(db);
			Participation.createTable(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
		}		
	}
	
	/**
	 * Follows the same fixed-version rule as MallDbHelper. Its LastUpdate table is created last,
	 * after the lululife tables.
	 */
	static class LululifeDbHelper extends SQLiteOpenHelper {
		public LululifeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Country.createTable(db);
			City.createTable(db);
			MallMeta.createTable(db);
			LastUpdate.createTable(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
		}
	}		
	
	/* app-wide activity lifecycle operations */
    public static boolean isApplicationBroughtToBackground(final Context context) {
    	// Only the top task is inspected: the result is true when its top activity belongs to
    	// another package, and false when no task is returned.
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
    }

    
	public void onForeignActivityLaunched(Activity activity) {
    	// Starts the inactivity clock when another app's activity is opened, so the next resume
    	// measures the absence even if onActivityPause did not detect going to the background.
    	mInactiveSince = new Date();
	}
    
    public void onActivityPause(Activity activity) {
    	// A finishing activity is leaving by itself, so no inactivity is recorded for it.
    	if (activity.isFinishing())
    		return;
    
    	PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    	// The app counts as inactive when another package is on top or the screen is off.
    	if (isApplicationBroughtToBackground(this) || !pm.isScreenOn())
    	{
    		mInactiveSince = new Date();
    		mInForeground = false;
    	}	        
	}

    public void onActivityResume(Activity activity) {
    	
    	if (mInactiveSince != null) {

	    	Date now = new Date();
	    	// Elapsed time is in seconds, and the limit is 60 * 120 = 7200. For example, an
	    	// absence of 7300 s triggers the relaunch, while 7100 s does not.
	    	long elapsed = (now.getTime() - mInactiveSince.getTime()) / 1000;
	
	    	// 2 hour limit
	        if (elapsed >= (60 * 120) && mMainActivity != null) {
	    		// restart from mainactivity
	    		Intent intent = new Intent(mMainActivity, TheMallActivity.class);
	    		// CLEAR_TOP finishes any activities above an existing TheMallActivity instance and
	    		// brings that instance to the front.
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		mMainActivity.startActivity(intent);
	    	}
    	}    
    	// The clock is cleared on every resume, so it starts again only at the next detected pause
    	// or foreign launch.
    	mInactiveSince = null;
    	mInForeground = true;
    }
    
    /**
     * Starts false. It becomes true on resume and false on a detected background pause or a call
     * to setInBackground.
     */
    private boolean mInForeground = false;
    
    public boolean isInForeground() {
    	return mInForeground;
    }
    
    public void setInBackground() {
    	mInForeground = false;
    }
}
