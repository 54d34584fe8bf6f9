/*
 * Runs the tablet calendar's main screen, which has a today-weather strip, a month calendar and a
 * detail panel. The detail panel switches among day detail, weather, all tasks and festivals. Mode
 * changes arrive as message codes on the main-thread handler or as app broadcasts caught by the
 * inner receiver. Both paths replace the single child of the detail panel and record the mode in
 * static startMode, which is saved and restored along with the viewed day. A worker thread fetches
 * an ad record and returns it through the same handler, and Init must bind views, preferences and
 * the local activity manager before any of this runs.
 */
package cn.ralvitor.ecalendar.pad;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.pad.bean.CnDayBean;
import cn.ralvitor.ecalendar.pad.bean.ToastADBean;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.common.BackupAndRecoveryData;
import cn.ralvitor.ecalendar.pad.common.MidData;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.notebook.NoteBookActivity;
import cn.ralvitor.ecalendar.pad.service.MyService;
import cn.ralvitor.ecalendar.pad.setting.FirstPageShowActivity;
import cn.ralvitor.ecalendar.pad.setting.Setting;
import cn.ralvitor.ecalendar.pad.task.AllTaskActivity;
import cn.ralvitor.ecalendar.pad.update.UpdateUtils;
import cn.ralvitor.ecalendar.pad.view.CalendarView;
import cn.ralvitor.ecalendar.pad.view.DateDetailView;
import cn.ralvitor.ecalendar.pad.view.FestvialView;
import cn.ralvitor.ecalendar.pad.weather.WeatherMainActivity;
import cn.ralvitor.ecalendar.pad.weather.WeatherTodayView;
import cn.ralvitor.ecalendar.pad.xmlparser.ToastAdParser;

import com.mobclick.android.MobclickAgent;

import java.util.Date;
import java.util.Hashtable;

/**
 * Extends ActivityGroup so embedded activities (weather main, task list) run under the local
 * activity manager and their decor views can be placed inside this layout.
 */
