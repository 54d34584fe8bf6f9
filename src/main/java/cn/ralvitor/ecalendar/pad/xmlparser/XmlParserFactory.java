/*
 * Contract for handlers that accept a parsed BaseBean and return their result.
 */
package cn.ralvitor.ecalendar.pad.xmlparser;

import cn.ralvitor.ecalendar.pad.bean.BaseBean;

/**
 * @function 该类为一个接口，用于读取SAX解析出来的数据。
 */
public interface XmlParserFactory {
   public boolean storeDataBean(BaseBean bean);
   public BaseBean getResult();
}
