/*
 * Settings screen for reminder sounds. Three rows toggle whether system festivals, personal
 * festivals and schedules ring, and a fourth picks the ring file. Each toggle flips a cached
 * boolean, saves it through Preferences, updates its checkbox and sends a ringStateChanged
 * broadcast. The ring row starts ChooseRingActivity with request code 1. onActivityResult then
 * saves the returned path and labels it by the same rules init uses.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;

public class RemindSettingActivity extends EActivity{
	private LinearLayout layout_system_festival;
	private LinearLayout layout_me_festival;
	private LinearLayout layout_schedule;
	private LinearLayout layout_me_ring;
	private CheckBox cb_system_festival;
	private CheckBox cb_me_festival;
	private CheckBox cb_schedule;
	/**
	 * Cached copies of the three stored flags, loaded in init and flipped by the row clicks.
	 */
	private boolean isSystemRing,isMeRing,isScheduleRing;
	private Preferences pre;
	private TextView tv_choose_me_ring;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting_activity);
		pre = Preferences.getInstance(this);
		init();
	}
	
	private void init(){
		layout_system_festival = (LinearLayout)findViewById(R.id.linearLayout_system_festival);
		layout_me_festival = (LinearLayout)findViewById(R.id.linearLayout_me_festival);
		layout_schedule = (LinearLayout)findViewById(R.id.linearLayout_schedule);
		layout_me_ring = (LinearLayout)findViewById(R.id.linearLayout5);
		
		cb_system_festival = (CheckBox)findViewById(R.id.cb_system_festival);
		cb_me_festival = (CheckBox)findViewById(R.id.cb_me_festival);
		cb_schedule = (CheckBox)findViewById(R.id.cb_schedule);
		
		// Each onClick() call builds its own listener, but they all behave the same because the
		// listener switches on the clicked view's id.
		layout_system_festival.setOnClickListener(onClick());
		layout_me_festival.setOnClickListener(onClick());
		layout_schedule.setOnClickListener(onClick());
		layout_me_ring.setOnClickListener(onClick());
		tv_choose_me_ring = (TextView)findViewById(R.id.tv_me_ring);
		tv_choose_me_ring.setTextColor(Color.rgb(120, 120, 120));
		isSystemRing = pre.getSystemFestivalIsRing();
		cb_system_festival.setChecked(isSystemRing);
		isMeRing = pre.getMeFestivalIsRing();
		cb_me_festival.setChecked(isMeRing);
		isScheduleRing = pre.getScheduleIsRing();
		cb_schedule.setChecked(isScheduleRing);
		String ringPath = pre.getRingPath();
		// Label rules: an empty path means the default ring; a path containing "/" shows only its
		// last segment, so "/sdcard/music/a.mp3" shows "a.mp3"; anything else is shown unchanged.
		if("".equals(ringPath)){
			tv_choose_me_ring.setText(getString(R.string.default_listen));
		}else if(ringPath.contains("/")){
			tv_choose_me_ring.setText(ringPath.substring(ringPath.lastIndexOf("/")+1));
		}else{
			tv_choose_me_ring.setText(ringPath);
		}
	}
	private View.OnClickListener onClick(){
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.linearLayout_system_festival:
					isSystemRing = isSystemRing?false:true;
					pre.setSystemFestivalIsRing(isSystemRing);
					cb_system_festival.setChecked(isSystemRing);
					// The broadcast carries no extras; only its action signals that a ring flag
					// changed.
					sendBroadcast(new Intent("cn.ralvitor.ecalendar.ringStateChanged"));
					break;
				case R.id.linearLayout_me_festival:
					isMeRing = isMeRing?false:true;
					pre.setMeFestivalIsRing(isMeRing);
					cb_me_festival.setChecked(isMeRing);
					sendBroadcast(new Intent("cn.ralvitor.ecalendar.ringStateChanged"));
					break;
				case R.id.linearLayout_schedule:
					isScheduleRing = isScheduleRing?false:true;
					pre.setScheduleIsRing(isScheduleRing);
					cb_schedule.setChecked(isScheduleRing);
					sendBroadcast(new Intent("cn.ralvitor.ecalendar.ringStateChanged"));
					break;
				case R.id.linearLayout5:
					Intent intent = new Intent();
					intent.setClass(RemindSettingActivity.this, ChooseRingActivity.class);
					// Request code 1 is the code onActivityResult checks for.
					startActivityForResult(intent, 1);
				    break;
				default:
					break;
				}
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from request 1 is handled, so backing out of the chooser leaves the
		// stored path unchanged.
		if(resultCode == RESULT_OK){
			if(requestCode ==1){
				// ChooseRingActivity puts the ringPath extra on every OK result, either an
				// absolute path or "" for the default ring.
				String ringpath = data.getExtras().getString("ringPath");
				Preferences.getInstance(this).setRingPath(ringpath);
				if("".equals(ringpath)){
					tv_choose_me_ring.setText(getString(R.string.default_listen));
				}else if(ringpath.contains("/")){
					tv_choose_me_ring.setText(ringpath.substring(ringpath.lastIndexOf("/")+1));
				}else{
					tv_choose_me_ring.setText(ringpath);
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
