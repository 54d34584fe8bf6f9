/*
 * Runs the app's first start under Robolectric in a landscape tablet configuration, writes two
 * screenshots through AppScreens and prints their paths. It applies HostFixes, optionally swaps
 * the screen qualifiers, builds LoadingActivity, accepts the notice dialog and follows the jump to
 * StartActivity.
 */
package cn.ralvitor.ecalendar.pad;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README), not a test: launches LoadingActivity, taps 继续 on the first-start notice,
 * lands on StartActivity and saves a screenshot of each screen under target/. The system property
 * screen names other qualifiers (w800dp-h1280dp-port-mdpi: the tablet held upright).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		HostFixes.apply();
		if (System.getProperty("screen") != null) {
			// Set before any activity is built, so LoadingActivity is created with those
			// qualifiers.
			RuntimeEnvironment.setQualifiers(System.getProperty("screen"));
		}
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Once setup has taken the activity to resumed, the notice is the most recent alert
		// dialog.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("notice: " + AppScreens.shot("start-1-notice", loading.getWindow().getDecorView(),
				notice.getWindow().getDecorView()));
		notice.findViewById(R.id.button_yes).performClick();
		StartActivity main = AppScreens.followJump(loading).get();
		System.out.println("main screen: " + AppScreens.shot("start-2-main", main.getWindow().getDecorView()));
	}
}
