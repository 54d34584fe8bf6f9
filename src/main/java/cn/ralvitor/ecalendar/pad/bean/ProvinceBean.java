/*
 * Plain holder for a province name and its numeric id, defaulting to empty and 0.
 */
package cn.ralvitor.ecalendar.pad.bean;

public class ProvinceBean {

    public String provinceName = ""; // 省名字
    public int provinceId = 0; // 省ID
}
