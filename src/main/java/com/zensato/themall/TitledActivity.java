/*
 * Base activity that gives subclasses a full-screen window with a custom title bar: title text,
 * optional left and right buttons, and a progress bar that starts hidden. onCreate requests the
 * custom title feature, so subclasses must call super.onCreate before setContentView, and then
 * call setTitlebar after setContentView to install the titlebar layout and bind its views. Clicks
 * go to onLeftButtonClicked and onRightButtonClicked, which do nothing unless a subclass overrides
 * them.
 */
package com.zensato.themall;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyveto.ae.LuluLife.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TitledActivity extends NotiferActivity {
	protected TextView title;
	protected Button leftButton;
	protected Button rightButton;
	protected ProgressBar rightProgressBar;
	/**
	 * This is the shared singleton, so the stop call in onDestroy acts on the process-wide loader,
	 * not a per-activity one.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onDestroy() {
		imageLoader.stop();
		super.onDestroy();
	}

	protected void setTitlebar(String titleText) {
		// Empty texts together with -1 drawable ids hide both buttons.
		setTitlebar(titleText, "", "", -1, -1);
	}

	protected void setTitlebar(String titleText, String leftText, String rightText, int leftBtnDrawableId, int rightBtnDrawableId) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		title = (TextView)getWindow().findViewById(R.id.title_text);
		rightProgressBar = (ProgressBar)getWindow().findViewById(R.id.right_progressbar);
		rightProgressBar.setVisibility(View.INVISIBLE);
		leftButton = (Button)getWindow().findViewById(R.id.left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLeftButtonClicked(v);
			}
		});
		
		rightButton = (Button)getWindow().findViewById(R.id.right_button);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRightButtonClicked(v);
			}
		});

		// The title is parsed as HTML, so markup in titleText is rendered. leftText and rightText
		// must not be null, because their lengths are read.
		title.setText(Html.fromHtml(titleText));
		if (leftText.length() == 0)
			leftButton.setVisibility(View.GONE);
		else
			leftButton.setText(leftText);
		
		if (rightText.length() == 0)
			rightButton.setVisibility(View.GONE);
		else
			rightButton.setText(rightText);
		
		// A drawable id other than -1 overrides any text. For example, "Back" with a drawable id
		// shows the button with empty text and the drawable as its background. Non-empty text with
		// -1 keeps the text.
		if (leftBtnDrawableId != -1) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText("");
			leftButton.setBackgroundResource(leftBtnDrawableId);
		} else if (leftText.length() == 0) {
			leftButton.setVisibility(View.GONE);
		}
		
		if (rightBtnDrawableId != -1) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("");
			rightButton.setBackgroundResource(rightBtnDrawableId);
		} else if (rightText.length() == 0) {
			rightButton.setVisibility(View.GONE);
		}		
	}
	
	protected void onLeftButtonClicked(View v) {
	}
	
	protected void onRightButtonClicked(View v) {
	}	
}
