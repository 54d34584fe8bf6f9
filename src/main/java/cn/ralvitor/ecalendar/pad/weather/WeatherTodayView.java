/*
 * Shows today's weather for the stored city in one inflated layout. The one-argument constructor
 * reads the city from Preferences, starts a background fetch, and registers a receiver for the
 * update-weather broadcast. The fetch thread hands its result to the handler as message 0. On an
 * exception it sends message 3, and the handler falls back to the cache database; only the handler
 * writes to the widgets. The receiver re-reads the city and fetches again, and
 * destoryWeatherTodayView unregisters it.
 */
package cn.ralvitor.ecalendar.pad.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.common.ChineseFanAndJian;
import cn.ralvitor.ecalendar.pad.common.Weather;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

import java.util.Calendar;

public class WeatherTodayView extends ViewGroup {

	private TextView tv_nowTemp;
	private TextView tv_highTemp;
	private TextView tv_weather;
	private TextView tv_cityName;
	private ImageView iv_nowWeather;
	/**
	 * Default city. initView overwrites it with the preference value before the first fetch, and
	 * the handler replaces it with the city named in each fetched bean.
	 */
	private String city = "北京";
	private Preferences pre;
	private WeathersBean weathersBean = new WeathersBean();
	/**
	 * Set only by the one-argument constructor, so for views built by the other constructors
	 * destoryWeatherTodayView has nothing to unregister.
	 */
	private updateReceive receive = null;
	private Context context;

	public WeatherTodayView(Context context) {
		super(context);
		this.context = context;
		initView(context);
		receive = new updateReceive();
		IntentFilter filter = new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_UPDATE_WEATHER");
		context.registerReceiver(receive, filter);
	}

	public WeatherTodayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherTodayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView(Context c) {
		pre = Preferences.getInstance(c);
		city = pre.getCity();
		View todayView = LayoutInflater.from(c).inflate(R.layout.weather_today_view, null);
		init(todayView);
		// Runs after init has bound the widgets, because the handler writes to them once the fetch
		// returns.
		getWeather(c, city, true);
	}

	private void init(View todayView) {
		tv_nowTemp = ((TextView) todayView.findViewById(R.id.textView_nowtemperature));
		tv_highTemp = ((TextView) todayView.findViewById(R.id.textView_hightodaytemperature));
		tv_cityName = ((TextView) todayView.findViewById(R.id.textView_city));
		tv_weather = ((TextView) todayView.findViewById(R.id.textView_nowweather));
		iv_nowWeather = ((ImageView) todayView.findViewById(R.id.imageView_nowweather));
		addView(todayView);
	}

	/**
	 * Fills the widgets from the entry whose date matches today's day of month. The current
	 * temperature wendu is written only when that entry is the first in the list. Example: on the
	 * 5th, today is "5日", and an entry dated "5日星期六" matches once the regex strips "星期六".
	 */
	private void showWeather(WeathersBean wsb, String city) {
		tv_cityName.setText(city);

		int position = 0;
		String today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";

		// find today's entry by comparing the day part of the date
		while (position < wsb.weatherList.size()
				&& !wsb.weatherList.get(position).date.replaceAll("星.*", "").equals(today)) {
			position++;
		}
		if (position < wsb.weatherList.size()) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (position == 0) {
				tv_nowTemp.setText(wsb.wendu + "℃");
			}

			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				tv_highTemp.setText("(" + wsb.weatherList.get(position).low + "~"
						+ wsb.weatherList.get(position).high + ")");
			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				tv_highTemp.setText(ChineseFanAndJian.fomateChinese("气温：", context)
						+ wsb.weatherList.get(position).high + "/" + wsb.weatherList.get(position).low);
			}

