/*
 * Hosts a set of settings screens inside one window by running each one as a child activity and
 * reusing its window view. At creation, initViews starts every child activity once through the
 * LocalActivityManager under a fixed id and keeps each one's decor view, then the about view is
 * placed in the content area. Clicking an entry swaps the content area's single child for the
 * matching prebuilt view and updates the title. The share and feedback entries instead fire
 * external send intents, and the back button finishes the group.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.update.UpdateAppActivity;

public class Setting extends ActivityGroup implements View.OnClickListener {

	/**
	 * Fetched in onCreate before initViews runs, because initViews starts every child activity
	 * through it.
	 */
	private LocalActivityManager activityManager;
	/**
	 * Root views of the child activities, built once in initViews and then only reattached by
	 * onClick, so switching entries never restarts a child activity.
	 */
	private View v_update, v_ring,
		v_weather, v_recover, v_about, v_fistPage;
	private LinearLayout ll_checkUpdate, ll_choseRing,
		ll_setWeather,
		ll_backAndRecover, ll_firstPageShowType,
		ll_content;
	TextView tv_about, tv_feedback, tv_share, tv_title;
	Button btn_back;
	/**
	 * Set at the start of init, so init must run before initViews, which builds its intents from
	 * this context.
	 */
	private Context c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		activityManager = getLocalActivityManager();
		// Order matters: init binds ll_content and c, and initViews fills v_about, and both must
		// happen before v_about is added below.
		init();
		initViews();
		ll_content.addView(v_about, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void init() {
		c = this;
		ll_content = (LinearLayout) findViewById(R.id.linearLayout_setting_content);
		ll_checkUpdate = (LinearLayout) findViewById(R.id.linearLayout_settings_checkUpdate);
		ll_choseRing = (LinearLayout) findViewById(R.id.linearLayout_settings_chooseRing);
		ll_setWeather = (LinearLayout) findViewById(R.id.linearLayout_setting_weatherCycle);
		ll_backAndRecover = (LinearLayout) findViewById(R.id.linearLayout_setting_backupAndRecovery);
		ll_firstPageShowType = (LinearLayout) findViewById(R.id.linearLayout_settings_firstpage);
		tv_share = (TextView) findViewById(R.id.textView9);
		tv_about = (TextView) findViewById(R.id.textView8);
		tv_feedback = (TextView) findViewById(R.id.textView7);
		tv_title = (TextView) findViewById(R.id.textView_title);
		btn_back = (Button) findViewById(R.id.button1);

		btn_back.setOnClickListener(this);
		ll_checkUpdate.setOnClickListener(this);
		ll_choseRing.setOnClickListener(this);
		ll_setWeather.setOnClickListener(this);
		ll_backAndRecover.setOnClickListener(this);
		ll_firstPageShowType.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
	}

	private void initViews() {
		// 检查更新
		Intent intent1 = new Intent(c, UpdateAppActivity.class);
		// Each child activity gets its own id ("tab1", "tab3", and so on); getDecorView returns
		// the child window's root view, which can be added to ll_content like any other view.
		v_update = activityManager
				.startActivity(
						"tab1",
						intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		// 声音设置
		Intent intent3 = new Intent(c, RemindSettingActivity.class);
		v_ring = activityManager
				.startActivity(
						"tab3",
						intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		// 天气设置
		Intent intent4 = new Intent(c, WidgetSettingsActivity.class);
		v_weather = activityManager
				.startActivity(
						"tab4",
						intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		// 备份恢复
		Intent intent6 = new Intent(c, BackupAndRecoveryActivity.class);
		v_recover = activityManager
				.startActivity(
						"tab6",
						intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		// 关于
		Intent intent10 = new Intent(c, AboutActivity.class);
		v_about = activityManager
				.startActivity(
						"tab10",
						intent10.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		// 首页显示
		Intent intentFistPage = new Intent(c, FirstPageShowActivity.class);
		v_fistPage = activityManager
				.startActivity(
						"firstpage",
						intentFistPage
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
	}

	/**
	 * Offers the shared text to any app that accepts plain-text ACTION_SEND; if startActivity
	 * throws, for example when no app can handle the intent, a toast is shown instead.
	 */
	private void share() {
		String shareText = getResources().getString(R.string.settings_shareContent);
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(c, "手机不支持该操作", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Each screen branch clears ll_content before adding its view, because a view can have
		// only one parent; adding a view that is still attached would throw, so re-clicking the
		// current entry also relies on this removal.
		if (v == ll_checkUpdate) {
			/* 跳转到检查更新界面 */
			tv_title.setText("检查更新");
			ll_content.removeAllViews();
			ll_content.addView(v_update, new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if (v == ll_choseRing) {
			/* 跳转到声音设置界面 */
			tv_title.setText("提醒设置");
			ll_content.removeAllViews();
			ll_content.addView(v_ring, new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if (v == ll_setWeather) {
			/* 跳转到天气周期界面 */
			tv_title.setText("桌面设置");
			ll_content.removeAllViews();
			ll_content.addView(v_weather, new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if (v == ll_backAndRecover) {
			/* 跳转到备份恢复界面 */
			tv_title.setText("备份和恢复");
			ll_content.removeAllViews();
			ll_content.addView(v_recover, new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if (v == ll_firstPageShowType) {
			/* 跳转到首页显示设置界面 */
			tv_title.setText("首页显示设置");
			ll_content.removeAllViews();
			ll_content.addView(v_fistPage, new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if (v == tv_share) {
			share();
		} else if (v == tv_about) {
			/* 跳转到关于界面 */
			tv_title.setText("关于");
			ll_content.removeAllViews();
			ll_content.addView(v_about, new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else if (v == tv_feedback) {
			/* 意见反馈 */
			Uri uri = Uri.parse("mailto:support@calendar.example");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				it.putExtra(Intent.EXTRA_SUBJECT, "中华万年历pad版"
						+ pi.versionName + "意见反馈");
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(c, "你还没有设置邮箱!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else if (v == btn_back) {
			/* 关闭本界面 */
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.gc only asks the VM to collect and does not force it.
		System.gc();
	}

}
