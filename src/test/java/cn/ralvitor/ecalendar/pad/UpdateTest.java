/*
 * Tests the update check against a stub server whose data folder is a fresh temporary folder for
 * each test, passed as the stubserver.data system property and cleared afterwards. latestVersion
 * writes the update.properties record the server answers with. A check starts either from the
 * settings window (checkNow) or the way StartActivity starts it (autoCheck). The check answers on
 * its own thread, so waitForDialog and the toast loop poll with short sleeps and looper idles
 * until the answer shows or 20 s pass. Tests compare the server's ver_code with the app's own,
 * which sameVersionOnTheServerIsUpToDate shows to be 1.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.ecalendar.pad.setting.Setting;
import cn.ralvitor.ecalendar.pad.update.UpdatePreferences;
import cn.ralvitor.ecalendar.pad.update.UpdateSax;
import cn.ralvitor.ecalendar.pad.update.UpdateUtils;

/**
 * The update check against the stub server (stubserver.StubServer); each test writes the latest
 * version record it needs into the server's data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The record must name this package for the server to answer; any other package gets the 404
	 * that failedAnswerGivesTheErrorToast relies on.
	 */
	private static final String PACKAGE = "cn.ralvitor.ecalendar.pad";
	private static final String RES_URL = "http://download.calendar.example/ecalendar_pad.apk";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Before
	public void setUp() {
		HostFixes.apply();
		// The rule creates the temporary folder before @Before runs, so its path is valid here.
		System.setProperty("stubserver.data", data.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("stubserver.data");
	}

	@Test
	public void newerVersionOnTheServerIsOffered() throws Exception {
		latestVersion(PACKAGE, 2);
		checkNow();
		Dialog answer = waitForDialog();
		assertEquals("有可用更新", text(answer, R.id.alertmeg));
		assertEquals("立即更新", text(answer, R.id.button_yes));
		// the answer is kept in the cache as well
		assertEquals(2, new UpdateSax(RuntimeEnvironment.getApplication()).getMsgFromCacheDB(null, null, new Hashtable<String, String>()).getVer_code());
		answer.findViewById(R.id.button_yes).performClick();
		// Choosing to update opens res_url with ACTION_VIEW from the application context rather
		// than downloading in-process.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(RES_URL, download.getDataString());
	}

	@Test
	public void sameVersionOnTheServerIsUpToDate() throws Exception {
		latestVersion(PACKAGE, 1);
		checkNow();
		assertEquals("无可用更新", text(waitForDialog(), R.id.alertmeg));
	}

	@Test
	public void failedAnswerGivesTheErrorToast() throws Exception {
		// the server knows only another package: it answers 404
		latestVersion("cn.example.other", 2);
		checkNow();
		// Polls for up to 20 s until any toast appears, then checks that it is the network error
		// text.
		long end = System.currentTimeMillis() + 20000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			idle();
		}
		assertEquals("网络或服务器异常,请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void automaticCheckWaitsSixHours() throws Exception {
		latestVersion(PACKAGE, 2);
		Activity start = Robolectric.setupActivity(Activity.class);
		UpdatePreferences pre = UpdatePreferences.getInstance(start);
		// 6 × 3,600,000 − 60,000 = 21,540,000 ms ago, one minute short of six hours, so the
		// automatic check must skip: the stored time is unchanged and no dialog appears.
		long lastCheck = System.currentTimeMillis() - 6 * 3600000L + 60000;
		pre.setUpdateTime(lastCheck);
		autoCheck(start);
		assertEquals(lastCheck, pre.getUpdateTime());
		assertNull(ShadowDialog.getLatestDialog());

		// Exactly six hours ago is due: the check runs, stores a newer time and offers the update.
		pre.setUpdateTime(System.currentTimeMillis() - 6 * 3600000L);
		autoCheck(start);
		assertTrue(pre.getUpdateTime() > lastCheck);
		assertEquals("有可用更新", text(waitForDialog(), R.id.alertmeg));
	}

	/** Opens the settings window, goes to 检查更新 and taps the check button. */
	private static void checkNow() {
		Setting setting = Robolectric.setupActivity(Setting.class);
		setting.findViewById(R.id.linearLayout_settings_checkUpdate).performClick();
		SettingsTest.content(setting).findViewById(R.id.Button01).performClick();
	}

	/** Runs the check as StartActivity does and waits for its thread. */
	private static void autoCheck(Activity start) throws InterruptedException {
		new UpdateUtils().CheckUpdate(start);
		// Finds the check's worker threads by their class name, a nested class of UpdateUtils, and
		// joins each for up to 20 s; a plain Thread running a Runnable would not match.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(UpdateUtils.class.getName() + "$")) {
				t.join(20000);
			}
		}
		// One idle runs whatever the finished threads posted to the main looper.
		idle();
	}

	/** The answer dialog (AlertDialogUtils' layout), once the check's thread has posted it. */
	private static Dialog waitForDialog() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// Requiring alertmeg skips other dialogs, so only the update answer's layout ends the
			// wait.
			if (d != null && d.isShowing() && d.findViewById(R.id.alertmeg) != null) {
				return d;
			}
		}
		// fail throws, so the return after it only satisfies Java's rule that the method return a
		// value.
		fail("no answer from the update check");
		return null;
	}

	private static void idle() {
		try {
			// The short sleep gives background threads time to post before the main looper runs
			// what is queued; an interrupt is rethrown unchecked.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private void latestVersion(String pkg, int verCode) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(data.getRoot(), "update.properties")), "UTF-8");
		// ver_name follows ver_code: 2 gives 1.1 and 1 gives 1.0. force=0 and res_url are the same
		// in every record.
		w.write("package=" + pkg + "\nforce=0\nver_code=" + verCode + "\nver_name=1." + (verCode - 1)
				+ "\nver_desc=修正若干问题\nres_type=apk\nres_url=" + RES_URL + "\n");
		w.close();
	}
}
