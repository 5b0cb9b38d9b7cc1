/*
 * Runs when the parking alarm fires: it raises the static parkingReminderPending flag and opens
 * TheMallActivity with the "reminder" extra set to true.
 */
package com.zensato.themall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParkingAlarmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    TheMallApplication.parkingReminderPending = true;
        Intent reminderIntent = new Intent(context, TheMallActivity.class);
        // NEW_TASK is required because the activity is started from a receiver context, not from
        // an activity.
        reminderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        reminderIntent.putExtra("reminder", true);
        context.startActivity(reminderIntent);
	}
}
