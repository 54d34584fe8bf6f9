/*
 * Lists the note groups in a grid and lets the user add, rename or delete them. Init wires the
 * buttons and grid, then getGroupFromDB reads the groups on a worker thread and posts them to
 * handler, which refills group_list and swaps in a fresh adapter or the empty-state text. Add and
 * rename share one dialog whose positive button validates the name and calls
 * InsertOrUpdateOneGroup. Every insert, update or delete reloads the grid and sends the
 * CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP broadcast.
 */
package cn.ralvitor.ecalendar.pad.notebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.GroupBean;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class EditGroupActivity extends EActivity {
	GridView gridGroup;
	/**
	 * Written only from handler on the main thread and read by the adapter and the click listeners
	 * by position.
	 */
	ArrayList<GroupBean> group_list=new ArrayList<GroupBean>();
	MyAdaper myAdapter;
	TextView tv_nogroup;
	LinearLayout main_bgLayout;
    Preferences preference;
    Button btn_close;
    /**
     * 关闭Activity按钮
     */
    private Button btn_close_activity;
    /**
     * 添加分组按钮
     */
    Button btn_addGroup;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editgroup);
        main_bgLayout = (LinearLayout) findViewById(R.id.linearLayout_bg);
        // Must be set before Init, because the first save through InsertOrUpdateOneGroup marks the
        // backup flag on it.
        preference = Preferences.getInstance(this);
		Init();
	}
	public void Init(){
		tv_nogroup=(TextView)findViewById(R.id.TextView02);
		tv_nogroup.setVisibility(View.GONE);
		btn_close_activity = (Button) findViewById(R.id.button3);
		btn_addGroup=(Button)findViewById(R.id.button2);
		btn_close=(Button)findViewById(R.id.button1);
		gridGroup=(GridView)findViewById(R.id.gridView1);
		btn_close.setOnClickListener(onClick());
		btn_close_activity.setOnClickListener(onClick());
		btn_addGroup.setOnClickListener(onClick());
		gridGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The stored id is a string and is parsed here, so a non-numeric id would throw
				// NumberFormatException before the dialog opens.
				showEditGroupDialog(Integer.valueOf(group_list.get(position).getId()),group_list.get(position).getGroupName());

			}
		});
		getGroupFromDB(this);
	}
	/**
	 * Each call builds a new listener, and the switch on view id routes it, so the three buttons
	 * can share this method.
	 */
	public View.OnClickListener onClick(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button2:
					// A negative id tells InsertOrUpdateOneGroup to insert a new group rather than
					// update one, and the empty name leaves the edit field blank.
					showEditGroupDialog(-10,"");
					break;
				case R.id.button1:
					finish();
					break;
				case R.id.button3:
					finish();
				default:
					break;
				}
			}
		};
	}
	/**
	 * Reloads all groups on a worker thread (column 0 is the id, column 1 the name), then posts
	 * them with message 1 so the list and the views change on the main thread.
	 */
	public void getGroupFromDB(final Context ctx){
    	new Thread(){
			public void run() {
				DBManager db=DBManager.open(ctx);
				Cursor cur=db.getAllNoteGroup();
				// Filled anew and handed over by message 1, so the grid never reads it half filled.
				final ArrayList<GroupBean> list=new ArrayList<GroupBean>();
				if(cur!=null&&cur.moveToFirst()){
					do{
						GroupBean groupBean=new GroupBean();
						String groupName=cur.getString(1);
						String groupId=cur.getString(0);
						groupBean.setId(groupId);
						groupBean.setGroupName(groupName);
						list.add(groupBean);
					}while(cur.moveToNext());
					
				}
				if(cur!=null){
					cur.close();
				}
				// Sent even when the cursor is null or empty, so the handler still shows the "no
				// group" text.
				handler.obtainMessage(1, list).sendToTarget();
			};
		}.start();
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The list is replaced rather than appended to, so repeated reloads after each
				// save or delete do not duplicate entries.
				group_list.clear();
				group_list.addAll((ArrayList<GroupBean>) msg.obj);
				if(group_list.size()==0){
					gridGroup.setVisibility(View.GONE);
					tv_nogroup.setVisibility(View.VISIBLE);
				}else{
					gridGroup.setVisibility(View.VISIBLE);
					tv_nogroup.setVisibility(View.GONE);
					// A new adapter is set on each non-empty reload, which makes the grid redraw
					// from the refreshed list.
					myAdapter=new MyAdaper();
					gridGroup.setAdapter(myAdapter);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Serves both add (groupId below zero, empty name) and rename (an existing id and its current
	 * name).
	 */
	public void showEditGroupDialog(final int groupId,final String groupName){
		View view=LayoutInflater.from(this).inflate(R.layout.editdialog , null);
		final EditText edt_addName=(EditText)view.findViewById(R.id.EditText02);
		edt_addName.setText(groupName);
		AlertDialog alertDialog=new AlertDialog.Builder(this)
		.setTitle(getString(R.string.note_fenzu))
		.setView(view)
		.setPositiveButton(getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Leading and trailing spaces are trimmed, so a name of only spaces counts as
				// empty.
				String temp=edt_addName.getText().toString().trim();
				if(temp.equals("")){
					edt_addName.setError(getResources().getString(R.string.canNotNull));
				}else {
					try {
						// The limit is 8 bytes in GBK: for example 4 Chinese characters at 2 bytes
						// each pass, but 5 (10 bytes) or 9 ASCII letters are rejected.
						if(temp.getBytes("gbk").length>8){
							edt_addName.setError(getResources().getString(R.string.note_shuru));
						}else {
							InsertOrUpdateOneGroup(groupId,temp);
							// The dialog is closed here by hand only after a valid save, which
							// keeps it open with the error shown when the input is rejected.
							dialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		// Swaps the dialog controller's button handler for ButtonHandler via reflection, so a
		// button click runs its listener without closing the dialog. If any field lookup fails,
		// the exception is ignored and the dialog is shown anyway.
		try {
			Field field = alertDialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			// 获得mAlert变量的值
			Object alertController = field.get(alertDialog);
			field = alertController.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			// 修改mHandler变量的值，使用新的ButtonHandler类，点击按钮后不自动关闭对话框
			field.set(alertController, new ButtonHandler(alertDialog));
		} catch (Exception e) {

		}
		alertDialog.show();
	}
	/**
	 * Delivers the three button messages to the listener carried in msg.obj and does nothing else,
	 * so the dialog closes only when a listener calls cancel.
	 */
	class ButtonHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep the dialog alive; get() may return null
		 * once it is collected.
		 */
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
				break;
			}
		}
		
	}
	/**
	 * Runs the insert or update on the calling main thread, then starts the async reload.
	 */
	public void InsertOrUpdateOneGroup(int groupId,String groupName){
		DBManager db=DBManager.open(this);
		if(groupId<0){
			db.insertOneNoteGroup(groupName);
		}else{
			db.updateOneNoteGroup(groupId, groupName);
		}
		getGroupFromDB(this);
		sendBroadcast(new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP"));
		preference.setIsNoteGroupNeedBackUp(true);
	}
	/**
	 * Asks before deleting. The two confirming buttons make the same call and differ only in the
	 * boolean passed to deleteOneNoteGroupAndContent. Both then reload and broadcast with a
	 * "delete" extra.
	 */
	public void deleteOneGroup(final int groupid){
		final DBManager db=DBManager.open(this);
		new AlertDialog.Builder(this)
		.setTitle(R.string.import_notice)
		.setMessage(R.string.note_deletegroup)
		.setPositiveButton(R.string.group_delete, new DialogInterface.OnClickListener()  {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				db.deleteOneNoteGroupAndContent(groupid,false);
				getGroupFromDB(EditGroupActivity.this);
				Intent intent=new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP");
				intent.putExtra("delete", "delete");
				sendBroadcast(intent);
			}
		}).setNeutralButton(getString(R.string.group_note_delete), new DialogInterface.OnClickListener()  {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				db.deleteOneNoteGroupAndContent(groupid,true);
				getGroupFromDB(EditGroupActivity.this);
				Intent intent=new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP");
				intent.putExtra("delete", "delete");
				sendBroadcast(intent);
			}
		}).setNegativeButton(R.string.btn_cancel, null).show();
	}
	class MyAdaper extends BaseAdapter{
		LayoutInflater inflater;
		Hodler holder;
		@Override
		public int getCount() {
			return group_list.size();
		}

		@Override
		public Object getItem(int position) {
			return group_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since group ids are strings in GroupBean.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			inflater=LayoutInflater.from(EditGroupActivity.this);
			if(convertView==null){
				convertView=inflater.inflate(R.layout.editgroup_item,null);
				holder=new Hodler();
				holder.tv=(TextView)convertView.findViewById(R.id.groupName_tv);
				holder.tv_del=(TextView)convertView.findViewById(R.id.textView_del);
				convertView.setTag(holder);
			}else{
				holder=(Hodler)convertView.getTag();
			}
			holder.tv.setText(group_list.get(position).getGroupName());
			// The listener is replaced on every bind, so a recycled row deletes the group at its
			// current position and not at an earlier one.
			holder.tv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteOneGroup(Integer.valueOf(group_list.get(position).getId()));
				}
			});
			return convertView;
		}
		
	}
	class Hodler{
		TextView tv;
		TextView tv_del;
	}
}
