/*
 * Shows weather for the preferred city in a custom view holding a trend panel, an index panel and
 * a grid of saved cities. Each fetch runs on its own background thread and reports to the handler
 * by message code. The handler updates the preference, the panels and the button text, broadcasts
 * an update intent, and reloads the city grid from the weather cache. Adding a city goes through
 * SelectCityActivity and onActivityResult; deleting removes its cache row and may switch the
 * current city. On first run, a bundled asset zip is extracted into huangliPath on another thread.
 */
package cn.ralvitor.ecalendar.pad.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.common.GloableData;
import cn.ralvitor.ecalendar.pad.common.ZipManager;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.OtherDataDBManager;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * 天气主界面
 *
 */
public class WeatherMainActivity extends EActivity {
	/**
	 * Preferences singleton holding the current city and the flag that marks first-run extraction
	 * as done.
	 */
	private Preferences pre = null;
	private LayoutInflater inflater;

	private Button btn_refresh;
	private CustomAdView custom_view;
	private WeatherTrendView weatherTrendView;
	private WeatherZhiShuView zhiShuView;
	private GridView grid_city;
	/**
	 * Bean currently on screen; replaced by each message 0 or 3.
	 */
	private WeathersBean weathersBean = new WeathersBean();
	
	private WeatherGridViewAdapter cityAdapter = null;
	/**
	 * Backs the city grid; replaced wholesale by message 7 and edited directly, on the UI thread,
	 * when a city is added or deleted.
	 */
	private ArrayList<WeathersBean> cityList = new ArrayList<WeathersBean>();

	/**
	 * Current city, kept in step with the preference whenever a result or a failure is handled.
	 */
	private String city = "北京";

