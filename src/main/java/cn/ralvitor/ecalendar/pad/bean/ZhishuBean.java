/*
 * Holds a name, value and detail string and converts them to and from a JSON object; WeathersBean
 * keeps a list of these and stores each one as a string.
 */
package cn.ralvitor.ecalendar.pad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhishuBean {

	public String name = "";
	public String value = "";
	public String detail = "";

	public ZhishuBean() {
	}

	/**
	 * 将bean的所有数据转化为String。
	 * 
	 * @return 返回所有属性转化出来的字符串。
	 */
	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			obj.put("value", value);
			obj.put("detail", detail);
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
		// Null or empty input leaves all three fields unchanged.
		if (string != null && !string.equals("")) {
			try {
				obj = new JSONObject(string);
				name = obj.getString("name");
				value = obj.getString("value");
				detail = obj.getString("detail");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return;
	}
}
