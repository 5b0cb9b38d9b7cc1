/*
 * Reads a place name and coordinates from the starting intent and shows them as text. The map
 * button fires an ACTION_VIEW geo URI so that an installed map app can open the place.
 */
package com.zensato.themall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyveto.ae.LuluLife.R;

/**
 * Shows the place that its starter passes ("placeName", "latitude", "longitude") and hands it on
 * to a map app.
 */
public class LocationActivity extends TitledActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		final String placeName = getIntent().getStringExtra("placeName");
		// Missing coordinates default to 0.
		final double latitude = getIntent().getDoubleExtra("latitude", 0);
		final double longitude = getIntent().getDoubleExtra("longitude", 0);
		setTitlebar(placeName);
		((TextView) findViewById(R.id.infoLocation)).setText(placeName + "\n" + latitude + ", " + longitude);

		findViewById(R.id.storeShowMap).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For "Gate A" at 25.2, 55.3 this builds geo:25.2,55.3?q=25.2,55.3(Gate%20A). The
				// q part pins the point, with the encoded name as its label.
				Uri place = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
						+ "(" + Uri.encode(placeName) + ")");
				startActivity(new Intent(Intent.ACTION_VIEW, place));
			}
		});
	}
}
