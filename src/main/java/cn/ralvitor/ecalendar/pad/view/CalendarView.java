/*
 * Shows one month of solar dates with lunar notes in a paged grid, and lets the user change month
 * with the arrow buttons, a horizontal fling, or a date-picker dialog opened from the title.
 * Navigation first updates the nowView_* fields. calNowViewMonth then rebuilds the titles and
 * refills the shared mylist, which both grid adapters read. The two GridViews sit in a
 * ViewFlipper, so a month step fills the hidden grid and flips to it. Tapping a day, stepping a
 * month and confirming the dialog each send a broadcast.
 */
package cn.ralvitor.ecalendar.pad.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.CnDayBean;
import cn.ralvitor.ecalendar.pad.common.CnNongLiUtils;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;
import cn.ralvitor.ecalendar.pad.wheel.CalendarDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends ViewGroup implements View.OnClickListener {
	private ViewFlipper viewFlipper;
	private GridView gridview1;
	private GridView gridview2;
	private Button btn_left;
	private Button btn_right;
	private int today_year;
	private int today_month;
	private int today_date;
	private int nowView_year;
	private int nowView_month;
	private int nowView_date;
	private String final_str_nian;
	private String final_str_yue;
	/**
	 * Grid position of the current date, worked out once in initView from the weekday of the
	 * month's first day.
	 */
	public int today;
	/**
	 * Grid position of the selected cell; getView also resets it, while drawing, to the cell whose
	 * day equals nowView_date.
	 */
	public int index;
	private TextView tv_gongli_title;
	private TextView tv_nongli_title;
	/**
	 * Cells of the month on screen, replaced as a whole by calNowViewMonth; both adapters read
	 * this same list, so either grid shows the new month once it redraws.
	 */
	public ArrayList<CnDayBean> mylist = new ArrayList<CnDayBean>();
	private TextAdapter myAdapter1;
	private TextAdapter myAdapter2;
	private LinearLayout ll_title;
	private CnNongLiManager nongLiManager;
	private CnNongLiUtils cnNongLiUtils;
	private GestureDetector gesture;
	private int blank;

	/**
	 * Base minimum cell height, used unchanged for six-row months and scaled up for five-row
	 * months.
	 */
	private int nongligaodu = 50;
	private int nongligaodu_final = nongligaodu;

	private Context mContext;

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor stores the context and builds the layout, and every other method
	 * relies on mContext and the widgets set up here.
	 */
	public CalendarView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * Jumps to the given date and refills the visible grid without flipping or broadcasting; the
	 * caller supplies index as that date's grid position.
	 */
	public void setViewDay(int year, int month, int date, int index) {
		nowView_year = year;
		nowView_month = month;
		nowView_date = date;
		this.index = index;
		calNowViewMonth(false);
	}

	public int getViewYear() {
		return nowView_year;
	}

	public int getViewMonth() {
		return nowView_month;
	}

	public int getViewDay() {
		return nowView_date;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets the same specs this view was given, so the inflated layout takes the
		// whole area of this view.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// Every visible child is placed at the top-left corner at its measured size, with no
		// offsets.
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				childView.layout(0, 0, childView.getMeasuredWidth(),
						childView.getMeasuredHeight());
			}
		}
	}

	public void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.calendar,
				null);
		// getToday must run before InitMonthDays because calNowViewMonth reads nowView_*, and init
		// must run before it because it writes to the title views.
		getToday();
		// 加载控件
		init(view);
		// 加载当月天数据
		InitMonthDays();
		addView(view);

		// 求出今天之前有多少空白
		Calendar mycal = Calendar.getInstance();
		mycal.set(today_year, today_month - 1, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); for a month starting on Wednesday (4)
		// with today the 10th, index = 4 + 10 - 2 = 12, the 13th cell of a Sunday-first grid.
		blank = mycal.get(Calendar.DAY_OF_WEEK);
		index = (blank + today_date) - 2;
		today = index;
	}

	/**
	 * For a month starting on Wednesday this gives 4 - 2 = 2, so getBlank() + 10 = 12, the same
	 * position formula that initView uses.
	 */
	private int getBlank() {
		Calendar mycal = Calendar.getInstance();
		mycal.set(nowView_year, nowView_month - 1, 1);
		return mycal.get(Calendar.DAY_OF_WEEK) - 2;
	}

	/**
	 * The broadcast carries no extras; only the action string marks that the selected date
	 * changed.
	 */
	public void frushDay() {
		Intent it_brocast = new Intent(
				"CC_ETOUCH_ECALENDAR_PAD_FRUSHDATEDETAIL");
		mContext.sendBroadcast(it_brocast);
	}

	private void init(View v) {
		final_str_nian = getResources().getString(R.string.str_year);
		final_str_yue = getResources().getString(R.string.str_month);
		gridview1 = (GridView) v.findViewById(R.id.gridView1);
		gridview2 = (GridView) v.findViewById(R.id.gridView2);
		btn_left = (Button) v.findViewById(R.id.left_arrows);
		btn_right = (Button) v.findViewById(R.id.right_arrows);
		viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper_main);
		tv_gongli_title = (TextView) v.findViewById(R.id.titile_gre_ym);
		tv_nongli_title = (TextView) v.findViewById(R.id.title_lun_ym);
		ll_title = (LinearLayout) v.findViewById(R.id.LinearLayout02);
		ll_title.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// One detector serves both grids, so a fling on either grid changes the month.
		gesture = new GestureDetector(onGestireListener());
		gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				CnDayBean cdi = mylist.get(position);
				// Cells with normalDate 0 are padding outside the month and ignore taps.
				if (cdi.normalDate != 0) {
					index = position;
					nowView_date = cdi.normalDate;
					myAdapter1.notifyDataSetChanged();
					frushDay();
				}
			}
		});
		gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				CnDayBean cdi = mylist.get(position);
				if (cdi.normalDate != 0) {
					index = position;
					nowView_date = cdi.normalDate;
					myAdapter2.notifyDataSetChanged();
					frushDay();
				}
			}
		});
		gridview1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Touches go to the gesture detector first, and a recognised fling consumes the
				// event.
				return gesture.onTouchEvent(event);
			}
		});
		gridview2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
	}

	private void getToday() {
		Date today = new Date();
		// Date.getYear counts from 1900 and getMonth from 0, hence the offsets; months are kept
		// 1-based everywhere in this class.
		today_year = today.getYear() + 1900;
		today_month = today.getMonth() + 1;
		today_date = today.getDate();

		nowView_year = today_year;
		nowView_month = today_month;
		nowView_date = today_date;
	}

	public void InitMonthDays() {
		calNowViewMonth(false);
	}

	public void showNextMonth() {
		// In December the year must advance, and only if UtilsManager accepts the new year;
		// otherwise a toast is shown and no state changes.
		if (nowView_month == 12) {
			if (UtilsManager.isYearAvailable(nowView_year + 1)) {
				nowView_month = 1;
				nowView_year++;
			} else {
				Toast.makeText(mContext, R.string.year_area, Toast.LENGTH_SHORT)
						.show();
				return;
			}

		} else {
			nowView_month = nowView_month + 1;
		}
		// A month step always selects the 1st of the new month.
		nowView_date = 1;
		// Passing true makes calNowViewMonth fill the grid that is not on screen, which showNext
		// then brings in.
		calNowViewMonth(true);
		viewFlipper.setInAnimation(mContext, R.anim.push_right_in);
		viewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
		viewFlipper.showNext();
		frushDay();
	}

	public void showPreMonth() {
		// Mirror of showNextMonth: January steps back into December of the previous year when that
		// year is accepted.
		if (nowView_month == 1) {
			if (UtilsManager.isYearAvailable(nowView_year - 1)) {
				nowView_month = 12;
				nowView_year--;
			} else {
				Toast.makeText(mContext, R.string.year_area, Toast.LENGTH_SHORT)
						.show();
				return;
			}

		} else {
			nowView_month = nowView_month - 1;
		}
		nowView_date = 1;
		calNowViewMonth(true);
		// The animations are the reverse of showNextMonth's, so the old month slides out to the
		// right.
		viewFlipper.setInAnimation(mContext, R.anim.push_left_in);
		viewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
		viewFlipper.showNext();
		frushDay();
	}

	/**
	 * nongli[1] is a 1-based lunar month used as an index into lunarMonth, so it must lie within
	 * 1..lunarMonth.length. nongli[0] and nongli[3] feed the animal and cyclical names.
	 */
	public void calNowViewMonth(boolean isWillShowNext) {
		// Both helpers are created on first use and reused on every later month change.
		if (nongLiManager == null)
			nongLiManager = new CnNongLiManager();
		long[] nongli = nongLiManager.calGongliToNongli(nowView_year,
				nowView_month, nowView_date);
		// 设置年份月份
		tv_gongli_title.setText(nowView_year + final_str_nian + nowView_month
				+ final_str_yue);
		tv_nongli_title.setText(nongLiManager.cyclicalm((int) nongli[3])// 干支
				+ nongLiManager.AnimalsYear((int) nongli[0])// 生肖
				+ final_str_nian + CnNongLiManager.lunarMonth[(int) nongli[1] - 1]);// 中文月份

		if (cnNongLiUtils == null)
			cnNongLiUtils = new CnNongLiUtils();
		mylist = cnNongLiUtils.LoadMonthDays(mContext, nowView_year,
				nowView_month);
		// More than 35 cells means six rows; five-row months get taller cells so they fill the
		// same height, e.g. 50 * 6 / 5 = 60.
		if (mylist.size() > 35)
			nongligaodu_final = nongligaodu;
		else
			nongligaodu_final = (int) (nongligaodu * 6.0f / 5);
		// When a flip follows, the grid not in view gets the new data; otherwise the visible grid
		// is refreshed. Each adapter is created once and only notified after that.
		if (isWillShowNext) {
			if (this.viewFlipper.getCurrentView() == gridview1) {
				if (myAdapter2 == null) {
					myAdapter2 = new TextAdapter();
					gridview2.setAdapter(myAdapter2);
				} else {
					myAdapter2.notifyDataSetChanged();
				}
			} else {
				if (myAdapter1 == null) {
					myAdapter1 = new TextAdapter();
					gridview1.setAdapter(myAdapter1);
				} else {
					myAdapter1.notifyDataSetChanged();
				}
			}
		} else {
			if (this.viewFlipper.getCurrentView() == gridview1) {
				if (myAdapter1 == null) {
					myAdapter1 = new TextAdapter();
					gridview1.setAdapter(myAdapter1);
				} else {
					myAdapter1.notifyDataSetChanged();
				}
			} else {
				if (myAdapter2 == null) {
					myAdapter2 = new TextAdapter();
					gridview2.setAdapter(myAdapter2);
				} else {
					myAdapter2.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Draws one cell per entry of the outer mylist, so it always shows whichever month was loaded
	 * last.
	 */
	class TextAdapter extends BaseAdapter {
		LayoutInflater inflater;
		GridHodler holder;

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item, null);
				holder = new GridHodler();
				holder.normalDate = (TextView) convertView
						.findViewById(R.id.item_gre);
				holder.chinaDate = (TextView) convertView
						.findViewById(R.id.item_lunar);
				holder.item_layout = (LinearLayout) convertView
						.findViewById(R.id.item_layout);
				holder.isHaveTask = (LinearLayout) convertView
						.findViewById(R.id.linearLayout1);
				holder.tv_taskNumbers = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (GridHodler) convertView.getTag();
			}
			// Set on every bind because a recycled cell keeps the height of the month it last
			// showed.
			holder.item_layout.setMinimumHeight(nongligaodu_final);

			CnDayBean cdi = mylist.get(position);
			// Padding cells are made invisible but still take up space, so the columns stay
			// aligned; the task badge is cleared because the view may be recycled from a real day.
			if (cdi.normalDate == 0) {
				holder.isHaveTask.setBackgroundColor(Color.TRANSPARENT);
				holder.item_layout.setVisibility(View.INVISIBLE);
				holder.tv_taskNumbers.setText("");
			} else {
				// Drawing keeps index in step with the selected day.
				if (cdi.normalDate == nowView_date) {
					index = position;
				}
				holder.item_layout.setVisibility(View.VISIBLE);
				// 判断是否是周末
				int temp = position % 7;
				if (temp == 0 || temp == 6) {
					holder.normalDate.setTextColor(Color.rgb(255, 255, 0));
					holder.normalDate.getPaint().setFakeBoldText(true);
				} else {
					holder.normalDate.setTextColor(Color.rgb(255, 255, 255));
					holder.normalDate.getPaint().setFakeBoldText(false);
				}
				// 判断是否是当天
				if (nowView_year == today_year && nowView_month == today_month
						&& cdi.normalDate == today_date) {
					holder.item_layout.setBackgroundResource(R.drawable.today_bg);
				} else {
					if (cdi.normalDate == nowView_date) {
						holder.item_layout
								.setBackgroundResource(R.drawable.date_bg_sel);
					} else {
						if (position == index) {
							holder.item_layout
									.setBackgroundResource(R.drawable.date_bg_sel);
						} else {
							holder.item_layout
									.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				}
				holder.normalDate.setText(String.valueOf(cdi.normalDate));
				// The lower line shows the first non-empty item among festival, solar term and
				// jiuOrFu, or else the lunar day, switching to the lunar month name on the 1st.
				// festivalType 1 is orange, 2 and 3 are magenta, and any other value is dark blue.
				if (!cdi.festival.toString().trim().equals("")) {
					holder.chinaDate.setText(cdi.festival.toString());
					if (cdi.festivalType == 1) {
						holder.chinaDate.setTextColor(Color.rgb(255, 96, 0));
					} else if (cdi.festivalType == 2 || cdi.festivalType == 3) {
						holder.chinaDate.setTextColor(Color.rgb(204, 0, 153));
					} else {
						holder.chinaDate.setTextColor(Color.rgb(0, 60, 95));
					}
				} else if (!cdi.jieQi.equals("")) {
					holder.chinaDate.setText(cdi.jieQi);
					holder.chinaDate.setTextColor(Color.rgb(48, 255, 0));
				} else if (!cdi.jiuOrFu.equals("")) {
					holder.chinaDate.setText(cdi.jiuOrFu);
					holder.chinaDate.setTextColor(Color.rgb(48, 255, 0));
				} else {
					if (cdi.chinaDate == 1) {
						holder.chinaDate.setText(cdi.chinaMonth_str);
					} else {
						holder.chinaDate.setText(cdi.chinaDate_str);
					}
					holder.chinaDate.setTextColor(Color.rgb(207, 207, 207));
				}
				// The task badge and its count appear only for days with at least one task.
				if (cdi.taskNumbers != 0) {
					holder.isHaveTask.setBackgroundResource(R.drawable.date_task);
					holder.tv_taskNumbers.setText(cdi.taskNumbers + "");
				} else {
					holder.isHaveTask.setBackgroundColor(Color.TRANSPARENT);
					holder.tv_taskNumbers.setText("");
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds a cell's child views in its tag, so recycled cells skip the findViewById lookups.
	 */
	class GridHodler {
		TextView normalDate;
		TextView chinaDate;
		LinearLayout item_layout;
		LinearLayout isHaveTask;
		TextView tv_taskNumbers;
	}

	public GestureDetector.OnGestureListener onGestireListener() {
		return new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A horizontal move of more than 50 pixels to the right goes back a month, and to
				// the left goes forward; shorter flings are still consumed.
				if (e2.getX() - e1.getX() > 50) {
					showPreMonth();
				} else if (e2.getX() - e1.getX() < -50) {
					showNextMonth();
				}

				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			showPreMonth();
		} else if (v == btn_right) {
			showNextMonth();
		} else if (v == ll_title) {
			// The picker opens on the 1st of the month in view.
			final CalendarDatePickerDialog datePicker = new CalendarDatePickerDialog(
					mContext, true, nowView_year, nowView_month, 1);
			datePicker.setContentTitle(mContext
					.getString(R.string.select_date_title));
			datePicker.setOkButton(getResources().getString(R.string.btn_ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// isGongli means a solar date was picked; otherwise the lunar pick is
							// converted, with getday holding year, month and day in that order.
							if (datePicker.isGongli) {
								if (UtilsManager
										.isYearAvailable(datePicker.now_year)) {
									nowView_year = datePicker.now_year;
									nowView_month = datePicker.now_month;
									nowView_date = datePicker.now_date;
									// getBlank reads nowView_year and nowView_month, so it must
									// run after both are set.
									index = (getBlank() + nowView_date);

								} else {
									Toast.makeText(mContext,
											R.string.year_area,
											Toast.LENGTH_SHORT).show();
									// When the year is out of range the dialog closes and the view
									// keeps its current month.
									datePicker.cancel();
									return;
								}

							} else {
								CnNongLiManager manager = new CnNongLiManager();
								long[] getday = manager.nongliToGongli(
										datePicker.now_year,
										datePicker.now_month,
										datePicker.now_date, false);

								if (UtilsManager.isYearAvailable((int) getday[0])) {
									nowView_year = (int) getday[0];
									nowView_month = (int) getday[1];
									nowView_date = (int) getday[2];
									index = (getBlank() + nowView_date);
								} else {
									Toast.makeText(mContext,
											R.string.year_area,
											Toast.LENGTH_SHORT).show();
									datePicker.cancel();
									return;
								}
							}
							datePicker.cancel();
							// InitMonthDays refills the visible grid without flipping, and the
							// broadcast uses the same action as frushDay.
							InitMonthDays();
							Intent it_brocast = new Intent(
									"CC_ETOUCH_ECALENDAR_PAD_FRUSHDATEDETAIL");
							mContext.sendBroadcast(it_brocast);
						}
					});
			datePicker.setCancelButton(getResources().getString(
					R.string.btn_cancel), null);
			datePicker.show();
		}
	}
}
