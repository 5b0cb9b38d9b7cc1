/*
 * Lets the user pick a parking duration as hours and minutes in a 24-hour TimePicker, starting at
 * 0:10, with minutes held to multiples of ten. Save returns "hour" and "minute" extras with
 * RESULT_OK to the caller, whose timer branch schedules the alarm; cancel finishes without a
 * result.
 */
package com.zensato.themall;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TimePicker;

import com.cyveto.ae.LuluLife.R;

public class ParkingTimerActivity extends TitledActivity {

	TimePicker mTimePicker;
	private boolean mIgnoreEvent = false;

	private static final int TIME_PICKER_INTERVAL = 10;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);
		setTitlebar(getString(R.string.setTimer), "", "", -1, -1);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		mTimePicker.setOnTimeChangedListener(mStartTimeChangedListener);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(0);
		// Start at one interval
		mTimePicker.setCurrentMinute(TIME_PICKER_INTERVAL);


		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new OnClickListener() {

			private PendingIntent pendingIntent;

			@Override
			public void onClick(View v) {
				int hour = mTimePicker.getCurrentHour();
				int minute = mTimePicker.getCurrentMinute();

				// The launching intent is reused as the result carrier.
				Intent resultIntent = getIntent();
				resultIntent.putExtra("hour", hour);
				resultIntent.putExtra("minute", minute);
				
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		Button button_cancel = (Button) findViewById(R.id.btn_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	

	/**
	 * Snaps the minute to the interval, judging from the one-step changes the picker makes. From
	 * 10, stepping up gives 11, which moves to 20; stepping down from 20 gives 19, which drops to
	 * 10. 51 moves to 60 and wraps to 0, and 59 drops to 50.
	 */
	private TimePicker.OnTimeChangedListener mStartTimeChangedListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if (!mIgnoreEvent) {
				// If the minute is not set to be within the interval, adjust
				if ((minute % TIME_PICKER_INTERVAL) != 0) {
					int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
					minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
					if (minute == 60)
						minute = 0;
					// The flag makes the callback fired by setCurrentMinute return without
					// adjusting again.
					mIgnoreEvent = true;
					view.setCurrentMinute(minute);
					mIgnoreEvent = false;
				}
			}
		}
	};
}
