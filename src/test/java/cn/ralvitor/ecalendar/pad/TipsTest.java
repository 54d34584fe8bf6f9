/*
 * Tests the tip row on the main screen, the web page a tip opens, and WebViewUrlConvert's link
 * rewriting, against the stub server. A loopback socket that accepts connections but never answers
 * stands in for a server that hangs. startWithNoAnswer points http.proxyPort at that socket only
 * while the main screen opens, so every request of that start waits forever, then restores the old
 * port. The expected tip comes from the stub server's tips.properties file. The first test runs
 * three starts in order: with no answer and no cache, with an answer, and with no answer but a
 * cache.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.ralvitor.ecalendar.pad.common.EClendarWebView;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.WebViewUrlConvert;
import cn.ralvitor.ecalendar.pad.xmlparser.ToastAdParser;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TipsTest {
	/**
	 * Opened before and closed after every test. Connections land in its backlog and are never
	 * read, so clients wait rather than fail fast.
	 */
	private ServerSocket silent;

	@Before
	public void setUp() throws Exception {
		HostFixes.apply();
		// Port 0 lets the system choose a free port; binding to loopback keeps the socket local to
		// the host.
		silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	@After
	public void tearDown() throws Exception {
		silent.close();
	}

	/** Opens the main screen while every request hangs unanswered, as with a service that is slow to answer. */
	private StartActivity startWithNoAnswer() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// The proxy port is swapped only for the duration of the open; the finally block puts the
		// saved value back even if opening throws.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		try {
			HostFixes.reset();
			return AppScreens.openMainScreen().get();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	private static String text(StartActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The tip row hides with no tip; a tip from the server shows, opens its link and is cached, and the
	 * next start shows it before its fetch answers.
	 */
	@Test
	public void tipFromTheServerShowsAndIsCachedForTheNextStart() throws Exception {
		Properties tip = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/data/tips.properties"), StandardCharsets.UTF_8)) {
			tip.load(in);
		}
		StartActivity main = startWithNoAnswer();
		// With no answer and nothing cached, the tip row is hidden entirely (GONE, not INVISIBLE).
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout18).getVisibility());

		HostFixes.reset();
		main = AppScreens.openMainScreen().get();
		// Polls up to 100 times at 50 ms, about 5 s, idling the main looper each pass so the
		// fetched tip can reach the views.
		for (int i = 0; i < 100 && !tip.getProperty("title").equals(text(main, R.id.textView24)); i++) {
			Thread.sleep(50);
			AppScreens.idle();
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout18).getVisibility());
		assertEquals(tip.getProperty("title"), text(main, R.id.textView24));
		assertEquals(tip.getProperty("description"), text(main, R.id.textView25));
		main.findViewById(R.id.linearLayout18).performClick();
		// Tapping the row must start EClendarWebView with the tip's click link as the linkUrl
		// extra.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(EClendarWebView.class.getName(), open.getComponent().getClassName());
		assertEquals(tip.getProperty("clickurl"), open.getStringExtra("linkUrl"));
		// The parser is built only to read the cache. The loop waits up to about 5 s for the tip's
		// title to be written, so the next start can find it.
		ToastAdParser cache = new ToastAdParser(main, null, 1);
		for (int i = 0; i < 100 && cache.getDataFromDB().title.isEmpty(); i++) {
			Thread.sleep(50);
		}

		main = startWithNoAnswer();
		// This start cannot fetch anything, so a visible row with the title proves the tip came
		// from the cache.
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout18).getVisibility());
		assertEquals(tip.getProperty("title"), text(main, R.id.textView24));
	}

	/** The tip's link goes through the jump service and WebViewUrlConvert before the page loads it. */
	@Test
	public void webViewLoadsTheResolvedLink() throws Exception {
		// StartActivity stores the device ids before a tip can be tapped
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setUserImeiAndImsi("860000000000001", "460000000000001");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), EClendarWebView.class);
		it.putExtra("linkUrl", "http://tips.example/go/weather");
		// setup() starts resolving the link; the page receives the resolved address only later.
		EClendarWebView page = Robolectric.buildActivity(EClendarWebView.class, it).setup().get();
		WebView web = (WebView) page.findViewById(R.id.view1);
		// Polls up to about 5 s for the WebView's first load, idling the main looper so a load
		// posted from another thread can run.
		for (int i = 0; i < 100 && shadowOf(web).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("http://www.weather.example/travel.html", shadowOf(web).getLastLoadedUrl());
	}

	/** A shop link keeps its own query inside the wrapping link; a link with no ttid still resolves. */
	@Test
	public void convertedLinksKeepTheirQueryAndNeedNoTtid() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		String dangdang = "http://product.dangdang.com/p.html?id=1&ref=2";
		// The original link, with its own & in the query, must come back whole as the backurl
		// parameter, so the wrapper has to encode it rather than append it.
		assertEquals(dangdang, Uri.parse(WebViewUrlConvert.convertUrl(ctx, dangdang, "t", "i", "e", "s")).getQueryParameter("backurl"));
		String mbaobao = "http://www.mbaobao.com/item?id=1&color=2";
		Uri wrapped = Uri.parse(WebViewUrlConvert.convertUrl(ctx, mbaobao, "t", "i", "e", "s"));
		assertEquals(mbaobao, wrapped.getQueryParameter("url"));
		assertEquals("YOUR_MBAOBAO_CPID", wrapped.getQueryParameter("cps_cpid"));
		assertEquals("http://www.weather.example/travel.html",
				WebViewUrlConvert.convertUrl(ctx, "http://tips.example/go/weather", null, "i", "e", "s"));
	}
}
