/*
 * Home-screen widget showing today's solar date as digit images, the weekday, the lunar month and
 * day, and a reminder line of festivals, solar terms or tasks for today or tomorrow. Everything is
 * driven from onReceive by action string: update actions call updateWidget, which runs getToday
 * first to fill the fields, and click actions open StartActivity. A repeating alarm sends a check
 * action every 20 seconds, and checkIsNeedUpdate broadcasts the update action once the day differs
 * from the last refresh.
 */
package cn.ralvitor.ecalendar.pad.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.StartActivity;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.common.CnNongLiUtils;
import cn.ralvitor.ecalendar.pad.common.MidData;
import cn.ralvitor.ecalendar.pad.common.Weather;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class myWidget extends AppWidgetProvider {
	private CnNongLiManager nongliManager;	//农历管理者
	private int today_year;             //今天公历年
	private int today_month;            //今天公历月
	private int today_day;              //今天公历日
	private int today_year_nongli;      //今天农历年
	private int today_month_nongli;     //今天农历月
	private int today_day_nongli;       //今天农历日
	private String today_weekday;       //星期
	
	private String china_month;         //农历月
	private String china_day;           //农历日
	
	private String tixing = "";         //节气、纪念日、任务等日期提醒

	private RemoteViews MyViews = null;//远程视图
	/**
	 * Static and set at the top of onReceive; checkIsNeedUpdate and getTodayFestivalAndTask read
	 * it, so a broadcast must have arrived first.
	 */
	private static Context ctx;
	/**
	 * Static, so it lasts only as long as the process; both updateWidget and checkIsNeedUpdate
	 * write it.
	 */
	static String pre_refreshDate = "2010-02-11";
	static SimpleDateFormat format_ = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Left empty because onReceive is overridden without calling the superclass, so the base
	 * dispatch to onUpdate never happens and updates are handled in onReceive.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

	}
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx=context;
		String action = intent.getAction();
		// Only the system update action also starts the periodic check alarm; the other update
		// actions just redraw.
		if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
			updateWidget(context);
			startAlarmManager(context);
		} else if (action.equals("CC_ETOUC_CALENDAR_WIDGET_UPDATE")||action.equals("android.intent.action.DATE_CHANGED")) { //根据需求自定义的全局更新Widget的action
			updateWidget(context);
		} else if (action.equals("WidgetOnclick_calendar")) { //根据需求自定义的click 'calendar' 的action
			
			Intent in = new Intent(context, StartActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		} else if (action.equals("WidgetOnclick_festival")){ //根据需求自定义的click 'festival' 的action
			Intent in = new Intent(context, StartActivity.class);
			in.putExtra("startmode", MidData.TASK_MODE);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		} else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED")){ 
			removeAlarmManager(context);
		} else if (action.equals("CN.ETOUCH.ECALENDAR.DAYWIDGET.CHECK")) { //定时检查是否需要刷新Widget的action
			checkIsNeedUpdate();
		}
	}
	
	// 开始AlarmManager
	public void startAlarmManager(Context ctx){
		AlarmManager am = (AlarmManager)ctx.getSystemService(ctx.ALARM_SERVICE);
		Intent intent = new Intent("CN.ETOUCH.ECALENDAR.DAYWIDGET.CHECK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);

		long INTERVAL = 1000*20;
		// Aligns the first alarm to the next whole 10 seconds of wall time: if currentTimeMillis
		// ends in 3,500 ms, 6,500 ms is added. ELAPSED_REALTIME alarms do not wake the device.
		long firstTime = SystemClock.elapsedRealtime()+(10000L-System.currentTimeMillis()%10000L); // 对齐到整10秒
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, INTERVAL, pendingIntent);
	}
	
	// 停止AlarmManager
	public void removeAlarmManager(Context ctx){
		AlarmManager am = (AlarmManager)ctx.getSystemService(ctx.ALARM_SERVICE);
		Intent intent = new Intent("CN.ETOUCH.ECALENDAR.DAYWIDGET.CHECK");
		// Uses the same action and request code as startAlarmManager, so it matches that
		// PendingIntent and cancel stops the repeating alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		am.cancel(pendingIntent);
	}
	
	public void checkIsNeedUpdate(){
		Date d=new Date();
		// Only a change of the formatted day sends the broadcast, which onReceive turns into
		// updateWidget. Storing the new day first keeps later checks on that day silent.
		if(!pre_refreshDate.equals(format_.format(d))){
			pre_refreshDate = format_.format(d);
			Intent intent = new Intent("CC_ETOUC_CALENDAR_WIDGET_UPDATE");
			ctx.sendBroadcast(intent);
		}
	}
	/*获取今日的新历和农历*/
	private void getToday()
	{
		nongliManager=new CnNongLiManager();
		 
		 Calendar cal = Calendar.getInstance();
		 
		 Date d = cal.getTime();//获取日期
		 
		 today_year = d.getYear()+1900;
		 today_month = d.getMonth()+1;
		 today_day = d.getDate();
		 
		 //0 1 2 3 4是周日 周一 周二 周三 周四
		 today_weekday = nongliManager.weekDays[cal.get(Calendar.DAY_OF_WEEK)-1];
		 
		 // Indices 0 to 2 hold the lunar year, month and day, and index 6 flags a leap month,
		 // which gets the 闰 prefix. The name arrays are indexed from zero, hence the minus one.
		 long [] nongli_all = nongliManager.calGongliToNongli(today_year, today_month, today_day);
		 
		 today_year_nongli = (int) nongli_all[0];
		 today_month_nongli = (int) nongli_all[1];
		 today_day_nongli = (int) nongli_all[2];
		 if((int) nongli_all[6] == 0)//是否闰月
			 china_month = CnNongLiManager.lunarMonth[today_month_nongli-1];
		 else
			 china_month = "闰"+CnNongLiManager.lunarMonth[today_month_nongli-1];
		 
		 china_day = CnNongLiManager.lunarDate[today_day_nongli-1];
		 
		 // Must come last, because dealFestivalAndTaskAsString computes ages from today_year and
		 // today_year_nongli set above.
		 tixing=getTodayFestivalAndTask(today_year,today_month,today_day);
		
	}
	/*显示今日的节日等。。。*/
	public String getTodayFestivalAndTask(int year,int month,int day)
	{
		String tixing = "";
		ArrayList<MyFestivalBean> mfb_all;
		CnNongLiUtils cnlu=new CnNongLiUtils();
		CnJieQiManager jieqimanager = new CnJieQiManager(year, month);
		mfb_all = cnlu.getOneDayFestivalOrTask(ctx,year, month, day, -1);
		String jieqi = jieqimanager.getJieQi(day);
		// With nothing for today, tomorrow is checked, and a month change such as the 31st to the
		// 1st needs a solar-term manager for the new month. If tomorrow is empty too, today's
		// ShuJiu or ShuFu text at index 1 is used when present; otherwise the result stays empty.
		if(mfb_all.isEmpty()&&jieqi.equals(""))
		{
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, day);
			cal.add(Calendar.DATE, 1);
			mfb_all = cnlu.getOneDayFestivalOrTask(ctx,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), -1);
			if(cal.get(Calendar.MONTH)+1!=month)
				jieqimanager = new CnJieQiManager(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1);
			jieqi = jieqimanager.getJieQi(cal.get(Calendar.DAY_OF_MONTH));
			if(mfb_all.isEmpty()&&jieqi.equals(""))
			{
				String jiuFuInfo[] =new CnJieQiManager(year, month).getShuJiuOrShufu(day);
				if (jiuFuInfo!=null&&jiuFuInfo.length>1&&!jiuFuInfo[1].equals(""))
				{
					tixing = "今天是："+jiuFuInfo[1];
				}
			}
			else
			{
				// Ages and counts are taken from today's year; on 31 December tomorrow's solar
				// entries count from the next year, so their year moves back by one.
				for (MyFestivalBean fb : mfb_all) if (fb.normalOrChina==0) fb.year -= cal.get(Calendar.YEAR)-today_year;
				tixing = "明天："+(jieqi.equals("")?"":(jieqi+" "))+dealFestivalAndTaskAsString(mfb_all);
			}
		}
		else
		{
			tixing = "今天："+(jieqi.equals("")?"":(jieqi+" "))+dealFestivalAndTaskAsString(mfb_all);
		}
		return tixing;
	}
	/*处理获取的当天的节日*/
	public String dealFestivalAndTaskAsString(ArrayList<MyFestivalBean> list)
	{
		StringBuffer sb=new StringBuffer();
		for(MyFestivalBean fb:list)
		{
			if(fb.rawType==0)
			{
				if(fb.type==2)
				{
					// Ages count in the calendar the entry uses: solar entries from today_year,
					// lunar ones from today_year_nongli. An entry 30 years back gives "[30周岁]".
					int year=fb.normalOrChina==0?today_year:today_year_nongli;
					sb.append(fb.festivalName+"["+(year-fb.year)+"周岁]"+" ");
				}
				else if(fb.type==3)
				{
					int year=fb.normalOrChina==0?today_year:today_year_nongli;
					sb.append(fb.festivalName+"["+(year-fb.year)+"周年]"+" ");
				}
				else
				{
					sb.append(fb.festivalName+" ");
				}
			}
			else// 任务：时间-名称
			{
				// A task shows as two-digit hour and minute, then its name; for example, 9 and 5
				// become "09:05-" followed by the name.
				sb.append(CnNongLiUtils.intTo2String(fb.hour)+":"+CnNongLiUtils.intTo2String(fb.minute)+"-"+fb.festivalName+" ");
			}
			
		}
		return sb.toString();
		
	}
	
	/*刷新今天信息*/
	public void updateWidget(Context context){
		getToday();
		MyViews = new RemoteViews(context.getPackageName(),   R.layout.widget);
		MyViews.setTextViewText(R.id.year_TextView02, String.valueOf(today_year)+"/"+UtilsManager.intTo2String(today_month));
		// The day is drawn as tens digit then units digit: day 27 uses numPic[2] and numPic[7],
		// and day 5 uses numPic[0] and numPic[5].
		MyViews.setImageViewResource(R.id.imageView1, Weather.numPic[today_day/10]);
		MyViews.setImageViewResource(R.id.imageView2, Weather.numPic[today_day%10]);
		MyViews.setTextViewText(R.id.TextView02, today_weekday);
		MyViews.setTextViewText(R.id.widget_china_month_TextView04,china_month);
		MyViews.setTextViewText(R.id.widget_china_date_TextView01, china_day);
		MyViews.setTextViewText(R.id.widget_normal_taskOrFestival_TextView01,tixing);
		
		// Both PendingIntents use request code 0 but different actions, so they stay distinct and
		// each tap reaches its own branch in onReceive.
		Intent onClick_calendar = new Intent("WidgetOnclick_calendar");
		PendingIntent pending1 = PendingIntent.getBroadcast(context, 0,
				onClick_calendar, 0);
		MyViews.setOnClickPendingIntent(R.id.widget_calendar_LinearLayout, pending1);
		
		Intent onClick_festival = new Intent("WidgetOnclick_festival");
		PendingIntent pending2 = PendingIntent.getBroadcast(context, 0,
				onClick_festival, 0);
		MyViews.setOnClickPendingIntent(R.id.widget_normal_taskOrFestival_TextView01,
				pending2);

		// Updating by ComponentName pushes the views to every placed instance. Recording the date
		// afterwards keeps the periodic check from refreshing again that day.
		ComponentName thisWidget = new ComponentName(context,myWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, MyViews);
		pre_refreshDate = format_.format(new Date());
	}
	public String int2String(int in)
	{
		// Pads to two digits: 5 gives "05", and 12 gives "12".
		return in>9?(""+in):("0"+in);
	}

}
