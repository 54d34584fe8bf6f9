/*
 * Abstract SAX handler that redeclares DefaultHandler's three parsing callbacks as abstract, so a
 * subclass must implement them, along with XmlParserFactory's getResult and storeDataBean, instead
 * of inheriting the empty defaults. The constructor takes a Context but ignores it.
 */
package cn.ralvitor.ecalendar.pad.xmlparser;

import android.content.Context;

import cn.ralvitor.ecalendar.pad.bean.BaseBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @function 该类为SAX解析的基类，该类继承了DefaultHandler和XmlParserFactory 
 */
public abstract class XmlHandlerBase extends DefaultHandler implements
		XmlParserFactory {

	public XmlHandlerBase(Context c) {
		
	}

	@Override
	public abstract void characters(char[] ch, int start, int length) throws SAXException;

	@Override
	public abstract void endElement(String uri, String localName, String qName) throws SAXException;

	@Override
	public abstract BaseBean getResult();

	@Override
	public abstract void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;

	@Override
	public abstract boolean storeDataBean(BaseBean bean);
}
