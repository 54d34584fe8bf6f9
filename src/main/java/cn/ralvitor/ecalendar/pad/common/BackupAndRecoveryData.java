/*
 * Moves the calendar's own data between the local database and three text files on external
 * storage, and imports the two tables of an older release into the current festival table. Every
 * public method runs its database or file work on a new thread and reports back by sending
 * numbered empty messages to one Handler. That Handler shows toasts or confirmation dialogs on the
 * thread that created this object. The check methods send 1 or 6, whose dialogs then call
 * importOldVersionFestvialAndTask or RecoveryEcalendarData(true). Backup and restore share the
 * same file paths and the one-line-per-bean text form, and restore relies on the ids written by
 * backup to skip rows already present.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.GroupBean;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.bean.NoteContentBean;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.SdcardManager;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class BackupAndRecoveryData {
private Context ctx;
	
	public BackupAndRecoveryData(Context context){
		ctx = context;
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this object. Construct it on the UI thread, since the workers below send to it
	 * and its cases show toasts and dialogs.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Both prompt cases clear the check-at-start preference before showing their
				// dialog, so the prompt is offered once whichever way the user answers.
				Preferences.getInstance(ctx).setIsCheckRecoveryWhenStart(false);
				try {
					new AlertDialog.Builder(ctx).setTitle("导入v2.x.x版数据").setMessage("软件检测到系统中存在中华万年历旧版的节日、日程数据，是否要将他们导入新版中?").setPositiveButton(R.string.btn_shi, new OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							importOldVersionFestvialAndTask();
						}
					}).setNegativeButton(R.string.btn_fou, null).show();
				} catch (Exception e) {
				}
				break;
			case 2:
				UtilsManager.Toast(ctx, "正在导入...");
				break;
			case 3:
				UtilsManager.Toast(ctx, "导入完成，重启软件生效");
				break;
			case 4:
				UtilsManager.Toast(ctx, "正在备份...");
				break;
			case 5:
				UtilsManager.Toast(ctx, "备份完成");
				break;
			case 7:
				UtilsManager.Toast(ctx, "备份失败");
				break;
			case 6:
				Preferences.getInstance(ctx).setIsCheckRecoveryWhenStart(false);
				try {
					new AlertDialog.Builder(ctx).setTitle("导入备份").setMessage("软件检测到系统中存在中华万年历备份数据，是否要将他们导入软件中?")
							.setPositiveButton(R.string.btn_shi, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RecoveryEcalendarData(true);
						}
					}).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Back, on key release, starts the same restore as the positive
							// button. Reacting only to ACTION_UP runs it once per press, and
							// returning false leaves the default back handling to dismiss the
							// dialog.
							if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
								RecoveryEcalendarData(true);
							}
							return false;
						}
					}).show();
				} catch (Exception e) {}
				break;
			}
		}
		
	};
	
	/**
	 * 检查是否有中华万年历旧版本的节日、日程数据
	 */
	public void CheckIsHaveOldVersionFestialAndTask(){
		// Sends message 1 at most once: a festival row found returns early, and tasks are only
		// checked when the festival table is empty or its cursor is null.
		new Thread(){
			public void run(){
				DBManager db = DBManager.open(ctx);
				Cursor cur = db.getAllPersonalFestivals();
				if(cur != null){
					if(cur.moveToFirst()){
						cur.close();
						handler.sendEmptyMessage(1);
						return;
					}
					cur.close();
				}
				cur = db.getAllPersonalTask();
				if(cur != null){
					if(cur.moveToFirst()){
						cur.close();
						handler.sendEmptyMessage(1);
					}else{
						cur.close();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 导入中华万年历旧版本的节日和日程
	 */
	public void importOldVersionFestvialAndTask(){
		new Thread(){
			public void run(){
				handler.sendEmptyMessage(2);
				// Collects rows from both old tables into one list, deleting each old table right
				// after it is read, then inserts the whole list into the current festival table.
				// Messages 2 and 3 bracket the work.
				ArrayList<MyFestivalBean> mylist = new ArrayList<MyFestivalBean>();
				DBManager db = DBManager.open(ctx);
				Cursor cur = db.getAllPersonalFestivals();
				if(cur != null){
					if(cur.moveToFirst()){
						MyFestivalBean fb = null;
						do {
							fb = new MyFestivalBean();
							fb.year = 2010;
							// A nonzero column 1 takes the date from columns 1 and 2 with
							// normalOrChina 0; otherwise columns 3 and 4 are used with
							// normalOrChina 1. For example, a row with column 1 = 0, column 3 = 8
							// and column 4 = 15 becomes month 8, date 15, normalOrChina 1.
							if(cur.getInt(1) != 0){
								fb.month = cur.getInt(1);
								fb.date = cur.getInt(2);
								fb.normalOrChina = 0;
							}else{
								fb.month = cur.getInt(3);
								fb.date = cur.getInt(4);
								fb.normalOrChina = 1;
							}
							fb.festivalName = cur.getString(5);
							fb.type = 4;
							// Old festivals get a fixed 9:00 time and festivalCycle 1, while old
							// tasks keep their own year and time with festivalCycle 0. rawType
							// records which table a row came from: 0 here, 1 for tasks.
							fb.festivalCycle = 1;
							fb.hour = 9;
							fb.minute = 0;
							fb.rawType = 0;
							mylist.add(fb);
						} while (cur.moveToNext());
					}
					cur.close();
				}
				db.deleteAllPersionalFestival();
				cur = db.getAllPersonalTask();
				if(cur != null){
					if(cur.moveToFirst()){
						MyFestivalBean taskBean = null;
						do {
							taskBean = new MyFestivalBean();
							taskBean.year = cur.getInt(1);
							taskBean.month = cur.getInt(2);
							taskBean.date = cur.getInt(3);
							taskBean.normalOrChina = 0;
							taskBean.festivalName = cur.getString(6);
							taskBean.type = 4;
							taskBean.festivalCycle = 0;
							taskBean.hour = cur.getInt(4);
							taskBean.minute = cur.getInt(5);
							taskBean.rawType = 1;
							mylist.add(taskBean);
						} while (cur.moveToNext());
					}
					cur.close();
				}
				db.deleteAllPersionalTask();
				for(MyFestivalBean fb : mylist){
					db.insertOneFestivalToMyFestival(fb.year, fb.month, fb.date, fb.normalOrChina, fb.festivalName, fb.type, fb.festivalCycle, fb.hour, fb.minute, fb.rawType);
				}
				mylist.clear();
				handler.sendEmptyMessage(3);
			}
		}.start();
	}
	
	/**
	 * 备份软件数据
	 */
	public synchronized void BackupEcalendarData(final boolean isQianzhi){
		// With isQianzhi true all three sections are written, and messages 4 and then 5 or 7 are
		// sent. With false the worker is silent and writes only the sections whose need-backup
		// preference is set. The synchronized lock is held only while checking the card and
		// starting the thread.
		if(!SdcardManager.isSDCardAvailable()){
			UtilsManager.Toast(ctx, "SD卡不可用");
			return;
		}
		new Thread(){
			public void run(){
				if(isQianzhi){
					handler.sendEmptyMessage(4);
				}
				BufferedOutputStream out = null;
				boolean failed = false;
				Preferences preference = Preferences.getInstance(ctx);
				DBManager db = DBManager.open(ctx);
				if(isQianzhi || preference.getIsFestivalAndTaskNeedBackUp()){
					ArrayList<MyFestivalBean> mylist = new ArrayList<MyFestivalBean>();
					Cursor cur = db.getAllMyFestival();
					if(cur != null){
						if(cur.moveToFirst()){
							MyFestivalBean fb;
							do {
								fb = new MyFestivalBean();
								// Reads columns 0 to 10 of each festival row, including rawId,
								// which restore later matches against local ids to spot
								// duplicates.
								fb.rawId = cur.getInt(0);
								fb.year = cur.getInt(1);
								fb.month = cur.getInt(2);
								fb.date = cur.getInt(3);
								fb.normalOrChina = cur.getInt(4);
								fb.festivalName = cur.getString(5);
								fb.type = cur.getInt(6);
								fb.festivalCycle = cur.getInt(7);
								fb.hour = cur.getInt(8);
								fb.minute = cur.getInt(9);
								fb.rawType = cur.getInt(10);
								mylist.add(fb);
							} while (cur.moveToNext());
						}
						cur.close();
					}
					
					
					File file = new File("/sdcard/etouch/.eCalendar/");
					if(!file.exists())
						file.mkdirs();
					
					// An empty table writes nothing, so an existing file keeps its earlier
					// contents and the need-backup flag stays set.
					if(mylist.size()>0){
						file = new File("/sdcard/etouch/.eCalendar/festivalAndTask.txt");
						try {
							out = new BufferedOutputStream(new FileOutputStream(file));
							for(MyFestivalBean fb : mylist){
								// Each bean becomes one line ended by CRLF and encoded with the
								// platform default charset. Restore reads it back with readLine,
								// which accepts that ending, through a reader using the same
								// default charset.
								out.write((fb.beanToString()+"\r\n").getBytes());
							}
							out.close();
							// The need-backup flag is cleared only after the whole file was
							// written and closed, so a failed write is retried on the next silent
							// backup.
							preference.setIsFestivalAndTaskNeedBackUp(false);
						} catch (Exception e) {
							e.printStackTrace();
							// A failure marks the run failed but does not stop the remaining
							// sections.
							failed = true;
							try { if(out != null) out.close(); } catch (Exception e1) {}
						}
					}
					mylist.clear();
				}
				
				if(isQianzhi || preference.getIsNoteGroupNeedBackUp()){
					ArrayList<GroupBean> noteGroupList = new ArrayList<GroupBean>();
					
					Cursor cur = db.getAllNoteGroup();
					if(cur != null){
						if(cur.moveToFirst()){
							GroupBean gb;
							
							do{
								gb = new GroupBean();
								gb.setId(cur.getString(0));
								gb.setGroupName(cur.getString(1));
								noteGroupList.add(gb);
							}while (cur.moveToNext());
						}
						cur.close();
					}
					
					if(noteGroupList.size() > 0){
						File file = new File("/sdcard/etouch/.eCalendar/noteGroup.txt");
						try {
							out = new BufferedOutputStream(new FileOutputStream(file));
							for(GroupBean gb : noteGroupList){
								out.write((gb.beanToString()+"\r\n").getBytes());
							}
							out.close();
							preference.setIsNoteGroupNeedBackUp(false);
						} catch (Exception e) {
							e.printStackTrace();
							failed = true;
							try { if(out != null) out.close(); } catch (Exception e1) {}
						}
					}
					noteGroupList.clear();
				}
				
				if(isQianzhi || preference.getIsNoteContentNeedBackUp()){
					ArrayList<NoteContentBean> noteContentList = new ArrayList<NoteContentBean>();
					
					Cursor cur = db.getOneGroupNoteContents(-2);
					if(cur != null){
						if(cur.moveToFirst()){
							NoteContentBean nb;
							do{
								nb = new NoteContentBean();
								nb.setNoteContentId(cur.getInt(0));
								nb.setContent(cur.getString(1));
								nb.setGroupId(cur.getString(2));
								nb.setGroupName(cur.getString(3));
								nb.setDate(cur.getLong(4));
								noteContentList.add(nb);
							}while(cur.moveToNext());
						}
						cur.close();
					}
					if(noteContentList.size() > 0){
						File file = new File("/sdcard/etouch/.eCalendar/noteContent.txt");
						try {
							out = new BufferedOutputStream(new FileOutputStream(file));
							for(NoteContentBean nb : noteContentList){
								out.write((nb.beanToString()+"\r\n").getBytes());
							}
							out.close();
							preference.setIsNoteContentNeedBackUp(false);
						} catch (Exception e) {
							e.printStackTrace();
							failed = true;
							try { if(out != null) out.close(); } catch (Exception e1) {}
						}
					}
					noteContentList.clear();
				}
				if(isQianzhi){
					// 7 tells of a file that could not be written.
					handler.sendEmptyMessage(failed ? 7 : 5);
				}
			}
		}.start();
	}
	
	/**
	 * 检查SD卡的数据备份SD卡中是是否有可用的备份文件
	 */
	public void checkIsHaveUsefullBackupFile(){
		// Sends message 6 at most once if any of the three backup files exists, checked in the
		// order they are written. Nothing happens when the card is unavailable.
		if(SdcardManager.isSDCardAvailable()){
			new Thread(){
				public void run(){
					File file = new File("/sdcard/etouch/.eCalendar/festivalAndTask.txt");
					if(file.exists()){
						handler.sendEmptyMessage(6);
					}else{
						file = new File("/sdcard/etouch/.eCalendar/noteGroup.txt");
						if(file.exists()){
							handler.sendEmptyMessage(6);
						}else{
							file = new File("/sdcard/etouch/.eCalendar/noteContent.txt");
							if(file.exists()){
								handler.sendEmptyMessage(6);
							}
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * @param isQianzhi 是否是前置
	 */
	public void RecoveryEcalendarData(final boolean isQianzhi){
		// Restores the three files in order: festivals, note groups, then notes, because notes
		// need the group id map filled by the group step. With isQianzhi false a file is restored
		// only if it exists and its lastModified differs from the value stored after the previous
		// restore, so an unchanged backup is not imported twice. With true every section runs and
		// messages 2 and 3 are sent.
		if(!SdcardManager.isSDCardAvailable()){
			UtilsManager.Toast(ctx, "SD卡不可用");
			return;
		}
		new Thread(){
			public void run(){
				if(isQianzhi){
					handler.sendEmptyMessage(2);
				}
				Preferences preference = Preferences.getInstance(ctx);
				// backup group id -> id of the group inserted for it, for the notes restored below
				HashMap<String, String> groupIds = new HashMap<String, String>();
				File file = new File("/sdcard/etouch/.eCalendar/festivalAndTask.txt");
				if(isQianzhi || (file.exists() && preference.getLastRecoveryFestivalAndTaskFileModifyTime() != file.lastModified())){
					ArrayList<MyFestivalBean> mylist = new ArrayList<MyFestivalBean>();
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						String line;
						MyFestivalBean fb;
						while((line = reader.readLine()) != null){
							fb = new MyFestivalBean();
							fb.stringToBean(line);
							mylist.add(fb);
						}
						reader.close();
					} catch (Exception e) {
						// A read error keeps the lines parsed so far, and they are still inserted
						// below. If a forced section's file is missing, the open fails, the list
						// stays empty, and 0, the lastModified of a missing file, is stored.
						e.printStackTrace();
						try { if(reader != null) reader.close(); } catch (Exception e1) {}
					}
					DBManager db = DBManager.open(ctx);
					for(MyFestivalBean fb : mylist){
						boolean isExist = false;
						Cursor cur = db.getOneFestivalOrTaskById(fb.rawId);
						if(cur != null){
							if(cur.moveToFirst()){
								/**
								 * 当且仅当id和名字完全相同时，才认为属于重复数据
								 */
								if(cur.getString(5).equals(fb.festivalName))
									isExist = true;
							}
						}
						if(cur != null)
							cur.close();
						// Any other backup row, including one whose id matches a local row with a
						// different name, is inserted as a new row.
						if(!isExist)
							db.insertOneFestivalToMyFestival(fb.year, fb.month, fb.date, fb.normalOrChina, fb.festivalName, fb.type, fb.festivalCycle, fb.hour, fb.minute, fb.rawType);
					}
					mylist.clear();
					preference.setLastRecoveryFestivalAndTaskFileModifyTime(file.lastModified());
				}
				file = new File("/sdcard/etouch/.eCalendar/noteGroup.txt");
				if(isQianzhi || ((file.exists() && preference.getLastRecoveryNoteGroupFileModifyTime() != file.lastModified()))){
					ArrayList<GroupBean> noteGroupList = new ArrayList<GroupBean>();
					
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						String line;
						GroupBean gb;
						while((line = reader.readLine()) != null){
							gb = new GroupBean();
							gb.stringToBean(line);
							noteGroupList.add(gb);
						}
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
						try { if(reader != null) reader.close(); } catch (Exception e1) {}
					}
					
					DBManager db = DBManager.open(ctx);
					for(GroupBean gb : noteGroupList){
						boolean isExist = false;
						Cursor cur = db.getOneGroupById(gb.getId());
						if(cur != null){
							if(cur.moveToFirst()){
								if(cur.getString(1).equals(gb.getGroupName())){
									isExist = true;
								}
							}
						}
						if(cur != null)
							cur.close();
						if(!isExist){
							// The id returned for the new group is stored under the backup's group
							// id; for example, backup group "3" inserted as 7 gives "3" -> "7". A
							// group already present with the same id and name adds no entry.
							groupIds.put(gb.getId(), String.valueOf(db.insertOneNoteGroup(gb.getGroupName())));
						}
					}
					preference.setLastRecoveryNoteGroupFileModifyTime(file.lastModified());
				}
				file = new File("/sdcard/etouch/.eCalendar/noteContent.txt");
				if(isQianzhi || (file.exists() && preference.getLastRecoveryNoteContentFileModifyTime() != file.lastModified())){
					ArrayList<NoteContentBean> noteContentList = new ArrayList<NoteContentBean>();
					
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						String line;
						NoteContentBean nb;
						while((line = reader.readLine()) != null){
							nb = new NoteContentBean();
							nb.stringToBean(line);
							noteContentList.add(nb);
						}
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
						try { if(reader != null) reader.close(); } catch (Exception e1) {}
					}
					
					DBManager db = DBManager.open(ctx);
					for(NoteContentBean nb : noteContentList){
						boolean isExist = false;
						Cursor cur = db.getOneNoteById(String.valueOf(nb.getNoteContentId()));
						if(cur != null){
							if(cur.moveToFirst()){
								if(cur.getString(1).equals(nb.getContent()))
									isExist = true;
							}
						}
						if(cur != null)
							cur.close();
						if(!isExist){
							// Notes whose group was inserted in this run are moved to the new id;
							// otherwise the backup's group id is kept. The map is only filled when
							// the group section ran in this call, so after a skipped group file
							// the notes keep their original ids.
							db.insertOneNoteContent(nb.getContent(), groupIds.containsKey(nb.getGroupId()) ? groupIds.get(nb.getGroupId()) : nb.getGroupId(), nb.getGroupName(), nb.getDate());
						}
					}
					preference.setLastRecoveryNoteContentFileModifyTime(file.lastModified());
				}
				if(isQianzhi){
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
}
