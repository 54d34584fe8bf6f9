/*
 * Wraps the private "Update.db" SharedPreferences file in a process-wide singleton, with one
 * getter and setter pair for each key: update time, need-check flag, auto-check flag and last
 * result. Every setter works on the one shared editor and ends with commit, which writes
 * synchronously. The defaults when a key is absent are 0, false, true and "".
 */
package cn.ralvitor.ecalendar.pad.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储更新相关的设置
 */
public class UpdatePreferences {
	/**
	 * The instance built from the first context passed is returned for every later call, and later
	 * contexts are ignored.
	 */
	private static UpdatePreferences instance;	
	private String DB_NAME = "Update.db";
	
	private Context context;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	private UpdatePreferences(Context context) {
		this.context = context;
		settings = this.context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}
	
	public static UpdatePreferences getInstance(Context context) {
		if (instance == null) {
			instance = new UpdatePreferences(context);
		}
		return instance;
	}

	public void setUpdateTime(long time) {
		if(settings.contains("updateTime")){
			editor.remove("updateTime");
		}
		editor.putLong("updateTime", time);
		// commit writes before it returns, so a getter called right after the setter reads the new
		// value.
		editor.commit();
	}

	public long getUpdateTime() {
		return settings.getLong("updateTime", 0);
	}
	public void setIsNeedCheckUpdate(boolean IsNeedCheckUpdate){
		if(settings.contains("IsNeedCheckUpdate")){
			editor.remove("IsNeedCheckUpdate");
		}
		editor.putBoolean("IsNeedCheckUpdate",IsNeedCheckUpdate );
		editor.commit();
	}
	public boolean getIsNeedCheckUpdate(){
		return settings.getBoolean("IsNeedCheckUpdate", false);
	}
	public void setIsAutoCheckUpdate(boolean isAuto){
		if(settings.contains("IsAutoCheckUpdate")){
			editor.remove("IsAutoCheckUpdate");
		}
		editor.putBoolean("IsAutoCheckUpdate", isAuto);
		editor.commit();
	}
	public boolean getIsAutoCheckUpdate(){
		// Defaults to true, so automatic checking stays on until the user turns it off.
		return settings.getBoolean("IsAutoCheckUpdate", true);
	}
	public void setLastUpdateResult(String LastUpdateResult){
		if(settings.contains("LastUpdateResult")){
			editor.remove("LastUpdateResult");
		}
		editor.putString("LastUpdateResult", LastUpdateResult);
		editor.commit();
	}
	public String getLastUpdateResult(){
		return settings.getString("LastUpdateResult", "");
	}
}
