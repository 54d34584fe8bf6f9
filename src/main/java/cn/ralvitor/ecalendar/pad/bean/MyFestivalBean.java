/*
 * Describes a user festival entry and saves twelve of its fields as JSON. The constructor seeds
 * year, month and date with today's Gregorian date. stringToBean restores each saved field and
 * falls back to a fixed default when a key is absent. days, nextCycleDate, nextCycleYear,
 * hour_string and minute_stirng are never written to JSON, so they exist only in memory.
 */
package cn.ralvitor.ecalendar.pad.bean;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFestivalBean {
    public int rawId = -1;// 节日ID
    public int normalOrChina;// 公历或农历
    public int year, month, date;
    public String festivalName = "";// 节日名称
    public int type = 4; // 类型
    public int festivalCycle = 0; // 周期
    public int zhiding = 0;// 提醒
    public int hour = 9;// 发生时间小时
    public int minute = 0;// 发生时间分钟
    public int rawType = 0;// 来源类型
    public int days = 0;// 节日距现在有几个整天
    public String nextCycleDate = "";// 下一次周期的日历
    public int nextCycleYear = 0;// 下一次周期的日历年份
    public String hour_string = "09";
    public String minute_stirng = "00";

    public MyFestivalBean() {
        Date now = new Date();
        // Date.getYear counts from 1900 and getMonth from 0, hence the offsets; for example,
        // getMonth 0 (January) becomes month 1.
        this.year = now.getYear() + 1900;
        this.month = now.getMonth() + 1;
        this.date = now.getDate();
    }

    public String beanToString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("rawId", rawId);
            obj.put("year", year);
            obj.put("month", month);
            obj.put("date", date);
            obj.put("normalOrChina", normalOrChina);
            obj.put("festivalName", festivalName);
            obj.put("type", type);
            obj.put("festivalCycle", festivalCycle);
            obj.put("zhiding", zhiding);
            obj.put("hour", hour);
            obj.put("minute", minute);
            obj.put("rawType", rawType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public void stringToBean(String dataStringFromCacheDatabase) {
        JSONObject obj = null;
        if (dataStringFromCacheDatabase != null) {
            try {
                // Unparseable input prints the exception and leaves every field unchanged. A key
                // that is present but has the wrong type stops reading at that field.
                obj = new JSONObject(dataStringFromCacheDatabase);
                // An absent key resets the field to a fixed default instead of keeping its current
                // value: rawId -1, type 4, hour 9, other numbers 0 and the name empty. So year,
                // month and date become 0 here, not today's date as the constructor sets them.
                // hour_string and minute_stirng are not recomputed from hour and minute.
                rawId = obj.has("rawId") ? obj.getInt("rawId") : -1;
                year = obj.has("year") ? obj.getInt("year") : 0;
                month = obj.has("month") ? obj.getInt("month") : 0;
                date = obj.has("date") ? obj.getInt("date") : 0;
                normalOrChina = obj.has("normalOrChina") ? obj.getInt("normalOrChina") : 0;
                festivalName = obj.has("festivalName") ? obj.getString("festivalName") : "";
                type = obj.has("type") ? obj.getInt("type") : 4;
                festivalCycle = obj.has("festivalCycle") ? obj.getInt("festivalCycle") : 0;
                zhiding = obj.has("zhiding") ? obj.getInt("zhiding") : 0;
                hour = obj.has("hour") ? obj.getInt("hour") : 9;
                minute = obj.has("minute") ? obj.getInt("minute") : 0;
                rawType = obj.has("rawType") ? obj.getInt("rawType") : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
