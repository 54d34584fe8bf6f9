/*
 * Shows a notebook screen: a list of note groups (a vertical ListView in landscape, a
 * HorizontialListView in portrait) next to the notes of the selected group, with AddNoteActivity
 * embedded as an editor pane through the LocalActivityManager. ReadDataFromDB queries DBManager on
 * a background thread and posts the results to the handler. The handler swaps in the new lists and
 * broadcasts the chosen note, or a blank note for the current group, with the ADD_EDIT_NOTEBOOK
 * action limited to this package. UpdateNoteReceive turns update broadcasts about notes or groups
 * into reloads. nowViewGroupId, nowGroupName, currentNote and isChangeType are shared by the click
 * listeners, the receiver and the handler.
 */
package cn.ralvitor.ecalendar.pad.notebook;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.StartActivity;
import cn.ralvitor.ecalendar.pad.bean.GroupBean;
import cn.ralvitor.ecalendar.pad.bean.NoteContentBean;
import cn.ralvitor.ecalendar.pad.manager.DBManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NoteBookActivity extends ActivityGroup {
	private Button btn_back, btn_editGroup, btn_addNote;
	private ListView listView_group;
	private ArrayList<GroupBean> noteGroupList = new ArrayList<GroupBean>();
	private ListView listview_content;
	private MyAdpater myAdpater;
	int[] Colors;
	private ArrayList<NoteContentBean> noteList;
	private LinearLayout layout_change;
	private View addView;

	/**
	 * df gives the short MM/dd label shown for older notes; df2 gives a full day key used only to
	 * compare a note's day with today and yesterday.
	 */
	private java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(
			"MM/dd");
	private java.text.SimpleDateFormat df2 = new java.text.SimpleDateFormat(
			"yyyy-MM-dd");
	private MyGroupAdpater myGroupAdapter = null;
	/**
	 * -2 is the id ReadDataFromDB gives to the "全部" entry it puts first, so that entry is
	 * highlighted at start. When a blank note is built, -2 becomes an empty group id.
	 */
	private int nowViewGroupId = -2;
	private UpdateNoteReceive receive = null;
	/**
	 * Group name put into the blank note sent when a note is added or the shown group is empty.
	 */
	private String nowGroupName = "其他";
	private ProgressDialog dialog = null;
	private LocalActivityManager manager = null;
	private HorizontialListView hListView_group = null;
	/**
	 * Decides which of listView_group and hListView_group gets bound; the other one stays null, so
	 * every use checks this value first.
	 */
	private int oritation = Configuration.ORIENTATION_LANDSCAPE;
	/**
	 * Position of the note last sent to the editor. It survives a restart through the saved state
	 * and is reset to 0 after a delete.
	 */
	private int currentNote = 0;
	/**
	 * This is cleared when a group is clicked and set again once message 3 or 6 arrives. While it
	 * is false, group clicks are ignored.
	 */
	private boolean isChangeType = true;// 当前是否允许切换列表分类
	/**
	 * Messages: 1 means the group list is loaded, 3 means notes are loaded and the editor should
	 * be updated, 4 and 5 show a progress dialog, and 6 means notes are loaded but the editor is
	 * left alone. 1, 3 and 6 carry the loaded list, which takes the place of the shown one here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list is refilled in place because MyGroupAdpater reads this same field, so a
				// notify is enough once the adapter exists. The adapter is created on the first
				// message only.
				noteGroupList.clear();
				noteGroupList.addAll((ArrayList<GroupBean>) msg.obj);
				if (oritation == Configuration.ORIENTATION_LANDSCAPE) {
					if (myGroupAdapter != null) {
						myGroupAdapter.notifyDataSetChanged();
					} else {
						myGroupAdapter = new MyGroupAdpater();
						listView_group.setAdapter(myGroupAdapter);
					}
				} else if (oritation == Configuration.ORIENTATION_PORTRAIT) {
					if (myGroupAdapter != null) {
						myGroupAdapter.notifyDataSetChanged();
					} else {
						myGroupAdapter = new MyGroupAdpater();
						hListView_group.setAdapter(myGroupAdapter);
					}
				}

				break;
			case 3:
				noteList = (ArrayList<NoteContentBean>) msg.obj;
				// Closes the delete or save dialog that the receiver opened before starting this
				// reload; only message 3 does this.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				if (noteList.size() == 0) {

					// Before the first non-empty load there is no adapter, so nothing is cleared.
					// Otherwise the old group's rows are replaced by the empty list.
					if (myAdpater != null) {
						myAdpater.setNoteList(noteList);
						myAdpater.notifyDataSetChanged();
					}
					Intent in = new Intent(
							"CC_ETOUCH_ECALENDAR_PAD_ADD_EDIT_NOTEBOOK");
					NoteContentBean nb = new NoteContentBean();
					// With no notes to show, the editor gets a blank note in the current group.
					// For example, group 7 gives group id "7", and the "全部" group (-2) gives "".
					nb.setGroupId(nowViewGroupId == -2 ? ""
							: nowViewGroupId + "");
					nb.setGroupName(nowGroupName);
					in.putExtra("noteContent", nb.beanToString());
					in.setPackage(getPackageName());
					sendBroadcast(in);
				} else {

					// A new adapter is set on every non-empty load, so the list view starts again
					// from its first row.
					myAdpater = new MyAdpater();
					myAdpater.setNoteList(noteList);
					listview_content.setAdapter(myAdpater);
					Intent in = new Intent(
							"CC_ETOUCH_ECALENDAR_PAD_ADD_EDIT_NOTEBOOK");
					// 当前分类的记录数可能少于之前选中的位置
					if (currentNote < 0 || currentNote >= noteList.size()) {
						currentNote = 0;
					}
					in.putExtra("noteContent", noteList.get(currentNote)
							.beanToString());
					in.setPackage(getPackageName());
					sendBroadcast(in);

				}
				// Lets group clicks through again now that the requested notes are shown.
				isChangeType = true;
				break;
			case 4:
				// Message 4 is sent for deletes and message 5 for saves, right before a reload
				// with message 3, which cancels this dialog.
				dialog = new ProgressDialog(NoteBookActivity.this);
				dialog.setMessage("正在删除记录,请稍候...");
				dialog.show();
				break;
			case 5:
				dialog = new ProgressDialog(NoteBookActivity.this);
				dialog.setMessage("正在保存记录，请稍候...");
				dialog.show();
				break;
			case 6:
				// The field is replaced even when the result is empty. In that case the list view
				// keeps its previous adapter and rows, and nothing is sent to the editor.
				noteList = (ArrayList<NoteContentBean>) msg.obj;
				if (noteList.size() != 0) {
					myAdpater = new MyAdpater();
					myAdpater.setNoteList(noteList);
					listview_content.setAdapter(myAdpater);
				}
				isChangeType = true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notebook);
		manager = this.getLocalActivityManager();
		receive = new UpdateNoteReceive();
		// Both actions go to the same receiver object, so the single unregisterReceiver call in
		// onDestroy removes both.
		IntentFilter f1 = new IntentFilter(
				"CC_ETOUCH_ECALENDAR_PAD_UPDATE_NOTEBOOK");
		IntentFilter f2 = new IntentFilter(
				"CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP");
		registerReceiver(receive, f1);
		registerReceiver(receive, f2);
		// Read before the listeners are set, because it picks which group view is looked up in the
		// layout.
		oritation = getResources().getConfiguration().orientation;// 获取方向
		if (oritation == Configuration.ORIENTATION_LANDSCAPE) { // 横向(普通列表)
			listView_group = (ListView) findViewById(R.id.listView1);
			listView_group.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Ids are compared as strings, so clicking the group already shown does
					// nothing; nor does a click while a group's notes are loading.
					if (isChangeType && !noteGroupList.get(position).getId()
							.equals(nowViewGroupId + "")) {
						// Group ids are numeric strings, either from the database cursor or the
						// "-2" entry, so they parse back to int.
						nowViewGroupId = Integer.valueOf(noteGroupList.get(
								position).getId());
						nowGroupName = noteGroupList.get(position)
								.getGroupName();
						if (isChangeType) {
							isChangeType = false;
							// Redraws the group list so the new selection is highlighted before
							// its notes arrive.
							myGroupAdapter.notifyDataSetChanged();
							// isFirst is false, so only the notes are reloaded, not the groups and
							// their counts.
							ReadDataFromDB(NoteBookActivity.this, nowViewGroupId
									+ "", false, 3);
						}

					}

				}
			});
		} else if (oritation == Configuration.ORIENTATION_PORTRAIT) {// 纵向(自定义的水平滚动list)
			hListView_group = (HorizontialListView) findViewById(R.id.horizontiallistView1);
			hListView_group
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							if (isChangeType && !noteGroupList.get(position).getId()
									.equals(nowViewGroupId + "")) {
								nowViewGroupId = Integer
										.valueOf(noteGroupList.get(position)
												.getId());
								nowGroupName = noteGroupList.get(position)
										.getGroupName();
								if (isChangeType) {
									isChangeType = false;
									myGroupAdapter.notifyDataSetChanged();
									ReadDataFromDB(NoteBookActivity.this, nowViewGroupId
											+ "", false, 3);
								}

							}

						}
					});
		}

		Init();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that, after a restart, the next message 3 resends the note at the same
		// position.
		outState.putInt("currentNote", currentNote);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentNote = savedInstanceState.getInt("currentNote");
	}

	public void Init() {

		btn_back = (Button) findViewById(R.id.button1);
		btn_back.setOnClickListener(onClick());

		btn_editGroup = (Button) findViewById(R.id.Button_editGroup);
		listview_content = (ListView) findViewById(R.id.listView2);
		btn_addNote = (Button) findViewById(R.id.Button_addNote);
		// Colors is filled here but not read anywhere in this class.
		Colors = new int[] { 0, Color.argb(10, 0, 0, 0) };

		layout_change = (LinearLayout) findViewById(R.id.linearLayout4);
		btn_editGroup.setOnClickListener(onClick());
		btn_addNote.setOnClickListener(onClick());
		listview_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored so later reloads resend the note at this position to the editor.
				currentNote = position;
				Intent in = new Intent(
						"CC_ETOUCH_ECALENDAR_PAD_ADD_EDIT_NOTEBOOK");
				// For a null or empty list the broadcast still goes out, but without a noteContent
				// extra.
				if (noteList != null && (noteList.size() != 0)) {
					in.putExtra("noteContent", noteList.get(position)
							.beanToString());
				}
				in.setPackage(getPackageName());
				sendBroadcast(in);
			}
		});
		Intent intentAddNote = new Intent(this, AddNoteActivity.class);
		// Runs AddNoteActivity inside this ActivityGroup under the id "addView" and places its
		// window's decor view in layout_change, filling it.
		addView = manager.startActivity("addView", intentAddNote).getDecorView();
		layout_change.addView(addView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The first load reads both groups and notes for -2 and ends with message 3, which also
		// fills the editor.
		ReadDataFromDB(this, String.valueOf(nowViewGroupId), true, 3);

	}

	public OnClickListener onClick() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button1:
					// Back returns to StartActivity and finishes this screen.
					NoteBookActivity.this.startActivity(new Intent(
							NoteBookActivity.this, StartActivity.class));
					finish();
					break;
				case R.id.Button_editGroup:
					NoteBookActivity.this.startActivity(new Intent(
							NoteBookActivity.this, EditGroupActivity.class));
					break;
				case R.id.Button_addNote:
					// Adding a note sends the same blank note as an empty group does, tied to the
					// current group.
					Intent in = new Intent(
							"CC_ETOUCH_ECALENDAR_PAD_ADD_EDIT_NOTEBOOK");
					NoteContentBean nb = new NoteContentBean();
					nb.setGroupId(nowViewGroupId == -2 ? ""
							: nowViewGroupId + "");
					nb.setGroupName(nowGroupName);
					in.putExtra("noteContent", nb.beanToString());
					in.setPackage(getPackageName());
					sendBroadcast(in);
					break;
				}
			}
		};
	}

	/**
	 * Only starts the worker thread. When isFirst is true, message 1 with the groups is posted
	 * before the notes message. showType is the code for the notes message (3 or 6).
	 */
	public synchronized void ReadDataFromDB(final Context ctx, final String groupId,
			final boolean isFirst, final int showType) {

		new Thread() {
			@Override
			public void run() {
				// Reloads run one at a time: they share the date formatters.
				synchronized (NoteBookActivity.this) {
				DBManager db = DBManager.open(ctx);
				if (isFirst) {
					// The "全部" entry is added in front of the database groups and gets id -2.
					final ArrayList<GroupBean> groups = new ArrayList<GroupBean>();
					GroupBean gb = new GroupBean();
					gb.setId("-2");
					gb.setGroupName("全部");

					groups.add(gb);

					Cursor cur = db.getAllNoteGroup();
					if (cur != null) {
						if (cur.moveToFirst()) {
							do {
								GroupBean gb1 = new GroupBean();
								// Cursor column 0 is the group id and column 1 is the group name.
								gb1.setId(cur.getString(0));
								gb1.setGroupName(cur.getString(1));
								groups.add(gb1);

							} while (cur.moveToNext());
						}
						cur.close();
					}
					int i = 0;
					// Every entry, including -2, gets its count from getOneGroupNumbersById.
					for (GroupBean gbean : groups) {
						groups.get(i).setContentNum(
								db.getOneGroupNumbersById(Integer.valueOf(gbean
										.getId())));
						i++;
					}

					handler.obtainMessage(1, groups).sendToTarget();
				}
				// The handler has no case for 2, so this message falls to its default branch.
				handler.sendEmptyMessage(2);
				final ArrayList<NoteContentBean> notes = new ArrayList<NoteContentBean>();
				System.out
						.println("------------------read data before notelist size="
								+ notes.size());
				Cursor cur = db.getOneGroupNoteContents(Integer
						.valueOf(groupId));
				// Today and yesterday are computed once per reload as yyyy-MM-dd strings. The day
				// rollback crosses month ends, so on the first of a month yesterday is the last
				// day of the month before.
				Calendar cal = Calendar.getInstance();
				String today = df2.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, -1);
				String yesterday = df2.format(cal.getTime());
				if (cur != null) {
					if (cur.moveToFirst()) {
						do {
							NoteContentBean nb = new NoteContentBean();
							// Note columns: 0 id, 1 content, 2 group id, 3 group name, 4 time in
							// milliseconds.
							nb.setNoteContentId(cur.getInt(0));
							nb.setContent(cur.getString(1));
							nb.setGroupId(cur.getString(2));
							nb.setGroupName(cur.getString(3));
							nb.setDate(cur.getLong(4));
							// Compared by calendar day in the default time zone, so a note from
							// late yesterday evening is labelled "昨天". Anything older is shown as
							// month/day through df.
							String temp = df2.format(cur.getLong(4));
							if (temp.equals(today)) {
								nb.date_String = "今天";
							} else if (temp.equals(yesterday)) {
								nb.date_String = "昨天";
							} else {
								nb.date_String = df
										.format(cur.getLong(4));

							}
							notes.add(nb);
						} while (cur.moveToNext());
					}
					cur.close();
				}
				System.out.println(" read data after noteslist size="
						+ notes.size());
				// Hands the list to the UI thread under the code chosen by the caller.
				handler.obtainMessage(showType, notes).sendToTarget();
				}

			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered for both actions.
		if (receive != null) {
			unregisterReceiver(receive);
		}
	}

	class Hodler {
		TextView tv_date;
		TextView tv_content;
	}

	/**
	 * Adapter for the note list. setNoteList keeps the given list itself, so the handler's
	 * noteList and this adapter share one object.
	 */
	class MyAdpater extends BaseAdapter {
		private ArrayList<NoteContentBean> noteList = new ArrayList<NoteContentBean>();
		Hodler hodler;
		LayoutInflater layout;

		public ArrayList<NoteContentBean> getNoteList() {
			return noteList;
		}

		public void setNoteList(ArrayList<NoteContentBean> noteList) {
			this.noteList = noteList;
		}

		@Override
		public int getCount() {
			return noteList.size();
		}

		@Override
		public Object getItem(int position) {
			return noteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the note's database id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			layout = LayoutInflater.from(NoteBookActivity.this);
			// Rows are recycled, with their text views cached in a Hodler stored as the view's
			// tag.
			if (convertView == null) {
				convertView = layout.inflate(R.layout.notebook_item, null);
				hodler = new Hodler();
				hodler.tv_date = (TextView) convertView
						.findViewById(R.id.TextView01);
				hodler.tv_content = (TextView) convertView
						.findViewById(R.id.TextView02);
				convertView.setTag(hodler);
			} else {
				hodler = (Hodler) convertView.getTag();
			}
			// A row whose position is past the list, or whose bean is null, is left with whatever
			// text it already had.
			boolean isDataExist = noteList != null & noteList.size() > 0
					&& position < noteList.size();
			if (isDataExist) {
				NoteContentBean bean = noteList.get(position);
				if (bean != null) {
					hodler.tv_date.setText(bean.date_String);
					hodler.tv_content.setText(bean.getContent());
				}
			}
			return convertView;
		}

	}

	class HodlerGroup {
		TextView tv_groupName;
		TextView tv_contentNumbers;
		LinearLayout ll_background;
	}

	/**
	 * Adapter for the group list. It reads the activity's noteGroupList directly, so the handler
	 * only has to notify it.
	 */
	class MyGroupAdpater extends BaseAdapter {
		HodlerGroup hodler;
		LayoutInflater layout;

		@Override
		public int getCount() {
			return noteGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return noteGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			layout = LayoutInflater.from(NoteBookActivity.this);
			if (convertView == null) {
				convertView = layout.inflate(
						R.layout.notebook_group_item, null);
				hodler = new HodlerGroup();
				hodler.tv_groupName = (TextView) convertView
						.findViewById(R.id.textView1);
				hodler.tv_contentNumbers = (TextView) convertView
						.findViewById(R.id.textView2);
				hodler.ll_background = (LinearLayout) convertView
						.findViewById(R.id.linearLayout1);
				convertView.setTag(hodler);
			} else {
				hodler = (HodlerGroup) convertView.getTag();
			}
			hodler.tv_groupName.setText(noteGroupList.get(position)
					.getGroupName());
			// The note count is shown in brackets, for example "(12)".
			hodler.tv_contentNumbers.setText("("
					+ noteGroupList.get(position).getContentNum() + ")");
			if (oritation == Configuration.ORIENTATION_LANDSCAPE) {
				// The row whose id string equals nowViewGroupId gets the selected background. With
				// -2 that is the "全部" row. The landscape and portrait layouts use different
				// drawables.
				if (noteGroupList.get(position).getId()
						.equals(String.valueOf(nowViewGroupId))) {
					hodler.ll_background
							.setBackgroundResource(R.drawable.note_type_sel);
				} else {
					hodler.ll_background
							.setBackgroundResource(R.drawable.note_type_bg);
				}

			} else {
				if (noteGroupList.get(position).getId()
						.equals(String.valueOf(nowViewGroupId))) {
					hodler.ll_background
							.setBackgroundResource(R.drawable.note_p_type_sel);
				} else {
					hodler.ll_background
							.setBackgroundResource(R.drawable.note_p_type_bg);
				}
			}

			return convertView;
		}
	}

	class UpdateNoteReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"CC_ETOUCH_ECALENDAR_PAD_UPDATE_NOTEBOOK")) {
				// A "delete" extra equal to "delete" marks a deleted note. Any other value, or
				// none, is treated as a save.
				String type = intent.getStringExtra("delete");
				if (type != null && type.equals("delete")) {
					currentNote = 0;
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
				}
				// Groups are reloaded as well, so their counts reflect the change. Message 3 then
				// closes the dialog and resends a note.
				ReadDataFromDB(NoteBookActivity.this, String.valueOf(nowViewGroupId), true, 3);

			} else if (intent.getAction().equals(
					"CC_ETOUCH_ECALENDAR_PAD_UPDATE_EDIT_GROUP")) {
				String type = intent.getStringExtra("delete");
				if (type != null && type.equals("delete")) {
					// When a group is deleted, the view falls back to the "全部" group with the
					// default name, then reloads.
					nowViewGroupId = -2;
					nowGroupName = "其他";
					ReadDataFromDB(NoteBookActivity.this, String.valueOf(-2), true, 3);

				} else {

					// Other group edits refresh the groups and notes with message 6, which leaves
					// the editor as it is.
					ReadDataFromDB(NoteBookActivity.this, String.valueOf(nowViewGroupId), true, 6);
				}
			}
		}
	}

}
