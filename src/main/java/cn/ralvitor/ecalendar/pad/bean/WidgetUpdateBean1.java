/*
 * Collects the Gregorian and lunar date text, weather readings and clock text that a widget update
 * displays, and converts them to and from one flat JSON object. beanToString and stringToBean use
 * matching keys, so a string produced by one restores every field through the other.
 */
package cn.ralvitor.ecalendar.pad.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of the values a widget update needs, saved as JSON with the field names as keys
 * (amPm under "m").
 */
public class WidgetUpdateBean1 {
	public int today_year = 0;
	public int today_year_nongli = 0;
	public String today_gongli = "";
	public String today_nongli = "";
	public String weather_city = "";
	public String weather_temp_high = "";
	public String weather_temp_low = "";
	public String weather_type = "";
	public String weather_nowtemp = "";
	/**
	 * Stored as a JSON number and read back with getLong, so the full long value round-trips.
	 */
	public long weather_updatetime = 0;
	public int weatherImageId = 0;

	public String tixing = "";
	public String nowTime = ""; // 当前时间
	public int nowTime_Hour = 0;
	public int nowTime_minute = 0;
	public String shichen = "";
	public String xingqi = "";
	public String amPm = "";

	public WidgetUpdateBean1() {

	}

	public String beanToString() {
		JSONObject json = new JSONObject();
		try {
			json.put("today_year", today_year);
			json.put("today_year_nongli", today_year_nongli);
			json.put("today_gongli", today_gongli);
			json.put("today_nongli", today_nongli);
			json.put("weather_city", weather_city);
			json.put("weather_temp_high", weather_temp_high);
			json.put("weather_temp_low", weather_temp_low);
			json.put("weather_type", weather_type);
			json.put("weatherImageId", weatherImageId);
			json.put("tixing", tixing);
			json.put("nowTime", nowTime);
			json.put("nowTime_Hour", nowTime_Hour);
			json.put("nowTime_minute", nowTime_minute);
			json.put("shichen", shichen);
			json.put("weather_updatetime", weather_updatetime);
			json.put("xingqi", xingqi);
			json.put("weather_nowtemp", weather_nowtemp);
			// This key must match the one read in stringToBean. Changing only one side makes
			// parsing throw at amPm, which is read last, after every other field has already been
			// set.
			json.put("m", amPm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void stringToBean(String string) {
		// Null or empty input leaves every field unchanged.
		if (string != null && !string.equals("")) {
			try {
				// Keys are read in a fixed order with throwing getters. A missing key keeps new
				// values for the fields read before it and old values for those after it, and an
				// unparseable string changes nothing.
				JSONObject json = new JSONObject(string);
				this.today_year = json.getInt("today_year");
				this.today_year_nongli = json.getInt("today_year_nongli");
				this.today_gongli = json.getString("today_gongli");
				this.today_nongli = json.getString("today_nongli");
				this.weather_city = json.getString("weather_city");
				this.weather_temp_high = json.getString("weather_temp_high");
				this.weather_temp_low = json.getString("weather_temp_low");
				this.weather_type = json.getString("weather_type");
				this.weatherImageId = json.getInt("weatherImageId");
				this.tixing = json.getString("tixing");
				this.nowTime = json.getString("nowTime");
				this.nowTime_Hour = json.getInt("nowTime_Hour");
				this.nowTime_minute = json.getInt("nowTime_minute");
				this.shichen = json.getString("shichen");
				this.weather_updatetime = json.getLong("weather_updatetime");
				this.xingqi = json.getString("xingqi");
				this.weather_nowtemp = json.getString("weather_nowtemp");
				this.amPm = json.getString("m");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
