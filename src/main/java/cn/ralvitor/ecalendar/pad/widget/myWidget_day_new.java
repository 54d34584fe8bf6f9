/*
 * Drives a home-screen day widget that shows the solar and lunar date, a festival or task
 * reminder, a digit-image clock and the weather. onReceive dispatches on the broadcast action, and
 * each branch refreshes parts of the shared static todayBean, stores it in Preferences as a string
 * and redraws through updateWidget. A repeating alarm sends the CHECK action every 10 seconds;
 * checkAllIsNeedUpdate then compares the day, the minute, the city and the weather age with
 * todayBean and broadcasts the matching update action, which comes back into onReceive. Weather
 * and city changes run on background threads and return to the handler to show toasts or redraw.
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

public class myWidget_day_new extends AppWidgetProvider {

    private Context ctx;
    /**
     * Static, so it lasts across receiver instances in the same process. It starts at a fixed day
     * string, so the first check in a new process normally sees a different day and broadcasts a
     * full refresh.
     */
    private static String pre_refreshDate = "2010-02-11";
    long weather_update = 0;
    long time_update = 0;
    /**
     * Twelve hour-branch names, indexed in getNowTime by (h + 1) / 2 % 12. Each name covers two
     * hours that start on an odd hour: h=23 gives 24/2%12=0, h=0 gives 0 and h=1 gives 1.
     */
    String[] shichen = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
    /**
     * Static state shared by all receiver instances and background threads; every producer writes
     * it back to Preferences with beanToString, and updateWidget reads only from it.
     */
    private static WidgetUpdateBean1 todayBean = new WidgetUpdateBean1();
    /**
     * formatDate gives the day key compared with pre_refreshDate; formatTime gives the minute text
     * compared with todayBean.nowTime in checkAllIsNeedUpdate.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * receiver; worker threads post here so toasts, the weather broadcast (3) and redraws (1000)
     * run on that thread.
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

    /**
     * onReceive is overridden without calling super, so the base class never dispatches here; the
     * widget update action is handled directly in onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so the handler, the worker threads and checkAllIsNeedUpdate can use a Context;
        // every branch below relies on it being set first.
        ctx = context;
        String action = intent.getAction();
        if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
            getUpdateTodayValue();
            getNowTime();
            getNowWeather(Preferences.getInstance(ctx).getCity(), false);
            pre_refreshDate = formatDate.format(new Date());

            // Redraws at once with the new date and time; getNowWeather finishes on its own thread
            // and redraws again through message 1000.
            updateWidget(context);
            // 定时更新时间开启
            startAlarmManager(context);
        } else if (action.equals("CC_ETOUCH_ECALENDAR_WIDGET_DAY_NEW_UPDATE_ALL")
                || action.equals(Intent.ACTION_DATE_CHANGED)) {
            getUpdateTodayValue();
            getNowTime();
            getNowWeather(Preferences.getInstance(ctx).getCity(), false);
            pre_refreshDate = formatDate.format(new Date());
            updateWidget(context);
        } else if (action.equals("CC_ETOUCH_ECALENDAR_WIDGET_DAY_NEW_UPDATE_TIME")
                || action.equals(Intent.ACTION_TIME_CHANGED)) {
            // Only the clock fields change here; the date, reminder and weather stay as they are
            // in todayBean.
            getNowTime();
            updateWidget(context);
        } else if (action.equals("CC_ETOUCH_ECALENDAR_UPDATE_WEATHER")) {
            // No redraw here; the weather thread sends message 1000 when it is done.
            getNowWeather(Preferences.getInstance(ctx).getCity(), false);
        } else if (action.equals("widget_day_new_onclick")) {
            Intent in = new Intent(context, StartActivity.class);
            // Needed because the activity is started from a receiver Context rather than an
            // Activity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else if (action.equals("widget_day_new_onclick_weather")) {
            Intent in = new Intent(context, StartActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else if (action.equals("widget_day_new_onclick_time")) {
            clickOnTimeView(context, Preferences.getInstance(context).getWeatherWidgetTimeClickActionAppPackage());
        } else if (action.equals("widget_day_new_onclick_refreshWeather")) {
            // true makes getNowWeather show toasts and fetch from the network only.
            getNowWeather(Preferences.getInstance(ctx).getCity(), true);
        } else if (action.equals("widget_day_new_changeCity")) {
            changeCity();
        } else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED")) {
            // Runs when the widget is disabled and cancels the 10-second check alarm.
            removeAlarmManager(context);
        } else if (action.equals("CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK")) {
            checkAllIsNeedUpdate();
        }
    }

    /**
     * 启动定时事件
     *
     */
    public void startAlarmManager(Context ctx) {
        // Uses request code 0 with a CHECK intent equal to the one in removeAlarmManager, so
        // cancel there matches this PendingIntent.
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        long interval = 10 * 1000L;
        // check every 10 seconds, aligned to the next 10-second boundary
        long firstWake = SystemClock.elapsedRealtime() + (interval - System.currentTimeMillis() % interval);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstWake, interval, pendingIntent);
    }

    /**
     * 停止定时事件
     */
    public void removeAlarmManager(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        am.cancel(pendingIntent);
    }

    /**
     * 核查是否更新
     */
    public void checkAllIsNeedUpdate() {

        // The branches below either send the full update, or send the time and weather updates; a
        // new day never sends the time and weather updates.
        String nowDate = formatDate.format(System.currentTimeMillis());
        if (!pre_refreshDate.equals(nowDate)) {
            pre_refreshDate = nowDate;
            Intent all = new Intent("CC_ETOUCH_ECALENDAR_WIDGET_DAY_NEW_UPDATE_ALL");
            ctx.sendBroadcast(all);
        } else {
            if (!todayBean.nowTime.equals(formatTime.format(System.currentTimeMillis()))) {
                if (todayBean.today_nongli.equals("")) {
                    // An empty lunar text means the bean does not hold a loaded day, so it is
                    // refilled from the string saved in Preferences before the time update redraws
                    // from it.
                    todayBean.stringToBean(Preferences.getInstance(ctx).getWeatherWidgetDataBean());
                }
                Intent time = new Intent("CC_ETOUCH_ECALENDAR_WIDGET_DAY_NEW_UPDATE_TIME");
                ctx.sendBroadcast(time);
            }
            // Refetches when the selected city differs from the one the weather was loaded for, or
            // when the data is older than 3 hours (10,800,000 ms).
            if (!Preferences.getInstance(ctx).getCity().equals(todayBean.weather_city)
                    || (System.currentTimeMillis() - todayBean.weather_updatetime) > (3 * 60 * 60 * 1000)) {
                // Stamped before the broadcast so the checks every 10 seconds do not resend while
                // the fetch is still running; getNowWeather stamps it again when it finishes.
                todayBean.weather_updatetime = System.currentTimeMillis();
                Intent weather = new Intent("CC_ETOUCH_ECALENDAR_UPDATE_WEATHER");
                ctx.sendBroadcast(weather);
            }
        }
    }

    public void clickOnTimeView(Context ctx, String packageName) {
        // A null or empty preference means the time view does nothing. "default" tries the
        // built-in clock apps in turn. Any other value is opened through its launcher intent.
        if (packageName == null || (packageName != null && packageName.equals(""))) {
        } else if (packageName.equals("default")) {
            startDeskClock(ctx, 0);
        } else {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // If the package has no launcher intent, the call here throws and the catch below
                // swallows it, so the click does nothing.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 开启指定包名的闹钟软件
     */
    public void startDeskClock(Context context, int position) {
        // Each failed launch below calls this again with position + 1. After all five candidates
        // fail, position reaches 5 and a toast asks the user to set the shortcut in settings.
        if (position >= 5) {
            Toast.makeText(context, "请在软件\"设置\"中设置点击事件快捷方式", Toast.LENGTH_SHORT).show();
        } else {
            // packageName and className are parallel arrays, so an index picks a matching
            // component: position 2 opens com.android.alarmclock/.AlarmClock.
            String[] packageName = { "com.android.deskclock", "com.htc.android.worldclock", "com.android.alarmclock",
                    "com.google.android.deskclock", "com.motorola.blur.alarmclock" };
            String[] className = { "com.android.deskclock.AlarmClock", "com.htc.android.worldclock.AlarmClock",
                    "com.android.alarmclock.AlarmClock", "com.google.android.deskclock.AlarmClock",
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
     * 切换城市
     */
    public void changeCity() {
        // Runs off the calling thread because it reads the weather cache database, and reports
        // back only through the handler.
        new Thread() {
            @Override
            public void run() {
                String city = Preferences.getInstance(ctx).getCity();
                DBManager dbManager = DBManager.open(ctx);
                Cursor cur = dbManager.getAllWeatherCache();
                // Column 1 of each cache row is a city name. The city after the current one
                // becomes the new selection, wrapping from the last row to the first: with rows A,
                // B, C and current C, A is chosen. If the current city is not found, the selection
                // does not change.
                if (cur != null && cur.moveToFirst()) {
                    if (cur.getCount() > 1) {
                        do {
                            if (cur.getString(1).equals(city)) {
                                if (cur.moveToNext()) {
                                    Preferences.getInstance(ctx).setCity(cur.getString(1));
                                } else {
                                    if (cur.moveToFirst()) {
                                        Preferences.getInstance(ctx).setCity(cur.getString(1));
                                    }
                                }
                                // Stops the scan once a new city is set; without it the loop would
                                // keep moving the cursor from the row it just chose.
                                break;
                            }
                        } while (cur.moveToNext());
                    } else {
                        // Only one cached city, so the selection stays and a toast says so.
                        handler.sendEmptyMessage(4);
                    }
                }
                if (cur != null) {
                    cur.close();
                }
                // Sent on every path, so the weather is fetched again for whatever city is now
                // selected.
                handler.sendEmptyMessage(3);// 发送重新获取天气的指令

            }
        }.start();
    }

    /**
     * 获取当前时间
     */
    public synchronized void getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        // Local hour 0 to 23 and minute from the current time; in 12-hour mode the hour is changed
        // in place below.
        int h = date.getHours();
        int m = date.getMinutes();
        // The hour branch is worked out from the 24-hour value, before any 12-hour change.
        todayBean.shichen = shichen[(h + 1) / 2 % 12] + ctx.getString(R.string.shijian_shi);
        if (!Preferences.getInstance(ctx).getIsWidgetUse24Hours()) {
            // In 12-hour mode: hours 0 to 11 keep their value with 上午 (so midnight shows 00), 12
            // stays 12 with 下午, and 15 becomes 03 with 下午.
            if (h < 12) {
                todayBean.amPm = "上午";
            } else if (h == 12) {
                todayBean.amPm = "下午";
            } else {
                h -= 12;
                todayBean.amPm = "下午";
            }
        } else {
            todayBean.amPm = "";
        }

        todayBean.nowTime = CnNongLiUtils.intTo2String(h) + ":" + CnNongLiUtils.intTo2String(m);
        // These two ints feed the clock digit images in updateWidget; the hour is 0 to 23, so its
        // tens digit is 0 to 2.
        todayBean.nowTime_Hour = h;
        todayBean.nowTime_minute = m;

        Preferences.getInstance(ctx).setWeatherWidgetDataBean(todayBean.beanToString());
    }

    /**
     * 获取 今日日历
     */
    public synchronized void getUpdateTodayValue() {
        // 农历
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        Calendar cal = Calendar.getInstance();// 今天
        int today_year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get the 1 to 12 month that the lunar
        // conversion and the MM/dd text use.
        int today_month = cal.get(Calendar.MONTH) + 1;
        int today_day = cal.get(Calendar.DAY_OF_MONTH);

        long[] nongli = cnNongLiManager.calGongliToNongli(today_year, today_month, today_day);// 农历
        todayBean.today_year = today_year;
        todayBean.today_gongli = CnNongLiUtils.intTo2String(today_month) + "/" + CnNongLiUtils.intTo2String(today_day);
        // nongli[1] and nongli[2] count from 1, hence the minus one when indexing the month and
        // day name tables; nongli[0] is kept as the lunar year for the age counts.
        String china_month = CnNongLiManager.lunarMonth[(int) nongli[1] - 1];
        // When nongli[6] is 1, the R.string.run text is put before the month name.
        if (nongli[6] == 1)
            china_month = ctx.getString(R.string.run) + china_month;
        String china_day = CnNongLiManager.lunarDate[(int) nongli[2] - 1];
        todayBean.today_year_nongli = (int) nongli[0];
        todayBean.today_nongli = (china_month + china_day);// 农历字符串

        todayBean.tixing = getTodayFestivalAndTask(today_year, today_month, today_day);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday maps to weekDays[0].
        todayBean.xingqi = cnNongLiManager.weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
        Preferences.getInstance(ctx).setWeatherWidgetDataBean(todayBean.beanToString());
    }

    /**
     * 获取当天的节日和日程提醒
     */
    public String getTodayFestivalAndTask(int year, int month, int day) {
        String tixing = "";
        CnNongLiUtils cnlu = new CnNongLiUtils();
        CnJieQiManager jieqimanager = new CnJieQiManager(year, month);
        // -1 is passed through to getOneDayFestivalOrTask as it stands; the result is today's
        // festivals and tasks for the given solar date.
        ArrayList<MyFestivalBean> mfb_all = cnlu.getOneDayFestivalOrTask(ctx, year, month, day, -1);
        String jieqi = jieqimanager.getJieQi(day);

        // Fallback order: today's entries or solar term; else tomorrow's; else today's entry from
        // getShuJiuOrShufu; else the empty string.
        if (mfb_all.isEmpty() && jieqi.equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, day);
            // Calendar.add rolls over months and years, e.g. 31 January becomes 1 February.
            cal.add(Calendar.DAY_OF_MONTH, 1);

            mfb_all = cnlu.getOneDayFestivalOrTask(ctx, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH), -1);
            // The solar-term manager was built for one month, so a new one is made when tomorrow
            // is in the next month.
            if ((cal.get(Calendar.MONTH) + 1) != month) {
                jieqimanager = new CnJieQiManager(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            }
            jieqi = jieqimanager.getJieQi(cal.get(Calendar.DAY_OF_MONTH));
            if (mfb_all.isEmpty() && jieqi.equals("")) {
                String[] jiuFuInfo = new CnJieQiManager(year, month).getShuJiuOrShufu(day);
                // Only element 1 of the returned array is shown, and only when it is present and
                // not empty.
                if (jiuFuInfo != null && jiuFuInfo.length > 1 && !jiuFuInfo[1].equals("")) {
                    tixing = "今天是：" + jiuFuInfo[1];
                }
            } else {
                // Ages and counts are taken from today's year; on 31 December tomorrow's solar
                // entries count from the next year, so their year moves back by one.
                for (MyFestivalBean fb : mfb_all) {
                    if (fb.normalOrChina == 0) fb.year -= cal.get(Calendar.YEAR) - todayBean.today_year;
                }
                // Tomorrow's text: the solar term first, if any, then the festival and task list.
                tixing = "明天："
                        + (jieqi.equals("") ? "" : (jieqi + " ")) + (dealFestivalAndTaskAsString(mfb_all));
            }
        } else {
            tixing = "今天："
                    + (jieqi.equals("") ? "" : (jieqi + " ")) + (dealFestivalAndTaskAsString(mfb_all));
        }
        return tixing;
    }

    /**
     * 返回字符串
     */
    public String dealFestivalAndTaskAsString(ArrayList<MyFestivalBean> list) {
        // Each entry is followed by a space, so a non-empty result ends with a trailing space.
        StringBuffer sb = new StringBuffer();
        for (MyFestivalBean fb : list) {
            // rawType 0 entries are festival-style: type 2 shows an age with 周岁 and type 3 shows a
            // count with 周年, both as the current year minus fb.year. A stored year 30 less than
            // the current year gives [30周岁].
            if (fb.rawType == 0) {
                if (fb.type == 2) {
                    int year;
                    // normalOrChina 0 takes the solar year; any other value takes the lunar year
                    // set in getUpdateTodayValue, so that method must run first.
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
                // Other entries are timed tasks, shown as HH:mm-name, e.g. hour 9 and minute 5
                // give 09:05-name.
                sb.append(CnNongLiUtils.intTo2String(fb.hour) + ":" + CnNongLiUtils.intTo2String(fb.minute) + "-"
                        + fb.festivalName + " ");
            }
        }
        return sb.toString();
    }

    /**
     * 获取 天气信息
     */
    public synchronized void getNowWeather(final String city, final boolean isShoudongRefresh) {
        // synchronized guards only the thread start; the thread body runs outside the lock and
        // writes todayBean directly.
        new Thread() {
            @Override
            public void run() {

                if (isShoudongRefresh) {
                    handler.sendEmptyMessage(1);
                }
                WeathersBean wsb = null;
                try {
                    // A manual refresh goes to the network only; an automatic one uses
                    // getWeatherBeanFromDbAndNet. If either throws, the cache database read below
                    // is used instead.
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
                    // 重新从指定下获取失败, 那么就从数据库获取
                    wsb = WeatherParser.getWeatherBeanFromCacheDB(ctx, city);
                }
                // Set even when the fetch fails, so the city check in checkAllIsNeedUpdate stops
                // firing for this city.
                todayBean.weather_city = city;
                if (wsb == null) {
                    wsb = new WeathersBean();
                }
                if (wsb.weatherList.size() > 0) {
                    // Finds today's entry by its date prefix: on the 5th it looks for text
                    // starting with "5日", which "15日" does not match.
                    String today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";
                    int position = 0;
                    for (position = 0; position < wsb.weatherList.size(); position++) {
                        if (wsb.weatherList.get(position).date.startsWith(today)) {
                            break;
                        }
                    }
                    if (position < wsb.weatherList.size()) {

                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        // 晚上展示晚上 还是白天的天气情况
                        if (hour < 6) {
                            todayBean.weatherImageId = Weather.WeatherIcon[Weather.getWeatherIconIdPosition(
                                    wsb.weatherList.get(position).daytype, false)];
                            todayBean.weather_type = wsb.weatherList.get(position).daytype;
                        } else if (hour < 18) {
                            todayBean.weatherImageId = Weather.WeatherIcon[Weather.getWeatherIconIdPosition(
                                    wsb.weatherList.get(position).daytype, true)];
                            todayBean.weather_type = wsb.weatherList.get(position).daytype;
                        } else {
                            todayBean.weatherImageId = Weather.WeatherIcon[Weather.getWeatherIconIdPosition(
                                    wsb.weatherList.get(position).nighttype, false)];
                            todayBean.weather_type = wsb.weatherList.get(position).nighttype;
                        }
                        todayBean.weather_temp_high = wsb.weatherList.get(position).high;
                        todayBean.weather_temp_low = wsb.weatherList.get(position).low;

                        // 仅当天且当前温度为数字时显示当前温度
                        if (position == 0 && !wsb.wendu.equals("") && wsb.wendu.matches("-?[0-9]+")) {
                            todayBean.weather_nowtemp = wsb.wendu + "℃";
                        } else {
                            todayBean.weather_nowtemp = "";
                        }
                    } else {
                        // The list has no entry for today: a no-data placeholder, and the high and
                        // low fields read as a prompt to tap and update.
                        todayBean.weatherImageId = R.drawable.weather_no;
                        todayBean.weather_type = "暂无数据";
                        todayBean.weather_temp_high = "点击";
                        todayBean.weather_temp_low = "更新";
                    }
                } else {
                    // An empty list means nothing was loaded: a failed placeholder, and the low
                    // and high fields read as a prompt to tap and retry.
                    todayBean.weatherImageId = R.drawable.weather_no;
                    todayBean.weather_type = "更新失败";
                    todayBean.weather_temp_high = "重试";
                    todayBean.weather_temp_low = "点击";
                }
                todayBean.weather_updatetime = System.currentTimeMillis();
                Preferences.getInstance(ctx).setWeatherWidgetDataBean(todayBean.beanToString());
                // Redraw is sent to the handler's thread rather than done on this worker thread.
                handler.sendEmptyMessage(1000);
            }
        }.start();
    }

    /**
     * 更新桌面控件
     */
    public synchronized void updateWidget(Context context) {
        RemoteViews widgetDayViews = new RemoteViews(context.getPackageName(), R.layout.widget_day_new);
        widgetDayViews.setTextViewText(R.id.TextView02, todayBean.today_gongli);
        widgetDayViews.setTextViewText(R.id.TextView06, todayBean.today_nongli);
        widgetDayViews.setTextViewText(R.id.TextView05, todayBean.tixing);
        widgetDayViews.setTextViewText(R.id.TextViewCity, todayBean.weather_city);
        widgetDayViews.setTextViewText(R.id.TextView09, todayBean.weather_type);
        widgetDayViews.setTextViewText(R.id.TextView10, todayBean.weather_temp_low + "~" + todayBean.weather_temp_high);

        widgetDayViews.setTextViewText(R.id.TextView12, todayBean.shichen);
        // Each time digit is drawn as an image indexed by its digit, so 09:07 uses numPicA entries
        // 0, 9, 0 and 7.
        widgetDayViews.setImageViewResource(R.id.imageView1, Weather.numPicA[todayBean.nowTime_Hour / 10]);
        widgetDayViews.setImageViewResource(R.id.imageView2, Weather.numPicA[todayBean.nowTime_Hour % 10]);
        widgetDayViews.setImageViewResource(R.id.imageView3, Weather.numPicA[todayBean.nowTime_minute / 10]);
        widgetDayViews.setImageViewResource(R.id.imageView4, Weather.numPicA[todayBean.nowTime_minute % 10]);
        widgetDayViews.setTextViewText(R.id.TextView04, todayBean.xingqi);

        widgetDayViews.setTextViewText(R.id.TextView13, todayBean.weather_nowtemp);
        widgetDayViews.setTextViewText(R.id.TextView15, todayBean.amPm);
        widgetDayViews.setImageViewResource(R.id.ImageView_weather, todayBean.weatherImageId);

        // 日历
        Intent onClick_widget_day = new Intent("widget_day_new_onclick");
        // All five PendingIntents use request code 0 but differ by action, so they stay distinct.
        // Each click broadcasts its action back to onReceive.
        PendingIntent pending1 = PendingIntent.getBroadcast(context, 0, onClick_widget_day, 0);
        widgetDayViews.setOnClickPendingIntent(R.id.linearLayout_rili, pending1);
        // The reminder text shares the calendar area's PendingIntent, so tapping it also opens the
        // app.
        widgetDayViews.setOnClickPendingIntent(R.id.TextView05, pending1);

        // 天气图片
        Intent onClick_widget_weather = new Intent("widget_day_new_onclick_weather");
        PendingIntent pending2 = PendingIntent.getBroadcast(context, 0, onClick_widget_weather, 0);
        widgetDayViews.setOnClickPendingIntent(R.id.ImageView_weather, pending2);

        // 时间
        Intent onClick_widget_time = new Intent("widget_day_new_onclick_time");
        PendingIntent pending3 = PendingIntent.getBroadcast(context, 0, onClick_widget_time, 0);
        widgetDayViews.setOnClickPendingIntent(R.id.linearLayoutTime, pending3);

        // 刷新固定城市 数据
        Intent onClick_widget_refreshWeather = new Intent("widget_day_new_onclick_refreshWeather");
        PendingIntent pending4 = PendingIntent.getBroadcast(context, 0, onClick_widget_refreshWeather, 0);
        widgetDayViews.setOnClickPendingIntent(R.id.linearLayout_weather, pending4);

        // 切换城市
        Intent onClick_widget_changeCity = new Intent("widget_day_new_changeCity");
        PendingIntent pending5 = PendingIntent.getBroadcast(context, 0, onClick_widget_changeCity, 0);
        widgetDayViews.setOnClickPendingIntent(R.id.TextViewCity, pending5);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies the same views to every instance of this widget.
        ComponentName thisWidget = new ComponentName(context, myWidget_day_new.class);
        manager.updateAppWidget(thisWidget, widgetDayViews);
    }

}
