/*
 * Holds a group's id, name and item count, and converts them to and from a JSON object keyed by
 * the field names.
 */
package cn.ralvitor.ecalendar.pad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBean {
	private String id;
	private String groupName;
	private int contentNum = 0;
	public GroupBean() {
		
	}
	
	public int getContentNum() {
		return contentNum;
	}

	public void setContentNum(int contentNum) {
		this.contentNum = contentNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

   public String beanToString(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("groupName", groupName);
			obj.put("contentNum", contentNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public GroupBean stringToBean(String dataStringFromCacheDatabase) {
		JSONObject obj = null;
		if (dataStringFromCacheDatabase != null) {
			try {
				// The input is trimmed before parsing. Null skips parsing, and a failed parse or
				// missing key is only printed, leaving the remaining fields as they were. The same
				// instance is returned either way, so the call can be chained.
				obj = new JSONObject(dataStringFromCacheDatabase.trim());
				id = obj.getString("id");
				groupName = obj.getString("groupName");
				contentNum = obj.getInt("contentNum");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return this;
	}
}
