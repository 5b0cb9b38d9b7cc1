/*
 * Runs the main menu screen for one mall: it picks the mall id and name from the launching intent
 * or saved preferences, wires each menu button to its screen, and prepares that mall's database
 * before showing the menu. doSetupDatabase starts an InitDatabaseTask when no database exists for
 * the mall and an UpdateDatabaseTask otherwise, each behind a cancellable progress dialog.
 * updateRunning and scheduleUpdate form a one-slot queue, so a setup requested during a run is
 * replayed once by the finishing task. A parking reminder launch instead sounds an alarm with a
 * dialog. The activity registers itself with the application as the main activity until it is
 * destroyed.
 */
package com.zensato.themall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zensato.themall.gcm.Settings;
import com.zensato.themall.helpers.Mall;
import com.zensato.themall.helpers.Utils;
import com.cyveto.ae.LuluLife.R;

public class TheMallActivity extends TitledActivity {

	public static int MALL_CHOOSER_REQUEST_CODE = 1;
	/**
	 * Name of the private preferences file from which the last chosen mall's id and name are read.
	 */
	private static String SELECTED_MALL_PREFRENCE = "selectedmall";

	/**
	 * Starts as an empty Mall and is reloaded from the database after each setup; the location
	 * button reads its name and coordinates.
	 */
	Mall mMall;
	int mMallDbId;
	String mMallName = "";
	/**
	 * Menu area, hidden while a database task runs so no screen can be opened on data still being
	 * built.
	 */
	View container;

	/**
	 * The task in flight; the progress dialog's cancel listener cancels it through this field.
	 */
	AsyncTask<Integer, Void, String> mActiveTask;
	ProgressDialog mProgressDialog;

	// Update queue
	boolean updateRunning;
	/**
	 * Set when scheduleSetupDatabase is called during a run; the finishing task clears it and
	 * starts one more setup, so repeated requests collapse into one.
	 */
	boolean scheduleUpdate;
	
	Vibrator vibrator;
	/**
	 * Set together with vibrator in showReminder and cleared together with it, so both are
	 * non-null only while the alarm sounds.
	 */
	Ringtone ringer;

