/*
 * Shows a reminder screen for the festival or task passed in the launching intent, turning the
 * screen on and alerting with sound or vibration according to the ringer mode. onCreate takes a
 * full wake lock, rebuilds the bean from the "festvial" extra string and then lets Init fill the
 * text and choose the alert. In normal ringer mode startMusic plays the saved ring file, or the
 * bundled ring when none is set or the file is missing. When playback completes, a one-minute
 * Timer runs the task that frees the timer and the wake lock. Both buttons stop and free the
 * player and the vibration and close the screen, and onDestroy releases whatever remains.
 */
package cn.ralvitor.ecalendar.pad.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.StartActivity;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceActivity extends EActivity {
	private MediaPlayer mp;
	private TextView tv_details_task;
	private Button btn_cancle, btn_openSoft;
	private MyFestivalBean mfb;
	private PowerManager.WakeLock mWakeLock;
	private Timer timer;
	private Vibrator vibrator;
	private AudioManager audioManager;
	private String ringPath = "";
	private int mode = AudioManager.RINGER_MODE_SILENT;
	
	/**
	 * 唤醒屏幕
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceactivity);
		
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is
		// acquired, and ON_AFTER_RELEASE keeps it lit a little longer after release. The lock
		// stays held until the timer task or onDestroy releases it.
		mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"SimpleTimer");
		mWakeLock.acquire();
		
		mfb=new MyFestivalBean();
		// Without extras the bean keeps the defaults of a fresh MyFestivalBean, and Init shows
		// those values.
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) 
		{
			String data=bundle.getString("festvial");
			mfb.stringToBean(data);
		}
		
		Init();
	}
	/**
	 * UI对象初始化、设置、事件关联
	 */
	private void Init() 
	{
		tv_details_task=(TextView)findViewById(R.id.textView_task);
		
		btn_cancle=(Button)findViewById(R.id.cancle_button1);
		btn_openSoft=(Button)findViewById(R.id.openSoft_button1);
		
		btn_cancle.setOnClickListener(onClick());
		btn_openSoft.setOnClickListener(onClick());
		
		// A rawType of 0 shows only the "today is" text and the name; any other value also shows
		// the hour and minute, each passed through UtilsManager.intTo2String and joined with a
		// colon.
		if (mfb.rawType==0) 
		{
			tv_details_task.setText(getResources().getString(R.string.todayis)+mfb.festivalName);
		}else 
		{
			tv_details_task.setText(getResources().getString(R.string.todaystask)+UtilsManager.intTo2String(mfb.hour)+":"+UtilsManager.intTo2String(mfb.minute)+" - "+mfb.festivalName);
		}
		
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Only normal mode plays the ring and only vibrate mode vibrates, once for one second;
        // silent mode gives neither.
        mode = audioManager.getRingerMode(); 
        if(mode==AudioManager.RINGER_MODE_NORMAL)
        {
        	startMusic();
        }else if(mode==AudioManager.RINGER_MODE_VIBRATE){
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(1000);
        }
	}
	/**
	 * 按钮点击事件监听器
	 */
	private android.view.View.OnClickListener onClick() 
	{
		return new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				switch (v.getId()) {
				// Both buttons run the same cleanup; the second one also opens StartActivity after
				// finishing.
				case R.id.cancle_button1:
					if (mp!=null && mp.isPlaying()) 
					{
						mp.stop();
					}
					if (vibrator!=null) 
					{
						vibrator.cancel();
					}
					// Setting the field to null after release lets onDestroy skip a player that is
					// already freed.
					if (mp != null) 
					{
						mp.release();
						mp = null;
					}
					finish();
					break;
				case R.id.openSoft_button1:
					if (mp!=null && mp.isPlaying()) 
					{
						mp.stop();
					}
					if (vibrator!=null) 
					{
						vibrator.cancel();
					}
					if (mp != null) 
					{
						mp.release();
						mp = null;
					}
					finish();
					Intent intent=new Intent(ServiceActivity.this,StartActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置播放器的播放源和播放方式
	 */
	private void startMusic() 
	{
		mp = new MediaPlayer();
		try 
		{
			ringPath = Preferences.getInstance(this).getRingPath();
			// An empty path or a file that no longer exists falls back to the ring bundled in the
			// raw resources.
			if (!ringPath.equals("") && new File(ringPath).exists()) 
			{
				mp.setDataSource(ringPath);
				mp.setAudioStreamType(AudioManager.STREAM_RING);
			} 
			else 
			{
					
				AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.ring);
				if (afd != null) 
				{
					// A raw resource sits inside the package file, so the player needs its start
					// offset and length as well as the descriptor; the descriptor is closed once
					// the source is set.
					mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
					afd.close();
					mp.setAudioStreamType(AudioManager.STREAM_RING);
				} 
				else 
				{
					mp = MediaPlayer.create(this, R.raw.ring);
				}
			}
            mp.prepare();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// The saved ring cannot be read or played: the bundled ring plays instead, so that its
			// completion still starts the timer below.
			mp.release();
			mp = MediaPlayer.create(this, R.raw.ring);
		}
		// No looping is set, so the ring plays once, and its completion schedules the task to run
		// after 60 × 1000 ms.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
			// The callback parameter mp shadows the field of the same name.
			public void onCompletion(MediaPlayer mp) 
			{
				timer= new Timer();
				timer.schedule(task,60 * 1000);
			}
		});
		mp.start();
	}
	
	/**
	 * Runs on the Timer thread. It cancels its own timer and lets the screen lock go; the releases
	 * are synchronized, so a dismissal on the main thread at the same moment does not release twice.
	 */
	TimerTask task=new TimerTask() 
	{
		public void run() {
			releaseTimer();
			releaseWakeLock();
		}
	};
	
	protected void onDestroy() 
	{
		// Cancelling the timer first drops a task that has not run yet, so it cannot release
		// anything after the activity is gone.
		releaseTimer();
		releaseWakeLock();
		
		if (mp!=null && mp.isPlaying()) 
		{
			mp.stop();
		}
		if (mp != null)
		{
			mp.release();
			mp=null;
		} 
		if (vibrator!=null) 
		{
			vibrator.cancel();
		}
		super.onDestroy();
	};
	
	/**
	 * Both release methods lock on the activity and set the field to null, so any later call finds
	 * null and does nothing.
	 */
	public synchronized void releaseTimer()
	{
		if (null!=timer)
		{
			timer.cancel();
			timer=null;
		}
	}
	
	public synchronized void releaseWakeLock()
	{
		if (null!=mWakeLock)
		{
			mWakeLock.release();
			mWakeLock=null;
		}
	}
	
	// 停止震动
    @Override
    protected void onStop() 
    {
        // Leaving the foreground stops the vibration only; the ring keeps playing until a button
        // or onDestroy stops it.
        if (null != vibrator) {
            vibrator.cancel();
        }
        super.onStop();

    }
    
}
