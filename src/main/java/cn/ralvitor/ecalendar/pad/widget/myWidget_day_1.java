/*
 * An Android home-screen widget that shows today's solar and lunar date, the weekday, a line of
 * festival and task reminders, an image-digit clock with the two-hour period name, and the weather
 * for the city stored in Preferences. Each broadcast that reaches onReceive updates some fields of
 * the shared static todayBean, saves the bean to Preferences as a string, and then updateWidget
 * redraws the whole view from that bean. A repeating ten-second alarm sends a check broadcast.
 * checkAllIsNeedUpdate compares the saved date, the shown time and the age of the weather, and
 * sends the narrower update broadcasts back to this receiver. Weather loading and city switching
 * run on their own threads and report back through the Handler, where message 1000 triggers the
 * redraw.
 */
package cn.ralvitor.ecalendar.pad.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.StartActivity;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.bean.WidgetUpdateBean1;
import cn.ralvitor.ecalendar.pad.common.CnNongLiUtils;
import cn.ralvitor.ecalendar.pad.common.Weather;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class myWidget_day_1 extends AppWidgetProvider {
	private Context ctx;
	/**
	 * Static, so it lasts across broadcasts in the same process. It holds the yyyy-MM-dd date of
	 * the last full refresh, and checkAllIsNeedUpdate compares against it to detect a new day. The
	 * past start value means the first check sends a full update unless a full update already set
	 * it.
	 */
	private static String pre_refreshDate = "2010-02-11";
	/**
	 * Static state shared by every receiver instance and by the weather and city threads. Every
	 * field the view shows is read from here, and after each change it is saved to Preferences so
	 * it can be reloaded.
	 */
	private static WidgetUpdateBean1 todayBean = new WidgetUpdateBean1();
	long weather_update = 0;
	long time_update = 0;
	/**
	 * Twelve earthly-branch names, indexed by (hour + 1) / 2 % 12. For example, 23 gives 12 % 12 =
	 * 0 (子), 0 gives 0, 1 gives 1 (丑) and 14 gives 7 (未).
	 */
	String[] shichen = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥",};
	SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

	/**
	 * A Handler built with no looper argument runs on the thread that created it, so the worker
	 * threads post here to toast, rebroadcast or redraw. Codes: 1 means a manual refresh started,
	 * 2 a failed manual refresh, 3 fetch weather again after a city change, 4 only one city, and
	 * 1000 redraw.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UtilsManager.Toast(ctx, "正在更新,请稍候...");
				break;
			case 2:
				UtilsManager.Toast(ctx, "天气更新失败");
				break;
			case 3:
				// onReceive handles this action by fetching weather for whatever city Preferences
				// now holds, so after changeCity the new city's weather is loaded.
				ctx.sendBroadcast(new Intent("CC_ETOUCH_ECALENDAR_UPDATE_WEATHER"));
				break;
			case 4:
				UtilsManager.Toast(ctx, "当前只有一个城市");
				break;
			case 1000:
				updateWidget(ctx);
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field so that the Handler and the threads started below can reach a Context
		// after onReceive returns.
		ctx = context;
		String action = intent.getAction();
		// A full refresh. Only this path also starts the ten-second alarm. The weather fetch runs
		// on its own thread, so updateWidget here draws the weather already held in the bean, and
		// the thread redraws later.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			getUpdateTodayValue();
			getNowTime();
			getNowWeather(Preferences.getInstance(ctx).getCity(), false);
			// Recording today's date stops the next alarm check from sending another full update.
			pre_refreshDate = formatDate.format(new Date());
			updateWidget(context);
			startAlarmManager(context);
		} else if (action.equals("CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_ALL")
				|| action.equals(Intent.ACTION_DATE_CHANGED)) {
			getUpdateTodayValue();
			getNowTime();
			getNowWeather(Preferences.getInstance(ctx).getCity(), false);
			pre_refreshDate = formatDate.format(new Date());
			updateWidget(context);
		} else if (action.equals("CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_TIME") || action.equals(Intent.ACTION_TIME_CHANGED)) {
			getNowTime();
			updateWidget(context);
		} else if (action.equals("CC_ETOUCH_ECALENDAR_UPDATE_WEATHER")) {
			getNowWeather(Preferences.getInstance(ctx).getCity(), false);
		} else if (action.equals("widget_day_1_onclick")) {
			Intent in = new Intent(context, StartActivity.class);
			// A new-task flag is required to start an activity from a non-activity Context such as
			// a receiver's.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);

		} else if (action.equals("widget_day_1_onclick_weather")) {
			Intent in = new Intent(context, StartActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		} else if (action.equals("widget_day_1_onclick_time")) {
			clickOnTimeView(context, Preferences.getInstance(context).getWeatherWidgetTimeClickActionAppPackage());
		} else if (action.equals("widget_day_1_onclick_refreshWeather")) {
			// true selects a network-only fetch with toast feedback, unlike the cached path used
			// by the timed updates.
			getNowWeather(Preferences.getInstance(ctx).getCity(), true);
		} else if (action.equals("widget_day_1_changeCity")) {
			changeCity();
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			// The platform sends this broadcast when the last instance of this widget is removed,
			// so the repeating check stops.
			removeAlarmManager(context);
		} else if (action.equals("CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK")) {
			checkAllIsNeedUpdate();
		}
	}

	/**
	 * onReceive is overridden without calling super, so the base class never passes update
	 * broadcasts to this method. The update action is handled directly in onReceive instead.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	}

	/**
	 * Schedules the check broadcast every 10 s, with the first run lined up to the next whole 10 s
	 * of wall-clock time. For example, if currentTimeMillis % 10000 is 3400, the first check comes
	 * 6600 ms from now. ELAPSED_REALTIME does not wake a sleeping device, so checks wait until the
	 * device is awake.
	 */
	public void startAlarmManager(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// 十秒钟检查一次更新
		Intent intent = new Intent("CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		long interval = 10 * 1000;
		long firstWake = SystemClock.elapsedRealtime() + (interval - System.currentTimeMillis() % interval);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstWake, interval, pendingIntent);
	}

	/**
	 * Builds a PendingIntent with the same action and request code 0, so it matches the one
	 * registered in startAlarmManager and cancel removes it.
	 */
	public void removeAlarmManager(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		am.cancel(pendingIntent);
	}

	/**
	 * 检查当前需要进行的更新 需要进行的更新包括 更新时间 日期切换 天气更新
	 */
	public void checkAllIsNeedUpdate() {
		String nowDate = formatDate.format(System.currentTimeMillis());
		// On a new day only the full update is sent. The time and weather checks are skipped for
		// this tick because the full update covers them.
		if (!pre_refreshDate.equals(nowDate)) {
			pre_refreshDate = nowDate;
			Intent all = new Intent("CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_ALL");
			ctx.sendBroadcast(all);
		} else {
			if (!todayBean.nowTime.equals(formatTime.format(System.currentTimeMillis()))) {
				// An empty lunar text is taken to mean the in-memory bean holds no day data, so it
				// is rebuilt from the saved string before the time-only redraw shows every field.
				if (todayBean.today_nongli.equals("")) {
					todayBean.stringToBean(Preferences.getInstance(ctx).getWeatherWidgetDataBean());
				}
				Intent time = new Intent("CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_TIME");
				ctx.sendBroadcast(time);
			}

			// Weather is refetched when the preferred city differs from the city last fetched, or
			// after 3 × 60 × 60 × 1000 = 10,800,000 ms. The time is stamped at once so later
			// ten-second ticks do not resend the request while the fetch is still running.
			if (!Preferences.getInstance(ctx).getCity().equals(todayBean.weather_city)
					|| (System.currentTimeMillis() - todayBean.weather_updatetime) > 3 * 60 * 60 * 1000) {
				todayBean.weather_updatetime = System.currentTimeMillis();
				Intent weather = new Intent("CC_ETOUCH_ECALENDAR_UPDATE_WEATHER");
				ctx.sendBroadcast(weather);
			}
		}
	}

	/**
	 * A null or empty package does nothing, and "default" tries the built-in clock apps. Any other
	 * value starts that package's launch intent. getLaunchIntentForPackage returns null when the
	 * package has no launcher activity, and the exception that follows is caught, so the click
	 * then does nothing.
	 */
	public void clickOnTimeView(Context ctx, String packageName) {
		if (packageName == null) {

		} else if (packageName != null && packageName.equals("")) {
			return;
		} else if (packageName.equals("default")) {
			startDeskClock(ctx, 0);
		} else {
			try {
				final PackageManager packageManager = ctx.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * packageName and className are parallel arrays. When starting one pair fails, the method
	 * calls itself with the next index. After all five fail, position reaches 5 and a toast asks
	 * the user to set the click shortcut in the app's settings.
	 */
	public void startDeskClock(Context context, int position) {
		if (position >= 5) {
			Toast.makeText(context, "请在软件\"设置\"中设置点击事件快捷方式", Toast.LENGTH_SHORT).show();
		} else {
			String[] packageName = { "com.android.deskclock", "com.htc.android.worldclock",
					"com.android.alarmclock", "com.google.android.deskclock", "com.motorola.blur.alarmclock" };
			String[] className = { "com.android.deskclock.AlarmClock",
					"com.htc.android.worldclock.AlarmClock",
					"com.android.alarmclock.AlarmClock",
					"com.google.android.deskclock.AlarmClock",
					"com.motorola.blur.alarmclock.AlarmClock" };
			try {
				Intent in = new Intent();
				ComponentName cn = new ComponentName(packageName[position], className[position]);
				in.setComponent(cn);
				in.setAction("android.intent.action.VIEW");
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} catch (Exception e) {
				e.printStackTrace();
				startDeskClock(context, position + 1);
			}

		}
	}

	/**
	 * On a worker thread, moves the preferred city to the next row of the weather cache, using
	 * column 1 as the city name. With rows A, B, C and current city C, moveToNext fails and
	 * moveToFirst picks A. If the current city is not found, nothing changes. With a single row,
	 * message 4 is sent instead. In every case message 3 then requests weather for the resulting
	 * city.
	 */
	public void changeCity() {
		new Thread() {
			@Override
			public void run() {
				String city = Preferences.getInstance(ctx).getCity();
				DBManager db = DBManager.open(ctx);
				Cursor cur = db.getAllWeatherCache();

				if (cur != null && cur.moveToFirst()) {
					if (cur.getCount() > 1) {
						do {
							if (cur.getString(1).equals(city)) {
								if (cur.moveToNext()) {
									Preferences.getInstance(ctx).setCity(cur.getString(1));
								} else if (cur.moveToFirst()) {
									Preferences.getInstance(ctx).setCity(cur.getString(1));
								}
								break;
							}
						} while (cur.moveToNext());
					} else {
						handler.sendEmptyMessage(4);
					}
				}

				if (cur != null) { cur.close(); }
				handler.sendEmptyMessage(3);
			}
		}.start();
	}

	public synchronized void getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		int h = date.getHours();
		int m = date.getMinutes();
		// The period name is worked out from the 24-hour value before h may be changed to 12-hour
		// form below.
		todayBean.shichen = shichen[(h + 1) / 2 % 12] + ctx.getString(R.string.shijian_shi);

		if (!Preferences.getInstance(ctx).getIsWidgetUse24Hours()) {
			// In 12-hour mode, 0 stays 0 with 上午, 12 stays 12 with 下午, and 15 becomes 3 with 下午.
			if (h < 12) {
				todayBean.amPm = "上午";
			} else if (h == 12) {
				todayBean.amPm = "下午";
			} else {
				h = h - 12;
				todayBean.amPm = "下午";
			}
		} else {
			todayBean.amPm = "";
		}
		todayBean.nowTime = CnNongLiUtils.intTo2String(h) + ":" + CnNongLiUtils.intTo2String(m);
		// These integers choose the digit images in updateWidget. For example, hour 9 shows
		// numPic[0] and numPic[9].
		todayBean.nowTime_Hour = h;
		todayBean.nowTime_minute = m;
		Preferences.getInstance(ctx).setWeatherWidgetDataBean(todayBean.beanToString());
	}

	/**
	 * Fills the date fields of the bean from today's solar date. The code reads the converted
	 * array as lunar year [0], 1-based month [1], 1-based day [2] and leap flag [6]. The month and
	 * day are lowered by one to index the name tables, and a leap month gets the run prefix.
	 */
	public synchronized void getUpdateTodayValue() {
		CnNongLiManager cnNongLiManager = new CnNongLiManager();
		Calendar cal = Calendar.getInstance();

		int today_year = cal.get(Calendar.YEAR); // 阳历
		int today_month = cal.get(Calendar.MONTH) + 1;
		int today_day = cal.get(Calendar.DATE);
		long[] nongli = cnNongLiManager.calGongliToNongli(today_year, today_month, today_day);
		todayBean.today_year = today_year;
		todayBean.today_gongli = CnNongLiUtils.intTo2String(today_month) + "/" + CnNongLiUtils.intTo2String(today_day);
		String china_month = CnNongLiManager.lunarMonth[(int) nongli[1] - 1];
		if (nongli[6] == 1) {
			china_month = ctx.getString(R.string.run) + china_month;
		}
		String china_day = CnNongLiManager.lunarDate[(int) nongli[2] - 1];
		todayBean.today_year_nongli = (int) nongli[0];
		todayBean.today_nongli = china_month + china_day;

		todayBean.tixing = getTodayFestivalAndTask(today_year, today_month, today_day);
		// DAY_OF_WEEK starts at 1 for Sunday, so Sunday maps to weekDays[0].
		todayBean.xingqi = cnNongLiManager.weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];

		Preferences.getInstance(ctx).setWeatherWidgetDataBean(todayBean.beanToString());
	}

	/**
	 * Builds the reminder text. Today's entries and solar term are prefixed 今天：. If today has
	 * neither, tomorrow's are used with 明天：. If tomorrow has neither too, today's shujiu or shufu
	 * information is used with 今天是：, and otherwise the text is empty.
	 */
	public String getTodayFestivalAndTask(int year, int month, int day) {
		String tixing = "";
		CnNongLiUtils cnlu = new CnNongLiUtils();
		CnJieQiManager jieqimanager = new CnJieQiManager(year, month);
		ArrayList<MyFestivalBean> mfb_all = cnlu.getOneDayFestivalOrTask(ctx, year, month, day, -1);
		String jieqi = jieqimanager.getJieQi(day);
		if (mfb_all.isEmpty() && jieqi.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, day);
			// Calendar.add carries over into the next month and year. For example, day 31 of month
			// 1 becomes day 1 of month 2, so the solar-term manager, which is built for one month,
			// is built again for that month.
			cal.add(Calendar.DATE, 1);
			mfb_all = cnlu.getOneDayFestivalOrTask(ctx, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), -1);
			if (cal.get(Calendar.MONTH) + 1 != month) {
				jieqimanager = new CnJieQiManager(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			}
			jieqi = jieqimanager.getJieQi(cal.get(Calendar.DATE));
			if (mfb_all.isEmpty() && jieqi.equals("")) {
				String[] jiuFuInfo = new CnJieQiManager(year, month).getShuJiuOrShufu(day);
				// Only element 1 is shown, and only when the array has it and it is not empty.
				if (jiuFuInfo != null && jiuFuInfo.length > 1 && !jiuFuInfo[1].equals("")) {
					tixing = "今天是：" + jiuFuInfo[1];
				}
			} else {
				// Ages and counts are taken from today's year; on 31 December tomorrow's solar
				// entries count from the next year, so their year moves back by one.
				for (MyFestivalBean fb : mfb_all) {
					if (fb.normalOrChina == 0) fb.year -= cal.get(Calendar.YEAR) - todayBean.today_year;
				}
				tixing = "明天：" + (jieqi.equals("") ? "" : (jieqi + " ")) + dealFestivalAndTaskAsString(mfb_all);
			}
		} else {
			tixing = "今天：" + (jieqi.equals("") ? "" : (jieqi + " ")) + dealFestivalAndTaskAsString(mfb_all);
		}
		return tixing;
	}

	/**
	 * Joins the entries, each followed by a space. Festival-type entries (rawType 0) of type 2
	 * show an age in 周岁 and type 3 show a count in 周年. Each count is the current solar or lunar
	 * year minus the stored year, so a stored year 30 below the current one gives [30周岁]. Other
	 * entries show as HH:MM-name.
	 */
	public String dealFestivalAndTaskAsString(ArrayList<MyFestivalBean> list) {
		StringBuffer sb = new StringBuffer();
		for (MyFestivalBean fb : list) {
			if (fb.rawType == 0) {
				if (fb.type == 2) {
					int year;
					if (fb.normalOrChina == 0) {
						year = todayBean.today_year;
					} else {
						year = todayBean.today_year_nongli;
					}
					sb.append(fb.festivalName + "[" + (year - fb.year) + "周岁] ");
				} else if (fb.type == 3) {
					int year;
					if (fb.normalOrChina == 0) {
						year = todayBean.today_year;
					} else {
						year = todayBean.today_year_nongli;
					}
					sb.append(fb.festivalName + "[" + (year - fb.year) + "周年] ");
				} else {
					sb.append(fb.festivalName + " ");
				}
			} else {
				sb.append(CnNongLiUtils.intTo2String(fb.hour) + ":" + CnNongLiUtils.intTo2String(fb.minute) + "-"
						+ fb.festivalName + " ");
			}
		}
		return sb.toString();
	}

	/**
	 * Loads weather on a new thread. A manual refresh reads only the network. Otherwise the
	 * database is read before the network. If either throws, the cache is used.
	 */
	public synchronized void getNowWeather(final String city, final boolean isShoudongRefresh) {

		new Thread() {
			@Override
			public void run() {
				if (isShoudongRefresh) { handler.sendEmptyMessage(1); }

				WeathersBean wsb;
				try {
					if (isShoudongRefresh) {
						wsb = WeatherParser.getWeatherBeanFromNet(ctx, city, true);
					} else {
						wsb = WeatherParser.getWeatherBeanFromDbAndNet(ctx, city, true);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (isShoudongRefresh) {
						handler.sendEmptyMessage(2);
					}
					wsb = WeatherParser.getWeatherBeanFromCacheDB(ctx, city);
				}

				// The city is recorded before the result is checked, so checkAllIsNeedUpdate sees
				// a match even after a failed fetch and waits the three hours instead of retrying
				// on every tick.
				todayBean.weather_city = city;

				if (wsb == null) {
					wsb = new WeathersBean();
				}

				if (wsb.weatherList.size() > 0) {
					String today = Calendar.getInstance().get(Calendar.DATE) + "日";
					int position = 0;
					// Finds the forecast entry whose date begins with today's day number and 日,
					// for example 5日. If no entry matches, position ends equal to the list size.
					while (position < wsb.weatherList.size()) {
						if (wsb.weatherList.get(position).date.startsWith(today)) { break; }
						position++;
						continue;
					}
					if (position < wsb.weatherList.size()) {
						int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
						// Before 06:00 the day forecast is used with the flag false, from 06:00 to
						// 17:59 the day forecast with true, and from 18:00 the night forecast with
						// false.
						if (hour < 6) {
							todayBean.weatherImageId = Weather.WeatherIcon[Weather.getWeatherIconIdPosition(wsb.weatherList.get(position).daytype, false)];
							todayBean.weather_type = wsb.weatherList.get(position).daytype;
						} else if (hour < 18) {
							todayBean.weatherImageId = Weather.WeatherIcon[Weather.getWeatherIconIdPosition(wsb.weatherList.get(position).daytype, true)];
							todayBean.weather_type = wsb.weatherList.get(position).daytype;
						} else {
							todayBean.weatherImageId = Weather.WeatherIcon[Weather.getWeatherIconIdPosition(wsb.weatherList.get(position).nighttype, false)];
							todayBean.weather_type = wsb.weatherList.get(position).nighttype;
						}

						todayBean.weather_temp_high = wsb.weatherList.get(position).high;
						todayBean.weather_temp_low = wsb.weatherList.get(position).low;
						// The current temperature is shown only when today is the first forecast
						// entry and wendu is a whole number, with a minus sign below zero.
						// Anything else, such as 暂无, is left blank.
						if (position == 0 && !wsb.wendu.equals("") && wsb.wendu.matches("-?[0-9]+")) {
							todayBean.weather_nowtemp = wsb.wendu + "℃";
						} else {
							todayBean.weather_nowtemp = "";
						}

					} else {
						todayBean.weatherImageId = R.drawable.weather_no;
						todayBean.weather_type = "暂无数据";
						todayBean.weather_temp_high = "点击";
						todayBean.weather_temp_low = "更新";
					}
				} else {
					// With an empty list the range line reads 点击~重试, because updateWidget shows
					// low, then ~, then high.
					todayBean.weatherImageId = R.drawable.weather_no;
					todayBean.weather_type = "更新失败";
					todayBean.weather_temp_high = "重试";
					todayBean.weather_temp_low = "点击";
				}
				// Stamped after every attempt, successful or not, so the three-hour interval in
				// checkAllIsNeedUpdate starts again from now.
				todayBean.weather_updatetime = System.currentTimeMillis();
				Preferences.getInstance(ctx).setWeatherWidgetDataBean(todayBean.beanToString());
				handler.sendEmptyMessage(1000);
			}

		}.start();
	}

	/**
	 * Rebuilds every text, image and click handler from the bean each time, since the pushed
	 * RemoteViews replaces what the widget showed before.
	 */
	public synchronized void updateWidget(Context context) {
		RemoteViews widgetDayViews = new RemoteViews(context.getPackageName(), R.layout.widget_day_1);

		widgetDayViews.setTextViewText(R.id.TextView02, todayBean.today_gongli);
		widgetDayViews.setTextViewText(R.id.TextView06, todayBean.today_nongli);
		widgetDayViews.setTextViewText(R.id.TextView05, todayBean.tixing);
		widgetDayViews.setTextViewText(R.id.TextViewCity, todayBean.weather_city);
		widgetDayViews.setTextViewText(R.id.TextView09, todayBean.weather_type);
		widgetDayViews.setTextViewText(R.id.TextView10, todayBean.weather_temp_low + "~"
				+ todayBean.weather_temp_high);
		widgetDayViews.setTextViewText(R.id.TextView12, todayBean.shichen);
		// Each clock digit is its own image. The tens digit is the value / 10 and the ones digit
		// is the value % 10, so minute 47 shows numPic[4] and numPic[7].
		widgetDayViews.setImageViewResource(R.id.imageView1, Weather.numPic[todayBean.nowTime_Hour / 10]);
		widgetDayViews.setImageViewResource(R.id.imageView2, Weather.numPic[todayBean.nowTime_Hour % 10]);
		widgetDayViews.setImageViewResource(R.id.imageView3, Weather.numPic[todayBean.nowTime_minute / 10]);
		widgetDayViews.setImageViewResource(R.id.imageView4, Weather.numPic[todayBean.nowTime_minute % 10]);
		widgetDayViews.setTextViewText(R.id.TextView04, todayBean.xingqi);
		widgetDayViews.setTextViewText(R.id.TextView13, todayBean.weather_nowtemp);
		widgetDayViews.setTextViewText(R.id.TextView15, todayBean.amPm);
		widgetDayViews.setImageViewResource(R.id.ImageView_weather, todayBean.weatherImageId);

		Intent onClick_widget_day = new Intent("widget_day_1_onclick");
		// All five PendingIntents use request code 0, but their actions differ, so each stays a
		// separate intent. The calendar area and the reminder text share this one.
		PendingIntent pending1 = PendingIntent.getBroadcast(context, 0, onClick_widget_day, 0);
		widgetDayViews.setOnClickPendingIntent(R.id.linearLayout_rili, pending1);
		widgetDayViews.setOnClickPendingIntent(R.id.TextView05, pending1);

		Intent onClick_widget_weather = new Intent("widget_day_1_onclick_weather");
		PendingIntent pending2 = PendingIntent.getBroadcast(context, 0, onClick_widget_weather, 0);
		widgetDayViews.setOnClickPendingIntent(R.id.ImageView_weather, pending2);

		Intent onClick_widget_time = new Intent("widget_day_1_onclick_time");
		PendingIntent pending3 = PendingIntent.getBroadcast(context, 0, onClick_widget_time, 0);
		widgetDayViews.setOnClickPendingIntent(R.id.linearLayoutTime, pending3);

		Intent onClick_widget_refreshWeather = new Intent("widget_day_1_onclick_refreshWeather");
		PendingIntent pending4 = PendingIntent.getBroadcast(context, 0, onClick_widget_refreshWeather, 0);
		widgetDayViews.setOnClickPendingIntent(R.id.linearLayout_weather, pending4);

		Intent onClick_widget_changeCity = new Intent("widget_day_1_changeCity");
		PendingIntent pending5 = PendingIntent.getBroadcast(context, 0, onClick_widget_changeCity, 0);
		widgetDayViews.setOnClickPendingIntent(R.id.TextViewCity, pending5);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, myWidget_day_1.class);

		// Passing the provider's ComponentName updates every placed instance of this widget with
		// the same views.
		manager.updateAppWidget(thisWidget, widgetDayViews);

	}

}