public class StartActivity extends ActivityGroup implements View.OnClickListener{
    private TextView tv_date,tv_week,tv_nongli,tv_nonglizi,tv_nongligan;
    private LinearLayout ll_weather,ll_calendar,ll_daydetail;
    private DateDetailView dateView;
    private FestvialView festView;
    private Button btn_index,btn_note,btn_setting;
    private Context c;
    /**
     * Each new instance starts with this set to true, so the start-mode lookup in onCreate runs on
     * every creation.
     */
    public boolean isFirst=true;
    private BackupAndRecoveryData backAndRecoveryData;
    private Preferences myPrefrence;
    private ActionBroadCast action;
    private CalendarView calendarView;
    private View weatherMainView,taskView;
    /**
     * These fields are static and so are shared by every instance. startMode holds one of the
     * MidData mode codes, and the date fields and index are filled only in onSaveInstanceState.
     */
    public static int startMode,nowYear,nowMonth,nowDate,index;
    private WeatherTodayView weatherTodayView;
    private LocalActivityManager activityManager;
    /**
     * Counts back presses within the exit window; onKeyDown raises it and a timer thread resets
     * it.
     */
    private int backNum;
    /**
     * Cached ad shown in the day detail panel; it is loaded from the database in Init and replaced
     * when a newer one arrives.
     */
    private ToastADBean adBean;
    public final static int START_GET = 10,GET_SUCCESS=11,ERROR=99;
    private TelephonyManager tm;
    /**
     * Static, so the telephony service lookup is attempted at most once per process.
     */
    public static boolean hasGetTel = false;
    /**
     * Created in a field initializer on the thread that builds the activity, so worker results and
     * deferred mode switches touch views on that thread. Codes other than the listed cases are
     * ignored.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case MidData.DAY_DETAIL_MODE:
				// Day detail mode shows the calendar's selected entry both in the panel and in the
				// header text.
				dateView.setMessage(calendarView.mylist.get(calendarView.index), adBean);
				setMessage(calendarView.mylist.get(calendarView.index));
				// The view is re-added only when another view holds the panel, so an already shown
				// detail view is not rebuilt.
				if (ll_daydetail.getChildAt(0) != dateView) {
					ll_daydetail.removeAllViews();
					ll_daydetail.addView(dateView, new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));// 切换到日历唐诗宋词介绍页面
				}
				break;
			case MidData.WEATHER_MODE:
				ll_daydetail.removeAllViews();
				ll_daydetail.addView(weatherMainView);
				break;
			case MidData.TASK_MODE:
				ll_daydetail.removeAllViews();
				// Extras carry the selected day's year, month, date and week so the task list
				// opens on that day.
				Intent taskIntent = new Intent(StartActivity.this,AllTaskActivity.class);
				taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				taskIntent.putExtra("year", calendarView.mylist.get(calendarView.index).normalYear);
				taskIntent.putExtra("month", calendarView.mylist.get(calendarView.index).normalMonth);
				taskIntent.putExtra("date", calendarView.mylist.get(calendarView.index).normalDate);
				taskIntent.putExtra("week", calendarView.mylist.get(calendarView.index).week);
				// With FLAG_ACTIVITY_CLEAR_TOP the local manager restarts an activity already
				// running under the same id, so it receives the new extras. Its window's decor
				// view is then embedded in the panel.
				taskView = activityManager.startActivity("taksView", taskIntent).getDecorView();
				ll_daydetail.addView(taskView, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				break;
			case MidData.FESTIVAL_MODE:
				ll_daydetail.removeAllViews();
				// A new festival view is built on each switch rather than reusing an old one.
				festView = new FestvialView(c);
				ll_daydetail.addView(festView, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				break;
			case GET_SUCCESS:
				// msg.obj is the bean built on the thread started by getAdMessage; the result code
				// is checked here, not there.
				ToastADBean bean = (ToastADBean) msg.obj;
				// The panel is redrawn only when the fetch succeeded (1000) and the ad differs from
				// the cached one, going by beanToString. It redraws for today's entry, not the
				// selected index.
				if (bean.resultCode.equals("1000") && !bean.beanToString().equals(adBean.beanToString())) {
					adBean = bean;
					dateView.setMessage(calendarView.mylist
							.get(calendarView.today), adBean);
				}
				break;
			}
        }
    };
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        if (isFirst) {
        	// The "startmode" extra wins, and the saved first-page preference is the default.
        	startMode = getIntent().getIntExtra("startmode", Preferences.getInstance(this).getFirstPageShow());
        	// The message is only queued and runs after onCreate returns, by which time dateView
        	// and calendarView exist; a direct call here would find them null.
        	handler.sendEmptyMessage(startMode);
        	isFirst = false;
		}
        // Init must run before any code below, since it sets c, the layouts, the preferences and
        // the activity manager.
        Init();
        initBroadCast();
        weatherTodayView=new WeatherTodayView(c);
        weatherTodayView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the weather strip shows the weather main view unless it is already
				// shown, and records weather mode so a restore brings it back.
				if (ll_daydetail.getChildAt(0) != weatherMainView) {
					ll_daydetail.removeAllViews();
					ll_daydetail.addView(weatherMainView, new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					startMode = MidData.WEATHER_MODE;
				}
			}
		});
        ll_weather.addView(weatherTodayView , new LayoutParams(
  				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));//显示天气
        calendarView=new CalendarView(c);
        ll_calendar.addView(calendarView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));// 显示日历
        startService(new Intent(c, MyService.class));// 开启提醒服务
        dateView = new DateDetailView(c);// 生成每日详细介绍Layout
        ll_daydetail.addView(dateView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));// 切换到日历唐诗宋词介绍页面
        
        // Old-data and backup-file checks run only when the matching preference is on.
        if (myPrefrence.getIsCheckRecoveryWhenStart()) {
			backAndRecoveryData = new BackupAndRecoveryData(this);
			backAndRecoveryData.CheckIsHaveOldVersionFestialAndTask();// 检查是否是老版本节日或者提醒信息，给出提示，引导用户恢复
			backAndRecoveryData.checkIsHaveUsefullBackupFile();// 检查是否有可用的备份文件
		}
		// The ad fetch returns at once because the work happens on its own thread.
		getAdMessage();
		new UpdateUtils().CheckUpdate(this);
		
		// Fills the header for the calendar's initially selected entry.
		setMessage(calendarView.mylist.get(calendarView.index));
		

    }//end onCreate
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The viewed date and selected index go into static fields and the Bundle with startMode.
		// The static values last only while the process lives, so onRestoreInstanceState reads
		// them back from the Bundle.
		nowYear = calendarView.getViewYear();
		nowMonth = calendarView.getViewMonth();
		nowDate = calendarView.getViewDay();
		index = calendarView.index;
		outState.putInt("startMode", startMode);
		outState.putIntArray("viewDay", new int[] { nowYear, nowMonth, nowDate, index });
	}	
    //配置参数发生改变时被调用
    public void onConfigurationChanged(Configuration newConfig) {
          super.onConfigurationChanged(newConfig);
          if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
          } else {
          }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// The date saved in onSaveInstanceState comes back from the Bundle, which outlives the
    	// process. Resending startMode then puts the same detail panel back in place.
    	int[] viewDay = savedInstanceState.getIntArray("viewDay");
    	// The array order is year, month, day and selected index, as written in
    	// onSaveInstanceState.
    	calendarView.setViewDay(viewDay[0], viewDay[1], viewDay[2], viewDay[3]);
    	startMode = savedInstanceState.getInt("startMode");
    	handler.sendEmptyMessage(startMode);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	//更改首页显示模式
    	if (FirstPageShowActivity.isModeChange) {
    		startMode = Preferences.getInstance(StartActivity.this).getFirstPageShow();
    		FirstPageShowActivity.isModeChange = false;
    		handler.sendEmptyMessage(startMode);
			}
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void  onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    private void Init(){
    	c = StartActivity.this;
    	// Hosts the embedded weather and task activities whose decor views go into the detail
    	// panel.
    	activityManager = getLocalActivityManager();
    	myPrefrence = Preferences.getInstance(c);
    	
        tv_date=(TextView) findViewById(R.id.textView_date_i);
        tv_week=(TextView) findViewById(R.id.textView_week_i);
        tv_nongli=(TextView) findViewById(R.id.textView_nongli_i);
        tv_nonglizi=(TextView) findViewById(R.id.textView_nonglizhi_i);
        tv_nongligan = (TextView) findViewById(R.id.textView_nongligan_i);
        ll_weather=(LinearLayout) findViewById(R.id.linearLayout5);//天气包含的LinearLayout
        ll_calendar=(LinearLayout) findViewById(R.id.linearLayout6);//日历包含的LinearLayout
        ll_daydetail=(LinearLayout) findViewById(R.id.linearLayout4);//每日介绍包含的LinearLayout
        btn_index=(Button) findViewById(R.id.button1);
        btn_note=(Button) findViewById(R.id.button2);
        btn_setting=(Button) findViewById(R.id.button3);
        btn_index.setOnClickListener(this);
        btn_note.setOnClickListener(this);
        btn_setting.setOnClickListener(this);//点击按钮监听器
        // Loads the last stored ad from the database so the detail panel has data before the
        // network fetch finishes.
        ToastAdParser parser = new ToastAdParser(c, null, 1);
        adBean = parser.getDataFromDB();
        // The weather main activity is started once here; its decor view is reused by weather mode
        // and by the weather strip click.
        Intent weatherMainIntent = new Intent(this,WeatherMainActivity.class); 
    	weatherMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    	weatherMainView = activityManager
    			.startActivity("weatherMainView", weatherMainIntent).getDecorView(); 
    }//end Init
    private void initBroadCast(){
        // A single receiver instance is registered once per action; the one unregisterReceiver
        // call in onDestroy removes it for all of them.
        action = new ActionBroadCast();
        IntentFilter filter = new IntentFilter(
              "CC_ETOUCH_ECALENDAR_PAD_FRUSHCALENDAR");
        c.registerReceiver(action, filter);//刷新日历广播监听器
        filter =  new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_FRUSHDATEDETAIL");
        c.registerReceiver(action, filter);//当前日期详情广播监听器
        filter =  new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL");
        c.registerReceiver(action, filter);//节日广播监听器
        filter =  new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_ADDFESTVIAL");
        c.registerReceiver(action, filter);//节日广播监听器
        filter =  new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_EDITFESTVIAL");
        c.registerReceiver(action, filter);//节日广播监听器
        filter = new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_ALL_TASK");
        c.registerReceiver(action, filter);// 查看所有提醒
        filter = new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_FRUSHSERVICE");
        c.registerReceiver(action, filter);// 打开设置的选项 重启所有的widget
    }
    
    /**
     * Fills the three header lines: the solar date with localized unit strings, the lunar date
     * with zodiac animal and month, and the cyclical year, month and day names.
     */
    private void setMessage(CnDayBean t)
    {
    	tv_date.setText(t.normalYear+c.getString(R.string.str_year)+t.normalMonth+c.getString(R.string.str_month)+t.normalDate+c.getString(R.string.str_day));	//设置日期

    	tv_week.setText(t.week);									//设置星期
    	tv_nongli.setText(t.chinaDate_str);
    	tv_nonglizi.setText(c.getString(R.string.nongli)+t.animal+c.getString(R.string.str_year)+t.chinaMonth_str);
    	tv_nongligan.setText(t.chinaYear_cyl+t.chinaMonth_cyl+t.chinaDate_cyl);
    }//end setMessage
    
