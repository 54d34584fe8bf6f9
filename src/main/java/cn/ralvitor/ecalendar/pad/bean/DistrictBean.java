/*
 * Plain holder for a district's numeric id, display name and key string.
 */
package cn.ralvitor.ecalendar.pad.bean;

public class DistrictBean {

    public int districtId; // 区县ID

    public String districtName = "";// 区县名字

    public String districtKey = "";// 区县key
}
