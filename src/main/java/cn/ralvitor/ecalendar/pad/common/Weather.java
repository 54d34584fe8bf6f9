/*
 * Supplies drawable lookups for weather display: two ten-entry digit image arrays and two
 * twenty-entry icon arrays kept in the same order. getWeatherIconIdPosition turns a weather
 * description into one index that selects the matching icon from either icon array, and isNum
 * checks that a string holds only digits.
 */
package cn.ralvitor.ecalendar.pad.common;

import cn.ralvitor.ecalendar.pad.R;

public class Weather {
    /**
     * Entry i is the n resource for digit i, so a digit's numeric value indexes it directly;
     * numPicA follows the same rule with the a resources.
     */
    public static int[] numPic = {R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9};
    public static int[] numPicA = {R.drawable.a0, R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9};
    /**
     * Position k here and in WeatherIcon_notification must show the same condition, because one
     * returned index is used for both; position 14 is the fallback for unknown text.
     */
    public static int[] WeatherIcon = {R.drawable.weather_chancerain, R.drawable.weather_chancerain_n, R.drawable.weather_chancesnow, R.drawable.weather_chancesnow_n, R.drawable.weather_chancestorm, R.drawable.weather_chancestorm_n, R.drawable.weather_mostlycloudy, R.drawable.weather_dust, R.drawable.weather_fog, R.drawable.weather_fog_n, R.drawable.weather_icyrain, R.drawable.weather_lightrain, R.drawable.weather_mostlycloudy, R.drawable.weather_mostlycloudy_n, R.drawable.weather_no, R.drawable.weather_rain, R.drawable.weather_snow, R.drawable.weather_storm, R.drawable.weather_sunny, R.drawable.weather_sunny_n};
    public static int[] WeatherIcon_notification = {R.drawable.weather_chancerain_notify, R.drawable.weather_chancerain_n_notify, R.drawable.weather_chancesnow_notify, R.drawable.weather_chancesnow_n_notify, R.drawable.weather_chancestorm_notify, R.drawable.weather_chancestorm_n_notify, R.drawable.weather_mostlycloudy_notify, R.drawable.weather_dust_notify, R.drawable.weather_fog_notify, R.drawable.weather_fog_n_notify, R.drawable.weather_icyrain_notify, R.drawable.weather_lightrain_notify, R.drawable.weather_mostlycloudy_notify, R.drawable.weather_mostlycloudy_n_notify, R.drawable.weather_null_notify, R.drawable.weather_rain_notify, R.drawable.weather_snow_notify, R.drawable.weather_storm_notify, R.drawable.weather_sunny_notify, R.drawable.weather_sunny_n_notify};

    /**
     * True only for a non-empty string of ASCII digits: "12" reduces to "" and passes, "1a" leaves
     * "a" and fails, "-3" fails; null throws NullPointerException.
     */
    public static boolean isNum(String str) {
        return !str.equals("") && str.replaceAll("[0-9]+", "").equals("");
    }

    // Maps a weather description to an index into WeatherIcon / WeatherIcon_notification
    public static int getWeatherIconIdPosition(String type, boolean isDay) {
        // Matching is exact equality. Six descriptions choose by isDay, returning an even index by
        // day and the next odd one by night, for example 晴 gives 18 or 19; all other matches
        // ignore isDay.
        if (type.equals("晴")) {
            return isDay ? 18 : 19;
        } else if (type.equals("多云")) {
            return isDay ? 12 : 13;
        } else if (type.equals("阴")) {
            return isDay ? 12 : 13;
        } else if (type.equals("阵雨")) {
            return isDay ? 0 : 1;
        } else if (type.equals("雷阵雨")) {
            return 4;
        } else if (type.equals("雷阵雨伴有冰雹")) {
            return 17;
        } else if (type.equals("雨夹雪")) {
            return 10;
        } else if (type.equals("小雨")) {
            return 11;
        } else if (type.equals("中雨")) {
            return 15;
        } else if (type.equals("大雨")) {
            return 15;
        } else if (type.equals("暴雨")) {
            return 15;
        } else if (type.equals("大暴雨")) {
            return 15;
        } else if (type.equals("特大暴雨")) {
            return 15;
        } else if (type.equals("阵雪")) {
            return isDay ? 2 : 3;
        } else if (type.equals("小雪")) {
            return 16;
        } else if (type.equals("中雪")) {
            return 16;
        } else if (type.equals("大雪")) {
            return 16;
        } else if (type.equals("暴雪")) {
            return 16;
        } else if (type.equals("雾")) {
            return isDay ? 8 : 9;
        } else if (type.equals("冻雨")) {
            return 10;
        } else if (type.equals("沙尘暴")) {
            return 7;
        } else if (type.equals("小到中雨")) {
            return 11;
        } else if (type.equals("中到大雨")) {
            return 15;
        } else if (type.equals("大到暴雨")) {
            return 15;
        } else if (type.equals("暴雨到大暴雨")) {
            return 15;
        } else if (type.equals("大暴雨到特大暴雨")) {
            return 15;
        } else if (type.equals("小到中雪")) {
            return 16;
        } else if (type.equals("中到大雪")) {
            return 16;
        } else if (type.equals("大到暴雪")) {
            return 16;
        } else if (type.equals("浮尘")) {
            return 7;
        } else if (type.equals("扬沙")) {
            return 7;
        } else if (type.equals("强沙尘暴")) {
            return 7;
        } else {
            // Unmatched text, including an empty string or one with spaces around it, gets 14; a
            // null type throws NullPointerException at the first comparison.
            return 14;
        }
    }
}
