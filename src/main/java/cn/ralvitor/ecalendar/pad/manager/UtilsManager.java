/*
 * Local helpers for the calendar: a supported-year check, one reused short toast, month lengths
 * for Gregorian or lunar months, a zodiac index from month and day, and two-digit padding. Both
 * Toast overloads share one static toast, so repeated calls change and reshow it instead of
 * queuing new ones. Lunar month lengths come from CnNongLiManager.
 */
package cn.ralvitor.ecalendar.pad.manager;

import android.content.Context;
import android.widget.Toast;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/**
 * @说明：该类主要处理一些本地的辅助方法
 */
public class UtilsManager {
    /**
     * Built from the application context, so the cached toast holds no reference to the calling
     * Activity.
     */
    private static Toast toast = null;
    public static int minYear = 1901;
    public static int maxYear = 2070;

    /**
     * @param curYear
     * @return
     * @说明: 判断当前的年份是否在公历的查询范围内
     */
    public static boolean isYearAvailable(int curYear) {
        // The range is half-open: 1901 through 2069 pass, and 2070 returns false.
        return curYear >= minYear && curYear < maxYear;
    }

    /**
     * context is still used to resolve stringId on every call, but only the first call's
     * application context creates the toast; later calls just replace its text.
     */
    public static void Toast(Context context, int stringId) {
        if (toast != null) {
            toast.setText(context.getResources().getString(stringId));
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), context.getResources().getString(stringId), Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void Toast(Context context, String s) {
        if (toast != null) {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * @param isGongLi   是否为公历
     * @param curYear    当前所选的年份
     * @param curMonth   当前所选的月份
     * @param isLeapable 是否是闰月
     * @return 该月的天数
     * @说明: 根据公历/农历  来获取该年该月的天数
     */
    public static int getOneMonthDays(boolean isGongLi, int curYear, int curMonth, int isLeapable) {
        int curYearMonthDays;
        if (isGongLi) {
            // Gregorian months 1, 3, 5, 7, 8, 10 and 12 have 31 days, and 4, 6, 9 and 11 have 30.
            // Every other value, including out-of-range months such as 0 or 13, falls into the
            // February branch.
            if (curMonth == 1 || curMonth == 3 || curMonth == 5 || curMonth == 7 || curMonth == 8 || curMonth == 10 || curMonth == 12) {
                curYearMonthDays = 31;
            } else if (curMonth == 4 || curMonth == 6 || curMonth == 9 || curMonth == 11) {
                curYearMonthDays = 30;
            } else {
                // Example: 2024 is divisible by 4 but not 100, so 29. 1900 is divisible by 100 but
                // not 400, so 28. 2000 is divisible by 400, so 29.
                if ((curYear % 4 == 0 && curYear % 100 != 0) || (curYear % 400 == 0)) {
                    curYearMonthDays = 29;
                } else {
                    curYearMonthDays = 28;
                }
            }
        } else {
            CnNongLiManager cnNongli = new CnNongLiManager();
            // When isLeapable is 1, the length of curYear's leap month is returned and curMonth is
            // ignored. Any other value gives the ordinary lunar month curMonth.
            if (isLeapable == 1) {
                curYearMonthDays = cnNongli.leapDays(curYear);
            } else {
                curYearMonthDays = cnNongli.monthDays(curYear, curMonth);
            }
        }
        return curYearMonthDays;
    }

    /**
     * @param month
     * @param day
     * @return
     * @说明: 根据月份和日 来计算星座的Index
     * 计算星座的Index0-11
     */
    public static int getAstroPosition(int month, int day) {
        // A month and day that match no range, such as month 13, return 0, the same index as the
        // first sign.
        int position = 0;

        // Indices run from 0 for the range starting March 21 through 11 for the range ending March
        // 20. Example: month 1, day 25 fails every check until the one for index 10.
        if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
            position = 0;// 白羊座
        } else if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
            position = 1;// 金牛座
        } else if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
            position = 2;// 双子座
        } else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
            position = 3;// 巨蟹座
        } else if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
            position = 4;// 狮子座
        } else if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
            position = 5;// 处女座
        } else if ((month == 9 && day >= 23) || (month == 10 && day <= 23)) {
            position = 6;// 天秤座
        } else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
            position = 7;// 天蝎座
        } else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
            position = 8;// 射手座
        } else if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
            position = 9;// 魔羯座
        } else if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
            position = 10;// 水瓶座
        } else if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
            position = 11;// 双鱼座
        }
        return position;
    }


    /**
     * @param num
     * @return
     * @说明: 小于10的数  添加0  即9变  09
     */
    public static String intTo2String(int num) {
        StringBuffer sb = new StringBuffer();
        // 9 becomes "09" and 12 becomes "12". Values with three or more digits pass through
        // unchanged.
        if (num < 10) {
            sb.append("0" + num);
        } else {
            sb.append("" + num);
        }

        return sb.toString();
    }

}
