/*
 * Returns a city's weather from a local cache table, fetching and parsing fresh XML when the cache
 * is missing or stale. getWeatherBeanFromDbAndNet decides which source to use,
 * getWeatherBeanFromCacheDB reads the row, and getWeatherBeanFromNet requests the data, parses it
 * with WeatherHandler and stores the result, all keyed by city name.
 */
package cn.ralvitor.ecalendar.pad.xmlparser;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.NetManagerApache;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/** 获取天气的DB和SAX */
public class WeatherParser {
	/**
	 * xml解析天气数据，并检查日志里是否有数据
	 * @param 
	 * c:Context
	 * city:城市名字
	 * needZhiShu：是否需要穿着指数
	 * */
	public static WeathersBean getWeatherBeanFromDbAndNet(Context c,String city,boolean needZhiShu) throws Exception {
		WeathersBean wsb = getWeatherBeanFromCacheDB(c,city);
		if(wsb!=null){
			Preferences pre=Preferences.getInstance(c);
			// Refreshes only when the cycle is positive and both the data and the last fetch
			// attempt are older than it; with a one-hour cycle, data two hours old but an attempt
			// 30 minutes ago keeps the cache. A cycle of 0 or less never refreshes a cached city.
			if(pre.getWeatherCycle()>0&&System.currentTimeMillis()-wsb.updatetime>pre.getWeatherCycle()){
				if(System.currentTimeMillis()-wsb.cacheModifyTime>pre.getWeatherCycle()){
					wsb = getWeatherBeanFromNet(c,city,needZhiShu);
				}
			}
		}else{
			wsb = getWeatherBeanFromNet(c,city,needZhiShu);
		}
		return wsb;
	}
	
	/**
	 * xml解析天气数据，并存入日志
	 * @param c
	 * city:城市名字
	 * needZhiShu：是否需要穿着指数
	 * */
	public static WeathersBean getWeatherBeanFromNet(Context c, String city,boolean needZhiShu) throws Exception {
		WeathersBean wsbBean = new WeathersBean();
		wsbBean.setCacheKey(city);
		// Stamped before the request, so even a failed fetch delays the next attempt by one cycle.
		DBManager.open(c).updateToWeatherCacheModifyTime(wsbBean.getCacheKey(), System.currentTimeMillis());
		NetManagerApache mynetmanager = NetManagerApache.getInstance(c);
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("city", city);
		if(!needZhiShu){
			table.put("type", "nozhishu");
		}
		SAXParserFactory spf = SAXParserFactory.newInstance();
		//请求url获取xml数据
		InputStream inStream = mynetmanager.doGetAsInputstream("http://weather.example/WeatherApi", table);
		SAXParser parser = spf.newSAXParser();
		
		WeatherHandler handler = new WeatherHandler();
		parser.parse(inStream, handler);
		
		wsbBean = handler.getResult();
		// Results with an empty city are not cached.
		if(wsbBean!=null&&!wsbBean.city.equals("")){
				wsbBean.setCacheKey(city);
				DBManager.open(c).insertToWeatherCache(wsbBean.getCacheKey(), wsbBean.beanToString(), System.currentTimeMillis());
		}
		inStream.close();
		
		return wsbBean;
	}
	
	/**
	 * 从日志里取天气数据
	 * @param c
	 * city:城市名字
	 * */
	public static WeathersBean getWeatherBeanFromCacheDB(Context c,String city){
		WeathersBean wsbBean = new WeathersBean();
		wsbBean.setCacheKey(city);
		DBManager db = DBManager.open(c);
		//获取 XML 日志里数据
		Cursor cur = db.getOneWeatherCache(wsbBean.getCacheKey());
		if(cur!=null&&cur.moveToFirst()){
			wsbBean.cacheModifyTime=cur.getLong(3);
			wsbBean.stringToBean(cur.getString(2));
			cur.close();
		}else {
			if(cur != null){
				cur.close();
			}
			// null tells getWeatherBeanFromDbAndNet to fetch from the network.
			wsbBean = null;
		}
		return wsbBean;
	}

}
