/*
 * Lets the user pick a weather city, either from a hot-city list or by drilling down from province
 * to district to city, with every list read from OtherDataDBManager cursors into bean lists. Each
 * loader fills its list field and posts a numbered message. The handler then builds a MyAdapter
 * over that list and, for all but the hot cities, flips the ViewFlipper one page forward. Item
 * clicks look up the same list fields by row position. Picking a city stores it through
 * Preferences and finishes with RESULT_OK and a "cityname" extra, while Back steps the flipper
 * back one page before leaving.
 */
package cn.ralvitor.ecalendar.pad.weather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.CityBean;
import cn.ralvitor.ecalendar.pad.bean.DistrictBean;
import cn.ralvitor.ecalendar.pad.bean.ProvinceBean;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.OtherDataDBManager;
import cn.ralvitor.ecalendar.pad.manager.SdcardManager;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.util.ArrayList;

/**
 * 就是选择城市的activity
 */
public class SelectCityActivity extends EActivity{
	private Button btn_selectByPro;
	private ListView  lv_province,lv_district,lv_city,lv_hotCity;
	private ViewFlipper viewFlipper;
	private LinearLayout ll_province,ll_district,ll_city,ll_hotCity;
	private TextView tv_gpsCity;
	ProgressDialog pdialog;
	/**
	 * Each list field backs the ListView of the matching name, and the click handlers read from it
	 * by row position.
	 */
	private ArrayList<CityBean> list_city = new ArrayList<CityBean>();
	private ArrayList<DistrictBean> list_district = new ArrayList<DistrictBean>();
	private ArrayList<ProvinceBean> list_provinces = new ArrayList<ProvinceBean>();
	private ArrayList<CityBean> list_hotCity = new ArrayList<CityBean>();
	Preferences preference;
	/**
	 * The GPS row returns this name only when it is non-null and non-empty, and message 41
	 * refreshes the row's text from it.
	 */
	private String str_gpsCity = null;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_activity);
		// Needed before Init, because Init's click handlers store the chosen city through it.
		preference = Preferences.getInstance(SelectCityActivity.this);
		Init();
	}
	/**
	 * Finds the views and wires the listeners, then loads the hot-city page straight away; the
	 * province chain loads only when asked for.
	 */
	public void Init(){
		ll_hotCity = (LinearLayout)findViewById(R.id.linearLayout5);
		ll_province = (LinearLayout)findViewById(R.id.linearLayout2);
		ll_district = (LinearLayout)findViewById(R.id.linearLayout3);
		ll_city = (LinearLayout)findViewById(R.id.linearLayout4);
		lv_province = (ListView )findViewById(R.id.listView1);		
		lv_district = (ListView )findViewById(R.id.listView2);
		lv_city = (ListView)findViewById(R.id.listView3);
		lv_hotCity = (ListView)findViewById(R.id.listView4);
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper1);
		btn_selectByPro = (Button)findViewById(R.id.button1);
		tv_gpsCity = (TextView)findViewById(R.id.textView_gpsCity);
		tv_gpsCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty GPS city makes the tap do nothing, so the activity stays open.
				if(str_gpsCity != null && !str_gpsCity.equals("")){
					preference.setCity(str_gpsCity);
					Intent in = new Intent();
					in.putExtra("cityname", str_gpsCity);
					setResult(RESULT_OK, in);
					finish();
				}					
			}
		});
		
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position maps into list_provinces because the adapter copied its names from
				// that list in the same order.
				getProvinceDistricts(list_provinces.get(arg2).provinceId);
			}
		});
		lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				getProvinceCitys(list_district.get(arg2).districtId);
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The name is both persisted and handed back to the caller in the result intent.
				preference.setCity(list_city.get(arg2).cityName);
				Intent in = new Intent();
				in.putExtra("cityname", list_city.get(arg2).cityName);
				setResult(RESULT_OK, in);
				finish();
			}
		});
		lv_hotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Gives the same result as a pick on the city page, but reads from the hot-city
				// list.
				preference.setCity(list_hotCity.get(arg2).cityName);
				Intent in = new Intent();
				in.putExtra("cityname", list_hotCity.get(arg2).cityName);
				setResult(RESULT_OK, in);
				finish();
			}
		});
		btn_selectByPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button can be pressed more than once; provinces are read from the database
				// only the first time.
				getProvinces();	
			}
		});
		// Runs before the SD card check, so the hot-city list loads whether or not a card is
		// present.
		getHotCitys();
		if(!SdcardManager.isSDCardAvailable()){
			UtilsManager.Toast(SelectCityActivity.this, R.string.sdcard_wrong);
		}
	}
	/**
	 * Rebuilds list_hotCity from the cursor's first three columns as id, name and key. A null or
	 * empty cursor leaves the list empty, and the page still gets an empty adapter.
	 */
	public void getHotCitys(){
		list_hotCity.clear();
		OtherDataDBManager db = new OtherDataDBManager(SelectCityActivity.this);		
		Cursor cur = db.getHotCityList();
		if(cur != null){
			if(cur.moveToFirst()){
				do {
					CityBean cb = new CityBean();
					cb.cityId = cur.getInt(0);
					cb.cityName = cur.getString(1);
					cb.cityKey = cur.getString(2);
					list_hotCity.add(cb);
				} while (cur.moveToNext());
			}cur.close();
		}db.close();
		// The query runs on the calling thread; the adapter is set later, when the handler's
		// looper processes message 0.
		handler.sendEmptyMessage(0);
	}
	public void getProvinces(){
		// Provinces are cached: a non-empty list skips the query, yet message 1 is still sent, so
		// the page is rebuilt and flipped to each time.
		if(list_provinces.size() <= 0){
			OtherDataDBManager db = new OtherDataDBManager(SelectCityActivity.this);		
			Cursor cur = db.getProvList();
			if(cur != null){
				if(cur.moveToFirst()){
					do {
						ProvinceBean pb = new ProvinceBean();
						pb.provinceId = cur.getInt(0);
						pb.provinceName = cur.getString(1);
						list_provinces.add(pb);
					} while (cur.moveToNext());
				}cur.close();
			}db.close();
		}		
		handler.sendEmptyMessage(1);
	}
	public void getProvinceDistricts(int proId){
		// Clearing first makes a second province's districts replace the previous ones instead of
		// appending to them.
		list_district.clear();
		OtherDataDBManager db = new OtherDataDBManager(SelectCityActivity.this);		
		Cursor cur = db.getDistrictListByProId(proId);
		if(cur != null){
			if(cur.moveToFirst()){
				do {
					DistrictBean cb = new DistrictBean();
					cb.districtId = cur.getInt(0);
					cb.districtName = cur.getString(1);
					cb.districtKey = cur.getString(2);
					list_district.add(cb);
				} while (cur.moveToNext());
			}cur.close();
		}db.close();
		handler.sendEmptyMessage(2);
	}
	/**
	 * Follows the same pattern as getProvinceDistricts, keyed by district id and ending with
	 * message 3.
	 */
	public void getProvinceCitys(int districtId){
		list_city.clear();
		OtherDataDBManager db = new OtherDataDBManager(SelectCityActivity.this);		
		Cursor cur = db.getCityListByDistrictId(districtId);
		if(cur != null){
			if(cur.moveToFirst()){
				do {
					CityBean cb = new CityBean();
					cb.cityId = cur.getInt(0);
					cb.cityName = cur.getString(1);
					cb.cityKey = cur.getString(2);
					list_city.add(cb);
				} while (cur.moveToNext());
			}cur.close();
		}db.close();
		handler.sendEmptyMessage(3);
	}
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity.
	 * Codes 0 to 3 match the four loaders, and each new MyAdapter copies the names out of its list
	 * at that moment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lv_hotCity.setAdapter(new MyAdapter(list_hotCity,3));
				break;
			case 1:
				lv_province.setAdapter(new MyAdapter(list_provinces,1));
				showNextView();
				break;
			case 2:
				lv_district.setAdapter(new MyAdapter(list_district,2));
				showNextView();
				break;
			case 3:
				lv_city.setAdapter(new MyAdapter(list_city,3));
				showNextView();
				break;
			// Code 41 only updates the GPS row's text and flips no page.
			case 41:
				if(str_gpsCity != null && !str_gpsCity.equals("")){
					tv_gpsCity.setText(str_gpsCity);
				}else{
					tv_gpsCity.setText("定位失败");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Moving off the hot-city page uses vertical slide animations; every later step forward slides
	 * horizontally.
	 */
	public void showNextView() {
		if(viewFlipper.getCurrentView() == ll_hotCity){
			viewFlipper.setInAnimation(this, R.anim.push_bottom_in);
			viewFlipper.setOutAnimation(this, R.anim.push_top_out);
		}else{
			viewFlipper.setInAnimation(this, R.anim.push_right_in);
			viewFlipper.setOutAnimation(this, R.anim.push_left_out);
		}		
        viewFlipper.showNext();
    }
	public void showPreView(){
		// Leaving the province page returns to the hot-city page, so the vertical animations
		// reverse the ones showNextView used.
		if(viewFlipper.getCurrentView() == ll_province){
			viewFlipper.setInAnimation(this, R.anim.push_top_in);
			viewFlipper.setOutAnimation(this, R.anim.push_bottom_out);
		}else{
			viewFlipper.setInAnimation(this, R.anim.push_left_in);
			viewFlipper.setOutAnimation(this, R.anim.push_right_out);
		}
		viewFlipper.showPrevious();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ViewFlipper keeps only the displayed page visible, so these checks find the current
		// page. On the hot-city page none of them matches, and Back falls through to the default,
		// which closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if(ll_city.getVisibility() == View.VISIBLE){
				showPreView();
				return true;
			}
			if(ll_district.getVisibility() == View.VISIBLE){
				showPreView();
				return true;
			}
			if(ll_province.getVisibility() == View.VISIBLE){
				showPreView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows plain name strings copied from a province, district or city bean list, chosen by
	 * dataType (3 also serves hot cities). A dataType other than 1 to 3 leaves the adapter empty.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Holder holder;
		private ArrayList<String> list = new ArrayList<String>(); 
		private int dataType = 1;//1代表省，2代表地区，3代表城市
		@SuppressWarnings("rawtypes")
		public MyAdapter(ArrayList list,int dataType){
			this.list.clear();
			this.dataType = dataType;
			if(this.dataType == 1){
				for(int i = 0;i < list.size();i ++){
					this.list.add(((ProvinceBean)list.get(i)).provinceName);
				}
			}else if(this.dataType == 2){
				for(int i = 0;i < list.size();i ++){
					this.list.add(((DistrictBean)list.get(i)).districtName);
				}
			}else if(dataType == 3){
				for(int i = 0;i < list.size();i ++){
					this.list.add(((CityBean)list.get(i)).cityName);
				}
			}
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			// Returns the position itself, not the name; the click handlers use the position to
			// index the activity's bean lists.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(SelectCityActivity.this);
			// A recycled row reuses the Holder stored in its tag and skips the findViewById
			// lookups.
			if (convertView == null) {				
				convertView=inflater.inflate(R.layout.select_city_activity_item, null);				
				holder=new Holder();
				holder.tv = (TextView)convertView.findViewById(R.id.textView1);
				holder.img = (ImageView)convertView.findViewById(R.id.imageView1);				
				convertView.setTag(holder);			
			} else {
				holder=(Holder)convertView.getTag();
			}					
			holder.tv.setText((list.get(position)));
			// City rows hide the image. Since each adapter serves a single dataType, a row
			// recycled within one list is never asked to show the image again.
			if(dataType == 3)
				holder.img.setVisibility(View.GONE);
			return convertView;
		}		
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Holds a row's text and image views so getView can reuse them through the view tag.
	 */
	class Holder{
		TextView tv;
		ImageView img;
	}
	
}
