/*
 * Keeps one set of parking reminders (a photo, a text note, a voice memo and a countdown) in
 * storage that outlives the activity, and redraws the screen from it. onCreate binds the views and
 * listeners, resolves the three file locations, then calls refresh. refresh reads the image and
 * note from private storage, the audio from external storage, and the hour and minute from the
 * default SharedPreferences. Child activities are started for a result, and onActivityResult
 * writes their data back to the same places; the timer result also reschedules the broadcast
 * alarm. The trash dialog deletes all of it, cancels the alarm and calls refresh again.
 */
package com.zensato.themall;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.cyveto.ae.LuluLife.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class ParkingActivity extends TitledActivity {

	/**
	 * Request codes let onActivityResult tell the camera, note editor and timer results apart.
	 */
	private static final int cameraREQ_CODE = 1;
	/**
	 * Current note text: sent to AddNoteActivity as "note", replaced by a note result and rebuilt
	 * line by line from note.txt in refresh.
	 */
	String mData = "";
	private static final int noteREQ_CODE = 2;
	private static final int timerREQ_CODE = 3;
	private ImageButton mImage;

	/**
	 * Set once by getAllFilePaths. The audio sits in the external storage root, while the note and
	 * image sit in the app's private files directory, the same place openFileOutput writes under
	 * those names.
	 */
	File mAudioReminder;
	File mNoteFile;
	File mImageFile;
	private ImageButton mNoteReminderImage;
	private Button mAddNote;
	private MediaPlayer mMediaPlayer;
	private MediaRecorder mRecorder;
	ImageButton mRecordBtn;
	ImageButton mStopBtn;
	ImageButton mPlayBtn;
	private Button mTimer;
	/**
	 * Kept between launching the camera and handling its result, where the full-size picture is
	 * read back through it.
	 */
	Uri mOutputFileUri;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking);

		mMediaPlayer = new MediaPlayer();

		setTitlebar(getString(R.string.parking), "", "", -1,
				R.drawable.ic_delete);

		getAllViews();
		setAllListners();
		// Must run before refresh, which dereferences all three File fields.
		getAllFilePaths();

		refresh();
	}

	private void getAllViews() {

		mImage = (ImageButton) findViewById(R.id.addphoto);
		mAddNote = (Button) findViewById(R.id.addnote);
		mNoteReminderImage = (ImageButton) findViewById(R.id.noteReminderImage);
		mRecordBtn = (ImageButton) findViewById(R.id.record);
		mStopBtn = (ImageButton) findViewById(R.id.stop);
		mPlayBtn = (ImageButton) findViewById(R.id.play);
		mTimer = (Button) findViewById(R.id.showtime);
		mTimer.setTextColor(Color.WHITE);
	}

	private void getAllFilePaths() {
		File audioFileDir = Environment.getExternalStorageDirectory();
		mAudioReminder = new File(audioFileDir, "parking.mp3");

		mNoteFile = getBaseContext().getFileStreamPath("note.txt");
		mImageFile = getBaseContext().getFileStreamPath("parkingImage.jpg");
	}

	private void setAllListners() {
		mImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// The camera writes the full picture to external storage; onActivityResult
					// later stores a downsized copy under the same name in private storage.
					File file = new File(Environment
							.getExternalStorageDirectory(), "parkingImage.jpg");
					mOutputFileUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
					startActivityForResult(intent, cameraREQ_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mNoteReminderImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent addNoteActivity = new Intent(ParkingActivity.this,
						AddNoteActivity.class);
				// Passing the current note lets the editor open with the existing text instead of
				// a blank one.
				addNoteActivity.putExtra("note", mData);
				startActivityForResult(addNoteActivity, noteREQ_CODE);
			}
		});
		mAddNote.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {

				Intent addNoteActivity = new Intent(ParkingActivity.this,
						AddNoteActivity.class);
				addNoteActivity.putExtra("note", mData);
				startActivityForResult(addNoteActivity, noteREQ_CODE);

			}
		});

		mRecordBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// While recording, only stop is enabled, so record and play cannot overlap a
				// running recorder.
				mRecordBtn.setEnabled(false);
				mStopBtn.setEnabled(true);
				mPlayBtn.setEnabled(false);
				startRecording();
			}
		});
		mStopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				mRecordBtn.setEnabled(true);
				mStopBtn.setEnabled(false);
				mPlayBtn.setEnabled(true);
				stopRecording();

			}
		});

		mPlayBtn.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				mRecordBtn.setEnabled(false);
				mStopBtn.setEnabled(true);
				mPlayBtn.setEnabled(false);

				if (mMediaPlayer != null) {
					playRecording();
				}

				// Restores the idle button state when playback ends by itself rather than through
				// the stop button.
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mRecordBtn.setEnabled(true);
						mStopBtn.setEnabled(false);
						mPlayBtn.setEnabled(true);
					}
				});

			}
		});

		mTimer.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				Intent parkingTimerActivity = new Intent(ParkingActivity.this,
						ParkingTimerActivity.class);
				startActivityForResult(parkingTimerActivity, timerREQ_CODE);
			}
		});

	}

	/**
	 * A new recorder is built on every call because stopRecording releases the previous one.
	 * MediaRecorder needs this order of source, format, encoder, output file, prepare, then start.
	 * The content is a 3GPP container with AMR narrowband audio, whatever the file name says.
	 */
	void startRecording() {
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mAudioReminder.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The one stop button serves both modes, so the player is checked first. If nothing is
	 * playing, the recorder is stopped and released.
	 */
	protected void stopRecording() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();

		} else {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
		}
	}

	/**
	 * reset returns the shared player to its idle state, so a data source can be set again on
	 * every replay.
	 */
	protected void playRecording() {

		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mAudioReminder.getAbsolutePath());
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();

		mRecordBtn.setEnabled(false);
		mStopBtn.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == cameraREQ_CODE && resultCode == RESULT_OK) {
			try {

				// The decode target is the button's current on-screen size in pixels.
				int w = mImage.getWidth();
				int h = mImage.getHeight();

				Bitmap cameraPic = decodeSampleBitmapFromUri(mOutputFileUri,
						w, h);
				mImage.setImageBitmap(cameraPic);

				// Saved at JPEG quality 100 as parkingImage.jpg in private storage, which is the
				// file mImageFile points to and refresh reads.
				FileOutputStream fOut = openFileOutput("parkingImage.jpg",
						MODE_PRIVATE);

				cameraPic.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The note is trimmed first, so a result of only whitespace counts as clearing the note:
		// the file is deleted and the reminder icon returns.
		if (requestCode == noteREQ_CODE && resultCode == RESULT_OK) {
			mNoteReminderImage.setVisibility(View.GONE);
			String noteValue = data.getStringExtra("note value");
			noteValue = noteValue.trim();
			if (noteValue.length() > 0) {
				mAddNote.setText(noteValue);
				mData = noteValue;

				try {
					FileOutputStream fOut = openFileOutput("note.txt",
							MODE_PRIVATE);
					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					osw.write(noteValue);
					osw.close();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			} else {
				mAddNote.setText("");
				mData = "";
				mNoteFile.delete();
				mNoteReminderImage.setVisibility(View.VISIBLE);
			}
		}

		if (requestCode == timerREQ_CODE && resultCode == RESULT_OK) {
			int hour = data.getIntExtra("hour", 0);
			int minute = data.getIntExtra("minute", 0);
			mTimer.setText(hour + " : " + minute);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("hour", hour);
			editor.putInt("minute", minute);
			editor.commit();

			// The duration is in minutes: 1 hour 30 gives 90, so the alarm below is set 85 minutes
			// from now.
			int time = (hour * 60) + minute;

			// Cancelling first keeps at most one pending alarm; a zero duration leaves none at
			// all.
			cancelAlarm();

			if (time > 0) {
				Intent alarmReceiver = new Intent(getApplicationContext(),
						ParkingAlarmBroadcastReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						getApplicationContext(), 0, alarmReceiver, 0);
				Calendar cal = Calendar.getInstance();
				// remind five minutes before the parking time runs out
				cal.add(Calendar.MINUTE, time - 5);

				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), pendingIntent);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap decodeSampleBitmapFromUri(Uri pUri, int pReqWidth,
			int pReqHeight) {

		// Two passes are made. The first reads only the dimensions to pick a sample size, and the
		// stream is reopened because that pass has consumed it.
		Bitmap bm = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(pUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, pReqWidth,
					pReqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(pUri);
			bm = BitmapFactory.decodeStream(in, null, options);
			in.close();

			// A picture taller than wide is rotated 90 degrees counter-clockwise before being
			// shown and saved.
			if (options.outWidth < options.outHeight) { // portrait
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				bm = Bitmap.createBitmap(bm, 0, 0,
						options.outWidth, options.outHeight, matrix, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * The ratio between the image and the target is rounded to the nearest integer and applied to
	 * both sides by BitmapFactory. A 3264x2448 landscape image with a 400x300 target uses height:
	 * round(2448/300) = 8. A 2448x3264 portrait image uses width: round(2448/400) = 6. An image
	 * that fits the target keeps 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	@Override
	protected void onRightButtonClicked(View v) {
		showAlert();
	}

	/**
	 * Rebuilds every part of the screen from what is on storage, so it can run again after the
	 * trash dialog deletes the files.
	 */
	public void refresh() {

		if (mImageFile.exists()) {
			try {
				FileInputStream fIn = this.openFileInput(mImageFile.getName());
				Bitmap bitmap = BitmapFactory.decodeStream(fIn);
				fIn.close();
				mImage.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			mImage.setImageDrawable(null);
		}

		if (mNoteFile.exists()) {
			mNoteReminderImage.setVisibility(View.GONE);
			try {
				FileInputStream fIn = openFileInput(mNoteFile.getName());
				DataInputStream in = new DataInputStream(fIn);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				while ((strLine = br.readLine()) != null) {
					// readLine strips line terminators, so they are put back between the lines.
					mData += (mData.length() > 0 ? "\n" : "") + strLine;
				}
				if (!mData.equals("") && mData.length() > 0) {
					mAddNote.setText(mData);
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		} else {
			mData = "";
			mAddNote.setText("");
			mNoteReminderImage.setVisibility(View.VISIBLE);
		}

		// File.length is 0 for a missing file, so play is enabled only once a non-empty memo has
		// been recorded.
		if (mAudioReminder.length() > 0) {
			mRecordBtn.setEnabled(true);
			mStopBtn.setEnabled(false);
			mPlayBtn.setEnabled(true);
		} else {
			mRecordBtn.setEnabled(true);
			mStopBtn.setEnabled(false);
			mPlayBtn.setEnabled(false);
		}

		int hour = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getInt("hour", 0);
		int minute = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getInt("minute", 0);

		// Values are shown unpadded: 1 hour 5 minutes appears as "1 : 5", while a cleared timer
		// shows "00 : 00".
		if (hour == 0 && minute == 0)
			mTimer.setText("00 : 00");
		else
			mTimer.setText(hour + " : " + minute);
	}

	/* cancels the alarm */
	public void cancelAlarm() {
		// Built exactly as in onActivityResult (same receiver class, request code 0 and flags), so
		// it matches the scheduled alarm and cancel removes it; with no alarm set, nothing
		// happens.
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(),
				ParkingAlarmBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, 0);

		alarmManager.cancel(pendingIntent);
	}

	/* shows alert dialog */
	void showAlert() {

		// The dialog is not cancelable, so it closes only through yes or no.
		Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(getResources().getString(R.string.warning));

		alertDialogBuilder
				.setMessage(getResources().getString(R.string.trash_message))
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

								SharedPreferences hourPrefs = PreferenceManager
										.getDefaultSharedPreferences(getBaseContext());
								SharedPreferences.Editor editor = hourPrefs
										.edit();
								// Only the parking time is removed: the default preferences file
								// also holds the app's currentDbVersion.
								editor.remove("hour");
								editor.remove("minute");
								editor.commit();
								// Once the files are gone, the refresh call below clears the photo
								// and note and disables play.
								mNoteFile.delete();
								mImageFile.delete();
								// The player is stopped before its source file is deleted, in case
								// the memo is still playing.
								if (mMediaPlayer != null) {
									mMediaPlayer.stop();
								}
								mAudioReminder.delete();
								cancelAlarm();
								refresh();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		alertDialogBuilder.create().show();

	}
}