	// Lifecycle

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.main);
		
		mMall = new Mall();
		
		TheMallApplication.getInstance().mMainActivity = this;
		
		SharedPreferences sp = getSharedPreferences(SELECTED_MALL_PREFRENCE,MODE_PRIVATE);
		// The splash screen passes the mall's current name and id; without them the saved choice
		// is used, and with no saved choice this falls back to mall id 0 and an empty title.
		mMallDbId = getIntent().getIntExtra("mallDbId", sp.getInt("seleced_mall_Dbid", 0));
		mMallName = getIntent().hasExtra("mallName") ? getIntent().getStringExtra("mallName") : sp.getString("seleced_mall_name", "");

		setTitlebar(mMallName, "", "", R.drawable.ic_back, R.drawable.ic_refresh);
						
		// After the container, the background is looked up by name per mall, e.g. mall id 3 gives
		// logo_watermark_3; a missing drawable yields 0, which leaves the view with no background.
		container = findViewById(R.id.mainContainer);
		
				
		/* Background Image */
		findViewById(R.id.bgImage_main).setBackgroundResource( TheMallActivity.this.getResources().getIdentifier(String.format("logo_watermark_%d", mMallDbId) , "drawable",  getPackageName()));

		// Register for push messages
		Context context = getApplicationContext();
		// These throw if the device or manifest lacks GCM support, so registration is only
		// attempted after both pass; otherwise it is skipped.
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			GCMRegistrar.register(context, Settings.GCM_SENDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Defaults
		updateRunning = false;
		scheduleUpdate = false;

		activateAds();

		Button btn = (Button) findViewById(R.id.offers_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						OfferListActivity.class);
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.events_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						EventListActivity.class);
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.contests_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						ContestListActivity.class);
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.stores_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						StoreListActivity.class);
				startActivity(intent);
			}
		});
		
		btn = (Button) findViewById(R.id.dining_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						DiningActivity.class);
				startActivity(intent);
			}
		});
		
		btn = (Button) findViewById(R.id.entertain_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						FilteredStoreListActivity.class);
				// Columns are aliased and ordered to match what StoreListAdaptor reads: dbid
				// becomes _id, which CursorAdapter requires, and the case-insensitive name order
				// suits its letter index.
				String query = "select mall_store.dbid as _id, mall_store.name, mall_store.image, mall_store.categories from mall_store, mall_store_categories where mall_store_categories.category_dbid=1 and mall_store_categories.store_dbid=mall_store.dbid order by mall_store.name collate nocase asc"; //Entertainment Category DbId
				intent.putExtra("query", query);
				intent.putExtra("title", getString(R.string.entertainment));
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.shoppinglist_button); 
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						ShoppingListActivity.class);
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.parking_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						ParkingActivity.class);
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.map_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						MapActivity.class);
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.info_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						InfoActivity.class);
				startActivity(intent);
			}
		});

		btn = (Button) findViewById(R.id.location_button);
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(TheMallActivity.this,
						LocationActivity.class);

				// Values come from mMall, so before the first database load finishes they are
				// whatever an empty Mall holds.
				intent.putExtra("placeName", mMall.name);
				intent.putExtra("latitude", mMall.latitude);
				intent.putExtra("longitude", mMall.longitude);
								
				startActivity(intent);
			}
		});

		Button likeBtn = (Button) findViewById(R.id.like_button);
		likeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
								
				// Reads the mall afresh from the current database rather than using mMall, and
				// turns its facebook field into a web address before opening it.
				Mall mall = Mall.getMallFromDb(TheMallApplication.getInstance().getCurrentMallDatabase(), mMallDbId);
								
				Uri facebookUri = Uri.parse( Utils.getHttpUrl(mall.facebook) );
				Intent goToFacebook = new Intent(Intent.ACTION_VIEW, facebookUri );
				startActivity(goToFacebook);
			}
		});

		
		// A reminder launch only raises the alarm and skips database setup, reading the mall from
		// the database that is already there. The flag is cleared first so the reminder shows once.
		if (TheMallApplication.parkingReminderPending && getIntent().hasExtra("reminder")) {
			TheMallApplication.parkingReminderPending = false;
			TheMallApplication app = TheMallApplication.getInstance();
			// Only switches to a database already on disk; with none, mMall stays empty and just
			// the alarm runs.
			if (app.isDatabaseExists(mMallDbId)) {
				app.setCurrentMallDatabase(mMallDbId);
				mMall = Mall.getMallFromDb(app.getCurrentMallDatabase(), mMallDbId);
			}
			showReminder();
		}else {
			setupDatabase(mMallDbId);
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a reminder delivered to this running activity; clearing the flag first keeps a
		// repeated intent from sounding the alarm twice.
		if (TheMallApplication.parkingReminderPending && intent.hasExtra("reminder")) {
			TheMallApplication.parkingReminderPending = false;
			showReminder();
		}
	}

    @Override 
    public void onBackPressed () {
    	super.onBackPressed();
    	// Tells the application it is going to the background once the default back handling has
    	// run.
    	TheMallApplication.getInstance().setInBackground();
    } 	
	
	private void showReminder(){
		
		// Clear previous reminders
		
		  SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
		
		Editor editor = prefs.edit();
		editor.putInt("hour", 0);
		editor.putInt("minute", 0);
		editor.commit();
		
	
		this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 2000 ms while the default alarm sound plays, until the dialog's OK button
		// stops both.
		this.vibrator.vibrate(2000);

		Uri alertSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		this.ringer = RingtoneManager.getRingtone(this.getApplicationContext(),
				alertSound);
		this.ringer.play();

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.parking_alert))
				.setMessage(
						getResources()
								.getString(R.string.five_min_left))
				.setNeutralButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Because vibrator and ringer are set and cleared together, the
								// vibrator check also guards the ringer and skips a second stop.
								if (vibrator != null) {
									vibrator.cancel();
									vibrator = null;
									ringer.stop();
									ringer = null;
								}
								dialog.dismiss();
							}
						}).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops an alarm still sounding if the screen is destroyed before OK was pressed, then
		// drops the application's reference to this activity.
		if (this.vibrator != null) {
			this.vibrator.cancel();
			this.vibrator = null;
			this.ringer.stop();
			this.ringer = null;
		}
		TheMallApplication.getInstance().mMainActivity = null;
		deactivateAds();

	}

	public void activateAds() {
		View view = findViewById(R.id.adButton);
		view.setVisibility(View.GONE);
	}

	public void deactivateAds() {
	}

	// Database

	private void doSetupDatabase(int mallDbid) {
		TheMallApplication app = TheMallApplication.getInstance();

		// Called before the existence check, so whatever it places on disk decides which task
		// runs.
		app.copyNewDatabaseIfNeeded(mallDbid);

		if (app.isDatabaseExists(mallDbid)) {
			app.setCurrentMallDatabase(mallDbid);

			// Start update
			mActiveTask = new UpdateDatabaseTask();
			mProgressDialog = ProgressDialog.show(TheMallActivity.this, "",
					getString(R.string.updating), true, true,
					new DialogInterface.OnCancelListener() {				
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling an update keeps the existing database: both flags are
							// cleared, dropping any scheduled rerun, and the menu is shown again.
							mActiveTask.cancel(true);
							dialog.dismiss();
							updateRunning = false;
							scheduleUpdate = false;
							container.setVisibility(View.VISIBLE);
						}
					});
			// Only the back key can cancel; a touch outside the dialog is ignored.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mActiveTask.execute(mallDbid);

		} else {

			mActiveTask = new InitDatabaseTask();
			mProgressDialog = ProgressDialog.show(TheMallActivity.this, "",
					getString(R.string.preparing_first_time), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Without a database the menu has nothing to show, so cancelling the
							// first preparation closes the screen.
							mActiveTask.cancel(true);
							dialog.dismiss();
							finish();
						}
					});
			mProgressDialog.setCanceledOnTouchOutside(false);
			mActiveTask.execute(mallDbid);
		}

		// Setting this after execute still precedes the task's finish, because onPostExecute runs
		// on this UI thread only after this method returns.
		updateRunning = true;
	}

	public void setupDatabase(int mallDbid) {
		if (updateRunning) {
			// Ignore - an update is already running
		} else {
			container.setVisibility(View.GONE);
			doSetupDatabase(mallDbid);
		}
	}

	/**
	 * Unlike setupDatabase, a request during a run is remembered rather than dropped; the rerun
	 * then uses the finishing task's mall id, not this argument.
	 */
	public void scheduleSetupDatabase(int mallDbid) {
		if (updateRunning) {
			scheduleUpdate = true;
		} else {
			container.setVisibility(View.GONE);
			doSetupDatabase(mallDbid);
		}
	}

	@Override
	protected void onRightButtonClicked(View v) {
		// The refresh button starts a new setup for the current mall directly, without going
		// through the updateRunning check.
		doSetupDatabase(mMallDbId);
	}

	@Override
	protected void onLeftButtonClicked(View v) {
		Intent intent = new Intent(TheMallActivity.this,
				MallChooserActivity.class);
		// If the chooser is already in the task, CLEAR_TOP finishes the screens above it, this one
		// included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// Helper

	private class InitDatabaseTask extends AsyncTask<Integer, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the UI thread.
		 */
		int mallDbid;

		@Override
		protected String doInBackground(Integer... params) {
			// An empty string means success; otherwise the result is the exception's message,
			// which may be null.
			String result = "";
			try {
				mallDbid = params[0];
				TheMallApplication.getInstance().initDatabaseForMall(mallDbid,
						this);
			} catch (Exception e) {
				result = e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();

			// A null result means the failure had no message
			if (result == null || result.length() > 0) {
				new AlertDialog.Builder(TheMallActivity.this)
						.setTitle(R.string.error)
						.setMessage(R.string.init_error)
						.setNeutralButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else {
				// Success makes the new database current, shows the menu and loads mMall from it.
				TheMallApplication.getInstance().setCurrentMallDatabase(
						mallDbid);
				container.setVisibility(View.VISIBLE);
								
                mMall = Mall.getMallFromDb(TheMallApplication.getInstance().getCurrentMallDatabase(), mMallDbId);
			}

			// Whatever the outcome the run ends here; a pending scheduled request restarts setup
			// once for the same mall.
			updateRunning = false;
			if (scheduleUpdate) {
				scheduleUpdate = false;
				container.setVisibility(View.GONE);
				doSetupDatabase(mallDbid);
			}
		}

	}

	private class UpdateDatabaseTask extends AsyncTask<Integer, Void, String> {

		int mallDbid;

		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			try {
				mallDbid = params[0];
				TheMallApplication.getInstance().updateDatabaseForMall(mallDbid,
						this);
			} catch (Exception e) {
				result = e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();

			// A failed update only shows its message, and one with a null message shows nothing;
			// the old database stays in use, so the menu is shown either way.
			if (result != null && result.length() > 0) {
				Toast.makeText(TheMallActivity.this, result, Toast.LENGTH_LONG)
						.show();
			}
			TheMallApplication.getInstance().setCurrentMallDatabase(mallDbid);
			container.setVisibility(View.VISIBLE);
						
            mMall = Mall.getMallFromDb(TheMallApplication.getInstance().getCurrentMallDatabase(), mMallDbId);
			updateRunning = false;
			if (scheduleUpdate) {
				scheduleUpdate = false;
				container.setVisibility(View.GONE);
				doSetupDatabase(mallDbid);
			}
		}

	}

};
