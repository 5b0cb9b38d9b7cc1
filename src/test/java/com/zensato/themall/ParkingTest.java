/*
 * Drives the shopping list and parking screens from the mall menu and checks what they keep. List
 * items must survive reopening. The parking photo, note, voice memo and timer must survive a fresh
 * ParkingActivity. The tests also check what trash clears and what it keeps. Child screens are
 * opened from their intents and their results handed back by hand, since Robolectric does not
 * route a finished activity's result to its caller.
 */
package com.zensato.themall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.cyveto.ae.LuluLife.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/* shopping list, parking and the parking reminder */
public class ParkingTest extends AppTestBase {

	static Activity startFrom(Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		return nextScreen(from);
	}

	/* hands the finished screen's result back to the screen that started it */
	static void returnResult(Activity from, Activity started) {
		// The started screen must already have called finish. Its own intent identifies the
		// request, and its result code and data go to the starting screen's onActivityResult.
		assertTrue(started.isFinishing());
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	static void saveNote(Activity parking, String text) throws Exception {
		Activity editor = startFrom(parking, R.id.addnote);
		((EditText) editor.findViewById(R.id.addtext)).setText(text);
		editor.findViewById(R.id.btn_save).performClick();
		returnResult(parking, editor);
	}

	static void trash(Activity parking) throws Exception {
		parking.findViewById(R.id.right_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets whatever the confirm posted to the main looper run before the test reads the
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int viewId) {
		return ((Button) activity.findViewById(viewId)).getText().toString();
	}

	static ParkingActivity reopenParking() {
		return Robolectric.buildActivity(ParkingActivity.class).setup().get();
	}

	static void selectContextItem(ShoppingListActivity list, int itemId, final int position) {
		final ListView items = (ListView) list.findViewById(R.id.shoppingList);
		// Opening the context menu for the row must succeed. The item is then chosen by calling
		// onContextItemSelected directly, with menu info naming that row's view, position and id,
		// as a real long press would supply.
		assertTrue(items.showContextMenuForChild(items.getChildAt(position)));
		list.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(items.getChildAt(position), position, items.getItemIdAtPosition(position));
			}
		});
	}

	@Test
	public void shoppingListAddsChecksDeletesAndKeepsItems() throws Exception {
		ShoppingListActivity list = (ShoppingListActivity) startFrom(openMall("Harbour Mall"), R.id.shoppinglist_button);
		// The empty string is not added, and each new item goes on top, giving Eggs, Bread, Milk.
		for (String item : new String[] { "Milk", "", "Bread", "Eggs" }) {
			list.editor.setText(item);
			list.findViewById(R.id.shoppingAdd).performClick();
		}
		assertEquals(Arrays.asList("Shopping List", "+", "Eggs", "Bread", "Milk"), visibleTexts(list));
		ListView items = (ListView) list.findViewById(R.id.shoppingList);
		// Checking Milk at 2 and then Eggs at 0 leaves Bread, the only unchecked item, on top, so
		// checked items sink below unchecked ones.
		items.performItemClick(items.getChildAt(2), 2, items.getItemIdAtPosition(2));
		items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
		assertEquals(Arrays.asList("Shopping List", "+", "Bread", "Eggs", "Milk"), visibleTexts(list));
		// Deleting row 0 removes Bread, and reopening shows the deletion was stored, not only
		// drawn.
		selectContextItem(list, R.id.deleteShoppingItem, 0);
		assertEquals(Arrays.asList("Shopping List", "+", "Eggs", "Milk"), visibleTexts(reopen(list)));

		list = reopen(list);
		// Delete-completed removes every checked item, which here is all that is left.
		selectContextItem(list, R.id.deleteCompletedShoppingItem, 0);
		assertEquals(Arrays.asList("Shopping List", "+"), visibleTexts(reopen(list)));
	}

	static ShoppingListActivity reopen(ShoppingListActivity list) {
		// Closes the old screen's database before a new ShoppingListActivity reads the stored
		// list.
		list.shoppingListDb.close();
		return Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
	}

	@Test
	public void parkingKeepsPhotoNoteMemoAndTimerAndSetsTheAlarm() throws Exception {
		ParkingActivity parking = (ParkingActivity) startFrom(openMall("Harbour Mall"), R.id.parking_button);
		parking.findViewById(R.id.addphoto).performClick();
		Intent camera = shadowOf(parking).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera's part: a PNG from the stubs media folder is copied to the output path
		// the intent asked for, then RESULT_OK is delivered.
		Files.copy(new File("stubs/media/floor_ground.png").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(parking).receiveResult(camera, Activity.RESULT_OK, null);

		// Play is disabled while recording, and stopping enables it.
		parking.findViewById(R.id.record).performClick();
		assertFalse(parking.mPlayBtn.isEnabled());
		parking.findViewById(R.id.stop).performClick();
		assertTrue(parking.mPlayBtn.isEnabled());
		// ShadowMediaPlayer needs media info for a source before it will play it, so the memo file
		// is registered with a one-second duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(parking.mAudioReminder.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		parking.findViewById(R.id.play).performClick();
		assertTrue(parking.mStopBtn.isEnabled());

		saveNote(parking, "Level 2, bay 14");
		assertEquals("Level 2, bay 14", text(parking, R.id.addnote));

		Activity timer = startFrom(parking, R.id.showtime);
		TimePicker picker = (TimePicker) timer.findViewById(R.id.timePicker);
		// Minutes move in ten-minute steps toward the change: setting 21 shows 30, then setting 29
		// shows 20, so the saved timer is 1 : 20.
		picker.setCurrentHour(1);
		picker.setCurrentMinute(21);
		assertEquals(30, (int) picker.getCurrentMinute());
		picker.setCurrentMinute(29);
		assertEquals(20, (int) picker.getCurrentMinute());
		long now = System.currentTimeMillis();
		timer.findViewById(R.id.btn_save).performClick();
		returnResult(parking, timer);
		assertEquals("1 : 20", text(parking, R.id.showtime));
		AlarmManager alarms = (AlarmManager) parking.getSystemService(Context.ALARM_SERVICE);
		long trigger = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
		// The alarm is expected about 75 minutes after now, five minutes before the 1 h 20 min
		// timer ends, within one minute either way.
		assertTrue(Math.abs(trigger - (now + 75 * 60 * 1000)) < 60 * 1000);

		ParkingActivity reopened = reopenParking();
		assertTrue(((ImageButton) reopened.findViewById(R.id.addphoto)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Level 2, bay 14", text(reopened, R.id.addnote));
		assertEquals("1 : 20", text(reopened, R.id.showtime));
	}

	@Test
	public void trashClearsPhotoNoteMemoAndTimer() throws Exception {
		ParkingActivity parking = (ParkingActivity) startFrom(openMall("Harbour Mall"), R.id.parking_button);
		saveNote(parking, "Level 2");
		// Sets the saved state directly rather than through the screens: a note, an hour
		// preference, an empty photo file and a one-byte memo on external storage. The reopened
		// screen finds the memo and enables play.
		PreferenceManager.getDefaultSharedPreferences(parking).edit().putInt("hour", 2).commit();
		new FileOutputStream(parking.mImageFile).close();
		FileOutputStream memo = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "parking.mp3"));
		memo.write(1);
		memo.close();
		parking = reopenParking();
		assertTrue(parking.findViewById(R.id.play).isEnabled());

		// Trash must delete all three files, disable play, blank the note, reset the timer to 00 :
		// 00 and cancel the alarm.
		trash(parking);
		assertFalse(parking.mImageFile.exists());
		assertFalse(parking.mNoteFile.exists());
		assertFalse(parking.mAudioReminder.exists());
		assertFalse(parking.findViewById(R.id.play).isEnabled());
		assertEquals("", text(parking, R.id.addnote));
		assertEquals("00 : 00", text(parking, R.id.showtime));
		assertNull(shadowOf((AlarmManager) parking.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void trashKeepsTheMallDatabase() throws Exception {
		TheMallActivity menu = openMall("Harbour Mall");
		trash(startFrom(menu, R.id.parking_button));
		// With the server stopped, the menu can only show the mall from what is already stored. A
		// visible container, an unfinished screen and an existing database for mall 1 show that
		// trash left the mall data alone.
		server.stop();
		final TheMallActivity again = Robolectric.buildActivity(TheMallActivity.class).setup().get();
		waitFor(() -> again.container.getVisibility() == android.view.View.VISIBLE);
		assertFalse(again.isFinishing());
		assertTrue(TheMallApplication.getInstance().isDatabaseExists(1));
	}

	@Test
	public void noteOfSeveralLinesKeepsItsLines() throws Exception {
		saveNote(reopenParking(), "Level 2\nBay 14");
		assertEquals("Level 2\nBay 14", text(reopenParking(), R.id.addnote));
	}

	@Test
	public void noteEditorOpensEmptyAfterTrashOrAnEmptyNote() throws Exception {
		ParkingActivity parking = reopenParking();
		saveNote(parking, "Level 2");
		parking = reopenParking();
		trash(parking);
		parking.findViewById(R.id.addnote).performClick();
		assertEquals("", shadowOf(parking).getNextStartedActivity().getStringExtra("note"));

		saveNote(parking, "Level 3");
		// A note of only a space counts as empty: the editor again gets an empty string, not the
		// earlier Level 3 note.
		saveNote(parking, " ");
		parking.findViewById(R.id.addnote).performClick();
		assertEquals("", shadowOf(parking).getNextStartedActivity().getStringExtra("note"));
	}

	@Test
	public void reminderBringsTheMenuWithAlertVibrationAndSound() throws Exception {
		openMall("Harbour Mall");
		Context app = TheMallApplication.getInstance();
		// The default alarm sound's URI is registered with ShadowMediaPlayer so the ringtone can
		// play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the host's part: an alarm sound and a ringer volume
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The receiver is called directly with an empty intent. It must start the menu from the
		// application context with exactly NEW_TASK and CLEAR_TOP, since the flags are compared
		// with assertEquals.
		new ParkingAlarmBroadcastReceiver().onReceive(app, new Intent());
		Intent reminder = shadowOf(TheMallApplication.getInstance()).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, reminder.getFlags());
		TheMallActivity menu = (TheMallActivity) open(reminder);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		Ringtone ringer = menu.ringer;
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(ringer.isPlaying());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.parking_alert), shadowOf(alert).getTitle().toString());

		// The neutral button must stop vibration and sound and clear the pending reminder flag;
		// idling runs what the click posted.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(ringer.isPlaying());
		assertFalse(TheMallApplication.parkingReminderPending);

		// The menu opened by the reminder still knows the chosen mall and passes its name to the
		// location screen.
		menu.findViewById(R.id.location_button).performClick();
		assertEquals("Harbour Mall", shadowOf(menu).getNextStartedActivity().getStringExtra("placeName"));
	}
}
