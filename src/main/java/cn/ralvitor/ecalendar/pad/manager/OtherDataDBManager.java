/*
 * Opens the almanac SQLite file under GloableData.huangliPath, if it exists, and serves read
 * queries over its tables. The tables are the daily almanac (huangli), the province, district and
 * city hierarchy, a version row, and the dream table. The single database handle is opened in the
 * constructor and shared by every query until close() is called. Each query method checks that
 * handle first, so a missing file yields null cursors, a version of 0, or a mostly empty
 * AlmanacBean instead of an exception.
 */
package cn.ralvitor.ecalendar.pad.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvitor.ecalendar.pad.bean.AlmanacBean;
import cn.ralvitor.ecalendar.pad.common.GloableData;

import java.io.File;

public class OtherDataDBManager{
    public String S_id = "id";
    public String S_date = "date";
    public String S_meiritaishen = "meiritaishen";
    public String S_wuxing = "wuxing";
    public String S_chong = "chong";
    public String S_pengzubaiji = "pengzubaiji";
    public String S_yi = "yi";
    public String S_ji = "ji";
    /**
     * The order of this array fixes the cursor indexes in searchAlmanac: index 1 is date through
     * index 7 is ji, so reordering it shifts every getString call there.
     */
    private String[] columns = {S_id, S_date, S_meiritaishen, S_wuxing,
            S_chong, S_pengzubaiji, S_yi, S_ji};
    // 省
    private String proTableName = "prov";
    private String proId = "id";
    private String proName = "provName";
    private String proSort = "sort";
    private String[] proColumns = {proId, proName, proSort};
    // 区
    private String districtTableName = "district";
    private String districtId = "id";
    private String districtName = "districtName";
    private String districtKey = "districtKey";
    private String districtProId = "proId";
    private String districtSort = "sort";
    private String[] districtColumns = {districtId, districtName, districtKey, districtProId, districtSort};
    // 市
    private String cityTableName = "city";
    private String cityId = "id";
    private String cityName = "cityName";
    private String cityKey = "cityKey";
    private String cityDistrictId = "districtId";
    private String citySort = "sort";
    private String cityIsHot = "isHotCity";
    private String[] cityColumns = {cityId, cityName, cityKey, cityDistrictId, citySort, cityIsHot};
    // 数据库版本号
    private String versionTableName = "version";
    private String versionId = "id";
    private String versionCode = "versioncode";
    private String[] versionColumns = {versionId, versionCode};
    // 梦
    static class Dream{
    	 public static final String TableName = "dream";
         public static final String KEY_id = "id";
         public static final String KEY_step = "step";
         public static final String KEY_name = "name";
         public static final String KEY_parentId = "parentId";
         public static final String KEY_sort = "sort";
         public static final String[] columns = {KEY_id, KEY_step, KEY_name, KEY_parentId, KEY_sort};
    }

    private SQLiteDatabase db;

