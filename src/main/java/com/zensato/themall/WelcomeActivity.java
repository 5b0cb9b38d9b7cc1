/*
 * Shows the title-less welcome screen. Its continue button opens MallChooserActivity and finishes
 * this activity.
 */
package com.zensato.themall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cyveto.ae.LuluLife.R;

public class WelcomeActivity extends Activity
{

	Button mBtn_Continue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.welcome);

		mBtn_Continue = (Button) findViewById(R.id.welcome_continue);

		mBtn_Continue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(WelcomeActivity.this, MallChooserActivity.class);
				startActivity(intent);
				// Finishing here removes the welcome screen from the back stack, so Back from the
				// chooser does not return to it.
				finish();
			}
		});
	}

}
