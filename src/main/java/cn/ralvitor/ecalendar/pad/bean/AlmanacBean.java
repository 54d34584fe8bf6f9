package cn.ralvitor.ecalendar.pad.bean;

/**
 * Plain holder for one day's almanac text. Every field starts as an empty string.
 */
public class AlmanacBean {

    public String date = "";// 日期
    public String meiritaisheng = "";// 每日胎神
    public String wuxing = "";// 五行
    public String chong = "";// 冲
    public String pengzubaiji = "";// 彭祖百忌
    public String yi = "";// 宜
    public String ji = "";// 忌
}
