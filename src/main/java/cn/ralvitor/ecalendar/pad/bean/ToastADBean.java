/*
 * Holds an advertisement's title, image, description, click link, target and click count, plus a
 * cache key set from outside. resultCode and cacheKey are left out of the JSON, so stringToBean
 * restores only the six content fields and keeps the current code and key.
 */
package cn.ralvitor.ecalendar.pad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastADBean {
    public String resultCode = "1004"; // 广告状态码
    public String title = "";
    public String image = "";
    public String des = "";
    public String clickUrl = "";
    public String target = "";
    public int clickNum = 0;

    private String cacheKey = "";

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String beanToString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", title);
            obj.put("image", image);
            obj.put("des", des);
            obj.put("clickUrl", clickUrl);
            obj.put("target", target);
            obj.put("clickNum", clickNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public ToastADBean stringToBean(String string) {
        JSONObject obj;
        // Null or empty input skips parsing. Otherwise reading stops at the first missing key with
        // a printed exception, and the same instance is returned in every case.
        if (string != null && !string.equals("")) {
            try {
                obj = new JSONObject(string);
                title = obj.getString("title");
                image = obj.getString("image");
                des = obj.getString("des");
                clickUrl = obj.getString("clickUrl");
                target = obj.getString("target");
                clickNum = obj.getInt("clickNum");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
