/*
 * Shows a list of strings in a plain white ListView inside an AlertDialog. Each of the three
 * setters copies its input into list, builds a new ListView backed by MyListDialogAdapter,
 * attaches the caller's item-click listener and sets it as the dialog view with no spacing. A
 * touch event that reaches the dialog itself cancels it.
 */
package cn.ralvitor.ecalendar.pad.notebook;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends AlertDialog {
	public ArrayList<String> list = new ArrayList<String>();
	public ListView listView;
	private Context ctx;

	public ListDialog(Context c) {
		super(c);
		ctx = c;
	}
	public void setList(List<GroupBean> list, AdapterView.OnItemClickListener oc) {
		// A new list is made on each call, so an earlier call's items do not stay.
		this.list = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			this.list.add(list.get(i).getGroupName());
		}
		listView = new ListView(ctx);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(oc);
		setView(listView, 0, 0, 0, 0);
	}
	public void setListWallPeperChoorseName(List<String> list, AdapterView.OnItemClickListener oc) {
		this.list = new ArrayList<String>();
		// Copies exactly the first two entries, so the argument must hold at least two or get
		// throws IndexOutOfBoundsException.
		for(int i=0;i<2;i++){
			this.list.add(list.get(i));
		}
		listView = new ListView(ctx);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(oc);
		setView(listView, 0, 0, 0, 0);
	}

	public void setStrings(String[] list, AdapterView.OnItemClickListener oc) {
		this.list = new ArrayList<String>();
		for(int i=0;i<list.length;i++){
			this.list.add(list[i]);
		}
		listView = new ListView(ctx);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MyListDialogAdapter());
		listView.setOnItemClickListener(oc);
		setView(listView, 0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cancels on any touch that no child view handled, then still passes the event to the
		// default handling.
		cancel();
		return super.onTouchEvent(event);
	}

	class MyListDialogAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Holder holder;

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its Holder tag and only sets the text, reading from
		 * whichever list the last setter built.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(ctx);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_dialog_item, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(list.get(position));
			return convertView;
		}

	}

	class Holder {
		TextView name;
	}
}
