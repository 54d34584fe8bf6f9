/*
 * Describes one calendar day in both Gregorian and lunar form, together with festival, task, jieQi
 * and jiuOrFu text, and round-trips it through one flat JSON object. beanToString writes each
 * field under its own name. stringToBean reads the same keys back into this instance. The two
 * StringBuffers are kept and refilled rather than replaced, so parsing must empty them before
 * appending.
 */
package cn.ralvitor.ecalendar.pad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CnDayBean {

	public int normalYear = 0;// 日期
	public int normalMonth = 0;// 日期
	public int normalDate = 0;// 日期
	public String week = "";// 周x
	public int chinaYear = 0;// 日期
	public int chinaMonth = 0;// 日期
	public int chinaDate = 0;// 日期
	public String chinaYear_str = "";// 农历年字符串
	public String chinaMonth_str = "";// 农历月字符串
	public String chinaDate_str = "";// 农历日字符串
	public String chinaYear_cyl = "";// 干支年
	public String chinaMonth_cyl = "";// 干支月
	public String chinaDate_cyl = "";// 干支日
	public boolean isLeapMonth = false;// 是不是闰月
	public String animal = "";// 属相
	public StringBuffer festival = new StringBuffer();// 节日字符串
	public int festivalType = 1;// 节日类型
	public StringBuffer task = new StringBuffer();// 任务字符串
	public int taskNumbers = 0;// 任务数量
	public String jieQi = "";
	public String jiuOrFu = "";// 是否九或伏天
	public String jiuOrFu_days = "";// 多少九或伏天
	public CnDayBean() {
	}

	/**
	 * 将本类对象转化为JSON字符串
	 */
	public String beanToString() {
		JSONObject json = new JSONObject();
		// A JSONException from put is only printed, so the method still returns the keys added
		// before the failure.
		try {
			json.put("normalYear", normalYear);
			json.put("normalMonth", normalMonth);
			json.put("normalDate", normalDate);
			json.put("week", week);
			json.put("chinaYear", chinaYear);
			json.put("chinaMonth", chinaMonth);
			json.put("chinaDate", chinaDate);
			json.put("chinaYear_str", chinaYear_str);
			json.put("chinaMonth_str", chinaMonth_str);
			json.put("chinaDate_str", chinaDate_str);
			json.put("chinaYear_cyl", chinaYear_cyl);
			json.put("chinaMonth_cyl", chinaMonth_cyl);
			json.put("chinaDate_cyl", chinaDate_cyl);
			json.put("isLeapMonth", isLeapMonth);
			json.put("animal", animal);
			// The buffers are stored as their current text, so the JSON holds plain strings that
			// stringToBean appends back.
			json.put("festival", festival.toString());
			json.put("festivalType", festivalType);
			json.put("task", task.toString());
			json.put("taskNumbers", taskNumbers);
			json.put("jieQi", jieQi);
			json.put("jiuOrFu", jiuOrFu);
			json.put("jiuOrFu_days", jiuOrFu_days);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 将JSON字符串解析并存入本类对象中
	 */
	public void stringToBean(String string) {
		// Null or empty input leaves every field, including both buffers, exactly as it was.
		if (string != null && !string.equals("")) {
			// The buffers are cleared first because parsing appends to them; without this, parsing
			// twice would double the festival and task text.
			festival.delete(0, festival.toString().length());
			task.delete(0, task.toString().length());
			JSONObject json;
			try {
				// The getters throw on a missing key, so reading stops at that key: fields read
				// before it take new values and later ones keep old values, while festival and
				// task have already been emptied. Bad JSON leaves only the buffers emptied.
				json = new JSONObject(string);
				this.normalYear = json.getInt("normalYear");
				this.normalMonth = json.getInt("normalMonth");
				this.normalDate = json.getInt("normalDate");
				this.week = json.getString("week");
				this.chinaYear = json.getInt("chinaYear");
				this.chinaMonth = json.getInt("chinaMonth");
				this.chinaDate = json.getInt("chinaDate");
				this.chinaYear_str = json.getString("chinaYear_str");
				this.chinaMonth_str = json.getString("chinaMonth_str");
				this.chinaDate_str = json.getString("chinaDate_str");
				this.chinaYear_cyl = json.getString("chinaYear_cyl");
				this.chinaMonth_cyl = json.getString("chinaMonth_cyl");
				this.chinaDate_cyl = json.getString("chinaDate_cyl");
				this.isLeapMonth = json.getBoolean("isLeapMonth");
				this.animal = json.getString("animal");
				this.festival.append(json.getString("festival"));
				this.festivalType = json.getInt("festivalType");
				this.task.append(json.getString("task"));
				this.taskNumbers = json.getInt("taskNumbers");
				this.jieQi = json.getString("jieQi");
				this.jiuOrFu = json.getString("jiuOrFu");
				this.jiuOrFu_days = json.getString("jiuOrFu_days");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
