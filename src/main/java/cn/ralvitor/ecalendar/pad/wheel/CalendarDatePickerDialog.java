/*
 * A dialog with three WheelViews for year, month and day, and a radio group that switches between
 * the Gregorian and the lunar calendar. The public fields hold the date and follow the wheels:
 * wheel changes arrive through onChanged, and showDate and showDays rebuild the month and day
 * wheels from the fields. The dialog listens to its own wheels before showDate first runs, so
 * setCurrentItem calls made while a date is shown come back through onChanged and may run showDays
 * again, with the same result. OK stays disabled while any wheel scrolls.
 */
package cn.ralvitor.ecalendar.pad.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

/**
 * Picks a year, month and day on three wheels, in 公历 or 农历 (a lunar month here is never the
 * leap one). Switching the calendar converts the date shown, as common/DatePickerDialog does. The
 * chosen date is read from isGongli, now_year, now_month and now_date (month and day 1-based).
 */
public class CalendarDatePickerDialog extends Dialog implements OnWheelChangedListener,
		OnWheelScrollListener {
	public boolean isGongli;
	public int now_year;
	public int now_month;
	public int now_date;

	private CnNongLiManager cm = new CnNongLiManager();
	private TextView tv_title;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private Button btn_ok;
	private Button btn_cancel;

	public CalendarDatePickerDialog(Context context, boolean isGongli_, int year, int month, int day) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_picker_dialog);
		isGongli = isGongli_;
		now_year = year;
		now_month = month;
		now_date = day;

		tv_title = (TextView) findViewById(R.id.date_picker_title);
		wv_year = (WheelView) findViewById(R.id.date_picker_year);
		wv_month = (WheelView) findViewById(R.id.date_picker_month);
		wv_day = (WheelView) findViewById(R.id.date_picker_day);
		btn_ok = (Button) findViewById(R.id.date_picker_ok);
		btn_cancel = (Button) findViewById(R.id.date_picker_cancel);

		// Year items are offsets from UtilsManager.minYear; showDate and onChanged convert with
		// the same offset.
		wv_year.setAdapter(new NumericWheelAdapter(UtilsManager.minYear, UtilsManager.maxYear - 1));
		for (WheelView wheel : new WheelView[] { wv_year, wv_month, wv_day }) {
			wheel.addChangingListener(this);
			wheel.addScrollingListener(this);
		}
		showDate();

		RadioGroup rg = (RadioGroup) findViewById(R.id.date_picker_calendar);
		rg.check(isGongli ? R.id.date_picker_gongli : R.id.date_picker_nongli);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The conversion follows the button now checked and starts from the calendar the
				// fields are still in; slot [6] of a lunar result, the leap flag, is not read.
				long[] date;
				if (checkedId == R.id.date_picker_gongli) {
					date = cm.nongliToGongli(now_year, now_month, now_date, false);
				} else {
					date = cm.calGongliToNongli(now_year, now_month, now_date);
				}
				// isGongli changes only after the conversion and before showDate, which picks the
				// wheels' labels by it.
				isGongli = checkedId == R.id.date_picker_gongli;
				now_year = (int) date[0];
				now_month = (int) date[1];
				now_date = (int) date[2];
				showDate();
			}
		});
	}

	public void setContentTitle(String title) {
		tv_title.setText(title);
	}

	public void setOkButton(String text, View.OnClickListener listener) {
		setButton(btn_ok, text, listener);
	}

	/** A null listener just closes the dialog. */
	public void setCancelButton(String text, View.OnClickListener listener) {
		setButton(btn_cancel, text, listener);
	}

	private void setButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		// The default listener calls cancel, so any cancel listener runs just as it would for the
		// back key.
		button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/** Puts now_year, now_month and now_date on the wheels, with the names of isGongli's calendar. */
	private void showDate() {
		// The month wheel has 12 items in either calendar; only the labels differ.
		wv_month.setAdapter(isGongli ? new NumericWheelAdapter(1, 12) : new ArrayWheelAdapter(
				CnNongLiManager.lunarMonth, 12));
		wv_year.setCurrentItem(now_year - UtilsManager.minYear);
		wv_month.setCurrentItem(now_month - 1);
		showDays();
	}

	/** The day wheel holds the days of now_month; a day past its end becomes the last. */
	private void showDays() {
		// Example: now_date 31, then a switch to a 30-day month, leaves now_date at 30 and the
		// wheel on index 29.
		int days = UtilsManager.getOneMonthDays(isGongli, now_year, now_month, 0);
		now_date = Math.min(now_date, days);
		wv_day.setAdapter(isGongli ? new NumericWheelAdapter(1, days) : new ArrayWheelAdapter(
				CnNongLiManager.lunarDate, days));
		wv_day.setCurrentItem(now_date - 1);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wv_day) {
			// A day change affects no other wheel, so the day wheel is not rebuilt.
			now_date = newValue + 1;
			return;
		}
		if (wheel == wv_year) {
			now_year = UtilsManager.minYear + newValue;
		} else {
			now_month = newValue + 1;
		}
		// A new year or month can change the month's length, so the day wheel is rebuilt and the
		// day capped.
		showDays();
	}

	/** While a wheel still turns its item is not the chosen one yet, so OK waits. */
	@Override
	public void onScrollingStarted(WheelView wheel) {
		btn_ok.setEnabled(false);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		btn_ok.setEnabled(true);
	}
}
