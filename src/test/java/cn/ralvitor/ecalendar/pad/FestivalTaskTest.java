/*
 * Robolectric tests that drive the festival panel (FestvialView) and the task panel
 * (AllTaskActivity) through their add and edit screens. A click only records the next intent in
 * the activity's shadow, so startFrom and openRow build the target screen from that intent. A
 * finished edit is fed back to the task panel with receiveResult. The lists are filled by a loader
 * thread, so waitFor polls the main looper until a new adapter is set. Expected day counts are
 * derived from the today value fixed in setUp. Some rows are inserted directly with DBManager to
 * give a test its starting data.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.common.DatePickerDialog;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.task.AddTaskActivity;
import cn.ralvitor.ecalendar.pad.task.AllTaskActivity;
import cn.ralvitor.ecalendar.pad.view.AddFestivalActivity;
import cn.ralvitor.ecalendar.pad.view.AddFestivalView;
import cn.ralvitor.ecalendar.pad.view.FestvialView;

/** The festival panel and the task panel, driven through their add/edit screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FestivalTaskTest {
	/**
	 * The date every expectation in a test is built from, fixed once before the test runs.
	 */
	private LocalDate today;

	@Before
	public void setUp() throws Exception {
		HostFixes.apply();
		// the panels count from the clock: keep a run off midnight, and tasks at 23:59 ahead of it
		LocalTime now = LocalTime.now();
		// After 23:57 the test sleeps past midnight plus 2 s. For example, at 23:58:00 it sleeps
		// about 122000 ms. today then matches the panels' clock, and a task at 23:59 is still
		// ahead of the current time.
		if (now.isAfter(LocalTime.of(23, 57))) {
			Thread.sleep(ChronoUnit.MILLIS.between(now, LocalTime.MAX) + 2000);
		}
		today = LocalDate.now();
	}

	@Test
	public void savedSolarAndLunarFestivalsShowWithTheirDaysToGoPinnedOneFirst() throws Exception {
		// A plain Activity hosts the panel, which is built as a view.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FestvialView panel = openPanel(host);

		// 公历: today's date a year on, not repeating
		AddFestivalActivity add = startFrom(host, panel.findViewById(R.id.button1), AddFestivalActivity.class);
		type(add, "开业");
		DatePickerDialog picker = openDatePicker(add);
		// One press on the year-add button. The picker's now_year, now_month and now_date are read
		// after the press to get the date it holds.
		press(picker, R.id.button_timepicker_year_add);
		LocalDate solar = LocalDate.of(picker.now_year, picker.now_month, picker.now_date);
		ok(picker);
		save(add);
		assertTrue(add.isFinishing());
		// Saving must close the screen and send this broadcast action.
		assertTrue(sent("CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL"));

		// 农历: today's lunar date a lunar year on, pinned
		panel = openPanel(host);
		add = startFrom(host, panel.findViewById(R.id.button1), AddFestivalActivity.class);
		type(add, "还愿");
		picker = openDatePicker(add);
		// radio1 switches the picker to lunar mode, which isGongli false confirms.
		picker.findViewById(R.id.radio1).performClick();
		assertFalse(picker.isGongli);
		press(picker, R.id.button_timepicker_year_add);
		// In lunar mode the picker fields hold a lunar year, month and day.
		// Lunar.fromYmd(...).getSolar() turns them into the Gregorian day that the days-to-go
		// count is measured against.
		Solar lunarDay = Lunar.fromYmd(picker.now_year, picker.now_month, picker.now_date).getSolar();
		LocalDate lunar = LocalDate.of(lunarDay.getYear(), lunarDay.getMonth(), lunarDay.getDay());
		ok(picker);
		// Ticking textView_festivalZhiding pins this festival.
		add.findViewById(R.id.textView_festivalZhiding).performClick();
		save(add);

		panel = openPanel(host);
		ListView list = (ListView) panel.findViewById(R.id.listView1);
		View row = row(list, "开业");
		assertEquals("还有", text(row, R.id.textView2));
		// The count is ChronoUnit.DAYS.between(today, solar). For example, from 2025-03-10 to
		// 2026-03-10 it is 365.
		assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, solar)), text(row, R.id.textView3));
		assertEquals(solar.getYear() + "年" + solar.getMonthValue() + "月" + solar.getDayOfMonth() + "日",
				text(row, R.id.textView6));
		assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, lunar)), text(row(list, "还愿"), R.id.textView3));
		// The pinned festival must be the first row and must also fill the panel's own textView3.
		assertEquals("还愿", text(rowAt(list, 0), R.id.textView1));
		assertEquals("还愿", text(panel, R.id.textView3));
	}

	@Test
	public void festivalOpenedFromThePanelIsDeleted() throws Exception {
		DBManager.open(RuntimeEnvironment.getApplication()).insertOneFestivalToMyFestival(today.getYear() + 1, 5, 1,
				0, "劳动节", 5, 0, 9, 0, 0);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FestvialView panel = openPanel(host);
		ListView list = (ListView) panel.findViewById(R.id.listView1);
		AddFestivalActivity edit = openRow(host, list, "劳动节", AddFestivalActivity.class);
		assertEquals("劳动节", ((EditText) edit.findViewById(R.id.editText_festivalName)).getText().toString());
		// The inserted row must open with 生活 as its type.
		assertEquals("生活", text(edit.getWindow().getDecorView(), R.id.textView_festivalType));

		edit.findViewById(R.id.button_delete).performClick();
		confirm();
		assertTrue(edit.isFinishing());

		panel = openPanel(host);
		assertFalse(names((ListView) panel.findViewById(R.id.listView1)).contains("劳动节"));
	}

	@Test
	public void emptyNameIsRefusedForFestivalAndTask() {
		DBManager db = DBManager.open(RuntimeEnvironment.getApplication());
		// The row count is taken before and compared after, so a refused save must not write
		// anything.
		int rows = db.getAllMyFestival().getCount();
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(Robolectric.buildActivity(AddFestivalActivity.class).setup().get());
		screens.add(Robolectric.buildActivity(AddTaskActivity.class).setup().get());
		for (Activity screen : screens) {
			// A name of spaces only counts as empty. The screen must stay open and set an error on
			// the name field.
			type(screen, "   ");
			save(screen);
			assertFalse(screen.isFinishing());
			assertNotNull(((EditText) screen.findViewById(R.id.editText_festivalName)).getError());
		}
		assertEquals(rows, db.getAllMyFestival().getCount());
	}

	@Test
	public void savedTaskShowsOnItsDayAndInTheFutureAndAPastOneInThePast() throws Exception {
		AllTaskActivity panel = openTaskPanel();

		// today at 23:59
		AddTaskActivity add = startFrom(panel, panel.findViewById(R.id.button2), AddTaskActivity.class);
		type(add, "交报告");
		add.findViewById(R.id.textView_festivalTime).performClick();
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 23:59 is ahead of the current time because of the wait in setUp, so the task counts as
		// today and as future.
		clock.updateTime(23, 59);
		ok(clock);
		assertEquals("23:59", text(add.getWindow().getDecorView(), R.id.textView_festivalTime));
		returnTo(panel, add);
		ListView list = (ListView) panel.findViewById(R.id.ListView_task);
		assertEquals("交报告", text(rowAt(list, 0), R.id.TextView_title));

		// toggleButton1 is the future tab.
		panel.findViewById(R.id.toggleButton1).performClick();
		waitFor(list, true);
		// The footer views are subtracted so only the real task rows are counted.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		View row = rowAt(list, 0);
		assertEquals("交报告", text(row, R.id.TextView01));
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日",
				text(row, R.id.textView1));

		// the same day a year back
		add = startFrom(panel, panel.findViewById(R.id.button2), AddTaskActivity.class);
		type(add, "旧账");
		DatePickerDialog picker = openDatePicker(add);
		press(picker, R.id.button_timepicker_year_reduce);
		ok(picker);
		returnTo(panel, add);
		// toggleButton2 is the past tab, which must hold only the task dated a year back.
		panel.findViewById(R.id.toggleButton2).performClick();
		waitFor(list, true);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("旧账", text(rowAt(list, 0), R.id.TextView01));
	}

	@Test
	public void taskOpenedFromTheListIsDeleted() throws Exception {
		DBManager.open(RuntimeEnvironment.getApplication()).insertOneFestivalToMyFestival(today.getYear(),
				today.getMonthValue(), today.getDayOfMonth(), 0, "买菜", 4, 0, 23, 59, 1);
		AllTaskActivity panel = openTaskPanel();
		ListView list = (ListView) panel.findViewById(R.id.ListView_task);
		assertEquals(1, list.getAdapter().getCount());

		AddTaskActivity edit = openRow(panel, list, "买菜", AddTaskActivity.class);
		edit.findViewById(R.id.button_delete).performClick();
		confirm();
		// Hands the edit screen's result code back to the panel, as a return from the screen it
		// started for a result, and then waits for the reload.
		shadowOf(panel).receiveResult(shadowOf(panel).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), null);
		waitFor(list, true);
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---- AddFestivalView: the festival editor as a view ----

	@Test
	public void festivalViewBuiltFromALayoutLoadsTheFestivalGiven() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Built through the constructor that takes an attribute set, as layout inflation would
		// build it, before a festival is loaded.
		AddFestivalView editor = new AddFestivalView(host, Robolectric.buildAttributeSet().build());
		MyFestivalBean festival = new MyFestivalBean();
		festival.rawId = 7;
		festival.festivalName = "劳动节";
		// The festival is passed in its beanToString form. With a rawId set, the editor shows its
		// delete button.
		editor.setFestivalStr(festival.beanToString());
		assertEquals("劳动节", ((EditText) editor.findViewById(R.id.editText_festivalName)).getText().toString());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.button_delete).getVisibility());
	}

	@Test
	public void pinTickedInTheFestivalViewIsKeptOnSave() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AddFestivalView editor = new AddFestivalView(host);
		((EditText) editor.findViewById(R.id.editText_festivalName)).setText("开业");
		editor.findViewById(R.id.textView_festivalZhiding).performClick();
		editor.findViewById(R.id.button_save).performClick();
		// Runs what the save click posted to the main looper before the database is read.
		shadowOf(Looper.getMainLooper()).idle();
		Cursor cur = DBManager.open(host).getAllMyFestival();
		int saved = -1;
		while (cur.moveToNext()) {
			// Column 5 is the name and column 0 the row id. If more than one row is named 开业, the
			// last one wins.
			if ("开业".equals(cur.getString(5))) {
				saved = cur.getInt(0);
			}
		}
		cur.close();
		assertTrue(saved >= 0);
		// The pinned festival's row id must be the one stored as getNeedzhidingFestivalId.
		assertEquals(saved, Preferences.getInstance(host).getNeedzhidingFestivalId());
	}

	// ---- end of AddFestivalView ----

	// the panel as StartActivity builds it on CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL
	private FestvialView openPanel(Activity host) throws Exception {
		FestvialView panel = new FestvialView(host);
		host.setContentView(panel);
		// With replaced false, the wait ends as soon as the list has any adapter at all.
		waitFor((ListView) panel.findViewById(R.id.listView1), false);
		return panel;
	}

	// the task panel for the selected day, with the extras StartActivity gives it
	private AllTaskActivity openTaskPanel() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllTaskActivity.class);
		intent.putExtra("year", today.getYear());
		intent.putExtra("month", today.getMonthValue());
		intent.putExtra("date", today.getDayOfMonth());
		intent.putExtra("week", "星期");
		AllTaskActivity panel = Robolectric.buildActivity(AllTaskActivity.class, intent).setup().get();
		// The year, month and date extras give the day the panel shows. The week extra is passed
		// as the plain text 星期.
		waitFor((ListView) panel.findViewById(R.id.ListView_task), false);
		return panel;
	}

	// until the loader thread has handed the list its new adapter
	private static void waitFor(final ListView list, boolean replaced) throws Exception {
		// With replaced true, the adapter set now is captured, so the wait ends only when a
		// different adapter has been set.
		final ListAdapter old = replaced ? list.getAdapter() : null;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter() != old;
			}
		});
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Polls for at most 10 seconds. Each pass runs the messages posted to the main looper, so
		// results the loader thread posts can arrive. The 5 ms sleep leaves time for that thread.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	private static <T extends Activity> T startFrom(Activity from, View button, Class<T> screen) {
		button.performClick();
		// getNextStartedActivity takes the intent that the click recorded. The assertion checks
		// that the button started the expected screen class, and the screen is then built from
		// that intent so its extras reach it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T openRow(Activity from, ListView list, String name, Class<T> screen) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Festival rows carry their name in textView1 and task rows in TextView_title. text()
			// returns an empty string for an id a row lacks, so one check fits both lists.
			if (text(rowAt(list, i), R.id.textView1).equals(name) || text(rowAt(list, i), R.id.TextView_title).equals(name)) {
				list.performItemClick(rowAt(list, i), i, i);
				Intent intent = shadowOf(from).getNextStartedActivity();
				return Robolectric.buildActivity(screen, intent).setup().get();
			}
		}
		throw new AssertionError("no row " + name);
	}

	// the add screen saves and closes with RESULT_OK; the task panel gets it back as a user's return
	private static void returnTo(AllTaskActivity panel, AddTaskActivity add) throws Exception {
		save(add);
		assertTrue(add.isFinishing());
		// The panel's start-for-result record is needed so receiveResult can match the returned
		// intent to its request.
		ShadowActivity.IntentForResult started = shadowOf(panel).getNextStartedActivityForResult();
		ListView list = (ListView) panel.findViewById(R.id.ListView_task);
		shadowOf(panel).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
		waitFor(list, true);
	}

	private static void type(Activity screen, String name) {
		((EditText) screen.findViewById(R.id.editText_festivalName)).setText(name);
	}

	private static void save(Activity screen) {
		screen.findViewById(R.id.button_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		ok((AlertDialog) ShadowDialog.getLatestDialog());
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DatePickerDialog openDatePicker(Activity screen) {
		screen.findViewById(R.id.textView_festivalDate).performClick();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	// one tap on a picker button: it steps while held, through its timer and handler; let go once
	// the first step is queued
	private static void press(DatePickerDialog picker, int id) throws Exception {
		View button = picker.findViewById(id);
		int year = picker.now_year;
		// The looper is drained first, so that afterwards isIdle only turns false once the held
		// button has queued its first step.
		shadowOf(Looper.getMainLooper()).idle();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		long end = System.currentTimeMillis() + 10000;
		// Waits, for at most 10 seconds, until that step is queued. Letting go any earlier could
		// mean no step happens at all.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the queued step. The assertion below checks that the year changed, which proves it
		// ran.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.now_year != year);
	}

	private static View rowAt(ListView list, int i) {
		// getView with a null convertView builds a new row each call, so a row can be read whether
		// or not the list has laid it out.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(rowAt(list, i), R.id.textView1));
		}
		return names;
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(rowAt(list, i), R.id.textView1).equals(name)) {
				return rowAt(list, i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	private static boolean sent(String action) {
		// Searches every broadcast the application has sent so far, not only the most recent one.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	// ---- Task panel: a row tapped while its tab reloads after a deletion ----

	@Test
	public void taskRowTappedWhileItsTabReloadsOpensTheRowShown() throws Exception {
		DBManager db = DBManager.open(RuntimeEnvironment.getApplication());
		// Starting rows: 旧账 a year back, 买菜 today at 23:58 and 交报告 today at 23:59. Each tab
		// therefore has at least one row left to tap after its first row is deleted.
		db.insertOneFestivalToMyFestival(today.getYear() - 1, today.getMonthValue(), today.getDayOfMonth(), 0, "旧账", 4,
				0, 9, 0, 1);
		for (String name : new String[] { "买菜", "交报告" }) {
			db.insertOneFestivalToMyFestival(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 0, name, 4, 0,
					23, name.equals("买菜") ? 58 : 59, 1);
		}
		final AllTaskActivity panel = openTaskPanel();
		ListView list = (ListView) panel.findViewById(R.id.ListView_task);
		// future: 买菜 and 交报告; today, once 买菜 is gone: 交报告; past: 旧账
		for (int tab : new int[] { R.id.toggleButton1, R.id.toggleButton3, R.id.toggleButton2 }) {
			panel.findViewById(tab).performClick();
			waitFor(list, true);
			// The number of task rows on the tab, footers excluded.
			final int shown = list.getAdapter().getCount() - list.getFooterViewsCount();
			// Only one of the two ids is present in a row and the other gives an empty string, so
			// the sum is that row's name.
			String last = text(rowAt(list, shown - 1), R.id.TextView01) + text(rowAt(list, shown - 1), R.id.TextView_title);
			list.performItemClick(rowAt(list, 0), 0, 0);
			final AddTaskActivity edit = Robolectric.buildActivity(AddTaskActivity.class,
					shadowOf(panel).getNextStartedActivity()).setup().get();
			edit.findViewById(R.id.button_delete).performClick();
			confirm();
			final Intent started = shadowOf(panel).getNextStartedActivityForResult().intent;
			// The result of the delete is handed to the panel through HostFixes.held, and the last
			// row is tapped before the list's reload is waited for.
			HostFixes.held(new Runnable() {
				public void run() {
					shadowOf(panel).receiveResult(started, shadowOf(edit).getResultCode(), null);
				}
			});
			// Taps the list's child view for the last row still on screen.
			list.performItemClick(list.getChildAt(shown - 1), shown - 1, shown - 1);
			String opened = shadowOf(panel).getNextStartedActivity().getStringExtra("festival");
			// The started editor must receive the row that was shown: its festival extra contains
			// that row's name in double quotes.
			assertTrue(opened, opened.contains("\"" + last + "\""));
			waitFor(list, true);
			// Once the reload has finished, the tab shows one row fewer than before.
			assertEquals(shown - 1, list.getAdapter().getCount() - list.getFooterViewsCount());
		}
	}
}
