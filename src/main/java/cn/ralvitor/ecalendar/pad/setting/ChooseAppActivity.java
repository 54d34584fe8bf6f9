/*
 * Lets the user choose what a click should do: no response, the default event, or one of the
 * installed launcher apps, and returns that choice to the caller. loadApplications fills the
 * shared list on a background thread. Handler messages 1 and 2 show a progress dialog before
 * loading and, after it, dismiss the dialog and attach the adapter on the main thread. Tapping a
 * row returns RESULT_OK with the row's title as "appName" and its package as "appPackage", then
 * closes. The ring chooser layouts are reused, so the listen button is hidden and the size text is
 * left blank.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.EActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseAppActivity extends EActivity
{
	private ListView listView;
	private TextView tv_title;
	PackageManager manager;
	
	/**
	 * The loader thread writes this list, and the adapter and click listener read it; the adapter
	 * is attached only after message 2, once the list is filled.
	 */
	private ArrayList<AppInfo> list = new ArrayList<AppInfo>();
	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_ring_activity);
		manager = getPackageManager();
        Init();
	}
	
	/**
	 * 关联UI对象、设置、事件关联
	 */
	private void Init()
	{
		listView = (ListView) findViewById(R.id.filder_listView1);
		tv_title=(TextView)findViewById(R.id.textView1);
		tv_title.setText("选择程序");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent in = new Intent();
				// The position indexes the list directly: row 0 returns package "", row 1 returns
				// "default", and later rows return real app packages.
				in.putExtra("appName", list.get(position).title);
				in.putExtra("appPackage", list.get(position).packageName);
				setResult(RESULT_OK, in);
				finish();
			}
		});
		loadApplications();
	}
	
	public class AppListAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row id is simply the position, matching the index used for the click result.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;

			// New row views store their child views in a Holder tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null)
			{
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.choose_ring_item, null);
				holder.im_filder = (ImageView) convertView.findViewById(R.id.icon_imageView1);
				holder.fildername = (TextView) convertView.findViewById(R.id.filename_textview);
				holder.fileSize = (TextView) convertView.findViewById(R.id.textView1);
				holder.btn_listen = (TextView) convertView.findViewById(R.id.button_listen);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}
			// The listen button and size text come from the ring layout; they are reset on every
			// bind because recycled rows keep their earlier state.
			holder.btn_listen.setVisibility(View.GONE);

			AppInfo fb = list.get(position);

			holder.fildername.setText(fb.title);
			holder.fileSize.setText("");
			
			// The two fixed entries have no icon and show the app's own icon instead.
			if(fb.icon!=null)
			{
				holder.im_filder.setImageDrawable(fb.icon); 
			}else
			{
				holder.im_filder.setImageResource(R.drawable.icon); 
			}
			return convertView;
		}
	}

	class Holder
	{
		public ImageView im_filder;
		public TextView fildername;
		public TextView fileSize;
		public TextView btn_listen;
	}
	
	/**
	 * 应用信息
	 * 
	 */
	class AppInfo
	{
		public String title="";
		public Drawable icon=null;
		public String packageName="";
	}
	
	private void loadApplications()
	{
		new Thread()
		{
			public void run()
			{
				// Message 1 is posted before any work, so the progress dialog appears while the
				// list is being built.
				handler.sendEmptyMessage(1);
				list.clear();
				
				AppInfo app1 = new AppInfo();
				app1.title = "不响应单击事件";
				app1.packageName = "";
				app1.icon = null;
				list.add(app1);
				
				AppInfo app2 = new AppInfo();
				app2.title = "默认事件";
				app2.packageName = "default";
				app2.icon = null;
				list.add(app2);
				
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);   
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
				
				List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
				// DisplayNameComparator orders apps by their labels, so they appear after the two
				// fixed entries in label order.
				Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));   
				
				if (apps != null)
				{
					final int count = apps.size();   

					for (int i = 0; i < count; i++)
					{
						AppInfo application = new AppInfo();
						ResolveInfo info = apps.get(i);  

						// loadLabel returns a CharSequence, which String.valueOf turns into the
						// stored title.
						application.title = String.valueOf(info.loadLabel(manager));  
						application.icon = info.activityInfo.loadIcon(manager);   
						application.packageName = info.activityInfo.packageName;   

						list.add(application);
					}
				}

				// Message 2 is posted only after every app has been added.
				handler.sendEmptyMessage(2);
			}
		}.start();
	}
	
	/**
	 * The handler is created as a field while the activity is being built on the main thread, so
	 * it is bound to the main looper, and the dialog and list are touched only on the UI thread.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				pdialog = new ProgressDialog(ChooseAppActivity.this);
				pdialog.setMessage("正在加载应用程序...");
				pdialog.show();
				break;
			case 2:
				// The dialog field is set by message 1, and the queue delivers message 1 before
				// message 2.
				pdialog.cancel();
				listView.setAdapter(new AppListAdapter());
				break;
			}
		}
	};

}
