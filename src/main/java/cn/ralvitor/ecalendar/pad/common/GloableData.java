/*
 * Holds public, non-final static values any class can read or overwrite: paths, an action name,
 * device id, coordinates, address and city id.
 */
package cn.ralvitor.ecalendar.pad.common;

public class GloableData {
    public static String pictureBasePath = "/sdcard/etouch/.etouch/";
    public static String updateMyLocation_br = "cn.ralvitor.project.updateMyLocation";
    public static String imei = "131212121212";
    public static double lo = 0.0d;
    public static double la = 0.0d;
    public static String nowAddress = "";
    public static String cityid = "385";
    public static String huangliPath = "";
}
