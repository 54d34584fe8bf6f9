/*
 * Loads the first-page toast ad from a one-row cache and refreshes it over HTTP when the cache is
 * stale. getDataFromDBOrNet reads the row and, if needed, calls getDataFromNet, which parses the
 * XML with ADXmlHandler and passes complete results to saveToCacheDB. All paths use the same fixed
 * cache key.
 */
package cn.ralvitor.ecalendar.pad.xmlparser;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.pad.bean.ToastADBean;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.NetManagerApache;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ToastAdParser {
	private Context ctx=null;
	private Hashtable<String, String> table=null;
	private int requestType = 1;
	public ToastAdParser(Context c,Hashtable<String, String> table,int type){
		this.ctx  = c;
		this.table = table;
		this.requestType = type;
	}
	
	/**
	 * A failed or partial fetch leaves the cached bean, which is empty apart from its key when no
	 * row exists.
	 */
	public ToastADBean getDataFromDBOrNet(){
		ToastADBean tab = new ToastADBean();
		tab.setCacheKey("FirstPageToastAd");
		DBManager db = DBManager.open(ctx);
    	Cursor cur = db.getCache(tab.getCacheKey());    	
		// Stays 0 when there is no cached row, so the age check always triggers a fetch; a row
		// saved 25 hours ago is 90,000,000 ms old, which is over the 86,400,000 limit.
		long updateTime = 0;
    	if(cur!=null){
    		if(cur.moveToFirst()){
    			// Column 2 holds the serialized bean and column 3 its save time.
    			tab.stringToBean(cur.getString(2));
    			updateTime = cur.getLong(3);
    		}
    		cur.close();
    	}
    	// cache is refreshed from the network once a day; a failed fetch keeps the cached ad
    	if(System.currentTimeMillis()-updateTime>86400000){
    		ToastADBean net = getDataFromNet();
    		if(net.resultCode.equals("1000")){
    			tab = net;
    		}
    	}
		return tab;
	}
	
	public ToastADBean getDataFromDB(){
		ToastADBean tab = new ToastADBean();
		tab.setCacheKey("FirstPageToastAd");
		DBManager db = DBManager.open(ctx);
    	Cursor cur = db.getCache(tab.getCacheKey());
    	
    	if(cur!=null){
    		if(cur.moveToFirst()){
    			tab.stringToBean(cur.getString(2));
    		}
    		cur.close();
    	}
		return tab;
	}
	
	/**
	 * Exceptions are printed and swallowed, so a bean is always returned; its resultCode is "1000"
	 * only if parsing reached the closing resp element.
	 */
	public ToastADBean getDataFromNet(){
		ADXmlHandler handler=null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		handler = new ADXmlHandler();
		
		try {
			String url = "http://tips.example:981/Ecalender/Tips";
			InputStream in = NetManagerApache.getInstance(ctx).doGetAsInputstream(url,table);
			System.out.println("urllllll:"+NetManagerApache.getInstance(ctx).doGetAsString(url,table));
			parser = factory.newSAXParser();
			parser.parse(in, handler);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		handler.adBean.setCacheKey("FirstPageToastAd");
		// Only complete responses are cached, so a broken download never replaces a good cached
		// ad.
		if(handler.adBean.resultCode.equals("1000")){
			saveToCacheDB(ctx,handler.adBean);
		}
		return handler.adBean;
	}
	
	/**
	 * Updates the row if it exists and otherwise inserts one, stamped with the current time; it
	 * runs on a new thread and returns before the write happens.
	 */
	public void saveToCacheDB(final Context ctx,final ToastADBean tab){
		new Thread(){
			@Override
			public void run(){
				DBManager db = DBManager.open(ctx);
				Cursor cur = db.getCache(tab.getCacheKey());
				if(cur!=null&&cur.moveToFirst()){
					cur.close();
					db.updateToCache(tab.getCacheKey(), tab.beanToString(), System.currentTimeMillis());
				}else{
					if(cur!=null){
						cur.close();
					}
					db.insertToCache(tab.getCacheKey(), tab.beanToString(), System.currentTimeMillis());
				}
			}
		}.start();
	}
	
	/**
	 * One flag per leaf element marks which one is open, and text is appended to the matching bean
	 * field.
	 */
	class ADXmlHandler extends DefaultHandler{
		public ToastADBean adBean = new ToastADBean();
		private boolean isTitle = false;
		private boolean isImage = false;
		private boolean isDes = false;
		private boolean isClickurl = false;
		private boolean isTarget = false;
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (localName.equals("title")) {
				isTitle = true;
			} else if (localName.equals("image")) {
				isImage = true;
			}else if (localName.equals("description")) {
				isDes = true;
			}else if (localName.equals("clickurl")) {
				isClickurl = true;
			}else if (localName.equals("target")) {
				isTarget = true;
			}
		}
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equals("title")) {
				isTitle = false;
			} else if (localName.equals("image")) {
				isImage = false;
			}else if (localName.equals("description")) {
				isDes = false;
			}else if (localName.equals("clickurl")) {
				isClickurl = false;
			}else if (localName.equals("target")) {
				isTarget = false;
			}else if (localName.equals("resp")) {
				// The only place resultCode is set, marking a response as complete.
				adBean.resultCode = "1000";
			}
		}
		/**
		 * Appends because a parser may split one element's text across several calls.
		 */
		public void characters(char ch[], int start, int length) throws SAXException {
			if (isTitle) {
				adBean.title +=new String(ch, start, length);
			}else if(isImage){
				adBean.image +=new String(ch, start, length);
			}else if(isDes){
				adBean.des +=new String(ch, start, length);
			}else if(isClickurl){
				adBean.clickUrl +=new String(ch, start, length);
			}else if(isTarget){
				adBean.target +=new String(ch, start, length);
			}
		}
	}
}
