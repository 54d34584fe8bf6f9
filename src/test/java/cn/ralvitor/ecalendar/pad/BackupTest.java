/*
 * Robolectric tests for backup and restore through BackupAndRecoveryActivity, run against the app
 * database and real backup files. Each test seeds rows with DBManager, drives the screen by
 * tapping its rows and confirming its dialogs, and waits with waitFor, because the work runs on
 * other threads and posts back to the main looper. Results are compared as text rows built by rows
 * and add.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.ecalendar.pad.common.BackupAndRecoveryData;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.setting.BackupAndRecoveryActivity;

/**
 * Backup and restore from the settings screen. The app writes to the absolute path
 * /sdcard/etouch/.eCalendar/ on the host's file system; the tests remove the files they leave.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private static final String DIR = "/sdcard/etouch/.eCalendar/";
	private static final String[] FILES = { "festivalAndTask.txt", "noteGroup.txt", "noteContent.txt" };
	private Application app;

	@Before
	public void setUp() {
		HostFixes.apply();
		// Makes Environment report the external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// Clears files left by an earlier run so that no test sees a stale backup.
		removeBackupFiles();
	}

	@After
	public void tearDown() {
		removeBackupFiles();
	}

	@Test
	public void backupThenRestoreIntoEmptiedDatabaseBringsRowsBackOnce() {
		DBManager db = DBManager.open(app);
		int work = db.insertOneNoteGroup("工作");
		db.insertOneNoteContent("开会", String.valueOf(work), "工作", System.currentTimeMillis());
		db.insertOneFestivalToMyFestival(2020, 5, 20, 0, "结婚纪念日", 2, 1, 9, 0, 0);
		// The snapshot is taken before the backup, to compare with what the restore brings back.
		List<String> saved = rows(db);
		BackupAndRecoveryActivity screen = Robolectric.setupActivity(BackupAndRecoveryActivity.class);

		confirm(screen, R.id.linearLayout_backupAndRecovery_backup);
		for (String name : FILES) {
			assertTrue(name, new File(DIR + name).isFile());
		}

		db.close();
		// The handle is closed before the database file is deleted, which removes every row.
		app.deleteDatabase("calendar.db");
		HostFixes.reset();
		// Confirms the wipe took effect, so equality after the restore proves the restore worked
		// and not that rows were left over.
		assertNotEquals(saved, rows(DBManager.open(app)));

		confirm(screen, R.id.linearLayout_backupAndRecovery_recovery);
		assertEquals(saved, rows(DBManager.open(app)));
		// A second restore over the restored rows must leave them unchanged, adding no duplicates.
		confirm(screen, R.id.linearLayout_backupAndRecovery_recovery);
		assertEquals(saved, rows(DBManager.open(app)));
	}

	/** A backup file that cannot be written is told as a failure, not as done. */
	@Test
	public void backupThatCannotWriteAFileSaysItFailed() {
		DBManager.open(app).insertOneNoteContent("开会", "-1", "其他", System.currentTimeMillis());
		// A directory at the file's path makes opening it for writing fail.
		new File(DIR + "noteContent.txt").mkdirs();
		confirm(Robolectric.setupActivity(BackupAndRecoveryActivity.class), R.id.linearLayout_backupAndRecovery_backup);
		assertEquals("备份失败", ShadowToast.getTextOfLatestToast());
	}

	/** A note restored with its group stays in that group when the group comes back under a new id. */
	@Test
	public void restoredNoteKeepsItsGroupWhenTheGroupGetsANewId() {
		DBManager db = DBManager.open(app);
		int work = db.insertOneNoteGroup("工作");
		db.insertOneNoteContent("开会", String.valueOf(work), "工作", System.currentTimeMillis());
		BackupAndRecoveryActivity screen = Robolectric.setupActivity(BackupAndRecoveryActivity.class);
		confirm(screen, R.id.linearLayout_backupAndRecovery_backup);

		db.close();
		app.deleteDatabase("calendar.db");
		HostFixes.reset();
		// 生活 is inserted first so it takes a group id before the restored 工作 does, which puts 工作
		// on a different id from the one in the backup.
		DBManager.open(app).insertOneNoteGroup("生活");
		confirm(screen, R.id.linearLayout_backupAndRecovery_recovery);

		db = DBManager.open(app);
		// Column 2 of the note row holds its group id, looked up below, and the group's name is in
		// column 1.
		Cursor note = db.getOneGroupNoteContents(-2);
		assertTrue(note.moveToFirst());
		Cursor group = db.getOneGroupById(note.getString(2));
		note.close();
		assertTrue(group.moveToFirst());
		assertEquals("工作", group.getString(1));
		group.close();
	}

	/** Back on the offer of a backup found at start runs the restore once, not once per key event. */
	@Test
	public void backOnTheRestoreOfferRestoresOnce() {
		DBManager.open(app).insertOneNoteGroup("工作");
		BackupAndRecoveryActivity screen = Robolectric.setupActivity(BackupAndRecoveryActivity.class);
		confirm(screen, R.id.linearLayout_backupAndRecovery_backup);
		// The current dialog is kept so that the wait below recognises the offer as a new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		// Called directly instead of through the screen; the offer appears asynchronously, hence
		// the wait.
		new BackupAndRecoveryData(screen).checkIsHaveUsefullBackupFile();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);

		Dialog offer = ShadowDialog.getLatestDialog();
		int shown = ShadowToast.shownToastCount();
		// Back is sent as a down and an up event; a restore per event would show four more toasts,
		// not two.
		offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> "导入完成，重启软件生效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void oldVersionFestivalsAndTasksAreOfferedAndImported() {
		// Opening DBManager first creates the database, so the old-format rows can be written into
		// its festival and task tables.
		DBManager.open(app);
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("calendar.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues festival = new ContentValues();
		festival.put("chinaMonth", 8);
		festival.put("chinaDate", 3);
		festival.put("festivalName", "奶奶生日");
		festival.put("festivalType", 5);
		old.insert("festival", null, festival);
		ContentValues task = new ContentValues();
		task.put("year", 2011);
		task.put("month", 3);
		task.put("date", 15);
		task.put("hour", 14);
		task.put("minutes", 30);
		task.put("taskContent", "交报告");
		old.insert("task", null, task);
		old.close();

		Robolectric.setupActivity(BackupAndRecoveryActivity.class);
		// Counted after setup; the wait below expects the import's start and done toasts on top of
		// it.
		int shown = ShadowToast.shownToastCount();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == shown + 2);

		DBManager db = DBManager.open(app);
		List<String> imported = new ArrayList<String>();
		add(imported, "", db.getMyFestivalByType(4), 11);
		assertEquals(2, imported.size());
		// Both imported rows land under type 4 and are checked by their trailing columns only,
		// which leaves the id free.
		assertTrue(imported.get(0), imported.get(0).endsWith("|2010|8|3|1|奶奶生日|4|1|9|0|0|"));
		assertTrue(imported.get(1), imported.get(1).endsWith("|2011|3|15|0|交报告|4|0|14|30|1|"));
		// Both old-version queries must return nothing after the import.
		assertEquals(0, count(db.getAllPersonalFestivals()) + count(db.getAllPersonalTask()));
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Taps the row, answers OK and waits for the two toasts of the run (started, done). */
	private static void confirm(BackupAndRecoveryActivity screen, int row) {
		int shown = ShadowToast.shownToastCount();
		screen.findViewById(row).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
	}

	/** Groups, notes and festivals, one line each with its id. */
	private static List<String> rows(DBManager db) {
		List<String> rows = new ArrayList<String>();
		// The prefixes keep rows from different tables apart, and 2, 4 and 11 are how many leading
		// columns each kind compares.
		add(rows, "group ", db.getAllNoteGroup(), 2);
		add(rows, "note ", db.getOneGroupNoteContents(-2), 4);
		add(rows, "festival ", db.getAllMyFestival(), 11);
		return rows;
	}

	private static void add(List<String> rows, String kind, Cursor c, int columns) {
		// A fresh cursor sits before its first row, so moveToNext visits every row.
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder(kind);
			for (int i = 0; i < columns; i++) {
				// getString renders numbers as text, so every column compares as a string.
				row.append(c.getString(i)).append('|');
			}
			rows.add(row.toString());
		}
		c.close();
	}

	private static void removeBackupFiles() {
		for (String name : FILES) {
			new File(DIR + name).delete();
		}
	}

	/** The app reads and writes on its own threads; runs the main looper until done holds. */
	static void waitFor(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round first runs what the app's threads have posted to the main looper, then
			// checks done, for up to 10 seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
