/*
 * Holds one note's id, text, timestamp and group, with getters and setters, and converts the five
 * private fields to and from a JSON object. The public date_String is left out of the JSON, so it
 * does not survive a save and restore.
 */
package cn.ralvitor.ecalendar.pad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteContentBean {
	private int noteContentId = -1;
	private String content = "";
	/**
	 * beanToString stores the long as a JSON number and stringToBean reads it back with getLong,
	 * so the full value round-trips.
	 */
	private long date;
	private String groupId = "";
	private String groupName = "";
	public String date_String = "";
	public NoteContentBean() {

	}

	public int getNoteContentId() {
		return noteContentId;
	}

	public void setNoteContentId(int noteContentId) {
		this.noteContentId = noteContentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;

		return;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
			obj.put("noteContentId", noteContentId);
			obj.put("content", content);
			obj.put("date", date);
			obj.put("groupId", groupId);
			obj.put("groupName", groupName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public NoteContentBean stringToBean(String dataStringFromCacheDatabase) {
		JSONObject obj = null;
		if (dataStringFromCacheDatabase != null) {
			try {
				// The input is trimmed first. Bad JSON or a missing key prints the exception and
				// leaves the remaining fields unchanged, and this is returned in every case.
				obj = new JSONObject(dataStringFromCacheDatabase.trim());
				noteContentId = obj.getInt("noteContentId");
				content = obj.getString("content");
				date = obj.getLong("date");
				groupId = obj.getString("groupId");
				groupName = obj.getString("groupName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return this;
	}
}
