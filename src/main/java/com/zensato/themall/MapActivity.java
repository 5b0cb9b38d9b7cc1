/*
 * Reads all of the current mall's floors once and adds one button per floor to the segment box. A
 * tap loads that floor's image from the media URL into the web view. The loop copies i into index
 * on each pass, so each listener shows its own floor.
 */
package com.zensato.themall;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zensato.themall.helpers.Floor;
import com.cyveto.ae.LuluLife.R;

import java.util.List;

/**
 * The current mall's floors, a button each; the chosen floor's map image is shown in the web view.
 * It opens on the floor at index R.integer.defaultFloor.
 */
public class MapActivity extends TitledActivity {

	List<Floor> mFloors;
	WebView mWebview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		setTitlebar(getString(R.string.map));

		mWebview = (WebView) findViewById(R.id.mapWebview);
		LinearLayout floorButtons = (LinearLayout) findViewById(R.id.mapVSegmentBox);
		mFloors = Floor.getAllFloorsFromDb(TheMallApplication.getInstance().getCurrentMallDatabase());
		for (int i = 0; i < mFloors.size(); i++) {
			final int index = i;
			Button button = new Button(this);
			button.setText(mFloors.get(i).name);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showFloor(index);
				}
			});
			floorButtons.addView(button);
		}
		// With no floors there are no buttons and nothing is loaded. Otherwise the default index
		// from resources must be below the floor count.
		if (!mFloors.isEmpty())
			showFloor(getResources().getInteger(R.integer.defaultFloor));
	}

	void showFloor(int index) {
		mWebview.loadUrl(TheMallApplication.mediaUrl + mFloors.get(index).image);
	}
}
