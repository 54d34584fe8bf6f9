/*
 * Keeps an ongoing status-bar notification showing weather, the lunar date, the weekday and
 * today's or tomorrow's festivals and tasks, and sets wake-up alarms that open ServiceActivity for
 * today's reminders. RefreshHandler ticks every 50 s, starting 100 ms after onCreate. When the
 * calendar date changes, it posts message 1 to handler, which cancels the old alarms, reloads
 * today's list, sets new alarms, rebuilds the lunar text, starts a weather fetch and redraws the
 * notification. A weather fetch runs on its own thread, writes the weather_* fields and posts
 * message 2 so the notification is redrawn on handler's thread. Broadcasts registered in onCreate
 * run the same steps on demand.
 */
package cn.ralvitor.ecalendar.pad.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.StartActivity;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.common.CnNongLiUtils;
import cn.ralvitor.ecalendar.pad.common.MidData;
import cn.ralvitor.ecalendar.pad.common.Weather;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

import com.autonavi.gelocator.api.LocationManagerProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyService extends Service {

	/**
	 * Date last loaded. The first tick compares these start values with the clock, and on any
	 * other date it triggers a full refresh.
	 */
	private int today_year = 2010;
	private int today_nongli_year = 2010;
	private int today_month = 12;
	private int today_date = 10;
	/**
	 * Set by getTodayDateFetivalAndTask and getNowWeather; RefreshHandler compares it with the
	 * clock to find a crossing of 6:00 or 18:00.
	 */
	private int today_hour = 0;
	private String today_week = "";
	/**
	 * Today's festivals and tasks, replaced on each date refresh; the alarm methods and
	 * calNongliInfo all read it.
	 */
	private ArrayList<MyFestivalBean> mfb_all;
	/**
	 * Cleared in onDestroy, which stops the tick from rescheduling itself and showNotification
	 * from posting.
	 */
	boolean isRun = true;

	/**
	 * Ring flags read from Preferences in onStart and on ringStateChanged; they decide which items
	 * checkAddFestivalAndTaskNotice gives an alarm.
	 */
	private boolean isSystemFestRing = true;
	private boolean isCustomFestRing = true;

	private boolean isTaskRing = true;

	private CnNongLiManager nongliManager = null;
	private String china_year = "";
	private String china_month = "";
	private String china_date = "";
	/**
	 * Reminder text shown in textView4, built by getTodayFestivalAndTask.
	 */
	private String today_tixing = "";

	/**
	 * Defaults stay on screen until the first weather fetch finishes.
	 */
	private int weather_notificationPicId = R.drawable.weather_null_notify;
	private int weather_picId = R.drawable.weather_no;
	private String weather_wendu = "";
	private String weather_tianqi = "";
	private String cityName = "";

	private LocationManagerProxy locationManager = null;

	/**
	 * Created on the thread that creates the service; messages are 1 for a full refresh, 2 for a
	 * redraw only, and 31 and 32 to create or destroy the location proxy.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Alarms are removed while mfb_all still holds the old day's items; after the next
				// call replaces the list, those request codes could no longer be cancelled.
				checkRemoveFestivalAndTaskNotice();
				getTodayDateFetivalAndTask();
				checkAddFestivalAndTaskNotice();
				calNongliInfo(today_year, today_month, today_date);
				getNowWeather();
				// Draws at once with the previous weather; the fetch started above redraws through
				// message 2 when it ends.
				showNotification();
				break;
			case 2:
				showNotification();
				break;
			case 31:// 开始定位
				locationManager = LocationManagerProxy.getInstance(MyService.this);
				break;
			case 32:// 销毁定位
				if(locationManager!=null){
					locationManager.destroy();
					locationManager=null;
				}
				break;
			}
		}
	};

	/**
	 * One receiver handles every action registered in onCreate.
	 */
	class ChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CC_ETOUCH_CALENDAR")) {	
				handler.sendEmptyMessage(1);
			}else if (action.equals("CC_ETOUCH_ECALENDAR_UPDATE_WEATHER")) {
				// The notification is drawn now with the old weather, then again when the fetch
				// posts message 2.
				getNowWeather();
				showNotification();
			}else if (action.equals("CC_ETOUCH_ECALENDAR_viewHideNotification")) {
				// Turning the setting on rebuilds the lunar text and weather before drawing;
				// turning it off removes notification id 0.
				if (Preferences.getInstance(MyService.this).getWeatherStatusBar()) {
					calNongliInfo(today_year, today_month, today_date);
					getNowWeather();
					showNotification();
				} else {
					cancelNotification();
				}
			} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")){
				MyService.this.sendBroadcast(new Intent("CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_TIME"));
			} else if (intent.getAction().equals("cn.ralvitor.ecalendar.ringStateChanged")) {
				isSystemFestRing = Preferences.getInstance(MyService.this).getSystemFestivalIsRing();
				isCustomFestRing = Preferences.getInstance(MyService.this).getMeFestivalIsRing();
				isTaskRing = Preferences.getInstance(MyService.this).getScheduleIsRing();
				// Removal covers every item whatever its flags, so after it only items whose flag
				// is now on get alarms again.
				checkRemoveFestivalAndTaskNotice();
				checkAddFestivalAndTaskNotice();
			}
		}
	}

	ChangeReceiver mReceiver;
	RefreshHandler mHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mReceiver = new ChangeReceiver();
		// The same receiver is registered once per action; the single unregisterReceiver in
		// onDestroy removes every registration.
		IntentFilter fo = new IntentFilter("CC_ETOUCH_CALENDAR");
		IntentFilter f1 = new IntentFilter("android.intent.action.SCREEN_ON");
		IntentFilter f2 = new IntentFilter("cn.ralvitor.ecalendar.ringStateChanged");
		IntentFilter f3 = new IntentFilter("CC_ETOUCH_ECALENDAR_UPDATE_WEATHER");
		IntentFilter f4 = new IntentFilter("CC_ETOUCH_ECALENDAR_viewHideNotification");
		registerReceiver(mReceiver, fo);
		registerReceiver(mReceiver, f1);
		registerReceiver(mReceiver, f2);
		registerReceiver(mReceiver, f3);
		registerReceiver(mReceiver, f4);
		mHandler = new RefreshHandler();
		// First tick after 100 ms, so the first full refresh comes almost at once.
		mHandler.sleep(100);
	}

	/**
	 * Periodic tick on message what 0. sleep removes any pending 0 before posting, so at most one
	 * tick is queued.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Date d = new Date();
			// The Date getters give year minus 1900 and a zero-based month. For 15 March 2024,
			// that is 124 + 1900 = 2024 and 2 + 1 = 3, compared with the fields set by
			// getTodayDateFetivalAndTask.
			if ((d.getYear() + 1900 != today_year) || (d.getMonth() + 1 != today_month) || (d.getDate() != today_date)) {
				handler.sendEmptyMessage(1);
			} else {
				// For example, today_hour 17 and a clock at 18 is a crossing. getNowWeather then
				// sets today_hour to 18, so the fetch happens once per crossing.
				if (((today_hour >= 6) && (today_hour < 18) && ((d.getHours() < 6) || (d.getHours() >= 18)))
						|| (((today_hour < 6) || (today_hour >= 18)) && (d.getHours() >= 6) && (d.getHours() < 18))) {// 白天天气和夜晚天气切换
					getNowWeather();
				}
			}
			// A new date is seen within about 50 s of midnight.
			if (isRun)
				mHandler.sleep(50000);
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Runs on every startService call, so the flags follow the stored settings each time the
		// service is started.
		isSystemFestRing = Preferences.getInstance(this).getSystemFestivalIsRing();
		isCustomFestRing = Preferences.getInstance(this).getMeFestivalIsRing();
		isTaskRing = Preferences.getInstance(this).getScheduleIsRing();
		super.onStart(intent, startId);
	}

	/**
	 * Reloads the date fields from the clock and replaces mfb_all with the items for that day.
	 */
	public void getTodayDateFetivalAndTask() {
		if (nongliManager == null)
			nongliManager = new CnNongLiManager();
		
		Calendar cal=Calendar.getInstance();
		Date d=cal.getTime();
		today_year = d.getYear() + 1900;
		today_month = d.getMonth() + 1;
		today_date = d.getDate();
		today_hour = d.getHours();
		// DAY_OF_WEEK runs from 1 for Sunday, so Sunday maps to index 0.
		today_week =nongliManager.weekDays[cal.get(Calendar.DAY_OF_WEEK)-1];
		
		CnNongLiUtils cnlu=new CnNongLiUtils();
		mfb_all=cnlu.getOneDayFestivalOrTask(this, today_year, today_month, today_date, -1);
		System.gc();
	}

	/**
	 * Sets an alarm only for items later than the current minute whose ring flag is on. A rawType
	 * 0, type 1 item follows the system flag, other rawType 0 items follow the custom flag, and
	 * any other rawType follows the task flag. At 14:30, an item at 14:30 is skipped and one at
	 * 14:31 is set.
	 */
	public synchronized void checkAddFestivalAndTaskNotice() {
		if(mfb_all==null||mfb_all.isEmpty())return ;
		Calendar cal=Calendar.getInstance();
		int nowHour=cal.get(Calendar.HOUR_OF_DAY);
		int nowMinute=cal.get(Calendar.MINUTE);
		for (MyFestivalBean mfb : mfb_all) {
			if ((mfb.rawType == 0 && mfb.type == 1 && !isSystemFestRing) || (mfb.rawType == 0 && mfb.type != 1 && !isCustomFestRing) || (mfb.rawType != 0 && !isTaskRing))continue;
			if (mfb.hour > nowHour || (mfb.hour == nowHour && mfb.minute > nowMinute)) {
				// rawId is the request code, so each item gets its own PendingIntent that
				// removeAlarmManager can find again.
				startAlarmManager(this, mfb.rawId, mfb.beanToString(), mfb.hour, mfb.minute);
			}
		}
	}

	/**
	 * Cancels the alarms of every item in the current list, whatever the ring flags say.
	 */
	public synchronized void checkRemoveFestivalAndTaskNotice() {
		if(mfb_all==null||mfb_all.isEmpty())return ;
		for (MyFestivalBean mfb : mfb_all) {
			removeAlarmManager(this, mfb.rawId);
		}
	}

	/**
	 * FLAG_CANCEL_CURRENT replaces any PendingIntent with the same request code, so the alarm
	 * carries the new festival string. The time is today at hour:minute:00, with the current
	 * milliseconds kept.
	 */
	public void startAlarmManager(Context ctx, int requestCode, String festivalString, int hour, int minute) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(ctx, ServiceActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle=new Bundle();
		bundle.putString("festvial", festivalString);
		intent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, requestCode,intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),pendingIntent);
	}
	
	/**
	 * Builds an intent with the same component, action and flags as startAlarmManager. Extras do
	 * not count in PendingIntent matching, so this matches the one set there and cancels its
	 * alarm.
	 */
	public void removeAlarmManager(Context ctx, int requestCode) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(ctx, ServiceActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, requestCode,intent, 0);
		am.cancel(pendingIntent);
	}

	/**
	 * calGongliToNongli returns the lunar year at index 0, a 1-based month at 1, a 1-based day at
	 * 2, and a leap-month marker at 6. For example, month 4 with a nonzero marker gives "闰" +
	 * lunarMonth[3].
	 */
	public void calNongliInfo(int year, int month, int date) {
		if (nongliManager == null)
			nongliManager = new CnNongLiManager();
		long[] nongli = nongliManager.calGongliToNongli(year, month, date);
		today_nongli_year = (int) nongli[0];
		china_year = nongli[0] + "年";
		if ((int) nongli[6] == 0)
			china_month = CnNongLiManager.lunarMonth[(int) nongli[1] - 1];
		else
			china_month = "闰" + CnNongLiManager.lunarMonth[(int) nongli[1] - 1];
		china_date = CnNongLiManager.lunarDate[(int) nongli[2] - 1];
		// If mfb_all is still null, getTodayFestivalAndTask loads the day's items itself.
		today_tixing=getTodayFestivalAndTask(year,month,date,mfb_all);
	}

	/**
	 * Uses today's items and solar term first, under "今天：". If there are none, it uses tomorrow's,
	 * under "明天：". If that is empty too, it uses today's 数九 or 三伏 text, or an empty string. The
	 * parameter hides the field, so reassigning it here leaves the field unchanged.
	 */
	public String getTodayFestivalAndTask(int year,int month,int day,ArrayList<MyFestivalBean> mfb_all) {
		String tixing="" ;
		CnNongLiUtils cnlu=new CnNongLiUtils();
		CnJieQiManager jieqimanager=new CnJieQiManager(year,month);
		if(mfb_all==null)mfb_all=cnlu.getOneDayFestivalOrTask(this,year, month, day, -1);
		String jieqi=jieqimanager.getJieQi(day);
		if (mfb_all.isEmpty() && jieqi.equals("")) {
			Calendar cal=Calendar.getInstance();
			cal.set(year, month-1, day);
			// Adding one day rolls over the month and year. For 31 January, this gives 1 February,
			// and the term manager is rebuilt for February below.
			cal.add(Calendar.DATE, 1);
			mfb_all= cnlu.getOneDayFestivalOrTask(this,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE), -1);
			if(cal.get(Calendar.MONTH)+1!=month)jieqimanager=new CnJieQiManager(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1);
			jieqi=jieqimanager.getJieQi(cal.get(Calendar.DATE));
			if (mfb_all.isEmpty() && jieqi.equals("")) {
				// Built for today, not tomorrow, because this text describes the current day.
				String[] jiuFuInfo=new CnJieQiManager(year,month).getShuJiuOrShufu(day);
				// Used only when at least two entries come back and the second is not empty.
				if(jiuFuInfo!=null&&jiuFuInfo.length>1&&!jiuFuInfo[1].equals("")){
					tixing="今天是："+jiuFuInfo[1];
				}
			}else {
				// Ages and counts are taken from today's year; on 31 December tomorrow's solar entries
				// count from the next year, so their year moves back by one.
				for (MyFestivalBean fb : mfb_all) if (fb.normalOrChina==0) fb.year-=cal.get(Calendar.YEAR)-today_year;
				tixing="明天："+(jieqi.equals("")?"":jieqi+" ")+dealFestivalAndTaskAsString(mfb_all);
			}
		}else {
			tixing="今天："+(jieqi.equals("")?"":jieqi+" ")+dealFestivalAndTaskAsString(mfb_all);
		}
		return tixing;
	}

	/**
	 * Type 2 items show an age and type 3 items show a count of years. Each is the current solar
	 * or lunar year, chosen by normalOrChina, minus the item's year: 2024 - 1990 gives "[34周岁]".
	 * Tasks show their time before the name. Every entry ends with a space.
	 */
	public String dealFestivalAndTaskAsString(ArrayList<MyFestivalBean> list) {
		StringBuffer sb = new StringBuffer();
		int year;
		for (MyFestivalBean fb : list) {
			if (fb.rawType == 0) {
				if (fb.type == 2) {
					if (fb.normalOrChina == 0)year=today_year;
					else year=today_nongli_year;
					sb.append(fb.festivalName + "[" + (year - fb.year)+ "周岁] ");
				} else 	if (fb.type == 3) {
					if (fb.normalOrChina == 0)year=today_year;
					else year=today_nongli_year;
					sb.append(fb.festivalName + "[" + (year - fb.year)+ "周年] ");
				} else {
					sb.append(fb.festivalName + " ");
				}
			}else {
				sb.append(CnNongLiUtils.intTo2String(fb.hour) + ":" + CnNongLiUtils.intTo2String(fb.minute)+"-"+fb.festivalName+" ");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a new notification each time and posts it under id 0, replacing the previous one;
	 * cancelNotification removes the same id.
	 */
	public void showNotification() {
		// Not after onDestroy, when a weather thread still running posts its result.
		if (isRun && Preferences.getInstance(this).getWeatherStatusBar()) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			int mIcon = weather_notificationPicId;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(mIcon, null, when);
			// Together these keep the notification from being cleared by the user.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			Intent intent = new Intent(this, StartActivity.class);
			intent.putExtra("startmode", MidData.WEATHER_MODE);
			// Request code 0 with no flags gives the same PendingIntent on every redraw; a tap
			// opens StartActivity in weather mode.
			notification.contentIntent = PendingIntent.getActivity(this, 0,intent, 0);
			notification.contentView = new RemoteViews(getPackageName(),R.layout.notification);

			notification.contentView.setImageViewResource(R.id.imageView1,weather_picId);
			notification.contentView.setTextViewText(R.id.textView1,weather_wendu);
			notification.contentView.setTextViewText(R.id.textView2,cityName + " "+ weather_tianqi);
			notification.contentView.setTextViewText(R.id.textView3,china_month + china_date);
			notification.contentView.setTextViewText(R.id.textView4,today_tixing);
			notification.contentView.setTextViewText(R.id.textView5,today_week);

			manager.notify(0, notification);
		}
	}

	public void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

	/**
	 * Only the start of the thread is synchronized; the thread writes the weather fields later.
	 * cityName is read here and used by the thread.
	 */
	public synchronized void getNowWeather() {
		cityName = Preferences.getInstance(this).getCity();
		today_hour= new Date().getHours();
		new Thread() {
			@Override
			public void run() {
				WeathersBean wsb;
				try {
					// Tries the database and the network; on any exception it falls back to the
					// cached database entry.
					wsb = WeatherParser.getWeatherBeanFromDbAndNet(MyService.this,cityName, true);
				} catch (Exception e) {
					e.printStackTrace();
					wsb=WeatherParser.getWeatherBeanFromCacheDB(MyService.this, cityName);
				}
				
				// A null result becomes an empty bean, so it takes the "更新失败" branch below.
				if (wsb == null)wsb = new WeathersBean();
				if (wsb.weatherList.size() > 0) {
					// The first entry whose date text begins with the day number plus 日 is taken as
					// today.
					String today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+ "日";
					int position = 0;
					// If no entry matches, position ends at the list size and the "暂无数据" branch is
					// taken.
					while (position < wsb.weatherList.size()&& !wsb.weatherList.get(position).date.startsWith(today)) {
						position++;
					}
					if (position < wsb.weatherList.size()) {
						int hour= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
						if (hour<6) {// 0-6
							// Before 6:00, the day's weather type is shown with the night icon
							// (false), while after 18:00 the night type is used.
							int iconPositon=Weather.getWeatherIconIdPosition(wsb.weatherList.get(position).daytype,false);
							weather_notificationPicId =Weather.WeatherIcon_notification[iconPositon];
							weather_picId =Weather.WeatherIcon[iconPositon];
							weather_tianqi=wsb.weatherList.get(position).daytype + wsb.weatherList.get(position).dayfx+ wsb.weatherList.get(position).dayfl;
						}else if (hour<18) {//6-18
							int iconPositon=Weather.getWeatherIconIdPosition(wsb.weatherList.get(position).daytype,true);
							weather_notificationPicId =Weather.WeatherIcon_notification[iconPositon];
							weather_picId =Weather.WeatherIcon[iconPositon];
							weather_tianqi=wsb.weatherList.get(position).daytype + wsb.weatherList.get(position).dayfx+ wsb.weatherList.get(position).dayfl;
						}else {//18-24
							int iconPositon=Weather.getWeatherIconIdPosition(wsb.weatherList.get(position).nighttype,false);
							weather_notificationPicId =Weather.WeatherIcon_notification[iconPositon];
							weather_picId =Weather.WeatherIcon[iconPositon];
							weather_tianqi=wsb.weatherList.get(position).nighttype + wsb.weatherList.get(position).nightfx+ wsb.weatherList.get(position).nightfl;
						}										
						// Shown as low/high, in the order the bean gives them.
						weather_wendu = wsb.weatherList.get(position).low+ "/" + wsb.weatherList.get(position).high;
					}else {//无数据
						weather_notificationPicId = R.drawable.weather_null_notify;
						weather_picId = R.drawable.weather_no;
						weather_tianqi = "暂无数据";
						weather_wendu = "";
					}
				} else {//无数据
					weather_notificationPicId = R.drawable.weather_null_notify;
					weather_picId = R.drawable.weather_no;
					weather_tianqi = "更新失败";
					weather_wendu = "";
				}
				// Redraws on handler's thread with the fields just written.
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		// Drops the queued refresh tick and messages, so none shows the notification again.
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		// Same id 0 that showNotification posts.
		cancelNotification();
		isRun = false;
	}
}
