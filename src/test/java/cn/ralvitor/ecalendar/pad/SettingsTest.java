/*
 * Drives the settings screens: Setting, the list dialogs that store a choice, and
 * ChooseRingActivity, which browses a folder for ring files. Setting shows each page as a child
 * activity's decor view inside its content area. A TemporaryFolder stands for the device's storage
 * and is set as the browser's starting folder before setup. The weather test checks that the
 * chosen cycle changes what WeatherParser returns, using the stub server's data once the cached
 * weather counts as old.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.notebook.ListDialog;
import cn.ralvitor.ecalendar.pad.setting.AboutActivity;
import cn.ralvitor.ecalendar.pad.setting.BackupAndRecoveryActivity;
import cn.ralvitor.ecalendar.pad.setting.ChooseRingActivity;
import cn.ralvitor.ecalendar.pad.setting.FileBean;
import cn.ralvitor.ecalendar.pad.setting.FirstPageShowActivity;
import cn.ralvitor.ecalendar.pad.setting.RemindSettingActivity;
import cn.ralvitor.ecalendar.pad.setting.Setting;
import cn.ralvitor.ecalendar.pad.setting.WidgetSettingsActivity;
import cn.ralvitor.ecalendar.pad.update.UpdateAppActivity;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A fresh folder for each test, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void setUp() {
		HostFixes.apply();
	}

	@Test
	public void eachRowShowsItsPageUnderItsTitle() {
		Setting setting = Robolectric.setupActivity(Setting.class);
		// About is the page shown when Setting opens.
		assertPage(setting, AboutActivity.class, "关于");
		// Each row holds the view to click, the child activity whose page must then fill the
		// content area, and the title shown.
		Object[][] rows = {
				{ R.id.linearLayout_settings_checkUpdate, UpdateAppActivity.class, "检查更新" },
				{ R.id.linearLayout_settings_chooseRing, RemindSettingActivity.class, "提醒设置" },
				{ R.id.linearLayout_setting_weatherCycle, WidgetSettingsActivity.class, "桌面设置" },
				{ R.id.linearLayout_setting_backupAndRecovery, BackupAndRecoveryActivity.class, "备份和恢复" },
				{ R.id.linearLayout_settings_firstpage, FirstPageShowActivity.class, "首页显示设置" },
				{ R.id.textView8, AboutActivity.class, "关于" } };
		for (Object[] row : rows) {
			setting.findViewById((Integer) row[0]).performClick();
			assertPage(setting, (Class<?>) row[1], (String) row[2]);
		}
		// button1 closes the settings.
		setting.findViewById(R.id.button1).performClick();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void shareAndFeedbackWithNoAppToTakeThemGiveTheirToasts() {
		Setting setting = Robolectric.setupActivity(Setting.class);
		// With checkActivities on, startActivity throws when no activity takes the intent; the
		// share and feedback rows turn that into these toasts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		setting.findViewById(R.id.textView9).performClick();
		assertEquals("手机不支持该操作", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.textView7).performClick();
		assertEquals("你还没有设置邮箱!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstPageChoiceIsStored() {
		Setting setting = Robolectric.setupActivity(Setting.class);
		setting.findViewById(R.id.linearLayout_settings_firstpage).performClick();
		// The page is read after the click, because the click changes which page is shown; the
		// dialog opens from the page's own views.
		View page = content(setting);
		page.findViewById(R.id.linearLayout1).performClick();
		// Entry 3 is stored as 103, and the page's label then reads 节日.
		pick(3);
		assertEquals(103, Preferences.getInstance(setting).getFirstPageShow());
		assertEquals("节日", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void weatherCycleChosenIsWhatTheWeatherParserUses() throws Exception {
		// Four hours old lies between the 3-hour cycle chosen below and the six hours used before
		// any cycle is chosen.
		long fourHoursAgo = System.currentTimeMillis() - 4 * 3600000L;
		WeathersBean cached = new WeathersBean();
		cached.city = "北京";
		cached.wendu = "15";
		cached.updatetime = fourHoursAgo;
		Setting setting = Robolectric.setupActivity(Setting.class);
		DBManager.open(setting).insertToWeatherCache("北京", cached.beanToString(), fourHoursAgo);
		// six hours until a cycle is chosen: the four-hour-old weather stays
		assertEquals("15", WeatherParser.getWeatherBeanFromDbAndNet(setting, "北京", false).wendu);

		setting.findViewById(R.id.linearLayout_setting_weatherCycle).performClick();
		View page = content(setting);
		page.findViewById(R.id.linearLayout_widgetSettings_weatherCycle).performClick();
		// Entry 1 is the 3-hour cycle, as the label then shows.
		pick(1);
		assertEquals("每3小时", ((TextView) page.findViewById(R.id.textView_widgetSettings_weatherCycle)).getText().toString());
		// the stub server's weather for 北京 (stubs/server/data/weather.properties) replaces it
		assertEquals("22", WeatherParser.getWeatherBeanFromDbAndNet(setting, "北京", false).wendu);
	}

	@Test
	public void ringChosenFromTheFolderIsStoredAndABigOneRefused() throws IOException {
		sdcard.newFolder("Music");
		// Sizes are set without writing content: 20000 bytes passes, while 3145728 is exactly 3 ×
		// 1024 × 1024 and is refused.
		sized(sdcard.newFile("ring.mp3"), 20000);
		sized(sdcard.newFile("big.wav"), 3145728);
		sdcard.newFile("notes.txt");

		RemindSettingActivity remind = Robolectric.setupActivity(RemindSettingActivity.class);
		remind.findViewById(R.id.linearLayout5).performClick();
		// The ring row asks ChooseRingActivity for a result; the request is read from the shadow
		// and the browser is built from it.
		ShadowActivity.IntentForResult asked = shadowOf(remind).getNextStartedActivityForResult();
		assertEquals(ChooseRingActivity.class.getName(), asked.intent.getComponent().getClassName());

		ChooseRingActivity rings = openRings(asked.intent);
		List<String> names = rowNames(rings);
		// the fixed rows, the folder, then the audio files: the .txt is not offered
		assertEquals("[., .., 使用默认铃声, Music, big.wav, ring.mp3]", names.toString());

		// Positions come from the names read above, since the fixed rows and the folder come
		// before the files.
		tapRow(rings, names.indexOf("big.wav"));
		assertEquals("只能选择3M以下音频文件,请重新选择", ShadowToast.getTextOfLatestToast());
		assertFalse(rings.isFinishing());

		tapRow(rings, names.indexOf("ring.mp3"));
		assertTrue(rings.isFinishing());
		ShadowActivity chosen = shadowOf(rings);
		assertEquals(Activity.RESULT_OK, chosen.getResultCode());
		// The browser's result is handed back to the remind screen through its shadow, which runs
		// its onActivityResult.
		shadowOf(remind).receiveResult(asked.intent, chosen.getResultCode(), chosen.getResultIntent());

		String path = new File(sdcard.getRoot(), "ring.mp3").getAbsolutePath();
		// The stored path is absolute, while the screen shows only the file name.
		assertEquals(path, Preferences.getInstance(remind).getRingPath());
		assertEquals("ring.mp3", ((TextView) remind.findViewById(R.id.tv_me_ring)).getText().toString());
	}

	@Test
	public void previewInAShorterFolderAfterOneFurtherDownInTheFirst() throws IOException {
		File music = sdcard.newFolder("Music");
		List<File> rings = new ArrayList<File>();
		// in.mp3 sits inside Music and a.mp3, b.mp3 and c.mp3 in the root, so c.mp3 is row 6 of
		// seven at the root while Music lists only four rows.
		rings.add(sized(new File(music, "in.mp3"), 20000));
		for (String name : new String[] { "a.mp3", "b.mp3", "c.mp3" }) {
			rings.add(sized(sdcard.newFile(name), 20000));
		}
		for (File ring : rings) {
			// Each file reports a 60-second length, so a preview keeps playing while the label is
			// read.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ChooseRingActivity browser = openRings(new Intent(RuntimeEnvironment.getApplication(), ChooseRingActivity.class));
		List<String> names = rowNames(browser);
		// 停止 on the row means its preview is playing.
		assertEquals("停止", listen(browser, names.indexOf("c.mp3")));

		tapRow(browser, names.indexOf("Music"));
		assertEquals("[., .., 使用默认铃声, in.mp3]", rowNames(browser).toString());
		// Row 3 is the last of Music's four rows, previewed after row 6 in the root.
		assertEquals("停止", listen(browser, 3));
	}

	/** Taps the row's 试听 and gives the row's label after. */
	private static String listen(ChooseRingActivity browser, int position) {
		ListView list = (ListView) browser.findViewById(R.id.filder_listView1);
		// Separate fresh row views are built for the tap and for the read, so the label reflects
		// the adapter's state rather than a view kept from before.
		list.getAdapter().getView(position, null, list).findViewById(R.id.button_listen).performClick();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.button_listen)).getText().toString();
	}

	/** The page on show: a child's decor view, whose views the window's findViewById can't reach. */
	static View content(Setting setting) {
		// The first child of the content area; assertPage checks there is exactly one.
		return ((ViewGroup) setting.findViewById(R.id.linearLayout_setting_content)).getChildAt(0);
	}

	/** The page in the window is the decor view of the child activity of that class. */
	private static void assertPage(Setting setting, Class<?> page, String title) {
		assertEquals(title, ((TextView) setting.findViewById(R.id.textView_title)).getText().toString());
		ViewGroup content = (ViewGroup) setting.findViewById(R.id.linearLayout_setting_content);
		assertEquals(1, content.getChildCount());
		Activity shown = null;
		// These are the local ids under which Setting keeps its child activities; the one whose
		// decor view sits in the content area is the page shown.
		for (String id : new String[] { "tab1", "tab3", "tab4", "tab6", "tab10", "firstpage" }) {
			Activity child = setting.getLocalActivityManager().getActivity(id);
			if (child.getWindow().getDecorView() == content.getChildAt(0)) {
				shown = child;
			}
		}
		assertEquals(page, shown.getClass());
	}

	/** Taps an entry of the list dialog on screen. */
	private static void pick(int position) {
		// listView is ListDialog's own field, so the latest dialog has to be a ListDialog.
		ListView list = ((ListDialog) ShadowDialog.getLatestDialog()).listView;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The host has no /sdcard: the browser starts in a temporary folder standing for it. */
	private ChooseRingActivity openRings(Intent intent) {
		ActivityController<ChooseRingActivity> c = Robolectric.buildActivity(ChooseRingActivity.class, intent);
		// Set before setup, so onCreate lists the temporary folder rather than its default start.
		ReflectionHelpers.setField(c.get(), "currentDirectory", sdcard.getRoot());
		return c.setup().get();
	}

	private static List<String> rowNames(ChooseRingActivity rings) {
		ListView list = (ListView) rings.findViewById(R.id.filder_listView1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's FileBean items in order, the fixed ., .. and default-ring rows
			// included.
			names.add(((FileBean) list.getAdapter().getItem(i)).fileName);
		}
		return names;
	}

	private static void tapRow(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.filder_listView1);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static File sized(File f, long length) throws IOException {
		// setLength extends the new file to length bytes without writing any content.
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(length);
		raf.close();
		return f;
	}
}
