/*
 * Robolectric tests of the main screen at a 1280x800 landscape configuration. They cover paging
 * the month grid by arrow and by fling, tapping a day, choosing a date in the picker in 公历 and 农历
 * modes, and the 今天 button. Each step is followed by AppScreens.idle(), and then the header
 * TextViews, and the detail panel looked up under linearLayout4, are checked against a Calendar or
 * a fixed date. The helpers fling, tapDay and pick reach the grid and the dialog the way a touch
 * would, rather than calling the activity's methods.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.ecalendar.pad.wheel.CalendarDatePickerDialog;
import cn.ralvitor.ecalendar.pad.wheel.WheelView;

/** The month grid, the date picker and the header and detail panel that follow them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CalendarTest {
	private StartActivity main;

	@Before
	public void setUp() {
		HostFixes.apply();
		main = AppScreens.openMainScreen().get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String detail(int id) {
		// The id is searched only inside linearLayout4, so a view with the same id elsewhere on
		// the screen is not picked up.
		return ((TextView) main.findViewById(R.id.linearLayout4).findViewById(id)).getText().toString();
	}

	private GridView shownGrid() {
		// The flipper's current child is the grid on screen. It changes after each page, so
		// callers fetch it again every time.
		return (GridView) ((ViewFlipper) main.findViewById(R.id.viewFlipper_main)).getCurrentView();
	}

	private void fling(float dx) {
		GridView grid = shownGrid();
		long t = SystemClock.uptimeMillis();
		// The swipe is centred on the grid. It starts dx/2 before the centre and ends dx after the
		// start. For example, with dx = -400 on a 1000-wide grid, x goes from 700 to 500 to 300,
		// which is a swipe to the left.
		float x = grid.getWidth() / 2f - dx / 2, y = grid.getHeight() / 2f;
		// All three events share downTime t and are 20 ms apart, so they form one gesture that
		// lasts 40 ms.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
		AppScreens.idle();
	}

	private void tapDay(int date) {
		GridView grid = shownGrid();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Only visible cells are checked, and the first one whose item_gre text equals the day
			// number is used.
			if (grid.getChildAt(i).getVisibility() == View.VISIBLE && String.valueOf(date).equals(((TextView) grid.getChildAt(i).findViewById(R.id.item_gre)).getText())) {
				// The child index is relative to the first visible position. Adding the two gives
				// the adapter position, which is passed as both position and id.
				int position = grid.getFirstVisiblePosition() + i;
				grid.performItemClick(grid.getChildAt(i), position, position);
				AppScreens.idle();
				return;
			}
		}
		throw new AssertionError("no cell for day " + date);
	}

	/** Opens the picker from the grid's title, turns its wheels and presses OK. */
	private void pick(boolean gongli, int year, int monthIndex, int dayIndex) {
		main.findViewById(R.id.LinearLayout02).performClick();
		CalendarDatePickerDialog picker = (CalendarDatePickerDialog) ShadowDialog.getLatestDialog();
		if (!gongli) {
			((RadioButton) picker.findViewById(R.id.date_picker_nongli)).performClick();
		}
		((WheelView) picker.findViewById(R.id.date_picker_year)).setCurrentItem(year - 1901);
		((WheelView) picker.findViewById(R.id.date_picker_month)).setCurrentItem(monthIndex);
		((WheelView) picker.findViewById(R.id.date_picker_day)).setCurrentItem(dayIndex);
		picker.findViewById(R.id.date_picker_ok).performClick();
		AppScreens.idle();
	}

	private static String day(Calendar c) {
		// Gives the header form with unpadded month and day, for example 2026年10月1日.
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	@Test
	public void theGridMovesAMonthOnAnArrowAndOnAFling() {
		Calendar first = Calendar.getInstance();
		// Day 1 is used because after a month step the header shows the first of the new month. It
		// also keeps Calendar.add from clamping a day such as the 31st.
		first.set(Calendar.DAY_OF_MONTH, 1);
		main.findViewById(R.id.right_arrows).performClick();
		AppScreens.idle();
		first.add(Calendar.MONTH, 1);
		assertEquals(first.get(Calendar.YEAR) + "年" + (first.get(Calendar.MONTH) + 1) + "月", text(R.id.titile_gre_ym));
		assertEquals(day(first), text(R.id.textView_date_i));

		fling(-400); // to the left: the next month
		first.add(Calendar.MONTH, 1);
		assertEquals(day(first), text(R.id.textView_date_i));
		fling(400); // to the right: the month before
		first.add(Calendar.MONTH, -1);
		assertEquals(day(first), text(R.id.textView_date_i));
		main.findViewById(R.id.left_arrows).performClick();
		AppScreens.idle();
		first.add(Calendar.MONTH, -1);
		assertEquals(day(first), text(R.id.textView_date_i));
	}

	@Test
	public void aTappedDayDrivesTheHeaderAndTheDetailWithItsAlmanac() {
		// Brings the grid to October 2026, so the day 1 tapped next is 1 October.
		pick(true, 2026, 9, 14);
		tapDay(1);
		assertEquals("2026年10月1日", text(R.id.textView_date_i));
		assertEquals("星期四", text(R.id.textView_week_i));
		assertEquals("廿一", text(R.id.textView_nongli_i));
		// the detail panel: date and that day's almanac from the calendar database
		assertEquals("2026年10月1日", detail(R.id.textView1));
		assertEquals("冲虎(壬寅)煞南", detail(R.id.textView11));
		assertEquals("大驿土", detail(R.id.textView13));
		assertEquals("房床炉 房内中", detail(R.id.textView17));
	}

	@Test
	public void thePickersLunarChoiceLandsOnTheRightGregorianDay() {
		pick(false, 2026, 0, 0); // 农历 2026 正月初一
		// In 2026 the lunar 正月初一 falls on 17 February, so the grid moves to February and selects
		// that day.
		assertEquals("2026年2月", text(R.id.titile_gre_ym));
		assertEquals("2026年2月17日", text(R.id.textView_date_i));
		assertEquals("初一", text(R.id.textView_nongli_i));
	}

	@Test
	public void todayComesBackFromAnotherMonth() {
		// February 2026 has the fewest cells a month can have (28), fewer than today's cell late
		// in a month: 今天 read today's cell out of the month shown and failed there.
		pick(true, 2026, 1, 0);
		// button1 is 今天; it is pressed while February 2026 is on screen.
		main.findViewById(R.id.button1).performClick();
		AppScreens.idle();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", text(R.id.titile_gre_ym));
		assertEquals(day(today), text(R.id.textView_date_i));
		assertEquals(day(today), detail(R.id.textView1));
	}
}
