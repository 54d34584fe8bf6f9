/*
 * Shows and edits widget and weather preferences: each row's text or checkbox is filled from the
 * Preferences singleton in Init, and clicks write changes back. onCreate must load the preference
 * object and the weatherCycle and widgetBg string arrays before Init, since Init indexes both
 * arrays with stored values. Clicks either open a ListDialog whose item index is saved, launch
 * ChooseAppActivity for result, or toggle a boolean setting. Some toggles send a broadcast action
 * afterwards so receivers can refresh. onActivityResult stores the chosen app's name and package.
 * The stored weather cycle and the dialog index are converted into each other in Init and in the
 * dialog handler, so both mappings must stay in step with the weatherCycle array.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.CustomDialog;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.notebook.ListDialog;

public class WidgetSettingsActivity extends EActivity {

	private Preferences preference;
	private LinearLayout ll_weatherCycle, ll_weatherWidgetTimeClick,
			ll_widgetBg_tianqi, ll_widgetBg_rili, ll_widgetBg_yueli,
			ll_weather_status, ll_isUse24Hours, ll_autoLocation;
	private TextView tv_weatherCycle, tv_weatherWidgetTimeClick,
			tv_widgetBg_tianqi, tv_widgetBg_rili, tv_widgetBg_yueli;
	private CheckBox chekBox_weather_status, checkBox_isUse24Hours,
			checkBox_autoLocation;
	/**
	 * Indexes 0–4 of this array line up with the cycle values written by the dialog handler: -1,
	 * 10800000, 21600000, 43200000, 86400000.
	 */
	private String[] weatherCycle;
	private String[] widgetBg;
	/**
	 * Local copy of the status-bar preference; the click handler flips it, saves it, and mirrors
	 * it to the checkbox.
	 */
	private boolean isWeatherStatusVisbile;
	/**
	 * Shared by every list dialog on this screen; the background rows check whether it is showing
	 * so a second list is not stacked over the first.
	 */
	ListDialog listdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_setings_activity);
		preference = Preferences.getInstance(this);
		weatherCycle = getResources().getStringArray(R.array.weatherCycle);
		widgetBg = getResources().getStringArray(R.array.widgetTheme);
		Init();
	}

	public void Init() {
		ll_weatherCycle = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_weatherCycle);
		ll_weatherWidgetTimeClick = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_weatherWidgetClick);
		ll_widgetBg_tianqi = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_widgetBg_1);
		ll_widgetBg_rili = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_widgetBg_2);
		ll_widgetBg_yueli = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_widgetBg_3);
		ll_weather_status = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_weahterStatus);
		ll_isUse24Hours = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_isUse24Hours);
		ll_autoLocation = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_autoLocation);

		tv_weatherCycle = (TextView) findViewById(R.id.textView_widgetSettings_weatherCycle);
		tv_weatherWidgetTimeClick = (TextView) findViewById(R.id.textView_widgetSettings_weatherWidgetClick);
		tv_widgetBg_tianqi = (TextView) findViewById(R.id.textView_widgetSettings_widgetBg_1);
		tv_widgetBg_rili = (TextView) findViewById(R.id.textView_widgetSettings_widgetBg_2);
		tv_widgetBg_yueli = (TextView) findViewById(R.id.textView_widgetSettings_widgetBg_3);

		chekBox_weather_status = (CheckBox) findViewById(R.id.checkBox_widgetSettings_weahterStatus);
		checkBox_isUse24Hours = (CheckBox) findViewById(R.id.checkBox_widgetSettings_isUse24Hours);
		checkBox_autoLocation = (CheckBox) findViewById(R.id.checkBox_widgetSettings_autoLocation);

		// Each call to onClick() makes a new listener object, but all of them behave the same
		// because they switch on the clicked view's id.
		ll_weatherCycle.setOnClickListener(onClick());
		ll_weatherWidgetTimeClick.setOnClickListener(onClick());
		ll_widgetBg_tianqi.setOnClickListener(onClick());
		ll_widgetBg_rili.setOnClickListener(onClick());
		ll_widgetBg_yueli.setOnClickListener(onClick());
		ll_weather_status.setOnClickListener(onClick());
		ll_isUse24Hours.setOnClickListener(onClick());
		ll_autoLocation.setOnClickListener(onClick());

		// Any stored cycle not matched below, including the -1 written for item 0, falls back to
		// position 0; for example, a stored 43200000 selects weatherCycle[3].
		int position = 0;
		long cycle = preference.getWeatherCycle();
		if (cycle == 10800000L) {
			position = 1;
		} else if (cycle == 21600000L) {
			position = 2;
		} else if (cycle == 43200000L) {
			position = 3;
		} else if (cycle == 86400000L) {
			position = 4;
		}
		tv_weatherCycle.setText(weatherCycle[position]);
		tv_weatherWidgetTimeClick.setText(preference
				.getWeatherWidgetTimeClickActionAppName());
		// getWidgetBgPosition takes the widget number 1, 2 or 3 and must return an index inside
		// widgetBg, or the array access throws.
		tv_widgetBg_tianqi.setText(widgetBg[preference
				.getWidgetBgPosition(1)]);
		tv_widgetBg_rili.setText(widgetBg[preference
				.getWidgetBgPosition(2)]);
		tv_widgetBg_yueli.setText(widgetBg[preference
				.getWidgetBgPosition(3)]);
		isWeatherStatusVisbile = preference.getWeatherStatusBar();
		chekBox_weather_status.setChecked(isWeatherStatusVisbile);
		checkBox_autoLocation.setChecked(preference.getIsUseAutoLocation());
		checkBox_isUse24Hours.setChecked(preference.getIsWidgetUse24Hours());
	}

	private View.OnClickListener onClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.linearLayout_widgetSettings_weatherCycle:
					// Unlike the background rows, this case opens a new dialog without checking
					// whether one is already showing.
					listdialog = new ListDialog(WidgetSettingsActivity.this);
					listdialog.setStrings(weatherCycle,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									tv_weatherCycle
											.setText(weatherCycle[arg2]);
									// Reverses the mapping in Init: picking item 2 stores
									// 21600000, which Init later maps back to position 2; any
									// index past 4 keeps the initial -1.
									long cycle = -1;
									switch (arg2) {
									case 0:
										cycle = -1L;
										break;
									case 1:
										cycle = 10800000L;
										break;
									case 2:
										cycle = 21600000L;
										break;
									case 3:
										cycle = 43200000L;
										break;
									case 4:
										cycle = 86400000L;
										break;
									default:
										break;
									}
									preference.setWeatherCycle(cycle);
									listdialog.cancel();
								}
							});
					listdialog.show();
					break;
				case R.id.linearLayout_widgetSettings_weatherWidgetClick:
					Intent i = new Intent(WidgetSettingsActivity.this,
							ChooseAppActivity.class);
					// Request code 1 is the one onActivityResult checks for.
					startActivityForResult(i, 1);
					break;
				case R.id.linearLayout_widgetSettings_widgetBg_1:
					// Ignores the click while a list dialog is already open.
					if (listdialog != null && listdialog.isShowing()) {

					} else {
						listdialog = new ListDialog(WidgetSettingsActivity.this);
						listdialog.setStrings(widgetBg,
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										tv_widgetBg_tianqi
												.setText(widgetBg[arg2]);
										// Arguments are (chosen index, widget number); the widget
										// number 1 here matches the getWidgetBgPosition(1) read in
										// Init. A notice dialog is shown after the list closes.
										preference
												.setWidgetBgPosition(
														arg2,
														1);
										listdialog.cancel();
										CustomDialog cd = new CustomDialog(
												WidgetSettingsActivity.this);
										cd.setTitle(R.string.notice);
										cd.setMessage(getResources()
												.getString(
														R.string.settings_widgetTheme_notice));
										cd.show();
									}
								});
						listdialog.show();
					}
					break;
				case R.id.linearLayout_widgetSettings_widgetBg_2:
					if (listdialog != null && listdialog.isShowing()) {

					} else {
						listdialog = new ListDialog(WidgetSettingsActivity.this);
						listdialog.setStrings(widgetBg,
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										tv_widgetBg_rili
												.setText(widgetBg[arg2]);
										// Same flow as the first background row, saved for widget
										// number 2.
										preference
												.setWidgetBgPosition(
														arg2,
														2);
										listdialog.cancel();
										CustomDialog cd = new CustomDialog(
												WidgetSettingsActivity.this);
										cd.setTitle(R.string.notice);
										cd.setMessage(getResources()
												.getString(
														R.string.settings_widgetTheme_notice));
										cd.show();
									}
								});
						listdialog.show();
					}
					break;
				case R.id.linearLayout_widgetSettings_widgetBg_3:
					if (listdialog != null && listdialog.isShowing()) {

					} else {
						listdialog = new ListDialog(WidgetSettingsActivity.this);
						listdialog.setStrings(widgetBg,
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {
										tv_widgetBg_yueli
												.setText(widgetBg[arg2]);
										// Same flow again, saved for widget number 3.
										preference
												.setWidgetBgPosition(
														arg2,
														3);
										listdialog.cancel();
										CustomDialog cd = new CustomDialog(
												WidgetSettingsActivity.this);
										cd.setTitle(R.string.notice);
										cd.setMessage(getResources()
												.getString(
														R.string.settings_widgetTheme_notice));
										cd.show();
									}
								});
						listdialog.show();
					}
					break;
				case R.id.linearLayout_widgetSettings_weahterStatus:
					// Flips the cached flag, saves it, syncs the checkbox, then broadcasts an
					// action string so listeners can apply the change.
					isWeatherStatusVisbile = !isWeatherStatusVisbile;
					preference.setWeatherStatusBar(isWeatherStatusVisbile);
					if (isWeatherStatusVisbile) {
						chekBox_weather_status.setChecked(true);
					} else {
						chekBox_weather_status.setChecked(false);
					}
					// 发送广播告诉widget改变状态
					Intent intent = new Intent(
							"CC_ETOUCH_ECALENDAR_viewHideNotification");
					sendBroadcast(intent);

					break;
				case R.id.linearLayout_widgetSettings_autoLocation:
					// Saves the negation of the checkbox state before flipping the checkbox, so
					// both end up equal; the notice appears only when auto location was just
					// turned on.
					preference
							.setIsUseAutoLocation(!checkBox_autoLocation
									.isChecked());
					checkBox_autoLocation.setChecked(checkBox_autoLocation
							.isChecked() ? false : true);
					if (checkBox_autoLocation.isChecked()) {
						CustomDialog cd = new CustomDialog(
								WidgetSettingsActivity.this);
						cd.setTitle(R.string.notice);
						cd.setMessage(getResources()
								.getString(
										R.string.settings_widgetIsUseAutoLocation_notice));
						cd.show();
					}
					break;
				case R.id.linearLayout_widgetSettings_isUse24Hours:
					// Flips the stored value and then reads it back for the checkbox, so the
					// checkbox always shows what was saved; a broadcast follows so receivers can
					// redraw the time.
					preference
							.setIsWidgetUse24Hours(preference
									.getIsWidgetUse24Hours() ? false : true);
					checkBox_isUse24Hours.setChecked(preference
							.getIsWidgetUse24Hours());
					Intent intent2 = new Intent(
							"CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_TIME");
					sendBroadcast(intent2);
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful result for request 1; it reads the "appName" and "appPackage"
		// extras, shows the name in the row, and stores both.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String appName = data.getStringExtra("appName");
			String appPackage = data.getStringExtra("appPackage");
			tv_weatherWidgetTimeClick.setText(appName);
			preference.setWeatherWidgetTimeClickAction(appName, appPackage);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
