/*
 * Keeps the app's settings in one private SharedPreferences file and reads them back with fixed
 * defaults. getInstance creates the single object on its first call, and later calls return that
 * same object, so the file and the shared editor are fixed from then on. Each setter puts values
 * through the one shared editor and then calls commit, which writes synchronously. Each getter
 * reads straight from the SharedPreferences object and returns a hard-coded default when the key
 * is absent. The settings cover user identity, background and ring paths, city, widgets, backup
 * and recovery state, ringing flags and first-page choices.
 */
package cn.ralvitor.ecalendar.pad.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralvitor.ecalendar.pad.common.MidData;

public class Preferences{
	/**
	 * Kept for the object's whole life, because instance is static and is never replaced once set.
	 */
	private Context context;
	private static Preferences instance;
	SharedPreferences settings;
	/**
	 * Created once in the constructor and reused by every setter, so any pending puts go out
	 * together with the next commit, whichever setter calls it.
	 */
	SharedPreferences.Editor editor;
	private String DB_NAME = "etouch";
	private Preferences(Context context){
		this.context = context;
		// Changing DB_NAME switches to a different file, and
		// values stored earlier are no longer read.
		settings = this.context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	public static Preferences getInstance(Context context){
		// Only the first call's Context is used; later calls ignore their argument and return the
		// existing object.
		if(instance==null){
			instance = new Preferences(context);
		}
		return instance;
	}
	/*******用户ID****************/
	public void setUID(String UID){
		// The remove and the put go through the same editor and one commit, so after commit the
		// key holds the new value.
		if(settings.contains("UID"))
			editor.remove("UID");
		editor.putString("UID", UID);
		editor.commit();
	}
	public String getUID(){
		// Returns "" when no UID was ever stored, unlike the IMEI and IMSI getters below, which
		// return null.
		return settings.getString("UID", "");
	}
	//用户的IMEI和IMSI
	public void setUserImeiAndImsi(String userImei, String userImsi){
		// Both values go out in one commit, so they are written together.
		editor.putString("userImei", userImei);
		editor.putString("userImsi", userImsi);
		editor.commit();
	}
	public String getUserImei(){
		return settings.getString("userImei", null);
	}
	public String getUserImsi(){
		return settings.getString("userImsi", null);
	}
	public void setCanUseBg(boolean CanUseBg){
		if(settings.contains("CanUseBg"))
			editor.remove("CanUseBg");
		editor.putBoolean("CanUseBg", CanUseBg);
		editor.commit();
	}
	public boolean getCanUseBg(){
		// Defaults to true, so backgrounds are allowed until set otherwise.
		return settings.getBoolean("CanUseBg",true);
	}
	/*******背景图片地址****************/
	public void setBgPicPath(String PicPath){
		if(settings.contains("BgPicPath"))
			editor.remove("BgPicPath");
		editor.putString("BgPicPath", PicPath);
		editor.commit();
	}
	public String getBgPicPath(){
		return settings.getString("BgPicPath","");
	}
	
	/*******提示铃声路径****************/
	public void setRingPath(String RingPath){
		if(settings.contains("RingPath"))
			editor.remove("RingPath");
		editor.putString("RingPath", RingPath);
		editor.commit();
	}
	public String getRingPath(){
		return settings.getString("RingPath","");
	}
	
	/*****生日年份*********/
	public int getBirthdayYear(){
		// No method in this class writes birthday_year, birthday_month or birthday_date; these
		// getters return the stored value if the key exists, otherwise the hard-coded default.
		return settings.getInt("birthday_year", 2011);
	}

	/*****生日月份*********/
	public int getBirthdayMonth(){
		return settings.getInt("birthday_month", 3);
	}

	/*****生日日期*********/
	public int getBirthdayDate(){
		return settings.getInt("birthday_date", 22);
	}
	/*******城市****************/
	public void setCity(String City){
		// Stored under the key "CityWeather", not "City", and getCity reads the same key.
		if(settings.contains("CityWeather"))
			editor.remove("CityWeather");
		editor.putString("CityWeather", City);
		editor.commit();
	}
	public String getCity(){
		// Falls back to a fixed city name when none has been saved.
		return settings.getString("CityWeather","北京");
	}
	/*******需要置顶的节日ID****************/
	public void setNeedzhidingFestivalId(int FestivalId){
		editor.putInt("NeedzhidingFestivalId", FestivalId);
		editor.commit();
	}
	
	public int getNeedzhidingFestivalId(){
		// Returns -1 when no festival has been chosen, so a caller can tell "none" apart from a
		// real id.
		return settings.getInt("NeedzhidingFestivalId",-1);
	}
	
	/*****第一条消息是否查看*********/
	public void setIsViewFisrtMessage(boolean IsViewFisrtMessage){
		editor.putBoolean("IsViewFisrtMessage", IsViewFisrtMessage);
		editor.commit();
	}

	public boolean getIsViewFisrtMessage(){
		return settings.getBoolean("IsViewFisrtMessage",true);
	}
	//设置天气刷新周期
	public void setWeatherCycle(long weatherCycle){
		editor.putLong("WeatherCycle", weatherCycle);
		editor.commit();
	}
	public long getWeatherCycle(){
		// Default is 6*60*60*1000 = 21,600,000 milliseconds, which is six hours.
		return settings.getLong("WeatherCycle", 6*60*60*1000);
	}
	
	//记事本锁定密码
	public void setNoteBookPsw(String NoteBookPsw){
		editor.putString("NoteBookPsw", NoteBookPsw);
		editor.commit();
	}
	public String getNoteBookPsw(){
		// Returns "" when no password has been set.
		return settings.getString("NoteBookPsw", "");
	}
	/*****天气Widget数据*********/
	public void setWeatherWidgetDataBean(String WeatherWdgetDataBean){
		editor.putString("WeatherWidgetDataBean", WeatherWdgetDataBean);
		editor.commit();
	}

	public String getWeatherWidgetDataBean(){
		// Returns null, not "", when no widget data is stored, so callers must check for null.
		return settings.getString("WeatherWidgetDataBean",null);
	}
	
	/*****是否用24小时格式显示Widget时间*********/
	public boolean getIsWidgetUse24Hours(){
		return settings.getBoolean("IsWidgetUse24Hours",false);
	}

	/*****Widget背景位置*********/
	public int getWidgetBgPosition(){
		// Reads the plain "WidgetBgPosition" key, which is separate from the per-widget keys that
		// the int overload uses.
		return settings.getInt("WidgetBgPosition",1);
	}
	/*****天气WIDGET点击后默认打开的客户端的包名*********/
	public String getWeatherWidgetTimeClickActionAppPackage(){
		// "default" is returned until setWeatherWidgetTimeClickAction stores a package.
		return settings.getString("WeatherWidgetTimeClickActionAppPackage","default");
	}
	
	/*****Widget背景位置*********/
	public void setWidgetBgPosition(int WidgetBgPosition){
		editor.putInt("WidgetBgPosition",WidgetBgPosition);
		editor.commit();
	}
	/*****是否用24小时格式显示Widget时间*********/
	public void setIsWidgetUse24Hours(boolean IsWidgetUse24Hours){
		editor.putBoolean("IsWidgetUse24Hours",IsWidgetUse24Hours);
		editor.commit();
	}
	
	/*****天气Widget时间点击行为*********/
	public void setWeatherWidgetTimeClickAction(String WeatherWidgetTimeClickActionAppName,String WeatherWidgetTimeClickActionAppPackage){
		// Name and package are committed together, so the two getters stay in step.
		editor.putString("WeatherWidgetTimeClickActionAppName", WeatherWidgetTimeClickActionAppName);
		editor.putString("WeatherWidgetTimeClickActionAppPackage", WeatherWidgetTimeClickActionAppPackage);
		editor.commit();
	}
	
	/*****天气Widget时间点击行为*********/
	public String getWeatherWidgetTimeClickActionAppName(){
		return settings.getString("WeatherWidgetTimeClickActionAppName", "默认事件");
	}
	/*****widget背景位置根据类型********/
	public void setWidgetBgPosition(int WidgetBgPosition,int WidgetId) {
		// Only ids 1, 2 and 3 map to keys; any other id stores nothing, but commit still runs.
		switch (WidgetId) {
		case 1:
			editor.putInt("WidgetBgPosition_1",WidgetBgPosition);
			break;
		case 2:
			editor.putInt("WidgetBgPosition_2",WidgetBgPosition);
			break;
		case 3:
			editor.putInt("WidgetBgPosition_3",WidgetBgPosition);
			break;
		}
		editor.commit();
	}
	public int getWidgetBgPosition(int WidgetId){
		// Starts at 1, so an unknown id returns 1, the same value an unset key for ids 1 to 3
		// gives.
		int num=1;
		switch (WidgetId) {
		case 1:
			num=settings.getInt("WidgetBgPosition_1",1);
			break;
		case 2:
			num=settings.getInt("WidgetBgPosition_2",1);
			break;
		case 3:
			num=settings.getInt("WidgetBgPosition_3",1);
			break;
		}
		return num;
	}

	/*****是否启用自动定位*********/
	public void setIsUseAutoLocation(boolean isUseAutoLocation){
		editor.putBoolean("isUseAutoLocation",isUseAutoLocation);
		editor.commit();
	}
	public boolean getIsUseAutoLocation(){
		return settings.getBoolean("isUseAutoLocation", false);
	}
	
	/*****启动时是否检查恢复*********/
	public void setIsCheckRecoveryWhenStart(boolean isCheckRecoveryWhenStart){
		editor.putBoolean("IsCheckRecoveryWhenStart",isCheckRecoveryWhenStart);
		editor.commit();
	}
	public boolean getIsCheckRecoveryWhenStart(){
		return settings.getBoolean("IsCheckRecoveryWhenStart", false);
	}
	
	/*****是否自动备份*********/
	public void setIsAutoBackup(boolean isAutoBackup){
		editor.putBoolean("IsAutoBackup",isAutoBackup);
		editor.commit();
	}
	public boolean getIsAutoBackup(){
		return settings.getBoolean("IsAutoBackup", true);
	}
	
	/*****数据是否需要备份*********/
	public void setIsFestivalAndTaskNeedBackUp(boolean isNeedBackUp){
		editor.putBoolean("IsFestivalAndTaskNeedBackUp",isNeedBackUp);
		editor.commit();
	}
	public void setIsNoteGroupNeedBackUp(boolean isNeedBackUp){
		editor.putBoolean("IsNoteGroupNeedBackUp",isNeedBackUp);
		editor.commit();
	}
	public void setIsNoteContentNeedBackUp(boolean isNeedBackUp){
		editor.putBoolean("IsNoteContentNeedBackUp",isNeedBackUp);
		editor.commit();
	}
	
	public boolean getIsFestivalAndTaskNeedBackUp(){
		return settings.getBoolean("IsFestivalAndTaskNeedBackUp", true);
	}
	public boolean getIsNoteGroupNeedBackUp(){
		return settings.getBoolean("IsNoteGroupNeedBackUp",true);
	}
	public boolean getIsNoteContentNeedBackUp(){
		return settings.getBoolean("IsNoteContentNeedBackUp", true);
	}
	
	/*****上次恢复时的FileModifyTime*********/
	public void setLastRecoveryFestivalAndTaskFileModifyTime(long LastRecoveryFestivalAndTaskFileModifyTime){
		// The three recovery times are kept under separate keys, one for each kind of backup data.
		editor.putLong("LastRecoveryFestivalAndTaskFileModifyTime",LastRecoveryFestivalAndTaskFileModifyTime);
		editor.commit();
	}
	public void setLastRecoveryNoteGroupFileModifyTime(long LastRecoveryNoteGroupFileModifyTime){
		editor.putLong("LastRecoveryNoteGroupFileModifyTime",LastRecoveryNoteGroupFileModifyTime);
		editor.commit();
	}
	public void setLastRecoveryNoteContentFileModifyTime(long LastRecoveryNoteContentFileModifyTime){
		editor.putLong("LastRecoveryNoteContentFileModifyTime",LastRecoveryNoteContentFileModifyTime);
		editor.commit();
	}
	
	public long getLastRecoveryFestivalAndTaskFileModifyTime(){
		// Returns 0 when no recovery time has been recorded for this data.
		return settings.getLong("LastRecoveryFestivalAndTaskFileModifyTime", 0);
	}
	public long getLastRecoveryNoteGroupFileModifyTime(){
		return settings.getLong("LastRecoveryNoteGroupFileModifyTime",0);
	}
	public long getLastRecoveryNoteContentFileModifyTime(){
		return settings.getLong("LastRecoveryNoteContentFileModifyTime", 0);
	}
	
	//状态栏设置
	public void setWeatherStatusBar(boolean statusBar) {
		editor.putBoolean("weatherStatusBarVisible", statusBar);
		editor.commit();
	}
	public boolean getWeatherStatusBar() {
		// Defaults to false, so the status-bar item stays hidden until enabled.
		return settings.getBoolean("weatherStatusBarVisible",false);
	}
	
	//设置节日和日程是否响铃
	public void setSystemFestivalIsRing(boolean isRing){
		editor.putBoolean("isSystemFestivalRing", isRing);
		editor.commit();
	}
	public boolean getSystemFestivalIsRing(){
		// System festivals default to not ringing, while own festivals and schedules below default
		// to ringing.
		return settings.getBoolean("isSystemFestivalRing", false);
	}
	public void setMeFestivalIsRing(boolean isRing){
		editor.putBoolean("isMeFestivalRing", isRing);
		editor.commit();
	}
	public boolean getMeFestivalIsRing(){
		return settings.getBoolean("isMeFestivalRing", true);
	}
	public void setScheduleIsRing(boolean isRing){
		editor.putBoolean("isScheduleRing", isRing);
		editor.commit();
	}
	public boolean getScheduleIsRing(){
		return settings.getBoolean("isScheduleRing", true);
	}
	//是否显示我的笔记组列表
	public void setIsViewNoteGroup(boolean isViewNoteGroup){
		editor.putBoolean("IsViewNoteGroup",isViewNoteGroup);
		editor.commit();
	}
	public boolean getIsViewNoteGroup(){
		return settings.getBoolean("IsViewNoteGroup", true);
	}
	//首页显示
	public void setFirstPageShow(int type){
		editor.putInt("firstPageShowType", type);
		editor.commit();
	}
	public int getFirstPageShow(){
		// Falls back to MidData.DAY_DETAIL_MODE when no first-page type has been stored.
		return settings.getInt("firstPageShowType", MidData.DAY_DETAIL_MODE);
	}
	//是否继续进入应用
	public void setContinueEntryApplication(boolean isConti) {
		editor.putBoolean("isContinueEntryApplication",isConti);
		editor.commit();
	}
	public boolean getContinueEntryApplication() {
		// Defaults to false until setContinueEntryApplication(true) is called.
		return settings.getBoolean("isContinueEntryApplication", false);
	}

	//城市是否已初始化
	public void setCityChuShiHua(boolean chuShiHua){
		editor.putBoolean("isCityChuShiHua",chuShiHua);
		editor.commit();
	}
	public boolean getCityChuShiHua() {
		// Stays false until setCityChuShiHua(true) has been committed.
		return settings.getBoolean("isCityChuShiHua", false);
	}
}
