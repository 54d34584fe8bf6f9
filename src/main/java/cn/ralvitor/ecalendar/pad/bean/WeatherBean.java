/*
 * Holds one day's forecast as strings (date, high, low, and the type, fx and fl values for day and
 * night) and round-trips them through a JSON object. WeathersBean stores each instance as one
 * string element of its weathers array and rebuilds it through stringToBean.
 */
package cn.ralvitor.ecalendar.pad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBean {

	public String date = "";
	public String high = "";
	public String low = "";
	public String daytype = "";
	public String dayfx = "";
	public String dayfl = "";
	public String nighttype = "";
	public String nightfx = "";
	public String nightfl = "";

	public WeatherBean() {
	}

	/**
	 * 将bean的所有数据转化为String。
	 * 
	 * @return 返回所有属性转化出来的字符串。
	 */
	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("date", date);
			obj.put("high", high);
			obj.put("low", low);
			obj.put("daytype", daytype);
			obj.put("dayfx", dayfx);
			obj.put("dayfl", dayfl);
			obj.put("nighttype", nighttype);
			obj.put("nightfx", nightfx);
			obj.put("nightfl", nightfl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 将字符串解析为bean所有需要的类属性。
	 * 
	 * @param string
	 *            传入所属类字符串。
	 */
	public void stringToBean(String string) {
		JSONObject obj;
		// Null or empty input leaves every field untouched. A missing key ends reading there, so
		// earlier fields take new values and later fields keep old ones.
		if (string != null && !string.equals("")) {
			try {
				obj = new JSONObject(string);
				date = obj.getString("date");
				high = obj.getString("high");
				low = obj.getString("low");
				daytype = obj.getString("daytype");
				dayfx = obj.getString("dayfx");
				dayfl = obj.getString("dayfl");
				nighttype = obj.getString("nighttype");
				nightfx = obj.getString("nightfx");
				nightfl = obj.getString("nightfl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return;
	}
}
