/*
 * Tests the weather tile (WeatherTodayView), the weather panel (WeatherMainActivity) and the city
 * picker against the stub weather server, with expected values read from its weather.properties.
 * The panel's CustomAdView pager holds the five-day trend at page 0, the indices at page 1 and the
 * city grid at page 2. The grid is reached by synthesized swipes and taps rather than by calling
 * methods directly. Fetches run on background threads and post to the main looper, so waitFor
 * polls a condition while idling the looper, for up to 15 s. Tests that point the server at edited
 * or empty data change stubserver.data, and @After puts back the value read in setUp.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ralvitor.ecalendar.pad.bean.WeatherBean;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.common.GloableData;
import cn.ralvitor.ecalendar.pad.common.Weather;
import cn.ralvitor.ecalendar.pad.common.ZipManager;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.weather.CustomAdView;
import cn.ralvitor.ecalendar.pad.weather.SelectCityActivity;
import cn.ralvitor.ecalendar.pad.weather.WeatherMainActivity;
import cn.ralvitor.ecalendar.pad.weather.WeatherTodayView;
import cn.ralvitor.ecalendar.pad.weather.WeatherTrendView;
import cn.ralvitor.ecalendar.pad.weather.WeatherZhiShuView;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

/**
 * The weather tile, the weather panel and its city grid, against the stub weather server (whose
 * data file gives the expected values).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WeatherTest {
	private Application app;
	private Properties server;
	private String dataDir;

	@Before
	public void setUp() throws Exception {
		HostFixes.apply();
		app = RuntimeEnvironment.getApplication();
		dataDir = System.getProperty("stubserver.data");
		// Without the property, the expected values come from the stub server's default data
		// folder.
		Reader in = new InputStreamReader(new FileInputStream(new File(
				dataDir == null ? "stubs/server/data" : dataDir, "weather.properties")), StandardCharsets.UTF_8);
		server = new Properties();
		server.load(in);
		in.close();
		// the calendar database the city picker reads, extracted as LoadingActivity does
		GloableData.huangliPath = app.getFilesDir().getPath();
		ZipManager.extnativeZipFileList(app.getAssets().open("etouch_ecalendar.zip"), GloableData.huangliPath + "/");
		Preferences.getInstance(app).setCityChuShiHua(true);
	}

	@After
	public void restoreServerData() {
		if (dataDir == null) {
			System.clearProperty("stubserver.data");
		} else {
			System.setProperty("stubserver.data", dataDir);
		}
	}

	@Test
	public void tileShowsTodaysForecastOfTheChosenCity() {
		WeatherTodayView tile = new WeatherTodayView(app);
		// With no city chosen the tile shows 北京; waiting for that name means the first load has
		// reached the views.
		waitFor(() -> text(tile, R.id.textView_city).equals("北京"));
		String[] today = day("北京", 1);
		assertEquals(server.getProperty("北京.now").split(",")[0] + "℃", text(tile, R.id.textView_nowtemperature));
		// The range is written low then high, so field 3 comes before field 2.
		assertEquals("(" + today[3] + "℃~" + today[2] + "℃)", text(tile, R.id.textView_hightodaytemperature));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// From 18:00 the tile shows the night type. The icon uses the day set only from 6:00 to
		// 17:59, so at hour 5 it shows the day type with a night icon.
		String type = hour >= 18 ? today[1] : today[0];
		assertEquals(type, text(tile, R.id.textView_nowweather));
		ImageView icon = (ImageView) tile.findViewById(R.id.imageView_nowweather);
		// The icon is checked by the drawable resource it was created from, indexed by the
		// position Weather gives the type.
		assertEquals(Weather.WeatherIcon[Weather.getWeatherIconIdPosition(type, hour >= 6 && hour < 18)],
				shadowOf(icon.getDrawable()).getCreatedFromResId());
		tile.destoryWeatherTodayView();
	}

	@Test
	@Config(qualifiers = "zh-rTW-w1280dp-h800dp-land-mdpi")
	public void tileUnderTraditionalChineseShowsTheWeatherInTraditionalScript() {
		Preferences.getInstance(app).setCity("上海");
		WeatherTodayView tile = new WeatherTodayView(app);
		waitFor(() -> text(tile, R.id.textView_city).equals("上海"));
		String[] today = day("上海", 1);
		assertEquals("多云 阴", today[0] + " " + today[1]); // as the data file has it
		// Under zh-TW the simplified types in the data file must show in traditional script, night
		// (陰) or day (多雲) by the same 18:00 rule.
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18 ? "陰" : "多雲",
				text(tile, R.id.textView_nowweather));
		tile.destoryWeatherTodayView();
	}

	@Test
	public void refreshCycleDecidesWhetherAnOldCacheIsShown() throws Exception {
		// 北京 as the server gave it seven hours ago; the server now says 5℃
		WeathersBean old = WeatherParser.getWeatherBeanFromNet(app, "北京", true);
		// 7 × 3600 × 1000 = 25,200,000 ms, older than the six-hour cycle set later.
		long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600 * 1000L;
		old.updatetime = sevenHoursAgo;
		DBManager.open(app).insertToWeatherCache("北京", old.beanToString(), sevenHoursAgo);
		// The server is pointed at an edited copy of its data in a new temporary folder, so only
		// the current temperature differs.
		File edited = Files.createTempDirectory("weather").toFile();
		server.setProperty("北京.now", "5,35%,北风,3级");
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(edited, "weather.properties")),
				StandardCharsets.UTF_8);
		server.store(out, null);
		out.close();
		System.setProperty("stubserver.data", edited.getPath());

		Preferences.getInstance(app).setWeatherCycle(-1); // 仅手动更新: the cache stays
		WeatherTodayView tile = new WeatherTodayView(app);
		waitFor(() -> text(tile, R.id.textView_city).equals("北京"));
		// Under manual-only refresh the tile keeps the cached temperature even though the server
		// now says 5℃.
		assertEquals(old.wendu + "℃", text(tile, R.id.textView_nowtemperature));
		tile.destoryWeatherTodayView();

		Preferences.getInstance(app).setWeatherCycle(6 * 3600 * 1000L); // 每6小时: fetched anew
		WeatherTodayView later = new WeatherTodayView(app);
		// The seven-hour-old cache is past the six-hour cycle, so this tile must fetch and show
		// the server's new 5℃.
		waitFor(() -> text(later, R.id.textView_nowtemperature).equals("5℃"));
		later.destoryWeatherTodayView();
	}

	@Test
	public void panelShowsFiveDayTrendIndicesAndUpdateTime() {
		WeatherMainActivity panel = openPanel();
		// Page 0 of the pager is the five-day trend.
		View trend = pager(panel).getChildAt(0);
		assertEquals("北京", text(trend, R.id.textView13));
		int[] dayTypes = { R.id.textView3, R.id.textView5, R.id.textView7, R.id.textView9, R.id.textView11 };
		int[] nightTypes = { R.id.textView14, R.id.textView15, R.id.textView16, R.id.textView17, R.id.textView18 };
		for (int i = 0; i < 5; i++) {
			assertEquals(day("北京", i + 1)[0], text(trend, dayTypes[i]));
			assertEquals(day("北京", i + 1)[1], text(trend, nightTypes[i]));
		}
		// DAY_OF_WEEK runs from 1 for Sunday, hence −1 as the index: Wednesday is 4 and gives 三.
		assertEquals("周" + "日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1),
				text(trend, R.id.textView2));
		// the indices page: its layout is the grid, then the detail line, which shows the first index
		ViewGroup zhishu = (ViewGroup) ((ViewGroup) pager(panel).getChildAt(1)).getChildAt(0);
		// A limit of 3 keeps any commas in the index's third field as part of its text.
		assertEquals(server.getProperty("zhishu.1").split(",", 3)[2],
				((TextView) zhishu.getChildAt(1)).getText().toString());
	}

	@Test
	public void tappingACityInTheGridSwitchesPanelAndTile() throws Exception {
		// Fetching 上海 first puts it in the cache, so the grid lists it next to 北京.
		WeatherParser.getWeatherBeanFromNet(app, "上海", true);
		WeatherMainActivity panel = openPanel();
		WeatherTodayView tile = new WeatherTodayView(app);
		waitFor(() -> text(tile, R.id.textView_city).equals("北京"));
		GridView grid = cityGrid(panel);
		waitFor(() -> cityTile(grid, "上海") >= 0);
		int pos = cityTile(grid, "上海");
		// The position also serves as the item id of the click.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		waitFor(() -> text(pager(panel).getChildAt(0), R.id.textView13).equals("上海"));
		assertEquals(day("上海", 1)[0], text(pager(panel).getChildAt(0), R.id.textView3));
		waitFor(() -> text(tile, R.id.textView_city).equals("上海"));
		assertEquals(server.getProperty("上海.now").split(",")[0] + "℃", text(tile, R.id.textView_nowtemperature));
		// Tapping a city makes it the chosen city in Preferences, which the tile then follows.
		assertEquals("上海", Preferences.getInstance(app).getCity());
		tile.destoryWeatherTodayView();
	}

	@Test
	public void cityPickedInThePickerIsFetchedListedAndRefusedTheSecondTime() {
		WeatherMainActivity panel = openPanel();
		GridView grid = cityGrid(panel);
		pickCity(panel, grid, "广东", "深圳", "深圳");
		// The tile must exist and its day type be filled in, which happens only once the new
		// city's forecast has arrived.
		waitFor(() -> cityTile(grid, "深圳") >= 0
				&& text(grid.getChildAt(cityTile(grid, "深圳")), R.id.textView3).length() > 0);
		String[] today = day("深圳", 1);
		View item = grid.getChildAt(cityTile(grid, "深圳"));
		assertEquals(today[0], text(item, R.id.textView3));
		// A grid tile shows high then low, as high℃/low℃.
		assertEquals(today[2] + "℃/" + today[3] + "℃", text(item, R.id.textView4));
		assertEquals("深圳", text(pager(panel).getChildAt(0), R.id.textView13));

		// the same city again: refused with its notice, listed once
		pickCity(panel, grid, "广东", "深圳", "深圳");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该城市已添加", shadowOf(notice).getMessage().toString());
		Cursor c = DBManager.open(app).getAllWeatherCache();
		// The cache holds exactly 北京 and 深圳, so the second pick added no row.
		assertEquals(2, c.getCount());
		c.close();
	}

	@Test
	public void deletingTheShownCityRemovesItAndShowsTheOneLeft() throws Exception {
		WeatherParser.getWeatherBeanFromNet(app, "上海", true);
		WeatherMainActivity panel = openPanel();
		GridView grid = cityGrid(panel);
		waitFor(() -> cityTile(grid, "上海") >= 0 && cityTile(grid, "北京") >= 0);
		// A long press on a city tile asks for confirmation before deleting.
		longPress(grid, grid.getChildAt(cityTile(grid, "北京")));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请问您是否确认删除当前城市？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(pager(panel).getChildAt(0), R.id.textView13).equals("上海"));
		assertEquals(-1, cityTile(grid, "北京"));
		// Deleting removes the city's cache row and moves the chosen city to the one left.
		assertNull(WeatherParser.getWeatherBeanFromCacheDB(app, "北京"));
		assertEquals("上海", Preferences.getInstance(app).getCity());
	}

	@Test
	public void failedRefreshKeepsTheCachedForecastShown() throws Exception {
		WeatherMainActivity panel = openPanel();
		WeatherTodayView tile = new WeatherTodayView(app);
		waitFor(() -> text(tile, R.id.textView_city).equals("北京"));
		// the server now answers every request with an error (its data folder is empty)
		System.setProperty("stubserver.data", Files.createTempDirectory("nodata").toString());
		Button refresh = (Button) panel.findViewById(R.id.button1);
		refresh.performClick();
		// A failed refresh shows the error string on the refresh button in place of the update
		// time.
		waitFor(() -> refresh.getText().toString().equals(panel.getString(R.string.getweathererror)));
		View trend = pager(panel).getChildAt(0);
		assertEquals("北京", text(trend, R.id.textView13));
		assertEquals(day("北京", 1)[0], text(trend, R.id.textView3));
		assertEquals(day("北京", 5)[1], text(trend, R.id.textView18));
		// One more idle lets the tile handle anything the failed refresh posted before its cached
		// values are checked.
		idle();
		assertEquals("北京", text(tile, R.id.textView_city));
		assertEquals(server.getProperty("北京.now").split(",")[0] + "℃", text(tile, R.id.textView_nowtemperature));
		assertNotNull(WeatherParser.getWeatherBeanFromCacheDB(app, "北京"));
		tile.destoryWeatherTodayView();
	}

	@Test
	public void trendDeclaredInALayoutShowsAForecastWithNoLows() throws Exception {
		WeathersBean bean = WeatherParser.getWeatherBeanFromNet(app, "北京", true);
		for (WeatherBean day : bean.weatherList) {
			day.low = ""; // the server gave no low: every low is missing
		}
		// An empty attribute set mimics inflation from a layout, the path the test's name refers
		// to.
		WeatherTrendView trend = new WeatherTrendView(app, Robolectric.buildAttributeSet().build());
		trend.setViewData(bean, "北京");
		assertEquals("北京", text(trend, R.id.textView13));
		assertEquals(day("北京", 1)[0], text(trend, R.id.textView3));
		View chart = trend.findViewById(R.id.temperatureView1);
		// Drawing the chart with every low empty must not throw; the test asserts nothing more
		// about the drawing.
		chart.draw(new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void indicesGridEmptiesWhenALaterForecastHasNoIndicesForToday() throws Exception {
		WeatherZhiShuView zhishu = new WeatherZhiShuView(app, Robolectric.buildAttributeSet().build());
		zhishu.setZhiShuData(WeatherParser.getWeatherBeanFromNet(app, "北京", true));
		GridView grid = (GridView) zhishu.findViewById(R.id.gridView1);
		// The grid creates its children only in layout, so the view is measured and laid out
		// before its children are counted.
		layOut(zhishu);
		assertTrue(grid.getChildCount() > 0);
		zhishu.setZhiShuData(new WeathersBean()); // as a failed fetch with no cache gives
		layOut(zhishu); // the next frame
		assertEquals(0, grid.getChildCount());
		assertEquals(app.getString(R.string.zhishu_notice_null), text(zhishu, R.id.textView1));
	}

	@Test
	public void cityGridIsReloadedOnlyOnTheMainThread() throws Exception {
		WeatherMainActivity panel = openPanel();
		GridView grid = cityGrid(panel);
		waitFor(() -> cityTile(grid, "北京") >= 0);
		WeatherParser.getWeatherBeanFromNet(app, "上海", true);
		// The refresh starts a fetch and a reload of the city list on background threads.
		panel.findViewById(R.id.button1).performClick();
		// the refresh's answer runs, then the city list's thread ends before its message runs
		long end = System.currentTimeMillis() + 15000;
		// Sleeps until the main looper has a queued task or 15 s pass, then runs just that one
		// task, so the list thread can end before its own message is handled.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).runOneTask();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Joins the panel's worker threads, found by their nested class names under
			// WeatherMainActivity, for up to 15 s each.
			if (t.getClass().getName().startsWith(WeatherMainActivity.class.getName() + "$")) {
				t.join(15000);
			}
		}
		// the adapter may not change behind the grid's back
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		// Once the queued messages run, both cities must appear in the grid.
		waitFor(() -> cityTile(grid, "上海") >= 0 && cityTile(grid, "北京") >= 0);
	}

	// ---- driving the UI

	private WeatherMainActivity openPanel() {
		// The panel is ready when the refresh button's text starts with the update-time label,
		// which means its first load has finished.
		WeatherMainActivity panel = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
		Button refresh = (Button) panel.findViewById(R.id.button1);
		waitFor(() -> refresh.getText().toString().startsWith(panel.getString(R.string.updatetime)));
		return panel;
	}

	private static void layOut(View v) {
		// A view not yet laid out has zero size, so 800 × 600 is used; a view with a size keeps
		// it.
		int w = v.getWidth() > 0 ? v.getWidth() : 800, h = v.getHeight() > 0 ? v.getHeight() : 600;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		// The view stays at its current left and top; only its size is set.
		v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
	}

	private static CustomAdView pager(Activity panel) {
		return (CustomAdView) panel.findViewById(R.id.customAdView1);
	}

	/** Swipes the panel's pager to its third page, the city grid. */
	private GridView cityGrid(Activity panel) {
		CustomAdView pager = pager(panel);
		swipeLeft(pager);
		swipeLeft(pager);
		// Two left swipes from page 0 must land on index 2, the city grid.
		assertEquals(2, pager.getDisplayedChild());
		return (GridView) pager.getCurrentView().findViewById(R.id.city_gridview1);
	}

	/**
	 * A single gesture from 80% to 20% of the width at mid-height. All events share one down time
	 * so the pager reads them as one drag.
	 */
	private void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		touch(v, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.8f, y);
		touch(v, t, MotionEvent.ACTION_MOVE, v.getWidth() * 0.5f, y);
		touch(v, t, MotionEvent.ACTION_MOVE, v.getWidth() * 0.2f, y);
		touch(v, t, MotionEvent.ACTION_UP, v.getWidth() * 0.2f, y);
		idle();
	}

	private void longPress(GridView grid, View item) {
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(grid, t, MotionEvent.ACTION_DOWN, x, y);
		// Moving the looper's clock past the tap timeout plus the long-press timeout, with 100 ms
		// to spare, lets the long-press callback fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		touch(grid, t, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private static void touch(View v, long downTime, int action, float x, float y) {
		// A metaState of 0 means no modifier keys; each event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Add tile, then in the picker: by province, district, city. */
	private void pickCity(Activity panel, GridView grid, String province, String district, String city) {
		// The last child of the grid is the add tile, and it is ready once its linearLayout5 is
		// visible.
		waitFor(() -> grid.getChildCount() > 0
				&& grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.linearLayout5).getVisibility() == View.VISIBLE);
		// a tap in the middle of the add tile, through the grid: a tile with no height takes none
		View add = grid.getChildAt(grid.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		float x = add.getLeft() + add.getWidth() / 2f, y = add.getTop() + add.getHeight() / 2f;
		touch(grid, t, MotionEvent.ACTION_DOWN, x, y);
		touch(grid, t, MotionEvent.ACTION_UP, x, y);
		idle();
		// The picker is not started for real: its intent is captured, the activity is built from
		// it, and its result is handed back to the panel with receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(panel).getNextStartedActivityForResult();
		assertEquals(SelectCityActivity.class.getName(), started.intent.getComponent().getClassName());
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, started.intent).setup().get();
		picker.findViewById(R.id.button1).performClick();
		clickRow((ListView) picker.findViewById(R.id.listView1), province);
		clickRow((ListView) picker.findViewById(R.id.listView2), district);
		clickRow((ListView) picker.findViewById(R.id.listView3), city);
		assertTrue(picker.isFinishing());
		shadowOf(panel).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private void clickRow(ListView list, String name) {
		idle();
		// Each row is built through the adapter rather than read from the list's children, so rows
		// that have not been laid out are searched as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.textView1).equals(name)) {
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		// A missing name fails the test directly, naming the entry that was looked for.
		throw new AssertionError(name + " not listed");
	}

	/** Position of the grid tile that names the city, or -1. */
	private static int cityTile(GridView grid, String city) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			// Only tiles whose linearLayout6 is visible count as cities, so the add tile never
			// matches.
			if (item.findViewById(R.id.linearLayout6).getVisibility() == View.VISIBLE
					&& text(item, R.id.textView2).equals(city)) {
				return i;
			}
		}
		return -1;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The server's day n (1 = today) for the city: day type, night type, high, low, ... */
	private String[] day(String city, int n) {
		// Keys have the form city.n, for example 北京.1 for today.
		return server.getProperty(city + "." + n).split(",");
	}

	private static void idle() {
		// Advances the looper's clock by 50 ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets background threads finish and their messages run on the main looper. */
	private static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				// The AssertionError from a timeout is not an Exception, so it passes the catch
				// below unchanged; exceptions from the condition are wrapped in an AssertionError.
				assertFalse("timed out", System.currentTimeMillis() > end);
				Thread.sleep(20);
				idle();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
