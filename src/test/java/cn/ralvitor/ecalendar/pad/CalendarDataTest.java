/*
 * Robolectric tests of the bundled calendar database: its first extraction from the assets zip,
 * the version check that extracts again, that a half-written extraction is not reported as
 * present, and that the festival rows from festivals.txt are seeded only once. setUp points
 * GloableData.huangliPath at the app's files directory, and every database path here is built from
 * it. start() drives a whole app start through AppScreens. dbVersion opens and closes its own
 * OtherDataDBManager, so each call reads the file as it stands at that moment.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.pad.bean.AlmanacBean;
import cn.ralvitor.ecalendar.pad.common.GloableData;
import cn.ralvitor.ecalendar.pad.common.ZipManager;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.OtherDataDBManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataTest {
	private Context ctx;

	@Before
	public void setUp() {
		HostFixes.apply();
		ctx = RuntimeEnvironment.getApplication();
		// Set before each test because ZipManager checks and the raw database path below are built
		// from this directory.
		GloableData.huangliPath = ctx.getFilesDir().getPath();
	}

	/** A start of the app: LoadingActivity extracts or updates the calendar data, then goes on. */
	private void start() {
		// Sets the setCityChuShiHua preference to false before each start, so a second start in
		// one test begins from the same preference as the first.
		Preferences.getInstance(ctx).setCityChuShiHua(false);
		AppScreens.openMainScreen();
	}

	private int dbVersion() {
		OtherDataDBManager ddm = new OtherDataDBManager(ctx);
		int version = ddm.getDbVersion();
		ddm.close();
		return version;
	}

	@Test
	public void firstStartExtractsTheDatabaseWithVersionAndAlmanac() throws Exception {
		start();
		assertTrue(ZipManager.checkFileAlmanacExists());
		assertEquals(Integer.parseInt(ctx.getString(R.string.datadbVersionCode)), dbVersion());
		OtherDataDBManager ddm = new OtherDataDBManager(ctx);
		AlmanacBean day = ddm.searchAlmanac(2026, 10, 1);
		// The version is read again through the manager that has just run a query, so the lookup
		// must leave the stored version as it was.
		assertEquals(Integer.parseInt(ctx.getString(R.string.datadbVersionCode)), ddm.getDbVersion());
		ddm.close();
		assertEquals("20261001", day.date);
		assertEquals("冲虎(壬寅)煞南", day.chong);
		assertEquals("大驿土", day.wuxing);
		assertEquals("房床炉 房内中", day.meiritaisheng);
		assertTrue(day.yi.startsWith("冠笄 沐浴 出行"));
		assertTrue(day.ji.startsWith("嫁娶 开市"));
	}

	@Test
	public void aHalfExtractedDatabaseIsNotSeenByTheOtherCaller() throws Exception {
		final CountDownLatch halfWay = new CountDownLatch(1);
		final CountDownLatch goOn = new CountDownLatch(1);
		// Wraps the zip stream so extraction stops partway. Once more than 20000 bytes have passed
		// through this read, it counts down halfWay and blocks on goOn. The check on getCount()
		// means it pauses once only.
		final InputStream zip = new FilterInputStream(ctx.getAssets().open("etouch_ecalendar.zip")) {
			private int read;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (read > 20000 && halfWay.getCount() > 0) {
					halfWay.countDown();
					try {
						goOn.await();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				int n = super.read(b, off, len);
				// Math.max keeps the -1 returned at end of stream from lowering the running count.
				read += Math.max(n, 0);
				return n;
			}
		};
		Thread first = new Thread() {
			public void run() {
				try {
					// Extraction runs on its own thread so the test thread can check the files
					// while that thread is blocked inside read.
					ZipManager.extnativeZipFileList(zip, GloableData.huangliPath + "/");
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		first.start();
		// Fails if the pause is not reached within 10 seconds, for example when extraction never
		// reads past 20000 bytes.
		assertTrue(halfWay.await(10, TimeUnit.SECONDS));
		// While the database file is only partly written, the almanac must not be reported as
		// existing.
		assertFalse(ZipManager.checkFileAlmanacExists());
		goOn.countDown();
		first.join();
		// After the extraction is released and has finished, the database opens and its version
		// reads 1.
		assertEquals(1, dbVersion());
	}

	@Test
	public void bundledVersionAboveTheExtractedOneExtractsAgain() throws Exception {
		start();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(GloableData.huangliPath + "/etouch_ecalendar.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		// Forces the stored version to 0, below the bundled datadbVersionCode, so the second start
		// must extract again and restore that code.
		db.execSQL("update version set versioncode = ?", new Object[] { 0 });
		db.close();
		assertEquals(0, dbVersion());
		start();
		assertEquals(Integer.parseInt(ctx.getString(R.string.datadbVersionCode)), dbVersion());
	}

	@Test
	public void firstOpenSeedsTheAssetFestivalsOnce() throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("festivals.txt"), "UTF-8"));
		int lines = 0;
		while (br.readLine() != null) {
			lines++;
		}
		br.close();
		// The first open must create one type-1 festival row for each line of festivals.txt.
		assertEquals(lines, countFestivals(DBManager.open(ctx)));
		Cursor c = DBManager.open(ctx).getMyFestivalByType(1);
		boolean chunjie = false;
		while (c.moveToNext()) {
			// Looks for a row whose column 5 is 春节 and whose columns 2, 3 and 4 are all 1.
			chunjie |= c.getString(5).equals("春节") && c.getInt(4) == 1 && c.getInt(2) == 1 && c.getInt(3) == 1;
		}
		c.close();
		assertTrue(chunjie);

		DBManager.open(ctx).close();
		// Closing and reopening must not seed a second time. The same count is then checked again
		// after HostFixes.reset().
		assertEquals(lines, countFestivals(DBManager.open(ctx)));
		HostFixes.reset();
		assertEquals(lines, countFestivals(DBManager.open(ctx)));
	}

	private int countFestivals(DBManager db) {
		Cursor c = db.getMyFestivalByType(1);
		int n = c.getCount();
		c.close();
		return n;
	}
}
