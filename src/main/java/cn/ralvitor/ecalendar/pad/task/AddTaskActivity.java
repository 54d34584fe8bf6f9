/*
 * Lets the user create or edit a scheduled task and store it in the database. onCreate fills a
 * MyFestivalBean, either from the "festival" intent extra through stringToBean or with defaults
 * for a new entry. Init then binds the views and shows the bean's values, so it must run after the
 * bean is filled. One click listener routes each view to a date picker, a time picker, a cycle
 * list, save, delete or close, and the pickers write straight back into the bean. Save and delete
 * go through DBManager, mark backup as needed in Preferences, and post to the handler, which sets
 * RESULT_OK and finishes.
 */
package cn.ralvitor.ecalendar.pad.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.common.DatePickerDialog;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.common.Times;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;

import java.util.Calendar;

public class AddTaskActivity extends EActivity {
	private EditText edt_festivalName;// 节日名称控件
	private TextView tv_festivalName_title;
	private Button btn_close;// 关闭按钮
	private TextView tv_festivalDate;// 日期选择器
	private TextView tv_festivalTime;// 时间选择器
	private TextView tv_festivalCycle;// 周期选择器
	// 初始化一个节日对象
	private MyFestivalBean myFestivalBean = new MyFestivalBean();
	/**
	 * Kept as a field so the OK callback can read now_year, now_month and now_date from the same
	 * dialog instance that was shown.
	 */
	private DatePickerDialog dp = null;
	private String[] str_cycles;// 存储重复周期字符串数组
	/**
	 * These unit strings are appended after the year, month and day numbers in
	 * getFestivalDateString.
	 */
	private String final_str_nian;
	private String final_str_yue;
	private String final_str_ri;
	private Button btn_save;// 保存按钮
	private Button btn_delete;// 删除按钮
	private DBManager db = null;
	ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_task_activity);
		// Every save and delete in this screen goes through this one handle.
		db = DBManager.open(this);
		str_cycles = getResources().getStringArray(R.array.festivalCycles);
		final_str_nian = getResources().getString(R.string.str_year);
		final_str_yue = getResources().getString(R.string.str_month);
		final_str_ri = getResources().getString(R.string.str_day);
		// 接收传入的节日数据
		String festival = getIntent().getStringExtra("festival");
		// A missing or empty extra means a new task; a new task keeps the bean's own rawId, which
		// the later branches treat as not yet stored when it is negative.
		if (festival == null || festival.equals("")) {
			myFestivalBean.rawType = 1;
			
			// 新建时默认时间为当前时间十分钟后
			Calendar cal=Calendar.getInstance();
			// Calendar.add rolls over past the hour and midnight, so a time of 23:55 becomes
			// 00:05; only hour and minute are copied, and the date fields are not touched here.
			cal.add(Calendar.MINUTE, 10);
			myFestivalBean.hour = cal.get(Calendar.HOUR_OF_DAY);
			myFestivalBean.minute = cal.get(Calendar.MINUTE);
		}
		else
			myFestivalBean.stringToBean(festival);
		Init();
	}

	public void Init() {
		btn_close = (Button) findViewById(R.id.button2);
		tv_festivalName_title = (TextView) findViewById(R.id.textView_festialName_title);
		edt_festivalName = (EditText) findViewById(R.id.editText_festivalName);
		tv_festivalDate = (TextView) findViewById(R.id.textView_festivalDate);
		tv_festivalTime = (TextView) findViewById(R.id.textView_festivalTime);
		tv_festivalCycle = (TextView) findViewById(R.id.textView_festivalCycle);
		edt_festivalName.setHint("请输入日程");
		btn_save = (Button) findViewById(R.id.button_save);
		btn_delete = (Button) findViewById(R.id.button_delete);
		btn_close.setOnClickListener(onClick());
		tv_festivalDate.setOnClickListener(onClick());
		tv_festivalTime.setOnClickListener(onClick());
		tv_festivalCycle.setOnClickListener(onClick());
		btn_save.setOnClickListener(onClick());
		btn_delete.setOnClickListener(onClick());
		tv_festivalName_title
				.setText(getResources().getString(R.string.task_name));
		// 完成以上初始化后填入数据
		edt_festivalName.setText(myFestivalBean.festivalName);
		// Puts the cursor after the existing name; this needs festivalName to be non-null, since
		// its length is read.
		edt_festivalName.setSelection(myFestivalBean.festivalName.length());
		tv_festivalDate
				.setText(getFestivalDateString(
						myFestivalBean.normalOrChina == 0,
						myFestivalBean.year, myFestivalBean.month,
						myFestivalBean.date));
		tv_festivalTime.setText(getFestivalTimeString(myFestivalBean.hour,myFestivalBean.minute));
		// festivalCycle is used as an index into str_cycles, so it must stay within the
		// R.array.festivalCycles array; the cycle dialog stores exactly such an index.
		tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
		// A negative rawId means the task has no database row yet, so there is nothing to delete.
		if (myFestivalBean.rawId < 0) {
			btn_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call returns a new listener, and Init calls it six times; every instance dispatches on
	 * the clicked view's id.
	 */
	public View.OnClickListener onClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.textView_festivalDate:
					dp = new DatePickerDialog(AddTaskActivity.this, true,
							myFestivalBean.year, myFestivalBean.month,
							myFestivalBean.date);
					dp.setRadioGroupGone(true);
					dp.setOkButton(getResources().getString(R.string.btn_ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 选择完成后将dp的数据召回
									myFestivalBean.year = dp.now_year;
									myFestivalBean.month = dp.now_month;
									myFestivalBean.date = dp.now_date;
									tv_festivalDate
											.setText(getFestivalDateString(
													true, myFestivalBean.year,
													myFestivalBean.month,
													myFestivalBean.date));
								}
							});
					dp.setCancelButton(getResources().getString(
							R.string.btn_cancel), null);
					dp.show();
					break;
				case R.id.textView_festivalTime:
					// Opens at the bean's current hour and minute, and uses 24-hour mode when
					// Times.is24 reports it.
					new TimePickerDialog(
							AddTaskActivity.this,
							new TimePickerDialog.OnTimeSetListener() {
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									myFestivalBean.hour=hourOfDay;
									myFestivalBean.minute=minute;
									tv_festivalTime.setText(getFestivalTimeString(hourOfDay, minute));
								}
							}, myFestivalBean.hour, myFestivalBean.minute,
							Times.is24(AddTaskActivity.this)).show();
					break;
				case R.id.textView_festivalCycle:
					new AlertDialog.Builder(AddTaskActivity.this)
							.setItems(
									str_cycles,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											tv_festivalCycle
													.setText(str_cycles[which]);
											myFestivalBean.festivalCycle = which;
										}
									}).show();
					break;
				case R.id.button_save:
					// 名称不能为空，为空时提示错误
					if (!edt_festivalName.getText().toString().trim()
							.equals("")) {
						// 保存操作，如果id号小于零就说明是新建，否则是更新
						myFestivalBean.festivalName = edt_festivalName.getText().toString().trim();
						saveFestivalToDb(myFestivalBean);
						
						// The backup flag is set after the database call; closing the screen
						// happens later through the handler message.
						Preferences.getInstance(AddTaskActivity.this).setIsFestivalAndTaskNeedBackUp(true);
					} else {
						edt_festivalName.setError(getResources().getString(
								R.string.canNotNull));
						edt_festivalName.requestFocus();
						
					}
					break;
				case R.id.button_delete:
					new AlertDialog.Builder(AddTaskActivity.this).setTitle(
							R.string.notice).setMessage(R.string.task_delete)
							.setPositiveButton(R.string.btn_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The row is deleted only after the user confirms in
											// the dialog.
											deleteOnFestivalFromDb(myFestivalBean.rawId);
											Preferences.getInstance(AddTaskActivity.this).setIsFestivalAndTaskNeedBackUp(true);
										}
									}).setNegativeButton(
									R.string.btn_cancel, null).show();
					break;
				case R.id.button2:
					finish();
					break;
				case R.id.button1:
					finish();
					break;
				}
			}
		};
	}

	/**
	 * The numbers are written without padding, so month 3 and day 5 appear as "3" and "5" between
	 * the unit strings.
	 */
	public String getFestivalDateString(boolean isGongli, int now_year,
			int now_month, int now_date) {
		return String.valueOf(now_year) + final_str_nian
				+ String.valueOf(now_month) + final_str_yue
				+ String.valueOf(now_date) + final_str_ri;
	}
	
	/**
	 * Pads each part to two digits: 9 and 5 give "09:05", and 14 and 30 give "14:30".
	 */
	public String getFestivalTimeString(int hour,int minute){
		StringBuffer sb=new StringBuffer();
		sb.append(hour < 10 ? "0" + hour : hour);
		sb.append(":");
		sb.append(minute < 10 ? "0" + minute : minute);
		return sb.toString();
	}
	
	/**
	 * Message 1 (saved) and message 2 (deleted) both return RESULT_OK to the caller and close the
	 * screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void saveFestivalToDb(MyFestivalBean festival) {
		if (festival.rawId < 0) {// 插入一条新数据
			db.insertOneFestivalToMyFestival(festival.year, festival.month,
					festival.date, festival.normalOrChina, festival.festivalName,
					festival.type, festival.festivalCycle,festival.hour,festival.minute, festival.rawType);
		} else {
			db.updateOneFestivalToMyFestaival(festival.rawId, festival.year,
					festival.month, festival.date,festival.normalOrChina,
					festival.festivalName, festival.type, festival.festivalCycle,
					festival.hour,festival.minute, festival.rawType);
		}
		// The message is queued on the main thread, so finish runs only after the click handling
		// that called this method has returned.
		handler.sendEmptyMessage(1);
	}

	public void deleteOnFestivalFromDb(int rawId) {
		db.deleteOneMyFestival(rawId);
		handler.sendEmptyMessage(2);
	}
}
