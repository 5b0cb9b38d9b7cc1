package com.zensato.themall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zensato.themall.helpers.Mall;
import com.zensato.themall.helpers.SessionStoreFacebook;
import com.cyveto.ae.LuluLife.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

/*
 * This activity can be subclassed by activities that intend to provide a share feature for the
 * mall like information etc. It can pop up a dialog box to choose to share via facebook or
 * another app. In the case of facebook it creates a feed dialog box where you can still edit the
 * text and proceed to post.
 */
public class ShareActivity extends TitledActivity {

	Facebook facebook;
	String shareText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session saved after an earlier login is restored here, so users who already
		// authorized go straight to posting and skip the login flow.
		facebook = new Facebook(getString(R.string.facebook_api_key));
		SessionStoreFacebook.restore(facebook, this);
	}
	
	/* call this function with the text to be shared and the share count key reported to the server */
	public void shareText(String text, final String shareCountUrl) {
		
		// The text is kept in a field because the Facebook path reads it later in postShareText,
		// after an asynchronous authorization that cannot take it as an argument.
		shareText = text;
		new AlertDialog.Builder(this)
		.setTitle(R.string.share_via)
		.setItems(R.array.share_array, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        // The 'which' argument contains the index position
		        // of the selected item
		    	if (which == 0) {
		    		shareWithFacebook();
		    	} else {
		    		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    		sharingIntent.setType("text/plain");
		    		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		    		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
		    	}
		    	// The share is counted as soon as a target is picked, whether or not the post or
		    	// the chooser is later completed or cancelled.
		    	new ShareCountTask().execute(shareCountUrl);
		    }
		})
		.create().show();
	}
	
	public void shareWithFacebook() {
		if (facebook.isSessionValid()) {
			postShareText();
		} else {
			// An empty permission array requests only the basic login.
			facebook.authorize(ShareActivity.this, new String[]{}, new Facebook.DialogListener() {
                @Override
                public void onComplete(Bundle values) {
                	// The session is saved before posting so that the next share finds it valid
                	// and skips authorization.
                	SessionStoreFacebook.save(facebook, ShareActivity.this);
                	postShareText();
                }

                @Override
                public void onFacebookError(FacebookError error) {
                	Toast.makeText(ShareActivity.this, "Facebook Error: " + error, Toast.LENGTH_LONG).show();
                }
                
                @Override
                public void onError(DialogError e) {
                	Toast.makeText(ShareActivity.this, "Dialog Error: " + e, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {
                	Toast.makeText(ShareActivity.this, "Cancel ", Toast.LENGTH_LONG).show();
                }
            });
		}
	}
	
	/**
	 * Posts the share text with the current mall's name and website through the feed dialog. Any
	 * exception, including a failed mall lookup, is only printed and nothing is posted. The
	 * dialog's outcome is ignored.
	 */
	public void postShareText() {
		try {
			Mall m = Mall.getMallFromDb(TheMallApplication.getInstance().getCurrentMallDatabase(), TheMallApplication.getInstance().currentMallDbid);
			Bundle parameters = new Bundle();
			parameters.putString("description", shareText);
			parameters.putString("caption", m.name);
			parameters.putString("link", m.website);
			facebook.dialog(ShareActivity.this, "feed", parameters, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
				}
				
				@Override
				public void onError(DialogError e) {
				}
				
				@Override
				public void onComplete(Bundle values) {
				}
				
				@Override
				public void onCancel() {
				}
			});
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The authorize flow returns its result through this activity, so without this forwarding
        // onComplete in shareWithFacebook would not be reached.
        facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/* reports a share to the server's share counter; failures are ignored */
	private class ShareCountTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String shareParam = params[0];
			// The key is appended unencoded, so key "abc" requests serverUrl +
			// "phileo/share/abc/". The response body is read and discarded.
			HttpGet shareCountGet = new HttpGet(TheMallApplication.serverUrl + "phileo/share/" + shareParam + "/");
			ResponseHandler<String> handler = new BasicResponseHandler();
			try {
				TheMallApplication.getInstance().getHttpClient().execute(shareCountGet, handler);
			} catch (ClientProtocolException e) {
				
			} catch (IOException e) {
				
			}
			return null;
		}
	}
}
