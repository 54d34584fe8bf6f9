/*
 * Converts between Gregorian and Chinese lunar dates and derives 干支 and 生肖 from them, leaving the
 * calendar arithmetic to the lunar library's Solar, Lunar, LunarMonth and LunarYear. Conversions
 * report through long arrays whose slots are listed at each method. A leap lunar month is a
 * negative month number inside the library, and a separate flag or boolean here. The 干支 travel as
 * one 0-59 number built by jiaZi and turned back into text by cyclicalm. The lunar month and day
 * names feed CalendarDatePickerDialog's wheels, and jieqi lets getJieqi recognise a term by its
 * name.
 */
package cn.ralvitor.ecalendar.nongliManager;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.SolarUtil;

import java.util.ArrayList;

/**
 * 农历：公历与农历互换、干支、生肖、节气日期。计算交给 cn.6tail:lunar。
 */
public class CnNongLiManager {
	/** 农历月名，按 [月-1] 取 */
	public static String[] lunarMonth = { "正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月" };
	/** 农历日名，按 [日-1] 取 */
	public static String[] lunarDate = { "初一", "初二", "初三", "初四", "初五", "初六",
			"初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六",
			"十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六",
			"廿七", "廿八", "廿九", "三十" };
	/** 按 [DAY_OF_WEEK-1] 取，星期日在前 */
	public String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/** 二十四节气，公历 m 月的两个在 [(m-1)*2] 和 [(m-1)*2+1] */
	public String[] jieqi = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
			"立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分",
			"寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };

	public CnNongLiManager() {
	}

	/**
	 * 公历转农历（月 1-12）：[0]农历年 [1]农历月 [2]农历日 [3][4][5]年、月、日干支序号（0 为甲子，供 cyclicalm）
	 * [6]闰月为 1，否则 0
	 */
	public long[] calGongliToNongli(int y, int m, int d) {
		Lunar lunar = Solar.fromYmd(y, m, d).getLunar();
		long[] result = new long[7];
		result[0] = lunar.getYear();
		// The library gives a leap month as a negative number, which slot [6] records; abs keeps
		// the month number itself, so 闰四月 yields 4 here and 1 in [6].
		result[1] = Math.abs(lunar.getMonth());
		result[2] = lunar.getDay();
		result[3] = jiaZi(lunar.getYearGanIndex(), lunar.getYearZhiIndex());
		result[4] = jiaZi(lunar.getMonthGanIndex(), lunar.getMonthZhiIndex());
		result[5] = jiaZi(lunar.getDayGanIndex(), lunar.getDayZhiIndex());
		result[6] = lunar.getMonth() < 0 ? 1 : 0;
		return result;
	}

	/** 农历转公历：[0]年 [1]月 [2]日 */
	public long[] nongliToGongli(int y, int m, int d, boolean leap) {
		Solar solar = toSolar(y, m, d, leap);
		return new long[] { solar.getYear(), solar.getMonth(), solar.getDay() };
	}

	/** 公历 y 年 m 月每天的 calGongliToNongli，从 1 日起 */
	public ArrayList<long[]> calNongliByMonth(int y, int m) {
		int days = getGongliOneMonthDays(y, m);
		ArrayList<long[]> list = new ArrayList<long[]>(days);
		for (int d = 1; d <= days; d++) {
			list.add(calGongliToNongli(y, m, d));
		}
		return list;
	}

	/** 第 n 个节气（0 小寒 ... 23 冬至）在其公历月中的日子 */
	public int getJieqi(int year, int n) {
		// Each Gregorian month holds two terms in table order, so n / 2 + 1 picks the month: n = 3
		// (雨水) gives month 2. The days are then tried in turn until the library names that term,
		// and 0 means no day matched.
		int month = n / 2 + 1;
		int days = getGongliOneMonthDays(year, month);
		for (int d = 1; d <= days; d++) {
			if (jieqi[n].equals(Solar.fromYmd(year, month, d).getLunar().getJieQi())) {
				return d;
			}
		}
		return 0;
	}

	/** 干支序号转文字，如 42 为丙午 */
	public String cyclicalm(int num) {
		// Inverse of jiaZi: 42 % 10 = 2 picks GAN[2] and 42 % 12 = 6 picks ZHI[6].
		return GAN[num % 10] + ZHI[num % 12];
	}

	/** 农历年的生肖 */
	public String AnimalsYear(int lunarYear) {
		return ANIMALS[LunarYear.fromYear(lunarYear).getZhiIndex()];
	}

	/** 农历 lunarYear 年（非闰）lunarMonth 月的天数 */
	public int monthDays(int lunarYear, int lunarMonth) {
		return LunarMonth.fromYm(lunarYear, lunarMonth).getDayCount();
	}

	/** 农历 lunarYear 年闰月的天数，无闰月为 0 */
	public int leapDays(int lunarYear) {
		int leapMonth = LunarYear.fromYear(lunarYear).getLeapMonth();
		// The library looks up a leap month by its negated number, so a year whose leap month is 4
		// asks for month -4.
		return leapMonth == 0 ? 0 : LunarMonth.fromYm(lunarYear, -leapMonth).getDayCount();
	}

	public int getGongliOneMonthDays(int y, int m) {
		return SolarUtil.getDaysOfMonth(y, m);
	}

	/** 从第一个农历日期到第二个的天数，第二个已过则为负 */
	public int calNongliJiangeDays(int y1, int m1, int d1, boolean leap1, int y2, int m2, int d2, boolean leap2) {
		// Both dates go through toSolar, so a missing leap month or an overlong day is adjusted
		// the same way on each side before the difference is taken.
		return toSolar(y2, m2, d2, leap2).subtract(toSolar(y1, m1, d1, leap1));
	}

	/**
	 * 农历日期的公历日。该年没有这个闰月时按本月算；日子超过月长时取月末，与月历里节日的取法一致。
	 */
	private Solar toSolar(int y, int m, int d, boolean leap) {
		// LunarMonth.fromYm gives null for a leap month the year lacks, which is what sends the
		// lookup on to the ordinary month below.
		LunarMonth month = leap ? LunarMonth.fromYm(y, -m) : null;
		if (month == null) {
			month = LunarMonth.fromYm(y, m);
		}
		// getMonth keeps the negative number of a leap month, so Lunar.fromYmd lands in the leap
		// month itself; day 30 asked of a 29-day month becomes 29.
		return Lunar.fromYmd(y, month.getMonth(), Math.min(d, month.getDayCount())).getSolar();
	}

	/** 天干、地支序号合成 0-59 的干支序号 */
	private static int jiaZi(int gan, int zhi) {
		// Solves both remainders at once: the result r needs r % 10 = gan and r % 12 = zhi, which
		// 6*gan - 5*zhi gives whenever gan and zhi share parity, as every valid 干支 pair does.
		// Example 丙午, gan 2 and zhi 6: 12 - 30 + 60 = 42. Adding 60 keeps the sum non-negative,
		// since its least value is -55 + 60 = 5.
		return (6 * gan - 5 * zhi + 60) % 60;
	}
}
