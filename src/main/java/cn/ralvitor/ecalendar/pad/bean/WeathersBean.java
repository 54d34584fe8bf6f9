/*
 * Gathers a city's current conditions together with lists of daily WeatherBean and ZhishuBean
 * entries, and serializes the whole set as one JSON object. Each child is first turned into its
 * own JSON string by its beanToString, so the weathers and zhishus arrays hold strings rather than
 * nested objects. stringToBean parses each string back into a fresh child bean. CacheKey and
 * cacheModifyTime are kept out of the JSON.
 */
package cn.ralvitor.ecalendar.pad.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeathersBean {
	private String CacheKey = "WeathersBean";
	public String city = "";
	public String time = "";
	public String wendu = "";
	public String fengli = "";
	public String shidu = "";
	public String fengxiang = "";
	public long updatetime = 0;
	public ArrayList<WeatherBean> weatherList = new ArrayList<WeatherBean>();
	public ArrayList<ZhishuBean> zhishuList = new ArrayList<ZhishuBean>();
	public long cacheModifyTime = 0;

	public WeathersBean() {
	}

	public String getCacheKey() {
		return CacheKey;
	}

	public void setCacheKey(String keyCity) {
		this.CacheKey = keyCity;
		return;
	}

	/**
	 * 将bean的所有数据转化为String。
	 * 
	 * @return 返回所有属性转化出来的字符串。
	 */
	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("city", city);
			obj.put("time", time);
			obj.put("wendu", wendu);
			obj.put("fengli", fengli);
			obj.put("shidu", shidu);
			obj.put("fengxiang", fengxiang);
			obj.put("updatetime", updatetime);
			// 以下是天气和指数两个集合
			JSONArray weathers = new JSONArray();
			for (WeatherBean bean : weatherList) {
				// The element is added as a string, not a JSONObject, which is what lets
				// stringToBean read it back with getString.
				weathers.put(bean.beanToString());
			}
			obj.put("weathers", weathers);
			JSONArray zhishus = new JSONArray();
			for (ZhishuBean bean : zhishuList) {
				zhishus.put(bean.beanToString());
			}
			obj.put("zhishus", zhishus);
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
		if (string != null && !string.equals("")) {
			// The lists are cleared before parsing so that a reload replaces entries instead of
			// appending them. After a parse error they may be left empty or only partly filled.
			weatherList.clear();
			zhishuList.clear();
			try {
				obj = new JSONObject(string);
				city = obj.getString("city");
				time = obj.getString("time");
				wendu = obj.getString("wendu");
				fengli = obj.getString("fengli");
				shidu = obj.getString("shidu");
				fengxiang = obj.getString("fengxiang");
				updatetime = obj.getLong("updatetime");
				// 以下是天气和指数两个集合
				JSONArray weathers = obj.getJSONArray("weathers");
				if (weathers != null) {
					for (int i = 0; i < weathers.length(); i++) {
						WeatherBean weatherBean = new WeatherBean();
						weatherBean.stringToBean(weathers.getString(i));
						weatherList.add(weatherBean);
					}
				}
				JSONArray zhishus = obj.getJSONArray("zhishus");
				if (zhishus != null) {
					for (int i = 0; i < zhishus.length(); i++) {
						ZhishuBean zhishuBean = new ZhishuBean();
						zhishuBean.stringToBean(zhishus.getString(i));
						zhishuList.add(zhishuBean);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return;
	}
}
