/*
 * Robolectric tests that drive the app's launch and the first panel of StartActivity on a
 * landscape tablet-sized screen. Each test builds LoadingActivity or StartActivity through a
 * Robolectric controller. AppScreens then follows the activity the screen started, opens the main
 * screen or drains the main looper. The choice made in the first-start notice carries over to
 * later builds within one test, so a second build shows whether that choice was kept. assertPanel
 * checks what the detail area holds for modes 100 to 103, either a view or the decor view of a
 * child activity that the main screen hosts.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.task.AllTaskActivity;
import cn.ralvitor.ecalendar.pad.view.CalendarView;
import cn.ralvitor.ecalendar.pad.view.DateDetailView;
import cn.ralvitor.ecalendar.pad.view.FestvialView;
import cn.ralvitor.ecalendar.pad.weather.TemperatureView;

/** The launch and the main screen's first panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {
	@Before
	public void setUp() {
		HostFixes.apply();
	}

	/**
	 * Casts the view found by id to TextView, so a wrong id fails with a ClassCastException or
	 * NullPointerException rather than with an assertion.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartShowsTheNoticeAndContinueOpensTodayOnTheMainScreen() {
		// setup() runs create, start and resume, so by the next line the first-start notice is
		// already showing and is the latest AlertDialog.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		Button yes = (Button) notice.findViewById(R.id.button_yes);
		assertEquals("继续", yes.getText().toString());
		yes.performClick();
		// The notice must be gone after 继续 before the jump to the main screen is followed.
		assertFalse(notice.isShowing());

		// followJump takes the intent the loading screen started and builds the StartActivity it
		// names, which is why the loading screen must already be finishing.
		StartActivity main = AppScreens.followJump(loading).get();
		assertTrue(loading.isFinishing());
		Calendar today = Calendar.getInstance();
		Lunar lunar = Solar.fromCalendar(today).getLunar();
		// Calendar.MONTH is zero-based, hence the +1: a month index of 2 is shown as 3月.
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
				+ today.get(Calendar.DAY_OF_MONTH) + "日", text(main, R.id.textView_date_i));
		assertEquals("星期" + lunar.getWeekInChinese(), text(main, R.id.textView_week_i));
		assertEquals(lunar.getDayInChinese(), text(main, R.id.textView_nongli_i));
		// The 干支 line joins the year, month and day stems in that order with no separator.
		assertEquals(lunar.getYearInGanZhi() + lunar.getMonthInGanZhi() + lunar.getDayInGanZhi(),
				text(main, R.id.textView_nongligan_i));

		// A later start goes straight on, with no notice.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		LoadingActivity later = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The same dialog is still the latest, which proves the later start created no notice.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(AppScreens.followJump(later).get() instanceof StartActivity);
	}

	@Test
	public void cancelClosesAndTheNoticeComesAgainNextTime() {
		LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing cancel must close the loading screen without starting anything, as the next
		// assertions check after the looper drains.
		notice.findViewById(R.id.button_no).performClick();
		AppScreens.idle();
		assertTrue(first.isFinishing());
		assertNull(shadowOf(first).getNextStartedActivity());

		Robolectric.buildActivity(LoadingActivity.class).setup();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog object shows the notice was built again, so cancel did not record the
		// notice as accepted.
		assertNotSame(notice, again);
		assertTrue(again.isShowing());
	}

	/** What the detail panel shows: 100 day detail, 101 weather, 102 tasks, 103 festivals. */
	private static void assertPanel(int mode, StartActivity main) {
		// The detail panel's content is always the first child of linearLayout4.
		View shown = ((LinearLayout) main.findViewById(R.id.linearLayout4)).getChildAt(0);
		switch (mode) {
		case 100:
			assertTrue(shown instanceof DateDetailView);
			break;
		case 101:
			// The weather panel is a child activity registered under "weatherMainView"; the panel
			// shown must be its window's decor view itself.
			assertSame(main.getLocalActivityManager().getActivity("weatherMainView").getWindow().getDecorView(), shown);
			break;
		case 102:
			Activity tasks = main.getLocalActivityManager().getActivity("taksView");
			assertTrue(tasks instanceof AllTaskActivity);
			assertSame(tasks.getWindow().getDecorView(), shown);
			break;
		// Mode 103 and any other value fall through to the festival check.
		default:
			assertTrue(shown instanceof FestvialView);
		}
	}

	@Test
	public void eachFirstPageModeOpensItsPanel() {
		// Each mode is stored in Preferences before a fresh main screen opens, so the panel comes
		// from the stored setting alone.
		for (int mode = 100; mode <= 103; mode++) {
			Preferences.getInstance(RuntimeEnvironment.getApplication()).setFirstPageShow(mode);
			assertPanel(mode, AppScreens.openMainScreen().get());
		}
	}

	@Test
	public void aRestoreBringsBackThePanelShown() {
		ActivityController<StartActivity> main = AppScreens.openMainScreen();
		// Tapping linearLayout15 switches the panel to festivals (mode 103), whatever the stored
		// first-page mode is.
		main.get().findViewById(R.id.linearLayout15).performClick();
		AppScreens.idle();
		assertPanel(103, main.get());
		// recreate() saves and restores within the same process, so static fields survive and only
		// the saved state can pick the panel.
		main.recreate();
		AppScreens.idle();
		assertPanel(103, main.get());
	}

	@Test
	public void aRestoreInANewProcessShowsTheMonthViewed() {
		ActivityController<StartActivity> main = AppScreens.openMainScreen();
		// The right arrow moves the calendar one month ahead; the CalendarView read afterwards
		// holds that month.
		main.get().findViewById(R.id.right_arrows).performClick();
		CalendarView viewed = (CalendarView) ((LinearLayout) main.get().findViewById(R.id.linearLayout6)).getChildAt(0);
		Bundle saved = new Bundle();
		main.saveInstanceState(saved);
		// the system killed the process: its static fields start again at zero
		StartActivity.nowYear = StartActivity.nowMonth = StartActivity.nowDate = StartActivity.index = 0;
		// With the static fields zeroed, the year and month can only come from the saved bundle
		// passed to setup(saved).
		StartActivity restored = Robolectric.buildActivity(StartActivity.class).setup(saved).get();
		AppScreens.idle();
		CalendarView shown = (CalendarView) ((LinearLayout) restored.findViewById(R.id.linearLayout6)).getChildAt(0);
		assertEquals(viewed.getViewYear(), shown.getViewYear());
		assertEquals(viewed.getViewMonth(), shown.getViewMonth());
		// A restored month view opens on day 1, not on the day that was selected.
		assertEquals(1, shown.getViewDay());
	}

	@Test
	public void startmodeFromTheNotificationOrTheWidgetPicksThePanel() {
		// The main screen is opened once first; each pass of the loop then builds a second
		// StartActivity straight from an intent carrying startmode.
		AppScreens.openMainScreen();
		// MyService's weather notification and myWidget's festival line.
		for (int mode : new int[] { 101, 102 }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("startmode", mode);
			StartActivity main = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
			AppScreens.idle();
			assertPanel(mode, main);
		}
	}

	@Test
	public void theWeatherPanelsChartFitsItsColumnInBothOrientations() {
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setFirstPageShow(101);
		// setQualifiers changes the configuration for activities built after it, so each pass
		// opens a fresh main screen in landscape, then portrait.
		for (String screen : new String[] { "w1280dp-h800dp-land-mdpi", "w800dp-h1280dp-port-mdpi" }) {
			RuntimeEnvironment.setQualifiers(screen);
			StartActivity main = AppScreens.openMainScreen().get();
			assertPanel(101, main);
			// the chart draws a size of its own, worked out from the screen's: the layout must hold it
			TemperatureView chart = (TemperatureView) main.getLocalActivityManager().getActivity("weatherMainView")
					.findViewById(R.id.customAdView1).findViewById(R.id.temperatureView1);
			// The screen qualifier is the failure message, so a failure names the orientation that
			// broke.
			assertTrue(screen, chart.getScreenWidth() <= chart.getWidth());
			assertTrue(screen, chart.getScreenHeight() <= chart.getHeight());
		}
	}
}
