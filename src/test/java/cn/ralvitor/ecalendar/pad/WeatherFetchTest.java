/*
 * Checks that WeatherParser fetches a city's forecast from the stub server and stores it in the
 * cache, comparing each field with the server's weather.properties. The comma-separated entries
 * are read by index: for the .now key, 0 is the temperature and 2 the wind direction. For a day
 * key, 0 and 1 are the day and night types, 2 and 3 the high and low, and 7 the night wind.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.pad.bean.WeatherBean;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.xmlparser.WeatherParser;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetchTest {
	private Context ctx;

	@Before
	public void setUp() {
		HostFixes.apply();
		ctx = RuntimeEnvironment.getApplication();
	}

	/** WeatherParser asks the stubs server through NetManagerApache; the forecast is the data file's, from today, and cached. */
	@Test
	public void fetchesCityFromServerAndCachesIt() throws Exception {
		Properties data = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/data/weather.properties"), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		String[] now = data.getProperty("上海.now").split(",");
		String[] today = data.getProperty("上海.1").split(",");

		WeathersBean wsb = WeatherParser.getWeatherBeanFromNet(ctx, "上海", true);

		assertEquals("上海", wsb.city);
		assertEquals(now[0], wsb.wendu);
		assertEquals(now[2], wsb.fengxiang);
		assertEquals(5, wsb.weatherList.size());
		WeatherBean first = wsb.weatherList.get(0);
		// The first entry's date must start with today's day of the month followed by 日星期, so the
		// five days begin today rather than at the server's own first date.
		assertTrue(first.date, first.date.startsWith(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日星期"));
		assertEquals(today[0], first.daytype);
		assertEquals(today[1], first.nighttype);
		assertEquals(today[2] + "℃", first.high);
		assertEquals(today[3] + "℃", first.low);
		assertEquals(today[7], first.nightfl);
		assertEquals(data.getProperty("zhishu.1").split(",")[0], wsb.zhishuList.get(0).name);
		// Comparing beanToString output checks that the cached forecast matches the fetched one
		// field for field.
		assertEquals(wsb.beanToString(), WeatherParser.getWeatherBeanFromCacheDB(ctx, "上海").beanToString());
	}
}
