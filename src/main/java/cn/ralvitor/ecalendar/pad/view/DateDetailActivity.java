/*
 * Shows one day's details: onCreate sets the date_detail layout, and init looks up the text views
 * and three clickable rows. A caller then passes a CnDayBean to setMessage. It fills the date,
 * week and nongli texts from the bean, fills the remaining texts from an AlmanacBean read through
 * OtherDataDBManager, and keeps the date. Tapping the task row broadcasts that date, and the ad
 * row opens a web page.
 */
package cn.ralvitor.ecalendar.pad.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.AlmanacBean;
import cn.ralvitor.ecalendar.pad.bean.CnDayBean;
import cn.ralvitor.ecalendar.pad.bean.ToastADBean;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.manager.OtherDataDBManager;

public class DateDetailActivity extends EActivity implements View.OnClickListener {
    
	/**
	 * Set to this activity in onCreate and used for strings, the database helper and broadcasts.
	 */
	private Context context;
	
	private TextView tv_date;
	private TextView tv_week;
	private TextView tv_nongli;
	private TextView tv_nonglizi;
	private TextView tv_nongligan;
	private TextView tv_yi;
	private TextView tv_ji;
	private TextView tv_chong;
	private TextView tv_wuxing;
	private TextView tv_pzbj;
	private TextView tv_tszf;
	private TextView tv_jieqi;
	private TextView tv_festival;
	private TextView tv_task;
	private TextView tv_ad_title;
	private TextView tv_ad_desc;
	
	private LinearLayout ll_ad;
	private LinearLayout ll_festival;
	private LinearLayout ll_task;
	
	/**
	 * Date from the last setMessage call, sent with the task broadcast; all zero until setMessage
	 * runs.
	 */
	private int year;
	private int month;
	private int day;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.date_detail);
        init();
    }
    
    public void setMessage(CnDayBean cnBean,ToastADBean adBean){
    	// Must run after onCreate, since the views written here are found in init. The helper is
    	// closed once the single lookup is done, and the returned bean is read afterwards.
    	OtherDataDBManager odb = new OtherDataDBManager(context);
    	AlmanacBean abean = odb.searchAlmanac(cnBean.normalYear, cnBean.normalMonth, cnBean.normalDate);
    	odb.close();
    	year = cnBean.normalYear;
    	month = cnBean.normalMonth;
    	day = cnBean.normalDate;
    	// Each number is followed by its suffix, e.g. 2012, year suffix, 5, month suffix, 3, day
    	// suffix.
    	tv_date.setText(cnBean.normalYear + context.getString(R.string.str_year) + cnBean.normalMonth + context.getString(R.string.str_month) + cnBean.normalDate + context.getString(R.string.str_day));
    	tv_week.setText(cnBean.week);
    	tv_nongli.setText(cnBean.chinaDate_str);
    	tv_nonglizi.setText(context.getString(R.string.nongli) + cnBean.animal + context.getString(R.string.str_year) + cnBean.chinaMonth_str);
    	// The three cyl parts are joined with no separator.
    	tv_nongligan.setText(cnBean.chinaYear_cyl + cnBean.chinaMonth_cyl + cnBean.chinaDate_cyl);
    	tv_yi.setText(abean.yi);
    	tv_ji.setText(abean.ji);
    	tv_chong.setText(abean.chong);
    	tv_wuxing.setText(abean.wuxing);
    	tv_pzbj.setText(abean.pengzubaiji);
    	tv_tszf.setText(abean.meiritaisheng);
    	tv_jieqi.setText(cnBean.jieQi);
    	tv_festival.setText(cnBean.festival);
    	tv_task.setText(cnBean.task);
    }
    
    private void init(){
    	tv_date = (TextView)findViewById(R.id.textView1);
    	tv_week = (TextView)findViewById(R.id.textView2);
    	tv_nongli = (TextView)findViewById(R.id.textView3);
    	tv_nonglizi = (TextView)findViewById(R.id.textView4);
    	tv_nongligan = (TextView)findViewById(R.id.textView5);
    	tv_yi = (TextView)findViewById(R.id.textView7);
    	tv_ji = (TextView)findViewById(R.id.textView9);
    	tv_chong = (TextView)findViewById(R.id.textView11);
    	tv_wuxing = (TextView)findViewById(R.id.textView13);
    	tv_pzbj = (TextView)findViewById(R.id.textView15);
    	tv_tszf = (TextView)findViewById(R.id.textView17);
    	tv_jieqi = (TextView)findViewById(R.id.textView19);
    	tv_festival = (TextView)findViewById(R.id.textView21);
    	tv_task = (TextView)findViewById(R.id.textView23);
    	tv_ad_title = (TextView)findViewById(R.id.textView24);
    	tv_ad_desc = (TextView)findViewById(R.id.textView25);
    	
    	ll_ad = (LinearLayout)findViewById(R.id.linearLayout18);
    	ll_festival = (LinearLayout)findViewById(R.id.linearLayout15);
    	ll_task = (LinearLayout)findViewById(R.id.linearLayout16);
    	
    	ll_festival.setOnClickListener(this);
    	ll_task.setOnClickListener(this);
    	ll_ad.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		if(v==ll_festival){
			
		}else if(v==ll_task){
			// Carries the stored date and the shown week text as extras, so a receiver gets the
			// day this page shows.
			Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_ALL_TASK");
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			intent.putExtra("week", tv_week.getText().toString());
        	context.sendBroadcast(intent);
		}else if(v==ll_ad){
				// Hands a fixed web address to whichever app handles the VIEW action.
				Intent intent = new Intent();        
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse("http://www.google.com");   
		        intent.setData(content_url);  
		        startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
