/*
 * Holds the fields returned by an automatic login and reports the fixed cache key "AutoLogin" in
 * place of the base class default.
 */
package cn.ralvitor.ecalendar.pad.bean;

public class AutoLoginBean extends BaseBean {
	public String resultStatus = "";
	public String uid = "";
	public String authKey = "";
	public String icon = "";
	public String nickName = "";
	@Override
	public String getCacheKey() {
		return "AutoLogin";
	}
	@Override
	public String beanToString() {
		return null;
	}
	@Override
	public BaseBean stringToBean(String dataStringFromCacheDatabase) {
		return null;
	}
}
