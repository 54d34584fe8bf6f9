/*
 * Abstract loader contract returning a BaseBean from the network, the cache database or both, each
 * given a Handler, text and update URL, plus a factory for its XmlHandlerBase.
 */
package cn.ralvitor.ecalendar.pad.xmlparser;

import android.content.Context;
import android.os.Handler;

import cn.ralvitor.ecalendar.pad.bean.BaseBean;

/**
 * @function 获取业务数据
 */
public abstract class DataToObject {	
	
	public DataToObject(Context c){
		
	}
	public abstract BaseBean getMsgFromNetwork(Handler handler,String text,String updateUrl) throws Exception;
	public abstract BaseBean getMsgFromCacheDB(Handler handler, String text, String updateUrl)  throws Exception;
	public abstract BaseBean getMsgDBandNetwork(Handler handler, String text, String updateUrl) throws Exception;	  
	public abstract XmlHandlerBase implXmlHander(); 
}
