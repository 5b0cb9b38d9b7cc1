/*
 * Base screen that reports its pause and resume to the application after the framework's own
 * handling, so every subclass inherits the reporting.
 */
package com.zensato.themall;

import android.app.Activity;

/**
 * Tells the application when a screen pauses and resumes, so that it can restart at the mall menu
 * after a long time away.
 */
public class NotiferActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		TheMallApplication.getInstance().onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TheMallApplication.getInstance().onActivityResume(this);
	}
}
