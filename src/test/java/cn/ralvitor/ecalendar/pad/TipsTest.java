package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.pad.common.EClendarWebView;
import cn.ralvitor.ecalendar.pad.config.Preferences;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
	@Before
	public void setUp() {
		HostFixes.apply();
	}

	/** The tip's link goes through the jump service and WebViewUrlConvert before the page loads it. */
	@Test
	public void webViewLoadsTheResolvedLink() throws Exception {
		// StartActivity stores the device ids before a tip can be tapped
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setUserImeiAndImsi("860000000000001", "460000000000001");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), EClendarWebView.class);
		it.putExtra("linkUrl", "http://tips.example/go/weather");
		EClendarWebView page = Robolectric.buildActivity(EClendarWebView.class, it).setup().get();
		WebView web = (WebView) page.findViewById(R.id.view1);
		for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("http://www.weather.example/travel.html", shadowOf(web).getLastLoadedUrl());
	}
}
