/*
 * Checks the lunar fields of single month-grid cells against known dates. The dates cover the
 * first day of a lunar year with its cyclic name and animal, a solar term that opens a nine-day
 * count, a leap month beginning inside a fu period, and a round trip from a leap-month date back
 * to the Gregorian calendar.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.bean.CnDayBean;
import cn.ralvitor.ecalendar.pad.common.CnNongLiUtils;

/** The month grid's lunar side, as CnNongLiUtils.LoadMonthDays builds it. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {
	@Before
	public void setUp() {
		HostFixes.reset();
	}

	private CnDayBean gridDay(int year, int month, int date) {
		// A new CnNongLiUtils builds the whole month on each call, so no grid state carries
		// between lookups; the first cell whose normalDate equals date is returned.
		for (CnDayBean day : new CnNongLiUtils().LoadMonthDays(RuntimeEnvironment.getApplication(), year, month)) {
			if (day.normalDate == date) {
				return day;
			}
		}
		// Failing with the date named gives a readable message in place of a null cell reaching
		// the assertions.
		throw new AssertionError("no cell for " + year + "-" + month + "-" + date);
	}

	@Test
	public void newYearsDay2026IsFirstOfFirstMonthInBingWuHorseYear() {
		CnDayBean day = gridDay(2026, 2, 17);
		assertEquals("正月初一", day.chinaMonth_str + day.chinaDate_str);
		assertEquals("丙午", day.chinaYear_cyl);
		assertEquals("马", day.animal);
	}

	@Test
	public void winterSolsticeOpensTheFirstNine() {
		CnDayBean day = gridDay(2026, 12, 22);
		assertEquals("冬至", day.jieQi);
		assertEquals("一九", day.jiuOrFu);
	}

	@Test
	public void leapSixthMonthBeginsInsideTheFirstFu() {
		CnDayBean day = gridDay(2025, 7, 25);
		assertEquals("闰六月初一", day.chinaMonth_str + day.chinaDate_str);
		assertEquals("初伏第6天", day.jiuOrFu_days);
	}

	@Test
	public void leapMonthDateRoundTripsThroughNongliToGongli() {
		CnDayBean day = gridDay(2023, 4, 10);
		// The cell's lunar year, month, day and leap flag are fed back in, and the Gregorian date
		// they came from, {2023, 4, 10}, must come out.
		long[] gongli = new CnNongLiManager().nongliToGongli(day.chinaYear, day.chinaMonth, day.chinaDate, day.isLeapMonth);
		assertArrayEquals(new long[] { 2023, 4, 10 }, gongli);
	}

	@Test
	public void dayThirtyOfATwentyNineDayMonthCountsAsItsLastDay() {
		// 2025's leap sixth month has 29 days
		assertEquals(0, new CnNongLiManager().calNongliJiangeDays(2025, 6, 29, true, 2025, 6, 30, true));
	}
}
