package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.setting.ChooseRingActivity;
import cn.ralvitor.ecalendar.pad.setting.FileBean;
import cn.ralvitor.ecalendar.pad.setting.RemindSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void setUp() {
		HostFixes.apply();
	}

	@Test
	public void ringChosenFromTheFolderIsStoredAndABigOneRefused() throws IOException {
		sdcard.newFolder("Music");
		sized(sdcard.newFile("ring.mp3"), 20000);
		sized(sdcard.newFile("big.wav"), 3145728);
		sdcard.newFile("notes.txt");

		RemindSettingActivity remind = Robolectric.setupActivity(RemindSettingActivity.class);
		remind.findViewById(R.id.linearLayout5).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(remind).getNextStartedActivityForResult();
		assertEquals(ChooseRingActivity.class.getName(), asked.intent.getComponent().getClassName());

		ChooseRingActivity rings = openRings(asked.intent);
		List<String> names = rowNames(rings);
		// the fixed rows, the folder, then the audio files: the .txt is not offered
		assertEquals("[., .., 使用默认铃声, Music, big.wav, ring.mp3]", names.toString());

		tapRow(rings, names.indexOf("big.wav"));
		assertEquals("只能选择3M以下音频文件,请重新选择", ShadowToast.getTextOfLatestToast());
		assertFalse(rings.isFinishing());

		tapRow(rings, names.indexOf("ring.mp3"));
		assertTrue(rings.isFinishing());
		ShadowActivity chosen = shadowOf(rings);
		assertEquals(Activity.RESULT_OK, chosen.getResultCode());
		shadowOf(remind).receiveResult(asked.intent, chosen.getResultCode(), chosen.getResultIntent());

		String path = new File(sdcard.getRoot(), "ring.mp3").getAbsolutePath();
		assertEquals(path, Preferences.getInstance(remind).getRingPath());
		assertEquals("ring.mp3", ((TextView) remind.findViewById(R.id.tv_me_ring)).getText().toString());
	}

	/** The host has no /sdcard: the browser starts in a temporary folder standing for it. */
	private ChooseRingActivity openRings(Intent intent) {
		ActivityController<ChooseRingActivity> c = Robolectric.buildActivity(ChooseRingActivity.class, intent);
		ReflectionHelpers.setField(c.get(), "currentDirectory", sdcard.getRoot());
		return c.setup().get();
	}

	private static List<String> rowNames(ChooseRingActivity rings) {
		ListView list = (ListView) rings.findViewById(R.id.filder_listView1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FileBean) list.getAdapter().getItem(i)).fileName);
		}
		return names;
	}

	private static void tapRow(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.filder_listView1);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void sized(File f, long length) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(length);
		raf.close();
	}
}
