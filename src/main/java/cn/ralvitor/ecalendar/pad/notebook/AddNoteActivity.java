/*
 * Shows one note for creating, viewing, editing or deleting, and stores it through DBManager. The
 * shared NoteContentBean nb holds the current note. It is filled from a serialized "noteContent"
 * string, either at launch or from a broadcast, and a negative note id puts the screen in edit
 * mode while any other id gives read-only text with edit and delete buttons. Saving or deleting
 * writes to the database, marks note content for backup and broadcasts a notebook-update intent.
 * The group list is rebuilt from the database with a fixed "-1" group appended, and a Handler
 * refreshes the category button label; the two nested views rule lines under their text.
 */
package cn.ralvitor.ecalendar.pad.notebook;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.GroupBean;
import cn.ralvitor.ecalendar.pad.bean.NoteContentBean;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddNoteActivity extends EActivity{
	private Context context;
	Preferences preference;
	Button btn_save;
	Button btn_categry;
	Button btn_delete;
	Button btn_cancel;
	Button btn_edit;
	ListDialog listDialog;
	/**
	 * Shared by getGroupFromDB, which clears and rebuilds it, and by the category dialog, whose
	 * click position indexes straight into it.
	 */
	List<GroupBean> group_list = new ArrayList<GroupBean>();
	private EditText ed_write;
	private TextView tv_content;
	/**
	 * The note currently shown; stringToBean, category picks and save all change this one instance
	 * in place.
	 */
	NoteContentBean nb = new NoteContentBean();
	private EditTextReceive receive = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnote);
		context = this;
		preference = Preferences.getInstance(this);
        // One receiver is registered under two filters, and onDestroy unregisters it once.
        receive = new EditTextReceive();
        IntentFilter f1 = new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_ADD_EDIT_NOTEBOOK");
        registerReceiver(receive, f1);
        IntentFilter f2 = new IntentFilter("CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP");
        registerReceiver(receive, f2);
        // When the extra is missing, nb keeps the values it was constructed with.
        String str = this.getIntent().getStringExtra("noteContent");
        if(str != null){
        	nb.stringToBean(str);
        }
        // An empty or "-1" group id is normalized to "-1" with the fallback name, which matches
        // the fixed group that getGroupFromDB appends.
        if (nb.getGroupId().equals("") || nb.getGroupId().equals("-1")) {
				nb.setGroupId("-1");
				nb.setGroupName("其他");
		}
		init();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restores the texts written under "textcontent" and "editcontent" in onSaveInstanceState.
		tv_content.setText(savedInstanceState.getString("textcontent"));
		ed_write.setText(savedInstanceState.getString("editcontent"));
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tv_content", tv_content.getVisibility());
		outState.putInt("ed_write", ed_write.getVisibility());
		outState.putString("editcontent", ed_write.getText().toString());
		outState.putString("textcontent", tv_content.getText().toString());
		System.out.println("");
	}
	/**
	 * Must run after setContentView, because every field here comes from findViewById on that
	 * layout.
	 */
	private void init() {
		 btn_categry = (Button) findViewById(R.id.Button01);
		 ed_write = (EditText) findViewById(R.id.note_edit);
		 btn_save = (Button) findViewById(R.id.Button_save);
		 btn_delete = (Button) findViewById(R.id.Button_delete);
		 btn_cancel = (Button) findViewById(R.id.button1);
		 btn_edit = (Button) findViewById(R.id.button2);
		 tv_content = (TextView) findViewById(R.id.note_text);
		
		 btn_categry.setText("分类：" + nb.getGroupName());
		 // Each button gets its own listener from onClick(), and the listener dispatches on view
		 // id.
		 btn_categry.setOnClickListener(onClick());
		 btn_save.setOnClickListener(onClick());
		 btn_delete.setOnClickListener(onClick());
		 btn_cancel.setOnClickListener(onClick());
		 btn_edit.setOnClickListener(onClick());
		// A negative id means the note is not stored yet, so the editor, save, cancel and an
		// enabled category picker are shown; otherwise the stored text is shown read-only with
		// edit and delete.
		if (nb.getNoteContentId() < 0) {
			ed_write.setVisibility(View.VISIBLE);
			ed_write.setCursorVisible(true);
			ed_write.setSelection(ed_write.getText().toString().length());
			btn_categry.setBackgroundResource(R.drawable.drop_down_bg_sel);
			btn_categry.setEnabled(true);
			tv_content.setVisibility(View.GONE);
			btn_edit.setVisibility(View.GONE);
			btn_save.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
			
		}else {
			btn_categry.setBackgroundResource(R.drawable.drop_down_bg);
			btn_categry.setEnabled(false);
			ed_write.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(nb.getContent());
			btn_save.setVisibility(View.GONE);
			btn_edit.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
		}
		listDialog = new ListDialog(context);
		// Loaded last so that nb's group name can be replaced with the name stored for its id.
		getGroupFromDB();
	}
	public View.OnClickListener onClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button2:
					btn_categry.setBackgroundResource(R.drawable.drop_down_bg_sel);
					btn_categry.setEnabled(true);
					btn_save.setVisibility(View.VISIBLE);
					btn_edit.setVisibility(View.GONE);
					ed_write.setVisibility(View.VISIBLE);
					tv_content.setVisibility(View.GONE);
					ed_write.setCursorVisible(true);
					// Switching to edit mode copies nb's content into the editor and puts the
					// cursor at its end.
					if (!ed_write.getText().toString().equals("")) {
						ed_write.setText("");
					}
					ed_write.setText(nb.getContent());
					ed_write.setSelection(nb.getContent().length());
					break;
				case R.id.Button01:
					listDialog.setTitle(getResources().getString(R.string.note_categry));
					// The position arg2 indexes group_list directly, so picking the last entry
					// selects the appended "-1" group.
					listDialog.setList(group_list, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							btn_categry.setText("分类："
									+ group_list.get(arg2).getGroupName());
							nb.setGroupId(group_list.get(arg2).getId());
							nb.setGroupName(group_list.get(arg2).getGroupName());
							listDialog.cancel();
						}
					});
					listDialog.show();
					break;
				case R.id.Button_save:
					// The text is trimmed first; blank input only shows a toast and nothing is
					// stored.
					String temp = ed_write.getText().toString().trim();
					if (temp.equals("")) {
						Toast.makeText(context,
								getResources().getString(R.string.canNotNull), Toast.LENGTH_SHORT)
								.show();
						break;
					}
					nb.setContent(temp);
					// The note date is the current time in epoch milliseconds.
					nb.setDate(new Date().getTime());
					// A new note stays in edit mode after saving, while an existing note switches
					// back to read-only text showing what was saved.
					if (nb.getNoteContentId() < 0) {
						btn_save.setVisibility(View.VISIBLE);
						btn_cancel.setVisibility(View.VISIBLE);
						btn_edit.setVisibility(View.GONE);
						btn_delete.setVisibility(View.GONE);
						btn_categry.setBackgroundResource(R.drawable.drop_down_bg_sel);
						btn_categry.setEnabled(true);
					}else {
						btn_categry.setBackgroundResource(R.drawable.drop_down_bg);
						btn_categry.setEnabled(false);
						btn_save.setVisibility(View.GONE);
						btn_edit.setVisibility(View.VISIBLE);
						if (btn_delete.getVisibility() != View.VISIBLE) {
							btn_delete.setVisibility(View.VISIBLE);
						}
						ed_write.setVisibility(View.GONE);
						tv_content.setVisibility(View.VISIBLE);
						tv_content.setText("");
						tv_content.setText(temp);
					}
					ed_write.setText("");
					// Persists the same nb instance that the UI state above was built from.
					insertOrUpdateOneNote(nb);
					break;
				case R.id.Button_delete:
					// The note is deleted only after the positive button is pressed; the negative
					// button just dismisses the dialog.
					new AlertDialog.Builder(context).setTitle(R.string.notice).setMessage("确定删除该条记事?")
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteOneNote(nb.getNoteContentId());
								}
							}).setNegativeButton(R.string.btn_cancel, null).show();
					break;
				case R.id.button1:
					// Cancel only clears the editor text and leaves the mode unchanged.
					ed_write.setText("");
					break;

				default:
					break;
				}
			}
		};
	}
	/**
	 * Message 1 sets the category label from nb's current group name; getGroupFromDB sends this
	 * message instead of setting the label itself.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				btn_categry.setText("分类："+nb.getGroupName());
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Editor that draws a light-grey rule under each text line and keeps ruling down to the bottom
	 * of the view.
	 */
	public static class LinedEditText extends EditText {
		Context mContext;
		
		private Paint mpaint;
		private Rect mRect;

		public LinedEditText(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			mpaint = new Paint();
			mRect = new Rect();
			mpaint.setStyle(Paint.Style.STROKE);
			mpaint.setColor(Color.LTGRAY);
		}

		// Draws a rule under every text line and keeps ruling down to the bottom of the view
		@Override
		protected void onDraw(Canvas canvas) {
			int count = this.getLineCount();
			Rect r = mRect;
			Paint paint = mpaint;
			int lineH = this.getLineHeight();
			int t = 0;
			int i = 0;
			// The number of rules needed to fill the view height, for example a height of 400 with
			// a line height of 40 gives 400/40+1 = 11.
			int oncePageCounts = this.getHeight()/lineH +1;
			// Runs max(count, oncePageCounts) times; for example, with 3 lines of text and a page
			// count of 11, it draws 11 rules.
			for (; i < count || i < oncePageCounts; i++) {
				if (i < count) {
					// getLineBounds returns the line's baseline, and t keeps the last one so that
					// the extra rules continue from it.
					t = this.getLineBounds(i, r);
					canvas.drawLine(r.left, t + 1, r.right, t + 1, paint);
				} else {
					// Extra rules are spaced one line height apart below the last baseline, for
					// example a last baseline of 70 with a line height of 40 gives rules at 110
					// and 150.
					canvas.drawLine(r.left, t + (lineH * (i-count+1)), r.right,
							t + (lineH * (i-count+1)), paint);
				}
			}
			// Called after the rules so the text is drawn over them.
			super.onDraw(canvas);
		}
	}
	
	/**
	 * Read-only counterpart of LinedEditText with the same ruling logic, used to show a stored
	 * note.
	 */
	public static class LinedTextView extends TextView {
		private Context ctx;
		private Paint mpaint;
		private Rect mRect;

		public LinedTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			ctx = context;
			mpaint = new Paint();
			mRect = new Rect();
			mpaint.setStyle(Paint.Style.STROKE);
			mpaint.setColor(Color.LTGRAY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = this.getLineCount();
			Rect r = mRect;
			Paint paint = mpaint;
			int lineH = this.getLineHeight();
			int t = 0;
			int i = 0;
			int oncePageCounts = this.getHeight()/lineH +1;
			for (; i < count || i < oncePageCounts; i++) {
				if (i < count) {
					t = this.getLineBounds(i, r);
					canvas.drawLine(r.left, t + 1, r.right, t + 1, paint);
				} else {
					canvas.drawLine(r.left, t + (lineH * (i-count+1)), r.right,
							t + (lineH * (i-count+1)), paint);
				}
			}
			super.onDraw(canvas);
		}
	}
	class EditTextReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The add-or-edit action reloads nb and rebuilds the whole UI, while the group-update
			// action only reloads the groups.
			if (intent.getAction().equals("CC_ETOUCH_ECALENDAR_PAD_ADD_EDIT_NOTEBOOK")) {
				String str = intent.getStringExtra("noteContent");
				if (str != null) {
					nb.stringToBean(str);
		        }
				if (nb.getGroupId().equals("") || nb.getGroupId().equals("-1")) {
					nb.setGroupId("-1");
					nb.setGroupName("其他");
					// The editor shown here is hidden again by the next steps; the id check below
					// decides the final mode.
					ed_write.setVisibility(View.VISIBLE);
					if (!ed_write.getText().toString().equals("")) {
						ed_write.setText("");
					}
					ed_write.setCursorVisible(true);
					tv_content.setVisibility(View.GONE);
				}
				ed_write.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText("");
				tv_content.setText(nb.getContent());
				btn_categry.setText("分类："+nb.getGroupName());
		        if (nb.getNoteContentId() < 0) {
					ed_write.setCursorVisible(true);
					if (!ed_write.getText().toString().equals("")) {
						ed_write.setText("");
					}
					ed_write.setSelection(ed_write.getText().toString().length());
					ed_write.setVisibility(View.VISIBLE);
					tv_content.setVisibility(View.GONE);
					btn_edit.setVisibility(View.GONE);
					btn_save.setVisibility(View.VISIBLE);
					btn_delete.setVisibility(View.GONE);
					btn_cancel.setVisibility(View.VISIBLE);
					btn_categry.setBackgroundResource(R.drawable.drop_down_bg_sel);
					btn_categry.setEnabled(true);
				} else {
					btn_categry.setBackgroundResource(R.drawable.drop_down_bg);
					btn_categry.setEnabled(false);
					ed_write.setVisibility(View.GONE);
					tv_content.setVisibility(View.VISIBLE);
					tv_content.setText("");
					tv_content.setText(nb.getContent());
					btn_save.setVisibility(View.GONE);
					btn_edit.setVisibility(View.VISIBLE);
					btn_delete.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
				}
		        // Reloads the groups so that nb's group name matches the name stored for its id.
		        getGroupFromDB();
			}else if (intent.getAction().equals("CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP")) {
				getGroupFromDB();
			}
		}
	}
	/**
	 * Inserts when the id is negative and otherwise updates by id, then flags content for backup
	 * and broadcasts the notebook update.
	 */
	public void insertOrUpdateOneNote(NoteContentBean nb){
		DBManager db = DBManager.open(context);
		if (nb.getNoteContentId() < 0) {
			db.insertOneNoteContent(nb.getContent(), nb.getGroupId() ,nb.getGroupName(), nb.getDate());
		}else {
			db.updateOneNoteContent(nb.getNoteContentId(), nb.getContent(), nb.getGroupId(), nb.getGroupName(), nb.getDate());
		}
		preference.setIsNoteContentNeedBackUp(true);
		context.sendBroadcast(new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_NOTEBOOK"));
	}
	
	public void deleteOneNote(int noteId){
		DBManager db = DBManager.open(context);
		db.deleteOneNoteContent(noteId);
		preference.setIsNoteContentNeedBackUp(true);
		Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_UPDATE_NOTEBOOK");
		// The "delete" extra lets receivers tell a deletion apart from a save, which sends the
		// same action without it.
		intent.putExtra("delete", "delete");
		context.sendBroadcast(intent);
	}
	/**
	 * Rebuilds group_list from all note groups, reading id from column 0 and name from column 1;
	 * the row whose id matches nb takes over its group name.
	 */
	public void getGroupFromDB(){
		DBManager nd = DBManager.open(context);
		Cursor cur = nd.getAllNoteGroup();
		group_list.clear();
		if (cur != null && cur.moveToFirst()) {
			do {
				GroupBean groupBean = new GroupBean();
				groupBean.setId(cur.getString(0));
				groupBean.setGroupName(cur.getString(1));
				group_list.add(groupBean);
				if(groupBean.getId().equals(nb.getGroupId())){
					nb.setGroupName(groupBean.getGroupName());
					handler.sendEmptyMessage(1);
				}
			} while (cur.moveToNext());
		}
		if (cur != null) 
			cur.close();
		// The fallback "-1" group is always appended after the database rows, so it is always the
		// last dialog entry.
		GroupBean gb = new GroupBean();
		gb.setId("-1");
		gb.setGroupName("其他");
		group_list.add(gb);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is needed because the receiver was registered in onCreate, and it would
		// leak if it stayed registered.
		if (receive != null)
			unregisterReceiver(receive);

	}
}