    /**
	 * 获取广告信息
	 */
    private void getAdMessage(){
		// Runs off the main thread because the identifier lookup and the network fetch block; the
		// result comes back through the handler.
		new Thread() {
			public void run() {
				String imei = Preferences.getInstance(c).getUserImei();
				try {
					if (!hasGetTel) {
						tm = (TelephonyManager) getSystemService(c.TELEPHONY_SERVICE);
						hasGetTel = true;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// A stored IMEI is preferred, and the telephony device id is tried only when none
				// is stored.
				if (imei == null || "".equals(imei)) {
					try {
						imei = tm.getDeviceId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A missing value or one shorter than 15 characters is replaced by 15 random
				// decimal digits; for example Math.random() returning 0.73 gives (int)(7.3) = 7.
				if (imei == null || "".equals(imei) || imei.length() < 15) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < 15; i++) {
						sb.append((int) (Math.random() * 10));
					}
					imei = sb.toString();
				}
				String imsi = Preferences.getInstance(c).getUserImsi();
				if (imsi == null || "".equals(imsi)) {
					try {
						imsi = tm.getSubscriberId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// IMSI gets the same fallback: stored value, then subscriber id, then 15 random
				// digits.
				if (imsi == null || "".equals(imsi) || imsi.length() < 15) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < 15; i++) {
						sb.append((int) (Math.random() * 10));
					}
					imsi = sb.toString();
				}
				// Stored so later launches reuse the same values; a 15-digit value passes the
				// length check and is kept.
				Preferences.getInstance(c).setUserImeiAndImsi(imei, imsi);
				
				// Only the IMEI is put into the request table.
				Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("imei", imei);
				ToastAdParser adParser = new ToastAdParser(c, table, 1);
				ToastADBean bean = adParser.getDataFromNet();
				// GET_SUCCESS is sent whatever the fetch returned; the handler decides from
				// resultCode whether to use it.
				Message msg = new Message();
				msg.what = GET_SUCCESS;
				msg.obj = bean;
				handler.sendMessage(msg);
				
			};
		}.start();
    }//end getAdMessage
    
	// 刷新所有Widget
		private void refreshSoftwareView(final Context ctx) {
			// Waits one second on a worker thread, then sends four update broadcasts for the
			// calendar and its widgets.
			new Thread() {
				@Override
				public void run() {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Intent intent = new Intent("CC_ETOUCH_CALENDAR");

					ctx.sendBroadcast(intent);

					Intent intent_dayWidget = new Intent(
							"CC_ETOUC_CALENDAR_WIDGET_UPDATE");
					ctx.sendBroadcast(intent_dayWidget);

					Intent intent_weatherWidget = new Intent(
							"CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_ALL");
					ctx.sendBroadcast(intent_weatherWidget);

					Intent intent_monthWidget = new Intent(
							"CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
					ctx.sendBroadcast(intent_monthWidget);

				}
			}.start();
		}
    
    public void onClick(View v){
    	// The index button returns to today: it shows the day detail panel and rebuilds the
    	// calendar.
    	if(v==btn_index){
    		if(ll_daydetail.getChildAt(0)!=dateView){
    			ll_daydetail.removeAllViews();
    			ll_daydetail.addView(dateView,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));//切换到日历唐诗宋词介绍页面
    		}
    		startMode = MidData.DAY_DETAIL_MODE;

	    	// A fresh CalendarView resets the shown month, and its today entry feeds the detail
	    	// panel.
	    	calendarView=new CalendarView(c);
    		dateView.setMessage(calendarView.mylist.get(calendarView.today), adBean);
	    	calendarView.frushDay();
	    	ll_calendar.removeAllViews();
	    	ll_calendar.addView(calendarView, new LayoutParams(
	    			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));// 显示日历
    		
    	}else if(v==btn_note){
    		// Notes and settings open as separate activities, not embedded in the panel.
    		Intent intent = new Intent(this, NoteBookActivity.class);
    		startActivity(intent);
    	}else if(v==btn_setting){
    		Intent intent = new Intent(c, Setting.class);
    		startActivity(intent);
    	}
    }//end onClick
    
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2 with an OK result is handled; the chosen city arrives in the
		// "cityname" extra.
		if(requestCode==2&&resultCode==RESULT_OK)
		{
			WeathersBean weathersBean=new WeathersBean();
			String newCity=data.getStringExtra("cityname");
			weathersBean.city=newCity;
			DBManager dbmanager=DBManager.open(this);
			// This local cursor hides the field c; a cached row for the city means it was already
			// added, so only a notice is shown.
			Cursor c=dbmanager.getOneWeatherCache(newCity);
			if(c!=null&&c.getCount()>0)
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("提示").setMessage("该城市已添加").setPositiveButton("确定", null).show();
				c.close();
			}else{
				if(c!=null)
					c.close();
				// Otherwise the city is stored with an otherwise empty bean and the current time
				// in milliseconds, and a broadcast tells weather views about the new city.
				dbmanager.insertToWeatherCache(newCity, weathersBean.beanToString(), new Date().getTime());
				Intent intent=new Intent("CC_ETOUCH_ECALENDAR_PAD_CITY_ADD");
				intent.putExtra("city", newCity);
				sendBroadcast(intent);
			}
			
		}
	}
    @Override
    //捕获按键事件. 暂时只捕获物理返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice to exit. For example, presses at 0 s and 2 s finish the
		// activity, while presses at 0 s and 4 s show the toast twice because the counter was
		// reset at 3 s.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			backNum++;
			switch (backNum) {
			case 1: 
				Toast.makeText(c, "再按一次退出程序~", Toast.LENGTH_SHORT).show();
				// This thread resets the counter after 3000 ms and so closes the window in which a
				// second press exits.
				new Thread(){
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						backNum=0;
					};
				}.start();
				break;
			case 2:
				finish();
				break;
			// Presses beyond the second do nothing until the counter resets.
			default:
				break;
			}
		}
		// Back is reported as handled; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}//end onKeyDown
   
    
    protected void onDestroy(){
    	super.onDestroy();
    	// Removes the receiver from every action registered in initBroadCast.
    	if(action!=null)
    		unregisterReceiver(action);
    	if(weatherTodayView!=null)
    		weatherTodayView.destoryWeatherTodayView();
    	// Data is backed up on destroy only when the auto-backup preference is on.
    	if (myPrefrence.getIsAutoBackup()) {
    		backAndRecoveryData = new BackupAndRecoveryData(this);
			backAndRecoveryData.BackupEcalendarData(false);
		}
    	System.gc();
    }
    /**
     * Each action is tested by its own if; the branches that switch the panel also set startMode
     * so a save and restore show the same view.
     */
    private final class ActionBroadCast extends BroadcastReceiver{
    	public void onReceive(Context context, Intent intent) {
		//刷新日期
		if(intent.getAction().equals("CC_ETOUCH_ECALENDAR_PAD_FRUSHDATEDETAIL"))
		{
			// Reloads the selected entry into both the panel and the header.
			dateView.setMessage(calendarView.mylist.get(calendarView.index), adBean);
			setMessage(calendarView.mylist.get(calendarView.index));
			if(ll_daydetail.getChildAt(0)!=dateView){
				ll_daydetail.removeAllViews();
				ll_daydetail.addView(dateView,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));//切换到日历唐诗宋词介绍页面
				// The mode is recorded only when the panel actually had to be switched.
				startMode = MidData.DAY_DETAIL_MODE;
			}
			System.gc();
		}
		//查看节日
		if(intent.getAction().equals("CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL")){
			ll_daydetail.removeAllViews();
			festView=new FestvialView(c);
			ll_daydetail.addView(festView , new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));//显示节日页面
			startMode = MidData.FESTIVAL_MODE;
			System.gc();
		}
		if (intent.getAction().equals("CC_ETOUCH_ECALENDAR_PAD_ALL_TASK")) {
			//显示所有提醒页面
			ll_daydetail.removeAllViews();
			Intent taskIntent = new Intent(StartActivity.this,AllTaskActivity.class);
			taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			taskIntent.putExtra("year", calendarView.mylist.get(calendarView.index).normalYear);
			taskIntent.putExtra("month", calendarView.mylist.get(calendarView.index).normalMonth);
			taskIntent.putExtra("date", calendarView.mylist.get(calendarView.index).normalDate);
			taskIntent.putExtra("week", calendarView.mylist.get(calendarView.index).week);
			taskView = activityManager.startActivity("taksView", taskIntent).getDecorView();
			ll_daydetail.addView(taskView, new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			startMode = MidData.TASK_MODE;
			System.gc();
		}
		// Settings changes trigger the delayed widget refresh.
		if (intent.getAction().equals("CC_ETOUCH_ECALENDAR_PAD_FRUSHSERVICE")) {
			refreshSoftwareView(c);
			System.gc();
		}
		if (intent.getAction().equals(
				"CC_ETOUCH_ECALENDAR_PAD_FRUSHCALENDAR")) {
			// Replaces the calendar with a new instance, so the month shown and selection return
			// to the defaults of a new CalendarView.
			ll_calendar.removeAllViews();
			calendarView = new CalendarView(c);
			ll_calendar.addView(calendarView, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			System.gc();
		}
		}
	}
}
