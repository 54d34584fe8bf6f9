package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import cn.ralvitor.ecalendar.pad.common.MidData;
import cn.ralvitor.ecalendar.pad.common.Weather;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.setting.WidgetSettingsActivity;
import cn.ralvitor.ecalendar.pad.widget.myWidget;
import cn.ralvitor.ecalendar.pad.widget.myWidget_day_1;
import cn.ralvitor.ecalendar.pad.widget.myWidget_day_new;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

/**
 * The three home-screen widgets as the launcher adds them (Robolectric's AppWidgetManager), their
 * redraw broadcasts and taps, with the weather from the stub server (its data file gives the
 * expected values).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {
	/** Robolectric's AppWidgetManager drops updates by provider, the way these widgets send them; on a device they reach each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Context app;
	private ShadowAppWidgetManager widgets;
	private Calendar today;
	private String lunarDay;

	@Before
	public void setUp() {
		HostFixes.apply();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		today = Calendar.getInstance();
		Lunar lunar = Solar.fromCalendar(today).getLunar();
		lunarDay = lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
	}

	@Test
	public void dayWidgetShowsTodayAndRedrawsOnTheAppsUpdateBroadcast() {
		int id = widgets.createWidget(myWidget.class, R.layout.widget);
		int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DATE);
		View v = widgets.getViewFor(id);
		assertEquals(String.format("%d/%02d", y, m), text(v, R.id.year_TextView02));
		assertEquals(Weather.numPic[d / 10], image(v, R.id.imageView1));
		assertEquals(Weather.numPic[d % 10], image(v, R.id.imageView2));
		assertEquals(lunarDay, text(v, R.id.widget_china_month_TextView04) + text(v, R.id.widget_china_date_TextView01));

		DBManager.open(app).insertOneFestivalToMyFestival(y, m, d, 0, "买菜", 4, 0, 9, 5, 1);
		app.sendBroadcast(new Intent(MidData.myWidget_update));
		shadowOf(Looper.getMainLooper()).idle();
		String line = text(widgets.getViewFor(id), R.id.widget_normal_taskOrFestival_TextView01);
		assertTrue(line, line.startsWith("今天：") && line.contains("09:05-买菜"));
	}

	/** On a month's last day with nothing today or tomorrow, the line names today's 数九 day, not one of next month's. */
	@Test
	public void lastDayOfAMonthShowsItsOwnShuJiu() {
		widgets.createWidget(myWidget.class, R.layout.widget);
		assertEquals("今天是：八九第6天", new myWidget().getTodayFestivalAndTask(2027, 2, 28));
		myWidget_day_new dayNew = new myWidget_day_new();
		ReflectionHelpers.setField(dayNew, "ctx", app);
		assertEquals("今天是：八九第6天", dayNew.getTodayFestivalAndTask(2027, 2, 28));
	}

	/** A temperature below zero keeps its minus sign on both time-and-weather widgets. */
	@Test
	public void weatherWidgetsShowATemperatureBelowZero() throws Exception {
		File data = Files.createTempDirectory("stubdata").toFile();
		String weather = new String(Files.readAllBytes(new File(System.getProperty("stubserver.data", "stubs/server/data"), "weather.properties").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(data, "weather.properties").toPath(), weather.replace("北京.now=22,", "北京.now=-5,").getBytes(StandardCharsets.UTF_8));
		String saved = System.getProperty("stubserver.data");
		System.setProperty("stubserver.data", data.getPath());
		try {
			View day1 = waitForCity(widgets.createWidget(myWidget_day_1.class, R.layout.widget_day_1), "北京");
			View dayNew = waitForCity(widgets.createWidget(myWidget_day_new.class, R.layout.widget_day_new), "北京");
			assertEquals("-5℃", text(day1, R.id.TextView13));
			assertEquals("-5℃", text(dayNew, R.id.TextView13));
		} finally {
			if (saved == null)
				System.clearProperty("stubserver.data");
			else
				System.setProperty("stubserver.data", saved);
			new File(data, "weather.properties").delete();
			data.delete();
		}
	}

	@Test
	public void timeAndWeatherWidgetShowsTodayAndTheCitysWeatherFromTheServer() throws Exception {
		int id = widgets.createWidget(myWidget_day_1.class, R.layout.widget_day_1);
		View v = waitForCity(id, "北京");
		assertShowsToday(v);
		assertWeather(v, "北京");
	}

	@Test
	public void tapOnTheCityMovesToTheNextCachedCity() throws Exception {
		WeatherParser.getWeatherBeanFromNet(app, "上海", true);
		int id = widgets.createWidget(myWidget_day_1.class, R.layout.widget_day_1);
		View shown = waitForCity(id, "北京");
		// the tap comes once 北京's forecast is cached too, beside 上海's
		for (int i = 0; i < 500 && DBManager.open(app).getOneWeatherCache("北京").getCount() == 0; i++) {
			Thread.sleep(10);
		}
		shown.findViewById(R.id.TextViewCity).performClick();
		// 上海 is cached before 北京, so the next city wraps round to the first row
		assertWeather(waitForCity(id, "上海"), "上海");
	}

	@Test
	public void newTimeAndWeatherWidgetShowsToday() throws Exception {
		int id = widgets.createWidget(myWidget_day_new.class, R.layout.widget_day_new);
		assertShowsToday(waitForCity(id, "北京"));
	}

	@Test
	public void updateTimeRedrawsTheTimeIn24HourFormWhenSet() throws Exception {
		int id = widgets.createWidget(myWidget_day_1.class, R.layout.widget_day_1);
		assertTrue(text(waitForCity(id, "北京"), R.id.TextView15).matches("上午|下午"));
		if (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
			Thread.sleep(3000); // not across a minute between the redraw and the check
		}

		// the desktop settings' 24-hour row stores the choice and sends UPDATE_TIME
		Robolectric.setupActivity(WidgetSettingsActivity.class).findViewById(R.id.linearLayout_widgetSettings_isUse24Hours).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View v = widgets.getViewFor(id);
		Calendar now = Calendar.getInstance();
		int h = now.get(Calendar.HOUR_OF_DAY), min = now.get(Calendar.MINUTE);
		assertEquals("", text(v, R.id.TextView15));
		assertEquals(Weather.numPic[h / 10], image(v, R.id.imageView1));
		assertEquals(Weather.numPic[h % 10], image(v, R.id.imageView2));
		assertEquals(Weather.numPic[min / 10], image(v, R.id.imageView3));
		assertEquals(Weather.numPic[min % 10], image(v, R.id.imageView4));
	}

	/** Lets the widget's weather thread finish and its redraw run, until the city shows. */
	private View waitForCity(int id, String city) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View v = widgets.getViewFor(id);
			if (text(v, R.id.TextViewCity).equals(city) && !text(v, R.id.TextView10).equals("~")) {
				return v;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the widget never showed " + city);
	}

	/** The time-and-weather widgets' date (MM/dd) and lunar date. */
	private void assertShowsToday(View v) {
		assertEquals(String.format("%02d/%02d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE)), text(v, R.id.TextView02));
		assertEquals(lunarDay, text(v, R.id.TextView06));
	}

	private void assertWeather(View v, String city) throws Exception {
		Properties data = new Properties();
		File file = new File(System.getProperty("stubserver.data", "stubs/server/data"), "weather.properties");
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		String[] day = data.getProperty(city + ".1").split(",");
		assertTrue(text(v, R.id.TextView09), text(v, R.id.TextView09).equals(day[0]) || text(v, R.id.TextView09).equals(day[1]));
		assertEquals(day[3] + "℃~" + day[2] + "℃", text(v, R.id.TextView10));
		assertEquals(data.getProperty(city + ".now").split(",")[0] + "℃", text(v, R.id.TextView13));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int image(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
