/*
 * Abstract base that ties every bean to the string conversion contract of BeanStringBridge and
 * supplies a default cache key.
 */
package cn.ralvitor.ecalendar.pad.bean;

public abstract class BaseBean implements BeanStringBridge{
	
	/**
	 * 如果子类bean存在缓存功能，子类自己重写缓存键值，返回缓存键值。这里返回-1。
	 * 
	 * @return 返回缓存key
	 */
	public  String getCacheKey() {
		return "-1";
	}
}