			// Hours 6 to 17 use the day type with true passed to the icon lookup. Hours 18 to 23
			// use the night type with false. Hours 0 to 5 show the day type text, with false
			// passed for the icon.
			if (hour >= 6 && hour < 18) {
				tv_weather.setText(ChineseFanAndJian.fomateChinese(wsb.weatherList.get(position).daytype, context));
				iv_nowWeather
						.setImageResource(Weather.WeatherIcon[Weather.getWeatherIconIdPosition(
								wsb.weatherList.get(position).daytype, true)]);
			} else if (hour >= 18 && hour < 24) {
				tv_weather.setText(ChineseFanAndJian.fomateChinese(wsb.weatherList.get(position).nighttype, context));
				iv_nowWeather
						.setImageResource(Weather.WeatherIcon[Weather.getWeatherIconIdPosition(
								wsb.weatherList.get(position).nighttype, false)]);
			} else {
				iv_nowWeather
						.setImageResource(Weather.WeatherIcon[Weather.getWeatherIconIdPosition(
								wsb.weatherList.get(position).daytype, false)]);
				tv_weather.setText(ChineseFanAndJian.fomateChinese(wsb.weatherList.get(position).daytype, context));
			}

		} else {
			// No entry matches today, so the range, weather text and icon are cleared while
			// tv_nowTemp keeps its previous text.
			tv_highTemp.setText("");
			tv_weather.setText("");
			iv_nowWeather.setImageResource(R.drawable.weather_no);
		}
	}

	private void resetCurrentDay() {
		tv_nowTemp.setText("");
		tv_highTemp.setText("");
		tv_weather.setText("");
		iv_nowWeather.setImageResource(R.drawable.weather_no);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 获得天气 */
			case 0:
				// Case 0 carries the fetched bean. A null bean is stored but leaves the widgets,
				// the city field and preferences unchanged.
				weathersBean = (WeathersBean) msg.obj;
				if (weathersBean != null) {
					pre.setCity(weathersBean.city);
					showWeather(weathersBean, weathersBean.city);
					city = weathersBean.city;
				}
				break;
			/* 重置 */
			case 3:
				// Case 3 follows a failed fetch and reloads the cached bean for the current city
				// field. A missing or empty cache blanks the display and leaves an empty bean in
				// the field.
				weathersBean = WeatherParser.getWeatherBeanFromCacheDB(context, city);
				if (weathersBean != null && weathersBean.weatherList.size() > 0) {
					showWeather(weathersBean, city);
				} else {
					weathersBean = new WeathersBean();
					resetCurrentDay();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * isNeedReadCache chooses between getWeatherBeanFromDbAndNet and getWeatherBeanFromNet. Both
	 * run off the calling thread, and their result reaches the widgets only through handler.
	 */
	private void getWeather(final Context ctx, final String city, final boolean isNeedReadCache) {

		new Thread() {
			@Override
			public void run() {
				try {
					// The bean goes with the message, so only the handler writes the field.
					WeathersBean bean;
					if (isNeedReadCache) {
						bean = WeatherParser.getWeatherBeanFromDbAndNet(ctx, city, true);
					} else {
						bean = WeatherParser.getWeatherBeanFromNet(ctx, city, true);
					}
					handler.obtainMessage(0, bean).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Saves the requested city to preferences even though the fetch failed, then
					// asks the handler to fall back to the cache.
					Preferences.getInstance(ctx).setCity(city);
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childw = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childw, child.getMeasuredHeight());
				childLeft += childw;
			}
		}

	}

	// 更新当前天气信息
	class updateReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches with the cache allowed, using the city last saved in preferences rather
			// than the field's current value.
			if (intent.getAction().equals("CC_ETOUCH_ECALENDAR_PAD_UPDATE_WEATHER")) {
				city = pre.getCity();
				getWeather(context, city, true);
			}
		}

	}
	
	/**
	 * Call at most once, when the view is discarded; until then the receiver stays registered on
	 * the context given to the constructor.
	 */
	public void destoryWeatherTodayView(){
		if(receive !=null){
			context.unregisterReceiver(receive);
		}
	}
}
