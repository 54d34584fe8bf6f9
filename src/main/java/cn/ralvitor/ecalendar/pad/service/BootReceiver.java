package cn.ralvitor.ecalendar.pad.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class BootReceiver extends BroadcastReceiver {	
	private final String ACTION = "android.intent.action.BOOT_COMPLETED";
	private Context ctx;
	TimerTask task = new TimerTask() {
		public void run() {
			if(ctx!=null)ctx.startService(new Intent(ctx,MyService.class));
		}
	};
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx=context;
		if(intent.getAction().equals(ACTION)){
			Timer timer = new Timer();
			// Starts MyService 15 000 ms after boot has completed; the task reads the context
			// stored just above.
			timer.schedule(task, 15 * 1000);
		}
	}
}
