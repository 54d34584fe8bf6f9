/*
 * Tests reminders end to end: rows stored with DBManager, MyService started through a
 * ServiceController, alarms read and fired through ShadowAlarmManager, and the ServiceActivity
 * that a fired alarm's PendingIntent starts. setUp moves the default time zone so that local time
 * is near 09:00, which keeps 10:30 through 20:00 later today whenever the tests run. tearDown
 * destroys the service and restores the zone. Broadcasts trigger the service's refresh and switch
 * handling, and each is followed by idling the main looper, so receivers run before the
 * assertions.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.service.MyService;
import cn.ralvitor.ecalendar.pad.service.ServiceActivity;

/**
 * Reminders: MyService's alarms and status-bar notification, the alarm screen, the start after
 * boot. The clock is the machine's: the default time zone is set so that it is about 09:00 here,
 * which leaves the day's later hours for the reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Restored in tearDown, because TimeZone.setDefault changes the zone for the whole JVM.
	 */
	private TimeZone savedZone;
	private Application app;
	/**
	 * Kept so tearDown can destroy the service; it stays null in tests that never start one.
	 */
	private ServiceController<MyService> service;

	@Before
	public void setUp() {
		HostFixes.apply();
		savedZone = TimeZone.getDefault();
		// Minutes since UTC midnight, from 0 to 1439.
		int utcMinute = (int) (System.currentTimeMillis() / 60000 % 1440);
		// The offset that makes local time 09:00: at 15:00 UTC, minute 900, it is 540 - 900 =
		// -360, that is UTC-6.
		int offset = 9 * 60 - utcMinute;
		// After 21:00 UTC the raw offset falls below -12 hours, so a day is added; at 23:00 UTC,
		// 540 - 1380 = -840 becomes 600, UTC+10, which is 09:00 on the next local day.
		if (offset < -12 * 60)
			offset += 1440;
		// A SimpleTimeZone built from an offset and an id has no daylight saving, so the offset
		// holds all day.
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "about-nine"));
		app = RuntimeEnvironment.getApplication();
		// Every data source reports a 1000 ms length, so the player can prepare and start whatever
		// ring the screen picks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		TimeZone.setDefault(savedZone);
	}

	/** A reminder stored for today at hour:minute: a one-off task (rawType 1) or a yearly own festival. */
	private void addToday(String name, int hour, int minute, boolean task) {
		Calendar c = Calendar.getInstance();
		// Calendar counts months from 0, hence the + 1 for the stored month; the date is today's
		// in the shifted zone.
		DBManager.open(app).insertOneFestivalToMyFestival(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE), 0, name, task ? 4 : 5, task ? 0 : 1, hour, minute, task ? 1 : 0);
	}

	private void startService() {
		// create runs onCreate, then startCommand(0, 1) delivers flags 0 and start id 1 to
		// onStartCommand.
		service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		// the first refresh tick comes 100 ms after onCreate
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ScheduledAlarm alarmFor(String name) {
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Each alarm's PendingIntent keeps the intent it wraps; its festvial extra holds the
			// reminder as text.
			String data = shadowOf(alarm.operation).getSavedIntent().getStringExtra("festvial");
			// The name is matched together with its quotes, so a name contained in another name
			// does not match.
			if (data != null && data.contains("\"" + name + "\""))
				return alarm;
		}
		return null;
	}

	private long todayAt(int hour, int minute) {
		// Today's local time at hour:minute with seconds and milliseconds zeroed, comparable with
		// an alarm time cut to whole seconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Fires the alarm and brings up the screen its PendingIntent starts. */
	private ServiceActivity fire(ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		// The started component is checked before the activity is built, so a wrong target fails
		// here rather than later.
		assertEquals(ServiceActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ServiceActivity.class, started).setup().get();
	}

	@Test
	public void taskLaterTodayIsScheduledAtItsTimeOnlyWithTheScheduleSwitchOn() {
		addToday("交报告", 10, 30, true);
		// With the schedule switch off, starting the service must schedule nothing for the task.
		Preferences.getInstance(app).setScheduleIsRing(false);
		startService();
		assertNull(alarmFor("交报告"));

		Preferences.getInstance(app).setScheduleIsRing(true);
		// The broadcast tells the running service the switch changed; after idling, the task's
		// alarm must exist.
		app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.ringStateChanged"));
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm alarm = alarmFor("交报告");
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger time is cut to whole seconds, so 10:30:00.250 compares equal to 10:30:00.
		assertEquals(todayAt(10, 30), alarm.triggerAtTime / 1000 * 1000);
	}

	@Test
	public void refreshAddsTheNewTaskAndTurningTheSwitchOffRemovesTheAlarms() {
		addToday("组会", 11, 0, true);
		startService();
		assertNotNull(alarmFor("组会"));

		addToday("复盘", 17, 45, true);
		// The refresh broadcast makes the running service pick up the row added after it started.
		app.sendBroadcast(new Intent("CC_ETOUCH_CALENDAR"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(todayAt(17, 45), alarmFor("复盘").triggerAtTime / 1000 * 1000);

		Preferences.getInstance(app).setScheduleIsRing(false);
		app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.ringStateChanged"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarmFor("组会"));
		assertNull(alarmFor("复盘"));
	}

	@Test
	public void firedTaskAlarmShowsTheTaskRingsAndOpensTheApp() {
		addToday("取快递", 15, 5, true);
		// The ring path names a file that is never created, which leads the screen to the built-in
		// ring.
		Preferences.getInstance(app).setRingPath(new File(app.getFilesDir(), "gone.ogg").getPath());
		startService();
		// a file descriptor's data source named by its offset alone, to compare with raw/ring's
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
		ServiceActivity screen = fire(alarmFor("取快递"));

		assertEquals("今日任务：15:05 - 取快递", ((TextView) screen.findViewById(R.id.textView_task)).getText().toString());
		// mp is the screen's MediaPlayer field, read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(screen, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// the chosen ring file is gone: the built-in raw/ring
		long ringOffset = app.getResources().openRawResourceFd(R.raw.ring).getStartOffset();
		// Both sides come from the same transform, so they match only when the player was given
		// raw/ring's descriptor at its offset.
		assertEquals(DataSource.toDataSource("offset " + ringOffset), shadowOf(player).getDataSource());

		// The open button ends the screen, moves the player to END, and starts StartActivity.
		screen.findViewById(R.id.openSoft_button1).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenRingFileIsPlayed() throws Exception {
		File ring = new File(app.getFilesDir(), "chosen.ogg");
		// The shadow player never decodes the bytes, so four bytes are enough; the file only has
		// to exist for its path to be used.
		Files.write(ring.toPath(), new byte[] { 'O', 'g', 'g', 'S' });
		Preferences.getInstance(app).setRingPath(ring.getPath());
		addToday("晨跑", 18, 30, true);
		startService();
		ServiceActivity screen = fire(alarmFor("晨跑"));

		MediaPlayer player = ReflectionHelpers.getField(screen, "mp");
		assertEquals(DataSource.toDataSource(ring.getPath()), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void firedFestivalAlarmShowsTodayIsAndVibratesInVibrateMode() {
		addToday("结婚纪念日", 20, 0, false);
		startService();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ServiceActivity screen = fire(alarmFor("结婚纪念日"));

		assertEquals("今天是：结婚纪念日", ((TextView) screen.findViewById(R.id.textView_task)).getText().toString());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// In vibrate mode no player is made, so mp stays null.
		assertNull(ReflectionHelpers.getField(screen, "mp"));

		screen.findViewById(R.id.cancle_button1).performClick();
		assertTrue(screen.isFinishing());
		// Cancel ends the screen and stops the vibration.
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void statusBarNotificationShowsTheWeatherWhenOnAndGoesWhenOff() throws Exception {
		Preferences.getInstance(app).setWeatherStatusBar(true);
		startService();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		View view = null;
		// Polls for up to 10 seconds, sleeping 50 ms between rounds so the fetch thread can run.
		long deadline = System.currentTimeMillis() + 10000;
		// the weather is fetched on a thread of its own, then shown through the main looper
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(manager).getNotification(0);
			if (n != null) {
				// The notification's RemoteViews are inflated into a throwaway parent to read the
				// texts it would show.
				view = n.contentView.apply(app, new FrameLayout(app));
				if (((TextView) view.findViewById(R.id.textView1)).getText().length() > 0)
					break;
			}
			Thread.sleep(50);
		}
		assertNotNull(view);
		Notification n = shadowOf(manager).getNotification(0);
		// The notification must be flagged as an ongoing event.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The notification's tap intent must carry startmode 101.
		assertEquals(101, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("startmode", 0));
		// stubs/server/data/weather.properties, 北京 today: 晴 by day, 北风 3-4级, 14 to 27
		assertEquals("14℃/27℃", ((TextView) view.findViewById(R.id.textView1)).getText().toString());
		assertEquals("北京 晴北风3-4级", ((TextView) view.findViewById(R.id.textView2)).getText().toString());

		Preferences.getInstance(app).setWeatherStatusBar(false);
		// Once the switch is off, the hide broadcast must remove notification 0.
		app.sendBroadcast(new Intent("CC_ETOUCH_ECALENDAR_viewHideNotification"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification(0));
	}

	@Test
	public void bootCompletedStartsTheServiceFromAnAlarm15SecondsLater() throws Exception {
		// Robolectric's clock does not advance here on its own, so the expected trigger time is
		// exact.
		long boot = SystemClock.elapsedRealtime();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// the delay is an alarm, which outlives the receiver and its process
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(boot + 15000, alarm.triggerAtTime);
		// Nothing has been started before the alarm fires.
		assertNull(shadowOf(app).getNextStartedService());
		alarms().fireAlarm(alarm);
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
	}
}
