/*
 * Asks the update server whether a newer version of the app exists and turns the XML reply into an
 * UpdateBean, using a SAX handler that copies each element's text into the matching bean field. A
 * reply whose status is 1000 is also saved to the local cache database, and getMsgFromCacheDB
 * reads it back later. Each network call builds a new handler, so no parsed state carries over
 * between calls. The overrides that take a String argument do nothing and return null.
 */
package cn.ralvitor.ecalendar.pad.update;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import cn.ralvitor.ecalendar.pad.bean.BaseBean;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.NetManagerApache;
import cn.ralvitor.ecalendar.pad.storage.Store;
import cn.ralvitor.ecalendar.pad.xmlparser.DataToObject;
import cn.ralvitor.ecalendar.pad.xmlparser.XmlHandlerBase;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateSax extends DataToObject {
	private Context c;
	public UpdateSax(Context c) {
		super(c);
		this.c = c;
	}
	/**将解析的数据封装到updateBean中
	 **/
	public UpdateBean getMsgFromNetwork(Handler handler, String interfaceType, Hashtable<String, String> ht) throws Exception {
		UpdateBean updateBean;
	
		// The entries in ht are sent as the request parameters of this GET.
		InputStream in = NetManagerApache.getInstance(c).doGetAsInputstream("http://center.calendar.example:981/ECenter/ClientApi.do?", ht);
	
		UpdateXmlHandler gh = implXmlHander();//获得发送给解析器的数据
		SAXParserFactory sf=SAXParserFactory.newInstance();
		SAXParser sp;//获取分析器
		sp = sf.newSAXParser();
		sp.parse(in, gh);//指定对象及句柄
		updateBean=gh.getResult();
		// Only a reply whose status element parsed to 1000 is written to the cache; any other
		// status is still returned to the caller, just not stored.
		if(updateBean.getStatus()==1000){
			gh.storeDataBean(updateBean);
		}
		return updateBean;
	}
	//读取数据库
	public UpdateBean getMsgFromCacheDB(Handler handler, String interfaceType, Hashtable<String, String> ht) throws Exception {
		DBManager db = DBManager.open(c);
		UpdateBean updateBean = new UpdateBean();
		// The row is found by the cache key that a new, empty UpdateBean reports.
		Cursor cur = db.getCache(updateBean.getCacheKey());
		if(cur!=null&&cur.moveToFirst()){
			// Column 2 of the first row holds the saved bean text, which stringToBean loads back
			// into the bean.
			updateBean.stringToBean(cur.getString(2));
			cur.close();
		}else{
			if(cur!=null){
				cur.close();
			}
			// A missing cursor or an empty result gives null, so callers must check for it before
			// use.
			updateBean= null;
		}
		return updateBean;
	}

	public UpdateBean getMsgDBandNetwork(Handler handler, String interfaceType, Hashtable<String, String> ht) throws Exception {
		return null;
	}
	

	
	
	//为UpdateBean属性赋值并为发送给解析器的数据添加缓存
	
	class UpdateXmlHandler extends XmlHandlerBase{
		private UpdateBean bean = new UpdateBean();
		/**
		 * Collects the text of the element that is open now, since characters() can deliver one
		 * element's text in several pieces.
		 */
		private StringBuffer buffer = new StringBuffer();
		
		public UpdateXmlHandler(Context c) {
			super(c);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Each piece is trimmed before it is added, so whitespace between tags never reaches
			// the buffer.
			buffer.append(new String(ch, start, length).trim());
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException 
		{	
			if ("status".equals(localName)) {
				// parseInt throws NumberFormatException on empty or non-numeric text, and the
				// exception leaves sp.parse, ending the whole fetch.
				bean.setStatus(Integer.parseInt(buffer.toString()));
			} else if ("appname".equals(localName)) {
				bean.setAppname(buffer.toString());
			} else if ("force".equals(localName)) {
				bean.setForce(Integer.parseInt(buffer.toString()));
			}else if ("ver_code".equals(localName)) {
				bean.setVer_code(Integer.parseInt(buffer.toString()));
			}else if ("ver_name".equals(localName)) {
				bean.setVer_name(buffer.toString());
			}else if ("ver_desc".equals(localName)) {
				bean.setVer_desc(buffer.toString());
			}else if ("res_type".equals(localName)) {
				bean.setRes_type(buffer.toString());
			}else if ("res_url".equals(localName)) {
				bean.setRes_url(buffer.toString());
			}else if ("icon".equals(localName)) {
				bean.setIcon(buffer.toString());
			}else if ("images".equals(localName)) {
				bean.setImages(buffer.toString());
			}else if ("time".equals(localName)) {
				bean.setTime(buffer.toString());
			}
			// The buffer is cleared after every closing tag, including container and unknown tags,
			// so one element's text never joins the next one's.
			buffer.delete(0, buffer.toString().length());
		}

		@Override
		public UpdateBean getResult() {
			return bean;
		}

		@Override
		public boolean storeDataBean(BaseBean dataObject) {
			// Saves through the outer class's context.
			return Store.getInstance(UpdateSax.this.c).store2CacheDB(dataObject);
		}
	}

	@Override
	public UpdateXmlHandler implXmlHander() {
		return new UpdateXmlHandler(c);
	}

	@Override
	public BaseBean getMsgDBandNetwork(Handler handler, String interfaceType,
			String u) throws Exception {
		return null;
	}

	@Override
	public BaseBean getMsgFromCacheDB(Handler handler, String interfaceType,
			String u) throws Exception {
		return null;
	}

	@Override
	public BaseBean getMsgFromNetwork(Handler handler, String interfaceType,
			String u) throws Exception {
		return null;
	}
	
}
