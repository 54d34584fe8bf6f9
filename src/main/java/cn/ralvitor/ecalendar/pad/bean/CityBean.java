/*
 * Plain holder for a city's numeric id, display name and key string.
 */
package cn.ralvitor.ecalendar.pad.bean;

public class CityBean {

    public int cityId; // 城市ID

    public String cityName = "";// 城市名字

    public String cityKey = "";// 城市key
}
