/*
 * Builds a WeathersBean from a weather XML feed with SAX callbacks. Each start tag opens a fresh
 * text buffer, and each end tag copies that buffer into a field and discards it, so only leaf
 * elements yield text. weather and zhishu elements create a WeatherBean or ZhishuBean; later child
 * tags fill it, and the end tag appends it to its list. The day and night flags route wind and
 * type values into per-day fields.
 */
package cn.ralvitor.ecalendar.pad.xmlparser;

import cn.ralvitor.ecalendar.pad.bean.WeatherBean;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.bean.ZhishuBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 解析天气的SAX */
class WeatherHandler extends DefaultHandler {
	private WeathersBean wsb = new WeathersBean();
	private WeatherBean wb = null;
	private ZhishuBean zb = null;

	private StringBuffer sb = null;
	private boolean isDay = false;
	private boolean isNight = false;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		if ("weather".equals(localName)) {
			wb = new WeatherBean();
		} else if ("zhishu".equals(localName)) {
			zb = new ZhishuBean();
		} else if ("day".equals(localName)) {
			isDay = true;
		} else if ("night".equals(localName)) {
			isNight = true;
		}
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		// text between elements arrives after endElement has cleared the buffer
		if (sb != null) {
			sb.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("weather".equals(localName)) {
			wsb.weatherList.add(wb);
			wb = null;
		} else if ("zhishu".equals(localName)) {
			wsb.zhishuList.add(zb);
			zb = null;
		} else if ("day".equals(localName)) {
			isDay = false;
		} else if ("night".equals(localName)) {
			isNight = false;
		} else if ("city".equals(localName)) {
			wsb.city = sb.toString();
		} else if ("updatetime".equals(localName)) {
			wsb.time = sb.toString();
		} else if ("wendu".equals(localName)) {
			wsb.wendu = sb.toString().replace("暂无实况", "暂无");
		} else if ("fengli".equals(localName) && isDay == false
				&& isNight == false) {
			// Wind outside any day or night block is the current reading; inside such a block, the
			// branches below store it per day.
			wsb.fengli = sb.toString();
		} else if ("fengxiang".equals(localName) && isDay == false
				&& isNight == false) {
			wsb.fengxiang = sb.toString();
		} else if ("shidu".equals(localName)) {
			wsb.shidu = sb.toString();
		} else if ("date".equals(localName)) {
			// date, high and low assume that an enclosing weather element has created wb.
			wb.date = sb.toString();
		} else if ("high".equals(localName)) {
			// Strips the label and spaces, so "高温 28℃" becomes "28℃"; the unavailable marker is
			// shortened the same way as wendu's.
			wb.high = sb.toString().replace("高温", "").replace(" ", "")
					.replace("暂无实况", "暂无");
		} else if ("low".equals(localName)) {
			wb.low = sb.toString().replace("低温", "").replace(" ", "")
					.replace("暂无实况", "暂无");
		} else if ("type".equals(localName) && isDay) {
			wb.daytype = sb.toString();
		} else if ("fengxiang".equals(localName) && isDay) {
			wb.dayfx = sb.toString();
		} else if ("fengli".equals(localName) && isDay) {
			wb.dayfl = sb.toString();
		} else if ("type".equals(localName) && isNight) {
			wb.nighttype = sb.toString();
		} else if ("fengxiang".equals(localName) && isNight) {
			wb.nightfx = sb.toString();
		} else if ("fengli".equals(localName) && isNight) {
			wb.nightfl = sb.toString();
		} else if ("name".equals(localName)) {
			zb.name = sb.toString();
		} else if ("value".equals(localName)) {
			zb.value = sb.toString();
		} else if ("detail".equals(localName)) {
			zb.detail = sb.toString();
		}
		sb = null;
	}

	public WeathersBean getResult() {
		// Stamps the parse time on every call, and WeatherParser later compares that time against
		// the refresh cycle.
		wsb.updatetime = System.currentTimeMillis();
		return wsb;
	}

}
