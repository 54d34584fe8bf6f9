/*
 * Shows and changes which mode the app's first page opens in. onCreate reads the stored mode from
 * Preferences and shows the matching label from the array_first_page strings. A stored value
 * matching none of the four MidData modes leaves the label as laid out. Tapping the row opens a
 * ListDialog of the same labels, and picking one saves it and raises the static isModeChange flag.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.common.MidData;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.notebook.ListDialog;

public class FirstPageShowActivity extends EActivity{
	private LinearLayout layout;
	private TextView tv_show_type;
	private Preferences pre;
	private String[] modes;
	private ListDialog listDialog = null;
	/**
	 * Static flag readable from other classes; nothing in this class sets it back to false.
	 */
	public static boolean isModeChange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_firstpage_activity);
		pre = Preferences.getInstance(this);
		modes = getResources().getStringArray(R.array.array_first_page);
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		tv_show_type = (TextView)findViewById(R.id.textView1);
		int showType = Preferences.getInstance(this).getFirstPageShow();
		if (showType == MidData.DAY_DETAIL_MODE) {
			tv_show_type.setText(modes[0]);
		} else if (showType == MidData.WEATHER_MODE) {
			tv_show_type.setText(modes[1]);
		}else if(showType == MidData.TASK_MODE){
			tv_show_type.setText(modes[2]);
		}else if(showType == MidData.FESTIVAL_MODE){
			tv_show_type.setText(modes[3]);
		}
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog = new ListDialog(FirstPageShowActivity.this);
				listDialog.setStrings(modes, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						tv_show_type.setText(modes[arg2]);
						// Modes are stored as list index plus 100, so picking the third item
						// (index 2) saves 102.
						int showType = arg2+100;
						pre.setFirstPageShow(showType);
						isModeChange = true;
						listDialog.cancel();
					}
				});
				listDialog.show();
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
