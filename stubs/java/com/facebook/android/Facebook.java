/* Stand-in for the Facebook SDK (com.facebook.android), a sign-in and posting service that is not rebuilt. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * authorize completes at once with a local session of one hour; the feed dialog keeps the
 * parameters it was given and completes. Nothing is sent anywhere.
 */
public class Facebook {

	private static final long SESSION_MILLIS = 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	/* the parameters of the last dialog shown */
	public Bundle lastDialogParameters;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + ":" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/**
	 * Does nothing here, since authorize has already completed; in the Facebook SDK it finishes a
	 * sign-in from the result of the sign-in activity.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		lastDialogParameters = new Bundle(parameters);
		listener.onComplete(new Bundle());
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
