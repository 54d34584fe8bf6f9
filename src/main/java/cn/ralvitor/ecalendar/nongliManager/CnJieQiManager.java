/*
 * Answers, for one Gregorian month fixed at construction, which solar term and which 数九 or 三伏
 * period each day falls in. Every query turns the day into a Lunar through lunarOf, so a day
 * outside the month gives the empty answer instead of an exception. The static isHaveShuJiuOrShufu
 * builds an instance and scans every day of the month with getShuJiuOrShufu.
 */
package cn.ralvitor.ecalendar.nongliManager;

import com.nlf.calendar.Fu;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.ShuJiu;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.SolarUtil;

/**
 * 公历某月每天的节气、数九和三伏。计算交给 cn.6tail:lunar。
 */
public class CnJieQiManager {
	private int year;
	private int month;

	/** year、month 为公历年月（月 1-12） */
	public CnJieQiManager(int year, int month) {
		this.year = year;
		this.month = month;
	}

	/** 本月 day 日的节气，没有为 "" */
	public String getJieQi(int day) {
		Lunar lunar = lunarOf(day);
		return lunar == null ? "" : lunar.getJieQi();
	}

	/**
	 * 本月 day 日的数九或三伏：[0] 月历格里的短名，只在每九、每伏的第一天有（如 一九）；[1] 每天的全称（如 一九第3天）。
	 * 都不是为 ""。
	 */
	public String[] getShuJiuOrShufu(int day) {
		// Both slots start empty, so the early return and every ordinary day give "" and never
		// null.
		String[] result = { "", "" };
		Lunar lunar = lunarOf(day);
		if (lunar == null) {
			return result;
		}
		ShuJiu shuJiu = lunar.getShuJiu();
		if (shuJiu != null) {
			result[0] = shuJiu.getIndex() == 1 ? shuJiu.getName() : "";
			result[1] = shuJiu.toFullString();
		}
		// Checked after 数九, so on a day that had both, the 伏 values are the ones returned.
		Fu fu = lunar.getFu();
		if (fu != null) {
			result[0] = fu.getIndex() == 1 ? fu.getName() : "";
			result[1] = fu.toFullString();
		}
		return result;
	}

	/** 公历 year 年 month 月是否有数九或三伏的日子 */
	public static boolean isHaveShuJiuOrShufu(int year, int month) {
		CnJieQiManager manager = new CnJieQiManager(year, month);
		for (int d = 1; d <= SolarUtil.getDaysOfMonth(year, month); d++) {
			// Slot [1] is tested, not [0], because [0] is filled only on a period's first day, and
			// a month holding only later days of a period must still count.
			if (!manager.getShuJiuOrShufu(d)[1].equals("")) {
				return true;
			}
		}
		return false;
	}

	/** 本月 day 日的农历，day 不在本月为 null */
	private Lunar lunarOf(int day) {
		if (day < 1 || day > SolarUtil.getDaysOfMonth(year, month)) {
			return null;
		}
		return Solar.fromYmd(year, month, day).getLunar();
	}
}
