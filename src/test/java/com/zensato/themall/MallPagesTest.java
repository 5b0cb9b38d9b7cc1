/*
 * Checks the mall pages that the menu opens: the floor maps, the info page with its website and
 * two ways of sharing, the location page and the like button. Screens the app builds itself are
 * opened and read, while implicit intents to other apps are only inspected.
 */
package com.zensato.themall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.cyveto.ae.LuluLife.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/* map, info with website and sharing, location and like */
public class MallPagesTest extends AppTestBase {

	static Activity tap(Activity menu, int buttonId) throws Exception {
		menu.findViewById(buttonId).performClick();
		return nextScreen(menu);
	}

	/**
	 * Returns the URL most recently passed to the WebView.
	 */
	static String loadedUrl(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void mapShowsEachFloorsMapOpeningOnTheDefaultFloor() throws Exception {
		Activity map = tap(openMall("Harbour Mall"), R.id.map_button);
		ViewGroup floors = (ViewGroup) map.findViewById(R.id.mapVSegmentBox);
		// There is one button per floor. The page opens on the first floor's image, and tapping
		// the second button loads that floor's image into the same WebView.
		assertEquals(2, floors.getChildCount());
		assertEquals("Ground", ((Button) floors.getChildAt(0)).getText().toString());
		assertEquals(TheMallApplication.mediaUrl + "floor_ground.png", loadedUrl(map, R.id.mapWebview));
		floors.getChildAt(1).performClick();
		assertEquals(TheMallApplication.mediaUrl + "floor_first.png", loadedUrl(map, R.id.mapWebview));
	}

	@Test
	public void infoShowsTheMallAndOpensItsWebsite() throws Exception {
		Activity info = tap(openMall("Harbour Mall"), R.id.info_button);
		assertEquals(Arrays.asList("Harbour Mall", "Harbour Mall: 120 stores on two floors, open daily 10:00 to 22:00.", "Website"),
				visibleTexts(info));
		// The website button opens the in-app web screen rather than handing the link to another
		// app.
		Activity web = tap(info, R.id.infoWebsite);
		assertEquals(WebActivity.class, web.getClass());
		assertEquals("http://harbourmall.example", loadedUrl(web, R.id.webWebview));
		assertTrue(visibleTexts(web).contains("Harbour Mall"));
	}

	@Test
	public void shareThroughFacebookPostsTheMallAndKeepsTheSession() throws Exception {
		// Palm Court Mall is mall-2 on the server. The session on info.facebook starts invalid,
		// and choosing the first dialog item fills the dialog parameters with the mall's name as
		// caption and its website as link.
		InfoActivity info = (InfoActivity) tap(openMall("Palm Court Mall"), R.id.info_button);
		assertFalse(info.facebook.isSessionValid());
		info.rightButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Palm Court Mall", info.facebook.lastDialogParameters.getString("caption"));
		assertEquals("http://palmcourt.example", info.facebook.lastDialogParameters.getString("link"));
		// The server counts the share once the app reports it.
		waitFor(() -> server.shareCount("mall-2") == 1);

		// A fresh InfoActivity finds the session valid, so the session outlives the screen that
		// made it.
		InfoActivity later = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertTrue(later.facebook.isSessionValid());
	}

	@Test
	public void shareThroughAnotherAppOpensTheChooserWithTheText() throws Exception {
		Activity info = tap(openMall("Harbour Mall"), R.id.info_button);
		((InfoActivity) info).rightButton.performClick();
		// The second item wraps a send intent in the system chooser; its text is the mall name, a
		// space, then the website.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Harbour Mall http://harbourmall.example", send.getStringExtra(Intent.EXTRA_TEXT));
		waitFor(() -> server.shareCount("mall-1") == 1);
	}

	@Test
	public void locationShowsThePlaceAndHandsItToAMap() throws Exception {
		Activity location = tap(openMall("Harbour Mall"), R.id.location_button);
		// The second text puts the name and the coordinates on two lines.
		assertEquals(Arrays.asList("Harbour Mall", "Harbour Mall\n25.2048, 55.2708", "Show on map"), visibleTexts(location));
		location.findViewById(R.id.storeShowMap).performClick();
		Intent map = shadowOf(location).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The place label in the geo query has its space encoded as %20.
		assertEquals("geo:25.2048,55.2708?q=25.2048,55.2708(Harbour%20Mall)", map.getDataString());
	}

	@Test
	public void likeOpensTheMallsFacebookPageAsHttp() throws Exception {
		Activity menu = openMall("Harbour Mall");
		menu.findViewById(R.id.like_button).performClick();
		Intent page = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page is handed over as an http link for another app to view.
		assertEquals("http://facebook.example/harbourmall", page.getDataString());
	}
}
