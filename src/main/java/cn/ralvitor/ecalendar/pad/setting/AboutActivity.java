/*
 * An activity with no logic beyond showing the about_us layout when it is created.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.os.Bundle;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.EActivity;

/**
 * 关于: the app's name and the about texts.
 */
public class AboutActivity extends EActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
	}
}
