/*
 * Shows the user's own festivals as a countdown list with a header for the first entry. initView
 * inflates the layout, stores today's Gregorian and lunar dates, and starts a worker thread. That
 * thread reads rows from DBManager into festivalList, works out each entry's day count and next
 * date through calFestivalDays and jianGeDays, sorts the list, and posts message 2. The handler
 * then builds FestivalAdapter and fills the header. The list, the header and the adapter all read
 * festivalList, so row positions follow its sorted order.
 */
package cn.ralvitor.ecalendar.pad.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FestvialView extends ViewGroup implements View.OnClickListener {
	private Context c;
	private ListView lv_festival;
	private FestivalAdapter festivalAdapter;
	private Button btn_add;
	private int[] colors;// 存放不同节日类型对应的颜色
	private TextView tv_firstFestivalName, tv_firstFestivalFlag,
			tv_firstFestivalNextDate, tv_firstFetivalDays;
	private String final_str_nian, final_str_yue, final_str_ri;
	/**
	 * Today's date in both calendars, set once in init and used for every entry's calculation.
	 */
	private int now_normalYear = 0, now_normalMonth = 0, now_normalDate = 0;
	private int now_chinaYear = 0, now_chinaMonth = 0, now_chinaDate = 0;
	private boolean isNowMonthLeapMonth = false;
	/**
	 * Header prefix text, built by setFirstFestival.
	 */
	String flag = "";
	/**
	 * Refilled by the worker thread in ReadFestivalsFromDb, then sorted by Mycomparator; list
	 * positions double as ListView row positions.
	 */
	private ArrayList<MyFestivalBean> festivalList = new ArrayList<MyFestivalBean>();

	/**
	 * Only this constructor stores the context and calls initView, so only it inflates the layout
	 * and starts loading.
	 */
	public FestvialView(Context context) {
		super(context);
		c = context;
		initView();
	}

	public FestvialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FestvialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every visible child is placed at the top-left corner at its measured size; the l, t, r, b
	 * bounds are not used.
	 */
	@Override
	protected void onLayout(boolean arg0, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, child.getMeasuredWidth(),
						child.getMeasuredHeight());
			}
		}
	}

	/**
	 * Each child is measured with the same specs this view received, so the inflated layout gets
	 * the whole space offered.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	/**
	 * init must find the list and header views before the load thread starts, because that
	 * thread's message makes the handler fill them.
	 */
	public void initView() {
		View festvial = LayoutInflater.from(c).inflate(R.layout.festival, null);
		init(festvial);
		ReadFestivalsFromDb(c);
		addView(festvial);
	}

	private void init(View view) {

		// Unit words appended after year, month and day by getFestivalDateString.
		final_str_nian = getResources().getString(R.string.str_year);
		final_str_yue = getResources().getString(R.string.str_month);
		final_str_ri = getResources().getString(R.string.str_day);

		// The deprecated Date getters count the year from 1900 and the month from 0, so both are
		// shifted to a full year and a 1-based month.
		@SuppressWarnings("deprecation")
		Date d = new Date();
		now_normalYear = 1900 + d.getYear();
		now_normalMonth = 1 + d.getMonth();
		now_normalDate = d.getDate();
		CnNongLiManager cm = new CnNongLiManager();
		// From the returned array, indices 0 to 2 are read as lunar year, month and day, and index
		// 6 as the leap-month flag (nonzero means leap).
		long[] dn = cm.calGongliToNongli(now_normalYear, now_normalMonth,
				now_normalDate);
		now_chinaYear = (int) dn[0];
		now_chinaMonth = (int) dn[1];
		now_chinaDate = (int) dn[2];
		isNowMonthLeapMonth = (dn[6] == 0) ? false : true;

		// Index (type - 1) mod 6 colours a row in getView; the last, grey slot marks entries that
		// are already past.
		colors = new int[6];
		colors[0] = getResources().getColor(R.color.festival_gongzuo);
		colors[1] = getResources().getColor(R.color.festival_shengri);
		colors[2] = getResources().getColor(R.color.festival_jinianri);
		colors[3] = getResources().getColor(R.color.festival_gongzuo);
		colors[4] = getResources().getColor(R.color.festival_shenghuo);
		colors[5] = Color.rgb(170, 170, 170);

		lv_festival = (ListView) view.findViewById(R.id.listView1);
		tv_firstFestivalName = (TextView) view.findViewById(R.id.textView3);
		tv_firstFestivalFlag = (TextView) view.findViewById(R.id.textView4);
		tv_firstFestivalNextDate = (TextView) view.findViewById(R.id.textView5);
		tv_firstFetivalDays = (TextView) view.findViewById(R.id.textView1);
		btn_add = (Button) view.findViewById(R.id.button1);
		btn_add.setOnClickListener(this);
		// The clicked position indexes festivalList directly, which matches the adapter's rows;
		// the bean is passed as a string extra named "festival".
		lv_festival.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MyFestivalBean bean = festivalList.get(arg2);
				Intent intent = new Intent(c, AddFestivalActivity.class);
				intent.putExtra("festival", bean.beanToString());
				c.startActivity(intent);
			}
		});
	}

	/**
	 * 设置第一个倒数日的信息
	 */
	public void setFirstFestival() {
		MyFestivalBean fb = null;
		if (festivalList != null && festivalList.size() > 0) {
			fb = festivalList.get(0);
		}
		// Entry 0 is the pinned festival if there is one, otherwise the nearest upcoming one. Type
		// 2 shows an age and type 3 an anniversary count, both nextCycleYear minus the stored
		// year. A past entry's prefix is replaced with "已过", and the day count is shown as an
		// absolute value. An empty list shows placeholder text and 0.
		if (fb != null) {
			if (fb.type == 2) {
				flag = "[" + (fb.nextCycleYear - fb.year) + "周岁] ";
			} else if (fb.type == 3) {
				flag = "[" + (fb.nextCycleYear - fb.year) + "周年] ";
			}
			if (fb.days >= 0) {
				flag += "还有";
			} else {
				flag = "已过";
			}
			tv_firstFestivalName.setText(fb.festivalName);
			tv_firstFestivalFlag.setText(flag);
			tv_firstFestivalNextDate.setText(fb.nextCycleDate);
			tv_firstFetivalDays.setText(String.valueOf(Math.abs(fb.days)));
		} else {
			tv_firstFestivalName.setText("节日名");
			tv_firstFestivalFlag.setText("");
			tv_firstFestivalNextDate.setText("");
			tv_firstFetivalDays.setText(String.valueOf(0));
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * view. Adapter and header work happens here, not on the worker thread. Message 1 falls to the
	 * default case and does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				festivalAdapter = new FestivalAdapter();
				lv_festival.setAdapter(festivalAdapter);
				setFirstFestival();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 从数据库中读取用户自定义的节日信息
	 */
	public void ReadFestivalsFromDb(final Context ctx) {
		// Work runs off the calling thread; the results reach the UI only through message 2.
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(1);
				festivalList.clear();
				DBManager db = DBManager.open(ctx);
				MyFestivalBean fb;
				Cursor cur = db.getAllMyFestival();
				// A null cursor leaves the list empty, but the days are still calculated and
				// message 2 still posted, so the header shows its placeholder.
				if (cur != null) {
					int needZhidingFestivalId = Preferences.getInstance(ctx)
							.getNeedzhidingFestivalId();
					if (cur.moveToFirst()) {
						do {
							// Rows whose column 10 is nonzero are skipped, so every kept bean has
							// rawType 0. Column indices follow the order of getAllMyFestival.
							if (cur.getInt(10) != 0) {
								continue;
							}
							fb = new MyFestivalBean();
							fb.rawId = cur.getInt(0);
							fb.year = cur.getInt(1);
							fb.month = cur.getInt(2);
							fb.date = cur.getInt(3);
							fb.normalOrChina = cur.getInt(4);
							fb.festivalName = cur.getString(5);
							fb.type = cur.getInt(6);
							fb.festivalCycle = cur.getInt(7);
							fb.hour = cur.getInt(8);
							fb.minute = cur.getInt(9);
							fb.rawType = cur.getInt(10);
							// Only the row whose id equals the pinned id stored in Preferences is
							// marked zhiding, which the comparator puts first.
							if (fb.rawId == needZhidingFestivalId) {
								fb.zhiding = 1;
							} else {
								fb.zhiding = 0;
							}
							festivalList.add(fb);
						} while (cur.moveToNext());
					}
					cur.close();
				}
				// Days must be computed and the list sorted before the UI is told to build the
				// adapter.
				calFestivalDays();
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * 计算自定义节日距今的天数差
	 */
	public void calFestivalDays() {
		// A normalOrChina value of 0 means a Gregorian entry compared with today's Gregorian date.
		// Any other value is compared with today's lunar date. Index i lets jianGeDays write
		// nextCycleDate and nextCycleYear into the same bean. Sorting waits until the loop ends so
		// those indices stay valid.
		int size = festivalList.size();
		for (int i = 0; i < size; i++) {
			if (festivalList.get(i).normalOrChina == 0) {
				festivalList.get(i).days =
						jianGeDays(true, now_normalYear, now_normalMonth,
								now_normalDate, isNowMonthLeapMonth,
								festivalList.get(i).year, festivalList
										.get(i).month, festivalList.get(i)
										.date, festivalList.get(i)
										.festivalCycle, i);
			} else {
				festivalList.get(i).days =
						jianGeDays(false, now_chinaYear, now_chinaMonth,
								now_chinaDate, isNowMonthLeapMonth, festivalList
										.get(i).year, festivalList.get(i)
										.month, festivalList.get(i)
										.date, festivalList.get(i)
										.festivalCycle, i);
			}
		}
		Mycomparator comp = new Mycomparator();
		Collections.sort(festivalList, comp);
	}

	/**
	 * 计算节假日距今的天数差
	 * 
	 * @param isGongli
	 * @param y1
	 *            现在的年
	 * @param m1
	 *            现在的月
	 * @param d1
	 *            现在的日
	 * @param isleapMonth1
	 *            现在是否闰月（仅农历有用）
	 * @param y2
	 *            节日的年
	 * @param m2
	 *            节日的月
	 * @param d2
	 *            节日的日
	 * @param cycle
	 *            节日周期（0不重复，1每年重复，2每月重复，3每周重复）
	 * @param listPosition
	 *            节日所在的List数组中的位置
	 * @return int
	 */
	@SuppressWarnings("deprecation")
	public int jianGeDays(boolean isGongli, int y1, int m1, int d1,
			boolean isleapMonth1, int y2, int m2, int d2, int cycle,
			int listPosition) {
		// Returns the signed day count from today to the chosen occurrence. As a side effect it
		// stores that occurrence's date text and year in the bean at listPosition; y2, m2 and d2
		// are reassigned to that occurrence.
		int days = 0;
		if (isGongli) {// 公历
			switch (cycle) {
			case 0:
				Date date1 = new Date(y1 - 1900, m1 - 1, d1);
				Date date2 = new Date(y2 - 1900, m2 - 1, d2);
				// The millisecond difference is divided by one day's length and rounded, so a day
				// of 23 or 25 hours at a daylight-saving change still counts as one. A past date
				// gives a negative count.
				days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
				break;
			// Yearly: a stored date still in the future is counted directly. Otherwise the
			// anniversary in the current year is tried, then the next year if that is already
			// past. The day is clamped to the month's length, so day 29 in a 28-day February
			// becomes the 28th.
			case 1:
				date1 = new Date(y1 - 1900, m1 - 1, d1);
				date2 = new Date(y2 - 1900, m2 - 1, d2);
				if (date2.after(date1)) {
					days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
				} else {
					y2 = y1;
					int m2_MonthDays;
					date1 = new Date(y1 - 1900, m1 - 1, d1);
					m2_MonthDays = UtilsManager.getOneMonthDays(isGongli, y2,
							m2, 0);
					if (d2 > m2_MonthDays) {
						date2 = new Date(y2 - 1900, m2 - 1, m2_MonthDays);
					} else {
						date2 = new Date(y2 - 1900, m2 - 1, d2);
					}
					days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
					// d2 takes the clamped value only for an occurrence that is used, so the
					// displayed date matches the counted one.
					if (days >= 0 && d2 > m2_MonthDays) {
						d2 = m2_MonthDays;
					}

					if (days < 0) {
						y2 = y2+1;
						m2_MonthDays = UtilsManager.getOneMonthDays(isGongli,
								y2, m2, 0);
						if (d2 > m2_MonthDays) {
							date2 = new Date(y2 - 1900, m2 - 1, m2_MonthDays);
						} else {
							date2 = new Date(y2 - 1900, m2 - 1, d2);
						}
						days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
						if (days >= 0 && d2 > m2_MonthDays) {
							d2 = m2_MonthDays;
						}
					}
				}
				break;
			// Monthly: as in the yearly case, but the month advances. Month 12 wraps to month 1 of
			// the next year, and day 31 in a 30-day month becomes the 30th.
			case 2:
				date1 = new Date(y1 - 1900, m1 - 1, d1);
				date2 = new Date(y2 - 1900, m2 - 1, d2);
				if (date2.after(date1)) {
					days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
				} else {
					y2 = y1;
					m2 = m1;
					int m2_MonthDays;
					date1 = new Date(y1 - 1900, m1 - 1, d1);
					m2_MonthDays = UtilsManager.getOneMonthDays(isGongli, y2,
							m2, 0);
					if (d2 > m2_MonthDays) {
						date2 = new Date(y2 - 1900, m2 - 1, m2_MonthDays);
					} else {
						date2 = new Date(y2 - 1900, m2 - 1, d2);
					}
					days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
					if (days >= 0 && d2 > m2_MonthDays) {
						d2 = m2_MonthDays;
					}

					if (days < 0) {
						m2 = m2+1;
						if (m2 > 12) {
							m2 = 1;
							y2 = y2+1;
						}
						m2_MonthDays = UtilsManager.getOneMonthDays(isGongli,
								y2, m2, 0);
						if (d2 > m2_MonthDays) {
							date2 = new Date(y2 - 1900, m2 - 1, m2_MonthDays);
						} else {
							date2 = new Date(y2 - 1900, m2 - 1, d2);
						}
						days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
						if (days >= 0 && d2 > m2_MonthDays) {
							d2 = m2_MonthDays;
						}
					}
				}
				break;
			// Weekly: a past date moves forward to today's next matching weekday.
			case 3:
				date1 = new Date(y1 - 1900, m1 - 1, d1);
				date2 = new Date(y2 - 1900, m2 - 1, d2);
				if (date2.after(date1)) {
					days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
				} else {
					Calendar cal1 = Calendar.getInstance();
					cal1.set(y1, m1 - 1, d1);
					Calendar cal2 = Calendar.getInstance();
					cal2.set(y2, m2 - 1, d2);
					// The shift is (7 - today's weekday + the festival's weekday) mod 7. With
					// today a Wednesday (4) and a Monday festival (2), that is (7 - 4 + 2) mod 7 =
					// 5 days. A matching weekday gives 0, so today counts with days 0.
					cal1.add(
							Calendar.DAY_OF_MONTH,
							(7 - cal1.get(Calendar.DAY_OF_WEEK) + cal2
									.get(Calendar.DAY_OF_WEEK)) % 7);
					y2 = cal1.get(Calendar.YEAR);
					m2 = cal1.get(Calendar.MONTH) + 1;
					d2 = cal1.get(Calendar.DAY_OF_MONTH);
					// Both dates are rebuilt as Date objects so their time of day is midnight,
					// unlike the Calendar instances, which keep the current time.
					date1 = new Date(y1 - 1900, m1 - 1, d1);
					date2 = new Date(y2 - 1900, m2 - 1, d2);
					days = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));

				}
				break;
			}
			// The date text and year kept here feed the list row, the header and the age and
			// anniversary counts.
			festivalList.get(listPosition).nextCycleDate =
					getFestivalDateString(isGongli, y2, m2, d2);
			festivalList.get(listPosition).nextCycleYear = y2;
		} else {
			// Lunar entries use calNongliJiangeDays with today's lunar date and leap flag. The
			// yearly case tries the current lunar year, then the next if the result is negative.
			CnNongLiManager cm = new CnNongLiManager();
			switch (cycle) {
			case 0:
				days = cm.calNongliJiangeDays(y1, m1, d1, isleapMonth1, y2, m2,
						d2, false);
				break;
			case 1:
				// An entry whose lunar year is after the current lunar year is counted directly,
				// without moving it.
				if (y2 > y1) {
					days = cm.calNongliJiangeDays(y1, m1, d1, isleapMonth1, y2,
							m2, d2, false);
				} else {
					y2 = y1;
					days = cm.calNongliJiangeDays(y1, m1, d1, isleapMonth1, y2,
							m2, d2, false);

					if (days < 0) {
						y2 = y2+1;
						days = cm.calNongliJiangeDays(y1, m1, d1, isleapMonth1,
								y2, m2, d2, false);
					}
				}
				break;
			}
			festivalList.get(listPosition).nextCycleDate =
					getFestivalDateString(isGongli, y2, m2, d2);
			festivalList.get(listPosition).nextCycleYear = y2;
		}
		return days;

	}

	/**
	 * 根据公历或者农历日期获得字符串格式的公历或者农历日期
	 * 
	 * @param isGongli
	 * @param now_year
	 * @param now_month
	 * @param now_date
	 * @return String
	 */
	public String getFestivalDateString(boolean isGongli, int now_year,
			int now_month, int now_date) {
		// The year is always written as a number. Gregorian months and days are numbers with unit
		// words, while lunar ones come from the CnNongLiManager name tables at month - 1 and date
		// - 1. So lunar values must start at 1 and stay within the table lengths.
		return String.valueOf(now_year)
				+ final_str_nian
				+ (isGongli ? (String.valueOf(now_month) + final_str_yue)
						: CnNongLiManager.lunarMonth[now_month - 1])
				+ (isGongli ? (String.valueOf(now_date) + final_str_ri)
						: CnNongLiManager.lunarDate[now_date - 1]);
	}

	/**
	 * The add button opens AddFestivalActivity with no "festival" extra, unlike a row click, which
	 * passes the selected bean.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_add) {
			Intent intent = new Intent(c, AddFestivalActivity.class);
			c.startActivity(intent);
		}
	}

	/**
	 * Caches a row's subviews in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder {
		TextView tv_falg, tv_festivalName, tv_nextCycleDate, tv_days;
		ImageView iv_TypeColor;
	}

	/**
	 * 自定义节日列表适配器
	 *
	 */
	class FestivalAdapter extends BaseAdapter {
		private LayoutInflater infalter;
		Holder holder;

		@Override
		public int getCount() {
			return festivalList.size();
		}

		@Override
		public Object getItem(int position) {

			return festivalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			infalter = LayoutInflater.from(c);
			// A null convertView means a new row that needs inflating; otherwise the recycled
			// row's Holder comes from its tag.
			if (convertView == null) {
				convertView = infalter.inflate(
						R.layout.festival_activity_item, null);
				holder = new Holder();

				holder.iv_TypeColor = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.tv_festivalName = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.tv_falg = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.tv_days = (TextView) convertView
						.findViewById(R.id.textView3);
				holder.tv_nextCycleDate = (TextView) convertView
						.findViewById(R.id.textView6);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MyFestivalBean fb = festivalList.get(position);
			holder.tv_festivalName.setText(fb.festivalName);
			String flag = "";
			// Type 1 uses colors[0] and type 6 uses colors[5]; larger types wrap around the six
			// slots.
			int color = colors[(fb.type - 1) % colors.length];
			if (fb.type == 2) {
				flag = "[" + (fb.nextCycleYear - fb.year) + "周岁] ";
			} else if (fb.type == 3) {
				flag = "[" + (fb.nextCycleYear - fb.year) + "周年] ";
			}
			// Past entries get "已过" and the grey last colour in place of their type colour.
			if (fb.days >= 0) {
				flag += "还有";
			} else {
				flag = "已过";
				color = colors[colors.length - 1];
			}
			holder.iv_TypeColor.setBackgroundColor(color);
			holder.tv_falg.setText(flag);
			holder.tv_days.setText(String.valueOf(Math.abs(fb.days)));
			holder.tv_nextCycleDate.setText(fb.nextCycleDate);
			return convertView;
		}
	}

	/**
	 * 实现List中的节日的比较
	 * 
	 *
	 */
	class Mycomparator implements Comparator<MyFestivalBean> {
		/**
		 * Orders the pinned entry first, then upcoming entries (days >= 0) before past ones. Each
		 * group is ascending by days: days 10, -2, 3 and -5 sort to 3, 10, -5, -2.
		 */
		public int compare(MyFestivalBean fb1, MyFestivalBean fb2) {
			int flag = 0;
			if (fb1.zhiding == 1) {
				flag = -1;
			} else if (fb2.zhiding == 1) {
				flag = 1;
			} else {
				if ((fb1.days < 0 && fb2.days >= 0)
						|| (fb1.days >= 0 && fb2.days < 0)) {
					flag = fb1.days < 0 ? 1 : -1;
				} else {
					flag = fb1.days >= fb2.days ? (fb1.days > fb2.days ? 1 : 0)
							: -1;
				}
			}
			return flag;
		}
	}
}