	/**
	 * Message codes: 0 means the fetch succeeded and carries its bean, 1 and 2 only change the button
	 * text, 3 means the fetch failed and cached data is tried, and 7 carries the reloaded city list,
	 * which replaces cityList before the grid redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null bean from the parser leaves everything unchanged, including the button
				// text.
				weathersBean = (WeathersBean) msg.obj;
				if (weathersBean != null) {
					pre.setCity(weathersBean.city);
					city = weathersBean.city;

					Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_WEATHER");
					sendBroadcast(intent);
					weatherTrendView.setViewData(weathersBean,city);
					// Reloads the grid from the cache on a background thread; the index panel
					// below is filled without waiting for it.
					getCityList();
					zhiShuView.setZhiShuData(weathersBean);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"MM-dd HH:mm");
					
					// updatetime is parsed as epoch milliseconds and shown in month-day
					// hour:minute form after the update-time label.
					btn_refresh.setText(getString(R.string.updatetime) + formatter.format(Long.valueOf(weathersBean.updatetime)));
				}
				break;
			case 1:
				btn_refresh.setText(R.string.getweathererror);
				break;
			case 2:
				btn_refresh.setText(R.string.getweathering);
				break;
			case 3:
				btn_refresh.setText(getString(R.string.getweathererror));
				// getWeather saved the requested city as preferred, so it becomes the current city.
				city = pre.getCity();
				weathersBean = WeatherParser
						.getWeatherBeanFromCacheDB(WeatherMainActivity.this,city);
				// Cached data counts only when it has at least one forecast day; otherwise the
				// panels are reset for the city with an empty bean.
				if (null != weathersBean && weathersBean.weatherList.size() > 0) {
					getCityList();
					weatherTrendView.setViewData(weathersBean,city);
					zhiShuView.setZhiShuData(weathersBean);

					Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_WEATHER");
					sendBroadcast(intent);
				} else {
					weathersBean = new WeathersBean();
					weatherTrendView.reset(city);
					zhiShuView.setZhiShuData(weathersBean);
					getCityList();
					
					Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_WEATHER");
					sendBroadcast(intent);
				}
				break;
			case 7:
				cityList.clear();
				cityList.addAll((ArrayList<WeathersBean>) msg.obj);
				if (cityAdapter != null) {
					cityAdapter.notifyDataSetChanged();
				} else {
					cityAdapter = new WeatherGridViewAdapter();
					grid_city.setAdapter(cityAdapter);
				}
				// Nine cities is the cap: with nine the trailing add cell is hidden.
				if (cityList.size() == 9) {
					cityAdapter.setHasMore(false);
				}
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_detail);
		pre = Preferences.getInstance(this);
		
		inflater = LayoutInflater.from(this);

		// An empty path means it was never set; it must be set before Chushihua builds its
		// extraction target from it.
		if(GloableData.huangliPath.equals("")){
			GloableData.huangliPath = getApplicationContext().getFilesDir().getPath();
		}
		init();

		// The first load may be served from the cache before the network.
		getWeather(WeatherMainActivity.this, pre.getCity(), true);

		// The flag is set only after extraction succeeds, so a failed run is retried on the next
		// launch.
		if (!pre.getCityChuShiHua()) {
			Chushihua(WeatherMainActivity.this);
		}
	}

	private void init() {

		custom_view = (CustomAdView)findViewById(R.id.customAdView1);
		// Both panels are built in code and added to custom_view in the order trend, index, city
		// grid.
		weatherTrendView = new WeatherTrendView(WeatherMainActivity.this);
		zhiShuView = new WeatherZhiShuView(WeatherMainActivity.this);
		
		btn_refresh = (Button)findViewById(R.id.button1);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh skips the cache and goes straight to the network for the current city.
				getWeather(WeatherMainActivity.this, pre.getCity(), false);
			}
		});
		
		custom_view.addMyView(weatherTrendView);
		custom_view.addMyView(zhiShuView);
		View gridview_city = inflater.inflate(R.layout.weather_city, null);
		initCityManager(gridview_city);
		custom_view.addMyView(gridview_city);
	}
	
	private void initCityManager(View v){
		grid_city = (GridView) v.findViewById(R.id.city_gridview1);
		grid_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				getWeather(WeatherMainActivity.this,cityList.get(arg2).city,true);
			}
		});
		grid_city.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The last city cannot be deleted, so a current city always remains.
				if (cityList.size() == 1) {
					Toast.makeText(WeatherMainActivity.this, "当前仅有一个城市，无法删除", Toast.LENGTH_SHORT).show();
				} else {
					getDeleteDialog(cityList.get(arg2).city,arg2);
				}
				return true;
			}
		});
	}

	// Returns the index of the city, or cityList.size() when it is not in the list
	private int getCityPosition(String city) {
		int i = 0;
		for (; i < cityList.size(); i++) {
			WeathersBean bean = cityList.get(i);
			if (bean.city.equals(city)) {
				break;
			}
		}
		return i;
	}

	/**
	 * Loads every cached city into a new list off the UI thread, then posts it with message 7 so
	 * cityList and the grid are touched only on the UI thread.
	 */
	private void getCityList() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<WeathersBean> list = new ArrayList<WeathersBean>();
				DBManager dbManager = DBManager.open(WeatherMainActivity.this);
				Cursor cursor = dbManager.getAllWeatherCache();
				if (null != cursor && cursor.moveToFirst()) {
					do {
						WeathersBean weathersBean = new WeathersBean();
						weathersBean.stringToBean(cursor.getString(2));
						list.add(weathersBean);
					} while (cursor.moveToNext());
					cursor.close();
				} else {
					if (null != cursor) {
						cursor.close();
					}
				}
				// Posts an empty list when the cursor is null or has no rows; column 2 holds each
				// city's serialized bean.
				handler.obtainMessage(7, list).sendToTarget();
			}
		}.start();
	}

	/**
	 * Shows one cell per city, plus a trailing add cell while isHasMore is true.
	 */
	class WeatherGridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private cityHolder holder;

		private boolean isHasMore = true;

		public boolean isHasMore() {
			return isHasMore;
		}

		public void setHasMore(boolean isHasMore) {
			this.isHasMore = isHasMore;
		}

		@Override
		public int getCount() {
			// With 3 cities and isHasMore true there are 4 cells, the last being the add cell.
			return isHasMore() ? cityList.size() + 1 : cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg0, ViewGroup arg1) {
			inflater = LayoutInflater.from(WeatherMainActivity.this);
			if (arg0 == null) {
				holder = new cityHolder();
				arg0 = inflater.inflate(R.layout.city_grid_item, null);
				holder.tv_city = (TextView) arg0.findViewById(R.id.textView2);
				holder.tv_day_type = (TextView) arg0
						.findViewById(R.id.textView3);
				holder.tv_temperature = (TextView) arg0
						.findViewById(R.id.textView4);
				holder.layout_add = (LinearLayout) arg0
						.findViewById(R.id.linearLayout5);
				holder.layout_city = (LinearLayout) arg0
						.findViewById(R.id.linearLayout6);
				arg0.setTag(holder);
			} else {
				holder = (cityHolder) arg0.getTag();
			}

			// Positions at or past cityList.size() show the add cell instead of a city.
			if (cityList.size() > 0
					&& position < cityList.size()) {
				holder.layout_city.setVisibility(View.VISIBLE);
				holder.layout_add.setVisibility(View.GONE);

				Calendar calendar = Calendar.getInstance();
				// Finds today's forecast: each entry's date text is cut from the first 星 onward
				// and compared with the day of month plus 日, so on day 5, "5日" followed by a
				// weekday matches "5日".
				String day = calendar.get(Calendar.DATE) +"日";
				int i = 0;
				for (; i < cityList.get(position).weatherList.size(); i++) {
					if (cityList.get(position).weatherList.get(i).date
							.replaceAll("星.*","")
							.equals(day)) {
						break;
					}
				}
				holder.tv_city.setText(cityList.get(position).city);
				// When no entry matched, i equals the list size and both fields are cleared.
				if (cityList.get(position).weatherList.size() > 0
						&& i < cityList.get(position).weatherList.size()) {
					holder.tv_day_type
							.setText(cityList.get(position).weatherList
									.get(i).daytype);
					holder.tv_temperature.setText(cityList.get(position).weatherList
							.get(i).high
							+ "/"
							+ cityList.get(position).weatherList
									.get(i).low);
				}else{
					holder.tv_day_type.setText("");
					holder.tv_temperature.setText("");
				}

			} else {
				holder.layout_city.setVisibility(View.GONE);
				holder.layout_add.setVisibility(View.VISIBLE);
				// Opens city selection with request code 2, which onActivityResult handles.
				holder.layout_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WeatherMainActivity.this,SelectCityActivity.class);
						startActivityForResult(intent, 2);
					}
				});
			}
			return arg0;
		}

		class cityHolder {
			LinearLayout layout_city;
			LinearLayout layout_add;
			TextView tv_city;// 城市名称
			TextView tv_day_type;// 天气类型
			TextView tv_temperature;// 温度表述
		}

	}
	
	/**
	 * On confirm, deletes the city's cache row and its list entry at the given position, then
	 * refreshes the grid.
	 */
	private void getDeleteDialog(final String city, final int position) {
		AlertDialog mDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("请问您是否确认删除当前城市？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DBManager dbManager = DBManager
								.open(WeatherMainActivity.this);
						dbManager.deleteOneWeatherCache(city);
						cityList.remove(position);
						if(cityList.size()>0){
							getCityPosition(city);
						}
						// If the deleted city was the current one, the first remaining city is
						// fetched, with the cache allowed, and becomes current.
						if(cityList.size()>0 && city.equals(pre.getCity())){
							getWeather(WeatherMainActivity.this, cityList.get(0).city, true);
						}
						// The add cell is hidden only when exactly nine cities remain.
						if (cityList.size() == 9) {
							cityAdapter.setHasMore(false);
						} else {
							cityAdapter.setHasMore(true);
						}
						cityAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).create();
		mDialog.show();
	}

	/**
	 * Extracts the asset zip into huangliPath when the file check fails, or when the stored
	 * database version is below the datadbVersionCode resource.
	 */
	private void Chushihua(final Context context) {
		new Thread() {
			public void run() {
				try {
					if (!ZipManager.checkFileAlmanacExists()) {
						ZipManager.extnativeZipFileList(context.getResources().getAssets()
								.open("etouch_ecalendar.zip"),
								GloableData.huangliPath + "/");
					} else {
						OtherDataDBManager db = new OtherDataDBManager(context);
						int version = db.getDbVersion();
						db.close();
						// For example, a stored version 3 with a resource value of "4" triggers
						// extraction again.
						if (version < Integer.valueOf(context.getResources().getString(R.string.datadbVersionCode))) {
							ZipManager.extnativeZipFileList(context.getResources().getAssets()
									.open("etouch_ecalendar.zip"),
									GloableData.huangliPath + "/");
						}
					}
					// Reached only when neither branch threw, so any exception leaves the flag
					// false.
					pre.setCityChuShiHua(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				WeathersBean weathersBean = new WeathersBean();
				String newCity = data.getStringExtra("cityname");
				weathersBean.city = newCity;
				DBManager dbManager = DBManager.open(WeatherMainActivity.this);
				Cursor cursor = dbManager.getOneWeatherCache(newCity);
				// A city that already has a cache row is refused with a dialog.
				if (null != cursor && cursor.getCount() > 0) {
					new AlertDialog.Builder(WeatherMainActivity.this)
							.setTitle("提示").setMessage("该城市已添加")
							.setPositiveButton("确定", null).show();
					cursor.close();
				} else {
					if (null != cursor) {
						cursor.close();
					}
					// An empty bean for the new city is cached first, so the grid can show it
					// before the fetch completes.
					dbManager.insertToWeatherCache(newCity,
							weathersBean.beanToString(),
							new Date().getTime());
					cityList.add(weathersBean);
					if(cityAdapter != null){
						// At nine or more cities the add cell is hidden.
						if (cityList.size() >= 9) {
							cityAdapter.setHasMore(false);
						} else {
							cityAdapter.setHasMore(true);
						}
						cityAdapter.notifyDataSetChanged();
					}
					// Fetches the new city from the network only; on success it becomes the
					// current city.
					getWeather(WeatherMainActivity.this, newCity, false);
				}
			}
		}
	}


	/**
	 * Chooses database-then-network or network-only with isNeedReadCache; a result is posted as
	 * message 0, and any exception saves the city as preferred and posts message 3, which then
	 * loads that city from the cache.
	 */
	private void getWeather(final Context ctx, final String city,final boolean isNeedReadCache) {
		new Thread() {
			@Override
			public void run() {
				try {
					WeathersBean bean;
					if (isNeedReadCache) {
						bean = WeatherParser.getWeatherBeanFromDbAndNet(ctx, city, true);
					} else {
						bean = WeatherParser.getWeatherBeanFromNet(ctx, city, true);
					}
					handler.obtainMessage(0, bean).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Preferences.getInstance(ctx).setCity(city);
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
