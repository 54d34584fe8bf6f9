/*
 * Reads the system 12/24-hour setting and reports true only when it is exactly "24"; a null or any
 * other value means 12-hour.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.content.Context;
import android.provider.Settings;

public class Times {
    public static boolean is24(Context mContext) {
        String strTimeFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.TIME_12_24);
        if (strTimeFormat == null || !strTimeFormat.equals("24")) {
            return false;
        }
        return true;
    }
}