    public OtherDataDBManager(Context ctx){
        // When the file is absent, db stays null and every method below takes its no-database
        // branch.
        File file = new File(GloableData.huangliPath + "/etouch_ecalendar.db");
        if(file.exists()){
            db = SQLiteDatabase.openDatabase(GloableData.huangliPath + "/etouch_ecalendar.db", null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * 搜索某一天的万年历数据信息
     */
    public AlmanacBean searchAlmanac(int year, int month, int date){
        String date_string = changeDateForm(year, month, date);
        AlmanacBean alma = new AlmanacBean();
        if(db != null){
            // The date column is compared with the eight-digit string from changeDateForm, so
            // 2007, 6, 6 matches 20070606.
            Cursor cur = db.query("huangli", columns, " date = " + date_string, null, null, null, null);
            // If no row matches, the bean keeps whatever values its constructor left. Only the
            // no-database branch fills placeholders.
            if(cur != null && cur.moveToFirst()){
                alma.date = cur.getString(1);
                alma.meiritaisheng = cur.getString(2);
                alma.wuxing = cur.getString(3);
                alma.chong = cur.getString(4);
                alma.pengzubaiji = cur.getString(5);
                alma.yi = cur.getString(6);
                alma.ji = cur.getString(7);
            }
            if(cur != null){
                cur.close();
            }
        }else{
            // Only yi and ji get the placeholder text. The other fields keep their constructor
            // values.
            alma.ji = "暂无数据";
            alma.yi = "暂无数据";
        }
        return alma;
    }

    /**
     * The caller owns the returned cursor and must close it. It must also handle null when the
     * database file was missing.
     */
    public Cursor getProvList(){
        if(db != null){
            return db.query(proTableName, proColumns, null, null, null, null, proSort + " DESC");
        }else{
            return null;
        }
    }

    public Cursor getDistrictListByProId(int proId){
        if(db != null){
            return db.query(districtTableName, districtColumns, districtProId + "=?", new String[]{String.valueOf(proId)}, null, null, districtKey + " ASC");
        }else{
            return null;
        }
    }

    public Cursor getCityListByDistrictId(int districtId){
        if(db != null){
            return db.query(cityTableName, cityColumns, cityDistrictId + "=?", new String[]{String.valueOf(districtId)}, null, null, cityKey + " ASC");
        }else{
            return null;
        }
    }

    public Cursor getHotCityList(){
        if(db != null){
            // A city counts as hot when isHotCity holds any value other than "0". Hot cities are
            // sorted by the sort column, highest first.
            return db.query(cityTableName, cityColumns, cityIsHot + "!=?", new String[]{"0"}, null, null, citySort + " DESC");
        }else{
            return null;
        }
    }
    public int getDbVersion(){
    	int versionCode = 0;
    	if (db!=null) {
    		 // Only the first row is read, and column 1 is versioncode. Without a database or with
    		 // an empty table, the method returns 0.
    		 Cursor cur = db.query(versionTableName, versionColumns, null, null, null, null, null);
             if(cur != null && cur.moveToFirst()){
            	 versionCode = cur.getInt(1);
             }
             if(cur != null){
                 cur.close();
             }
		}
    	return versionCode;
    }
    public Cursor getDreamFirstGroup(){
    	if (db!=null) {
			// Selects the top groups, whose step is "1" and whose parentId is "0". Their ids are
			// what getDreamSecondGroup expects.
			return db.query(Dream.TableName, Dream.columns, Dream.KEY_step+"=? and "+Dream.KEY_parentId+"=?",  new String[]{"1","0"}, null, null, Dream.KEY_sort+" DESC");
		}
    	return null;
    }
    public Cursor getDreamSecondGroup(int firstGroupId){
    	if (db!=null) {
			// The parent id is bound as text through string concatenation. The result is the
			// second-level entries under one top group.
			return db.query(Dream.TableName, Dream.columns, Dream.KEY_step+"=? and "+Dream.KEY_parentId+"=?",  new String[]{"2",""+firstGroupId}, null, null, Dream.KEY_sort+" DESC");
		}
    	return null;
    }
    public Cursor getDreamContent(int secondGroupId){
    	if (db!=null) {
			// Selects step 3 rows whose parent is the given second-level id, which are the content
			// entries shown last.
			return db.query(Dream.TableName, Dream.columns, Dream.KEY_step+"=? and "+Dream.KEY_parentId+"=?",  new String[]{"3",""+secondGroupId}, null, null, Dream.KEY_sort+" DESC");
		}
    	return null;
    }
    /**
     * 把数字的日期格式化成指定形式，便于查询（如查询阴历数据库的日期参数格式为"20070606"）
     */
    public static String changeDateForm(int year, int month, int date){
        String my_year = String.valueOf(year);
        String my_month = String.valueOf(month);
        String my_day = String.valueOf(date);
        // Month and day get a leading zero below 10, but year is never padded. For example, 2007,
        // 12, 5 becomes "20071205".
        if(month < 10){
            my_month = "0" + month;
        }
        if(date < 10){
            my_day = "0" + my_day;
        }
        return my_year + my_month + my_day;
    }
}
