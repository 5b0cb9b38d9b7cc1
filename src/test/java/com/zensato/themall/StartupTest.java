/*
 * Follows the app from the splash screen to a mall's menu. It covers first and later starts with
 * the server up, changed or stopped, the welcome and chooser screens, the menu's load and refresh,
 * the saved session cookie, and the restart after two hours away. Server objects are edited
 * through changed so that a later launch sees newer data.
 */
package com.zensato.themall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import com.cyveto.ae.LuluLife.R;
import com.zensato.themall.helpers.City;
import com.zensato.themall.helpers.Country;
import com.zensato.themall.helpers.Mall;
import com.zensato.themall.helpers.MallMeta;
import com.zensato.themall.helpers.SessionStoreApp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* from the launcher to the mall menu */
public class StartupTest extends AppTestBase {

	static SQLiteDatabase lululifeDb() {
		return TheMallApplication.getInstance().getLululifeDatabase();
	}

	/* the latest alert, once one shows that is not a progress dialog */
	static AlertDialog shownDialog() throws Exception {
		// ProgressDialog is also an AlertDialog, so the wait skips a showing load dialog and
		// returns only an alert of another kind.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/* the server's object, changed after any load so far; launch() then makes a later start */
	JSONObject changed(String resource, int id, String key, String value) throws Exception {
		// Parsing the server's object from its text gives a separate copy to edit. updated is set
		// in Unix seconds a minute ahead, so it is newer than anything loaded so far.
		JSONObject object = new JSONObject(server.get(resource, id).toString());
		object.put(key, value).put("updated", System.currentTimeMillis() / 1000 + 60);
		server.put(resource, object);
		return object;
	}

	@Test
	public void firstStartLoadsMallsAndOpensWelcome() throws Exception {
		Activity welcome = launch();
		assertEquals(WelcomeActivity.class, welcome.getClass());
		// The first start fills the shared database with two countries and two malls, and city 1
		// by name.
		assertEquals(2, Country.getAllCountryFromDb(lululifeDb()).size());
		assertEquals("Dubai", City.getCityNameFromDb(lululifeDb(), 1));
		assertEquals(2, MallMeta.getAllMall(lululifeDb()).size());
	}

	@Test
	public void firstStartWithServerDownShowsInitError() throws Exception {
		server.stop();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With nothing stored yet, the splash shows the init error and stays until the neutral
		// button is pressed, then finishes without starting anything.
		AlertDialog dialog = shownDialog();
		assertEquals(splash.getString(R.string.init_error), shadowOf(dialog).getMessage().toString());
		assertFalse(splash.isFinishing());
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(splash::isFinishing);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void laterStartTakesChangedMallAndOpensChosenMall() throws Exception {
		// openMall saves the choice, so the later launch skips the welcome screen and opens that
		// mall's menu with the changed name, leaving the other mall untouched.
		openMall("Harbour Mall");
		changed("mall", 1, "name", "Harbour Mall East");
		Activity menu = launch();
		assertEquals(TheMallActivity.class, menu.getClass());
		assertEquals("Harbour Mall East", ((TheMallActivity) menu).title.getText().toString());
		assertEquals("Harbour Mall East", MallMeta.getMallForMallDbId(lululifeDb(), 1).name);
		assertEquals("Palm Court Mall", MallMeta.getMallForMallDbId(lululifeDb(), 2).name);
	}

	@Test
	public void laterStartKeepsChangedCityAndCountry() throws Exception {
		launch();
		changed("cities", 1, "name", "Dubai Marina");
		changed("countries", 1, "name", "Emirates");
		launch();
		assertEquals("Dubai Marina", City.getCityFromDb(lululifeDb(), 1).name);
		assertEquals("Emirates", Country.getCountryFromDb(lululifeDb(), 1).name);
		// The count stays at two, so an updated city replaces its row rather than adding one.
		assertEquals(2, City.getAllCityFromDb(lululifeDb()).size());
	}

	@Test
	public void laterStartWithServerDownToastsAndGoesOn() throws Exception {
		// After only one earlier launch no mall is chosen yet, so the app goes on to the welcome
		// screen with the stored malls and shows a toast.
		launch();
		server.stop();
		Activity welcome = launch();
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		assertEquals(2, MallMeta.getAllMall(lululifeDb()).size());
	}

	@Test
	public void welcomeContinueOpensChooser() throws Exception {
		Activity welcome = launch();
		welcome.findViewById(R.id.welcome_continue).performClick();
		assertEquals(MallChooserActivity.class, nextScreen(welcome).getClass());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void chooserListsMallsByCountryAndRemembersTheTap() throws Exception {
		Activity chooser = chooseMall("Palm Court Mall");
		// Each country heads its malls, and each mall row is followed by its city.
		assertEquals(Arrays.asList("Select a mall", "United Arab Emirates", "Harbour Mall", "Dubai", "Oman",
				"Palm Court Mall", "Muscat"), visibleTexts(chooser));
		// The tap stores mall 2's id and name in the selectedmall preferences before the menu
		// starts.
		assertEquals(2, chooser.getSharedPreferences("selectedmall", Context.MODE_PRIVATE).getInt("seleced_mall_Dbid", 0));
		assertEquals("Palm Court Mall", chooser.getSharedPreferences("selectedmall", Context.MODE_PRIVATE).getString("seleced_mall_name", ""));
		assertEquals(TheMallActivity.class, nextScreen(chooser).getClass());
	}

	@Test
	public void menuLoadsTheMallAndRefreshTakesChanges() throws Exception {
		TheMallActivity menu = openMall("Palm Court Mall");
		TheMallApplication app = TheMallApplication.getInstance();
		assertTrue(app.isDatabaseExists(2));
		assertEquals("Palm Court Mall", Mall.getMallFromDb(app.getCurrentMallDatabase(), 2).name);
		assertTrue(visibleTexts(menu).containsAll(Arrays.asList("Palm Court Mall", "Offers", "Stores", "Like")));

		changed("store", 7, "name", "Fun Planet Max");
		menu.rightButton.performClick();
		// The refresh shows its progress dialog at once and hides it when done; stores read in
		// dbid order then show the changed name.
		assertTrue(menu.mProgressDialog.isShowing());
		waitFor(() -> !menu.mProgressDialog.isShowing());
		android.database.Cursor stores = app.getCurrentMallDatabase().rawQuery("select name from mall_store order by dbid", null);
		StringBuilder names = new StringBuilder();
		while (stores.moveToNext())
			names.append(stores.getString(0)).append(";");
		stores.close();
		assertEquals("Bay Bistro;Fun Planet Max;Glow Fashion;", names.toString());
	}

	@Test
	public void menuFirstOpenWithServerDownShowsInitErrorAndCloses() throws Exception {
		Activity chooser = chooseMall("Harbour Mall");
		// The chooser's tap has already started the menu intent, so stopping the server now makes
		// the menu's first load fail. After the error, no database for mall 1 is left.
		server.stop();
		Activity menu = nextScreen(chooser);
		AlertDialog dialog = shownDialog();
		assertEquals(menu.getString(R.string.init_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(menu::isFinishing);
		assertFalse(TheMallApplication.getInstance().isDatabaseExists(1));
	}

	@Test
	public void sessionCookieIsSavedWithoutExpiryAndNotFromAnEmptyStore() throws Exception {
		CookieStore cookies = TheMallApplication.getInstance().getHttpClient().getCookieStore();
		cookies.clear();
		// save reports false for an empty cookie store. A cookie with no expiry date is still
		// saved, its value under value in app-session.
		assertFalse(SessionStoreApp.save());
		cookies.addCookie(new BasicClientCookie("sessionid", "abc123"));
		assertTrue(SessionStoreApp.save());
		assertEquals("abc123", TheMallApplication.getInstance().getSharedPreferences("app-session", Context.MODE_PRIVATE).getString("value", ""));
	}

	@Test
	public void menuBackButtonOpensChooser() throws Exception {
		TheMallActivity menu = openMall("Harbour Mall");
		menu.leftButton.performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(MallChooserActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void twoHoursAwayRestartsAtTheMenu() throws Exception {
		TheMallActivity menu = openMall("Harbour Mall");
		TheMallApplication app = TheMallApplication.getInstance();
		Activity stores = open(new Intent(menu, StoreListActivity.class));
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// The screen is made non-interactive before the pause, and the time recorded by
		// onActivityPause is pushed back by reflection. Being away 119 minutes starts nothing;
		// after a second pause pushed back 120 minutes, resuming starts the menu with CLEAR_TOP.
		shadowOf(power).setIsInteractive(false);
		app.onActivityPause(stores);
		Field inactiveSince = TheMallApplication.class.getDeclaredField("mInactiveSince");
		inactiveSince.setAccessible(true);
		inactiveSince.set(app, new Date(((Date) inactiveSince.get(app)).getTime() - 119 * 60 * 1000));
		app.onActivityResume(stores);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		app.onActivityPause(stores);
		inactiveSince.set(app, new Date(((Date) inactiveSince.get(app)).getTime() - 120 * 60 * 1000));
		app.onActivityResume(stores);
		Intent restart = shadowOf(menu).getNextStartedActivity();
		assertEquals(TheMallActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void twoHoursAwayWithNoMenuStaysOnTheChooser() throws Exception {
		Activity welcome = launch();
		welcome.findViewById(R.id.welcome_continue).performClick();
		// The chooser is built from the welcome screen's started intent through a controller so
		// the test can pause and resume it.
		ActivityController<MallChooserActivity> chooser = Robolectric.buildActivity(MallChooserActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup();
		TheMallApplication app = TheMallApplication.getInstance();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		chooser.pause();
		Field inactiveSince = TheMallApplication.class.getDeclaredField("mInactiveSince");
		inactiveSince.setAccessible(true);
		inactiveSince.set(app, new Date(((Date) inactiveSince.get(app)).getTime() - 121 * 60 * 1000));
		chooser.resume();
		// With no menu opened yet, 121 minutes away leaves the chooser in front and starts
		// nothing.
		assertTrue(app.isInForeground());
		assertFalse(chooser.get().isFinishing());
		assertEquals(null, shadowOf(chooser.get()).getNextStartedActivity());
	}
}
