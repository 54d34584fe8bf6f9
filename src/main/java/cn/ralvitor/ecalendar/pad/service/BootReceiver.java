/*
 * Listens for the boot-completed broadcast and sets a one-shot elapsed-realtime alarm that starts
 * MyService, so the calendar service runs again after a restart without the app being opened.
 */
package cn.ralvitor.ecalendar.pad.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootReceiver extends BroadcastReceiver {	
	/**
	 * Compared with the received action, so any other action delivered to this receiver is
	 * ignored.
	 */
	private final String ACTION = "android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION)){
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Starts MyService 15 000 ms after boot has completed; the alarm outlives this receiver
			// and its process.
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15 * 1000, PendingIntent.getService(context, 0, new Intent(context, MyService.class), 0));
		}
	}
}
