package cn.ralvitor.ecalendar.pad.bean;

/**
 * stringToBean is expected to accept the text that beanToString produces for the same class.
 */
public interface BeanStringBridge  {
	/**
	 * 将bean的所有数据转化为String。
	 * 
	 * @return 返回所有属性转化出来的字符串。
	 */
	public String beanToString();

	/**
	 * 将字符串解析为bean所有需要的类属性。
	 * 
	 * @param dataStringFromCacheDatabase
	 *            传入所属类字符串。
	 * @return 返回所属类bean。
	 */
	public BaseBean stringToBean(String dataStringFromCacheDatabase);
}
