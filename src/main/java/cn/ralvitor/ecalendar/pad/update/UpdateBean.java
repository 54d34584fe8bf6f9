package cn.ralvitor.ecalendar.pad.update;

import cn.ralvitor.ecalendar.pad.bean.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a version check, kept as JSON through BaseBean under the fixed cache key "UpDate".
 */
public class UpdateBean extends BaseBean {
	/**
	 * 应用名
	 */
	private String appname = "";
	/**
	 * 版本名
	 */
	private String ver_name = "";
	/**
	 * 版本描述
	 */
	private String ver_desc = "";
	/**
	 * 资源类型
	 */
	private String res_type = "";
	/**
	 * 资源路径地址
	 */
	private String res_url = "";
	/**
	 * 图标
	 */
	private String icon = "";
	/**
	 * 图片
	 */
	private String images = "";
	/**
	 * 时间
	 */
	private String time = "";
	/**
	 * 状态码
	 */
	private int status;
	/**
	 * 服务器端版本号
	 */
	private int ver_code = -1;
	/**
	 * 强制更新标识
	 */
	private int force = -1;
	/**
	 * cacheKey
	 */
	private String cacheKey = "UpDate";

	@Override
	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * 获取应用名
	 * 
	 * @return 应用名
	 */
	public String getAppname() {
		return appname;
	}

	/**
	 * 输入应用名
	 * 
	 * @param appname
	 *            应用名
	 */
	public void setAppname(String appname) {
		this.appname = appname;
	}

	/**
	 * 获取版本名
	 * 
	 * @return 版本名
	 */
	public String getVer_name() {
		return ver_name;
	}

	/**
	 * 输入版本名
	 * 
	 * @param verName
	 *            版本名
	 */
	public void setVer_name(String verName) {
		ver_name = verName;
	}

	/**
	 * 获取版本描述
	 * 
	 * @return 版本描述
	 */
	public String getVer_desc() {
		return ver_desc;
	}

	/**
	 * 输入版本描述
	 * 
	 * @param verDesc
	 *            版本描述
	 */
	public void setVer_desc(String verDesc) {
		ver_desc = verDesc;
	}

	/**
	 * 获取资源类型
	 * 
	 * @return 资源类型
	 */
	public String getRes_type() {
		return res_type;
	}

	/**
	 * 输入资源类型
	 * 
	 * @param resType
	 *            资源类型
	 */
	public void setRes_type(String resType) {
		res_type = resType;
	}

	/**
	 * 获取资源路径
	 * 
	 * @return 资源路径
	 */
	public String getRes_url() {
		return res_url;
	}

	/**
	 * 输入资源路径
	 * 
	 * @param resUrl
	 *            资源路径
	 */
	public void setRes_url(String resUrl) {
		res_url = resUrl;
	}

	/**
	 * 获得图标
	 * @return 图标
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * 输入图标
	 * @param icon 图标
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 获取图片
	 * @return 图片
	 */
	public String getImages() {
		return images;
	}

	/**
	 * 输入图片
	 * @param images 图片
	 */
	public void setImages(String images) {
		this.images = images;
	}

	/**
	 * 获得时间
	 * @return 时间
	 */
	public String getTime() {
		return time;
	}

	/**
	 * 输入时间
	 * @param time 时间
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 获得状态码
	 * 
	 * @return 状态码
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置状态码
	 * 
	 * @param status
	 *            状态码
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 获取服务器版本号
	 * 
	 * @return 服务器版本号
	 */
	public int getVer_code() {
		return ver_code;
	}

	/**
	 * 输入服务器版本号
	 * 
	 * @param verCode
	 *            服务器版本号
	 */
	public void setVer_code(int verCode) {
		ver_code = verCode;
	}

	/**
	 * 获取强制更新标识
	 * @return 强制更新标识
	 */
	public int getForce() {
		return force;
	}

	/**
	 * 输入强制更新标识
	 * @param force 强制更新标识
	 */
	public void setForce(int force) {
		this.force = force;
	}

	/**
	 * status and cacheKey are not written. A bean restored from this string keeps whatever status
	 * it already held.
	 */
	@Override
	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appname", appname);
			obj.put("ver_name", ver_name);
			obj.put("ver_desc", ver_desc);
			obj.put("icon", icon);
			obj.put("res_type", res_type);
			obj.put("res_url", res_url);
			obj.put("images", images);
			obj.put("time", time);
			obj.put("ver_code", ver_code);
			obj.put("force", force);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Returns this for chaining. A null string leaves the bean unchanged. If a key is missing,
	 * getString throws: fields read before it already hold the new values, and later fields keep
	 * their old ones.
	 */
	@Override
	public UpdateBean stringToBean(String str) {
		if (str != null) {
			try {
				JSONObject obj = new JSONObject(str);
				appname = obj.getString("appname");
				ver_name = obj.getString("ver_name");
				ver_desc = obj.getString("ver_desc");
				icon = obj.getString("icon");
				icon = obj.getString("icon");
				res_type = obj.getString("res_type");
				res_url = obj.getString("res_url");
				images = obj.getString("images");
				time = obj.getString("time");
				// org.json getInt also accepts a numeric string, such as "12", and converts it.
				ver_code = obj.getInt("ver_code");
				force = obj.getInt("force");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}
}
