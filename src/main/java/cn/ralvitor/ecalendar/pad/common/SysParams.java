/*
 * Collects request constants in an interface: five base endpoint strings, then nested interfaces
 * that pair query parameter names with fixed values for jump, login and version-check requests,
 * and a set of separator tokens. Three base URLs end in ?, so a string like the one
 * FormatParameters builds can be appended directly.
 */
package cn.ralvitor.ecalendar.pad.common;

public interface SysParams {
    public static final String ADEVERYDAY_URL = "http://tips.example:981/Ecalender/Tips";
    public static final String BASE_URL = "http://api.coupon.example:8080/coupon/client.dev?";
    public static final String JUMP_BASE_URL = "http://coupon.example/Jump.jsp?";
    public static final String UPDATE_BASE_URL = "http://center.calendar.example:981/ECenter/ClientApi.do?";
    public static final String WEATHER_URL = "http://weather.calendar.example/WeatherApi";

    public interface Jump {
        public static final String imei = "imei";
        public static final String imsi = "imsi";
        public static final String redirect = "redirect";
        /**
         * redirect_value is the fixed value sent under the redirect key.
         */
        public static final String redirect_value = "client";
        public static final String sid = "sid";
        public static final String ttid = "ttid";
        public static final String url = "url";
    }

    public interface Login {
        public static final String id = "4.1";
        public static final String imei = "imei";
        public static final String password = "psw";
        public static final String rtp = "rtp";
        /**
         * rtpType is the value for the rtp key in a login request, as rtp_value is in the Update
         * group.
         */
        public static final String rtpType = "Login";
        public static final String userName = "usr";
    }

    public interface Seperator {
        /**
         * The five tokens differ only in the digit after the first #, so none contains another.
         */
        public static final String beanBridgeSeperator_1 = "#1FKING8#";
        public static final String beanBridgeSeperator_2 = "#2FKING8#";
        public static final String beanBridgeSeperator_3 = "#3FKING8#";
        public static final String beanBridgeSeperator_4 = "#4FKING8#";
        public static final String beanBridgeSeperator_5 = "#5FKING8#";
    }

    public interface Update {
        public static final String app_auth = "appid";
        public static final String app_mark = "package";
        public static final String platform = "platform";
        public static final String platfrom_value = "android";
        public static final String rtp = "rtp";
        public static final String rtp_value = "CheckVersion";
    }
}
