/*
 * Shows the details of one day: solar and lunar dates, cyclical names, almanac entries read from a
 * local database, solar term, festival, tasks and an optional advert. setMessage fills every text
 * from a CnDayBean and a ToastADBean. A click on the festival or task pane sends a broadcast, and
 * a click on the advert opens EClendarWebView with the stored link. Use the single-argument
 * constructor, because it alone sets the context and inflates the layout that setMessage writes
 * into.
 */
package cn.ralvitor.ecalendar.pad.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.AlmanacBean;
import cn.ralvitor.ecalendar.pad.bean.CnDayBean;
import cn.ralvitor.ecalendar.pad.bean.ToastADBean;
import cn.ralvitor.ecalendar.pad.common.EClendarWebView;
import cn.ralvitor.ecalendar.pad.manager.OtherDataDBManager;

public class DateDetailView extends ViewGroup implements View.OnClickListener {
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
	private TextView tv_ad_desc;
	private TextView tv_ad_title;
	private LinearLayout ll_festival;
	private LinearLayout ll_task;
	private LinearLayout ll_ad;
	private int year;
	private int month;
	private int day;
	/**
	 * Link of the last advert shown; it keeps its old value when a day without an advert hides the
	 * panel.
	 */
	private String linkUrl = "";

	private Context mContext;

	public DateDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DateDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateDetailView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same scheme as CalendarView: each child is measured with this view's specs and laid out
		// at the top-left corner.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				childView.layout(0, 0, childView.getMeasuredWidth(),
						childView.getMeasuredHeight());
			}
		}
	}

	public void setMessage(CnDayBean cdb, ToastADBean adBean) {
		// The database is closed as soon as the almanac row is read, and only the returned bean is
		// used after that.
		OtherDataDBManager odb = new OtherDataDBManager(mContext);
		AlmanacBean ab = odb.searchAlmanac(cdb.normalYear, cdb.normalMonth,
				cdb.normalDate);
		odb.close();
		year = cdb.normalYear;
		month = cdb.normalMonth;
		day = cdb.normalDate;
		tv_date.setText(cdb.normalYear + mContext.getString(R.string.str_year)
				+ cdb.normalMonth + mContext.getString(R.string.str_month)
				+ cdb.normalDate + mContext.getString(R.string.str_day));
		tv_week.setText(cdb.week);
		tv_nongli.setText(cdb.chinaDate_str);
		tv_nonglizi.setText(mContext.getString(R.string.nongli) + cdb.animal
				+ mContext.getString(R.string.str_year) + cdb.chinaMonth_str);
		tv_nongligan.setText(cdb.chinaYear_cyl + cdb.chinaMonth_cyl
				+ cdb.chinaDate_cyl);
		tv_yi.setText(ab.yi);
		tv_ji.setText(ab.ji);
		tv_chong.setText(ab.chong);
		tv_wuxing.setText(ab.wuxing);
		tv_pzbj.setText(ab.pengzubaiji);
		tv_tszf.setText(ab.meiritaisheng);

		// When there is no solar term the line falls back to jiuOrFu_days, so one field covers
		// both.
		String str_jieqi = cdb.jieQi;
		if ("".equals(str_jieqi)) {
			str_jieqi = cdb.jiuOrFu_days;
		}
		tv_jieqi.setText(str_jieqi);
		tv_festival.setText(cdb.festival);
		tv_task.setText(cdb.task);
		// The advert panel is hidden only when both title and description are empty strings;
		// either one alone is enough to show it.
		if ("".equals(adBean.title) && "".equals(adBean.des)) {
			ll_ad.setVisibility(View.GONE);
		} else {
			ll_ad.setVisibility(View.VISIBLE);
			tv_ad_title.setText(adBean.title);
			tv_ad_desc.setText(adBean.des);
			linkUrl = adBean.clickUrl;
		}
	}

	public void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.date_detail,
				null);
		init(view);
		addView(view);
	}

	private void init(View v) {
		tv_date = (TextView) v.findViewById(R.id.textView1);
		tv_week = (TextView) v.findViewById(R.id.textView2);
		tv_nongli = (TextView) v.findViewById(R.id.textView3);
		tv_nonglizi = (TextView) v.findViewById(R.id.textView4);
		tv_nongligan = (TextView) v.findViewById(R.id.textView5);
		tv_yi = (TextView) v.findViewById(R.id.textView7);
		tv_ji = (TextView) v.findViewById(R.id.textView9);
		tv_chong = (TextView) v.findViewById(R.id.textView11);
		tv_wuxing = (TextView) v.findViewById(R.id.textView13);
		tv_pzbj = (TextView) v.findViewById(R.id.textView15);
		tv_tszf = (TextView) v.findViewById(R.id.textView17);
		tv_jieqi = (TextView) v.findViewById(R.id.textView19);
		tv_festival = (TextView) v.findViewById(R.id.textView21);
		tv_task = (TextView) v.findViewById(R.id.textView23);
		tv_ad_title = (TextView) v.findViewById(R.id.textView24);
		tv_ad_desc = (TextView) v.findViewById(R.id.textView25);

		ll_ad = (LinearLayout) v.findViewById(R.id.linearLayout18);
		ll_festival = (LinearLayout) v.findViewById(R.id.linearLayout15);
		ll_task = (LinearLayout) v.findViewById(R.id.linearLayout16);

		// The festival and task panes act as links; onClick tells them apart by comparing the
		// clicked view with each field.
		ll_festival.setOnClickListener(this);
		ll_task.setOnClickListener(this);
		ll_ad.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ll_festival) {
			Intent it_brocast = new Intent(
					"CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL");
			mContext.sendBroadcast(it_brocast);
		} else if (v == ll_task) {
			Intent it_brocast = new Intent(
					"CC_ETOUCH_ECALENDAR_PAD_ALL_TASK");
			mContext.sendBroadcast(it_brocast);
		} else if (v == ll_ad) {
			// The web view receives the stored link under the key "linkUrl".
			Intent it = new Intent(mContext,EClendarWebView.class);
			it.putExtra("linkUrl", linkUrl);
			mContext.startActivity(it);
		}
	}
}
