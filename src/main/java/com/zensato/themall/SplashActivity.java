/*
 * Shows a progress bar while the app database is prepared in the background, then opens the next
 * screen. onCreate calls setupDatabase, which starts an update task when the database already
 * exists and an init task otherwise, with updateRunning keeping a second task from starting. Each
 * task's onPostExecute hides the progress bar, reports any error, opens the database through
 * setLululifeDatabase, clears updateRunning and runs setup again if scheduleUpdate is set. The
 * update path reads the saved mall id to choose between the welcome screen and that mall's screen.
 */
package com.zensato.themall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zensato.themall.helpers.MallMeta;
import com.cyveto.ae.LuluLife.R;

public class SplashActivity extends Activity {
	AsyncTask<Void, Void, String> mActiveTask;
	ProgressBar mProgressBar;
	/**
	 * updateRunning is true from when a task starts until its onPostExecute; scheduleUpdate asks
	 * for one more run after the current one.
	 */
	boolean updateRunning;
    boolean scheduleUpdate;
    private static String SELECTED_MALL_PREFRENCE = "selectedmall";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);

	    mProgressBar = (ProgressBar) this.findViewById(R.id.splash_pogressBar);
	    
	    setupDatabase();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	public void setupDatabase() {
        // A call made while a task is running is dropped.
        if (!updateRunning) {
            doSetupDatabase();
        }
    }
    
    /* updates the existing database or creates it on first start */
    private void doSetupDatabase() {
    	TheMallApplication app = TheMallApplication.getInstance();
        if (app.isLululifeDbExist()) {
        	// The existing database is opened before the update task starts.
        	app.setLululifeDatabase();
            mActiveTask = new UpdateDatabaseTask();
            mActiveTask.execute();
        } else {
            mActiveTask = new InitDatabasetTask();
            mActiveTask.execute();
        }
        // Set after execute; both run on the main thread, so onPostExecute cannot clear it before
        // this line.
        updateRunning = true;
    }
    
    private class InitDatabasetTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // mActiveTask is this task, handed over for the work it does.
                TheMallApplication.getInstance().initDatabaseForLululife(mActiveTask);
                                
                // An empty string means success; any other string is an error.
                return "";
            } catch (Exception e) {
                String error = e.getMessage();
                // getMessage can be null, so toString keeps the result non-empty and still marks
                // failure.
                return error != null ? error : e.toString();
            }
        }
        
        @Override
        protected void onPostExecute(String result) {
            mProgressBar.setVisibility(View.GONE);
            if(result.length() > 0) {
                new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.init_error)
                    // Back is ignored on this screen, so OK is the way out.
                    .setCancelable(false)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SplashActivity.this.finish();
                        }
                    })
                    .show();
            } else {
            	Intent i=new Intent(SplashActivity.this,WelcomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                SplashActivity.this.finish();
            }
            // The database is opened in both the success and failure cases; on failure the splash
            // screen stays under the error dialog until OK closes it.
            TheMallApplication.getInstance().setLululifeDatabase();
            updateRunning = false;
            if (scheduleUpdate) {
                scheduleUpdate = false;
                SplashActivity.this.doSetupDatabase();
            }
        }
        
    }
    
    private class UpdateDatabaseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Passes this task, the same object mActiveTask holds.
                TheMallApplication.getInstance().updateLululifeDb(this);
                //sleep for 2sec
                Thread.sleep(2000);
                return "";
            } catch (Exception e) {
                String error = e.getMessage();
                return error != null ? error : e.toString();
            }
        }
        
        @Override
        protected void onPostExecute(String result) {
            mProgressBar.setVisibility(View.GONE);
            if(result.length() > 0) {
                // Update errors are only shown as a toast; the app still moves on.
                Toast.makeText(SplashActivity.this, result, Toast.LENGTH_LONG).show();
            }
            // The updated database is opened first, so that the chosen mall is looked up in it.
            TheMallApplication.getInstance().setLululifeDatabase();
            // 0 is the default and means no mall was saved, which leads to the welcome screen.
            int selectedMallDbId = getSharedPreferences(SELECTED_MALL_PREFRENCE, MODE_PRIVATE).getInt("seleced_mall_Dbid", 0);
            if (selectedMallDbId == 0) {
                Intent i=new Intent(SplashActivity.this,WelcomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                // The mall is looked up in the database just opened, by its saved id.
                MallMeta mall = MallMeta.getMallForMallDbId(TheMallApplication.getInstance().getLululifeDatabase(), selectedMallDbId);
                Intent i=new Intent(SplashActivity.this,TheMallActivity.class);
                i.putExtra("mallName", mall.name);
                i.putExtra("mallDbId", mall.dbid);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            // On this path the splash screen always finishes, after either screen is started.
            SplashActivity.this.finish();
            updateRunning = false;
            if (scheduleUpdate) {
                scheduleUpdate = false;
                SplashActivity.this.doSetupDatabase();
            }
        }
    }
    
    
    //Back is ignored while the splash screen is shown
    @Override
    public void onBackPressed() {
    	
    }
}
