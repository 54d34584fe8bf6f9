/*
 * Shows a five-column weather trend that starts at today's entry. Each column gets a weekday label
 * plus day and night weather text and icons. The high and low temperatures are gathered into
 * TemperatureBean items and handed to the embedded TemperatureView. Every constructor inflates the
 * same layout and binds its widgets before adding it as the only child. setViewData fills the
 * columns from a WeathersBean, reset blanks them to placeholder icons, and onMeasure and onLayout
 * pass this group's size to that child and pin it to the top-left.
 */
package cn.ralvitor.ecalendar.pad.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.TemperatureBean;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;
import cn.ralvitor.ecalendar.pad.common.Weather;

import java.util.ArrayList;
import java.util.Calendar;

public class WeatherTrendView extends ViewGroup {

	/**
	 * Daytime weather icons, left to right; InitView binds them to imageView1 through imageView5.
	 */
	private ImageView iv_weather_day1;
	private ImageView iv_weather_day2;
	private ImageView iv_weather_day3;
	private ImageView iv_weather_day4;
	private ImageView iv_weather_day5;

	/**
	 * Daytime weather text per column, bound to the odd ids textView3, 5, 7, 9 and 11.
	 */
	private TextView tv_weather_day1;
	private TextView tv_weather_day2;
	private TextView tv_weather_day3;
	private TextView tv_weather_day4;
	private TextView tv_weather_day5;

	/**
	 * Weekday labels per column, bound to the even ids textView2 through textView10.
	 */
	private TextView tv_weekday1;
	private TextView tv_weekday2;
	private TextView tv_weekday3;
	private TextView tv_weekday4;
	private TextView tv_weekday5;

	/**
	 * Receives the list of high/low beans built by setViewData; reset passes it an empty list.
	 */
	private TemperatureView temperatureView;
	/**
	 * Shows the city name passed to setViewData or reset.
	 */
	private TextView tv_temperature_title;

	/**
	 * Night weather text per column, bound to textView14 through textView18.
	 */
	private TextView tv_weather_night1;
	private TextView tv_weather_night2;
	private TextView tv_weather_night3;
	private TextView tv_weather_night4;
	private TextView tv_weather_night5;

	/**
	 * Night weather icons per column, bound to imageView6 through imageView10.
	 */
	private ImageView iv_weather_night1;
	private ImageView iv_weather_night2;
	private ImageView iv_weather_night3;
	private ImageView iv_weather_night4;
	private ImageView iv_weather_night5;

	private Context ctx;

	/**
	 * Each constructor inflates the layout and binds the fields, so the view also works when
	 * declared in a layout file.
	 */
	public WeatherTrendView(Context context) {
		super(context);
		ctx = context;
		View trendView = LayoutInflater.from(context)
				.inflate(R.layout.weather_temperature, null);
		InitView(trendView);
	}

	public WeatherTrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		InitView(LayoutInflater.from(context).inflate(R.layout.weather_temperature, null));
	}

	public WeatherTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		InitView(LayoutInflater.from(context).inflate(R.layout.weather_temperature, null));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childw = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childw,
						child.getMeasuredHeight());
				childLeft += childw;
			}
		}
	}

	/**
	 * Binds every widget before the layout is added, so the fields are set by the time setViewData
	 * or reset runs. The ids do not follow column order, so any layout change must keep this
	 * mapping in step.
	 */
	private void InitView(View weatherTrendView) {

		iv_weather_day1 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView1);
		iv_weather_day2 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView2);
		iv_weather_day3 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView3);
		iv_weather_day4 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView4);
		iv_weather_day5 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView5);

		tv_weather_day1 = (TextView) weatherTrendView
				.findViewById(R.id.textView3);
		tv_weather_day2 = (TextView) weatherTrendView
				.findViewById(R.id.textView5);
		tv_weather_day3 = (TextView) weatherTrendView
				.findViewById(R.id.textView7);
		tv_weather_day4 = (TextView) weatherTrendView
				.findViewById(R.id.textView9);
		tv_weather_day5 = (TextView) weatherTrendView
				.findViewById(R.id.textView11);

		tv_weekday1 = (TextView) weatherTrendView.findViewById(R.id.textView2);
		tv_weekday2 = (TextView) weatherTrendView.findViewById(R.id.textView4);
		tv_weekday3 = (TextView) weatherTrendView.findViewById(R.id.textView6);
		tv_weekday4 = (TextView) weatherTrendView.findViewById(R.id.textView8);
		tv_weekday5 = (TextView) weatherTrendView.findViewById(R.id.textView10);

		tv_temperature_title = (TextView) weatherTrendView
				.findViewById(R.id.textView13);

		temperatureView = (TemperatureView) weatherTrendView
				.findViewById(R.id.temperatureView1);

		tv_weather_night1 = (TextView) weatherTrendView
				.findViewById(R.id.textView14);
		tv_weather_night2 = (TextView) weatherTrendView
				.findViewById(R.id.textView15);
		tv_weather_night3 = (TextView) weatherTrendView
				.findViewById(R.id.textView16);
		tv_weather_night4 = (TextView) weatherTrendView
				.findViewById(R.id.textView17);
		tv_weather_night5 = (TextView) weatherTrendView
				.findViewById(R.id.textView18);

		iv_weather_night1 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView6);
		iv_weather_night2 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView7);
		iv_weather_night3 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView8);
		iv_weather_night4 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView9);
		iv_weather_night5 = (ImageView) weatherTrendView
				.findViewById(R.id.imageView10);
		addView(weatherTrendView);
	}

	/**
	 * Fills up to five columns, starting at today's entry and continuing with the entries that
	 * follow it in list order. Example: in a seven-entry list with today at index 2, the columns
	 * show indexes 2 through 6 and the chart gets five beans.
	 */
	public void setViewData(final WeathersBean weathersBean, final String city) {
		ArrayList<TemperatureBean> list = new ArrayList<TemperatureBean>();

		tv_temperature_title.setText(city);

		int position = 0;
		// Today's day of month without padding, e.g. 7 gives "7日". It is compared with each date
		// after everything from 星 onward is removed.
		String today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";

		// find today's entry; the following four entries fill the remaining columns
		while (position < weathersBean.weatherList.size()
				&& !weathersBean.weatherList.get(position).date.replaceAll(
						"星.*", "").equals(today)) {
			position++;
		}

		// Column 1 is today's entry. When no date matched, position equals the list size, so this
		// column and every later one is blanked and the chart gets an empty list.
		if (position < weathersBean.weatherList.size()) {
			// The lazy ".*?期" match replaces everything up to the first 期 with 周, so "7日星期二"
			// becomes "周二".
			tv_weekday1.setText(weathersBean.weatherList.get(position).date.replaceAll(
					".*?期", "周"));
			// The boolean passed to getWeatherIconIdPosition is true for the day type and false
			// for the night type, and the returned position indexes Weather.WeatherIcon.
			iv_weather_day1
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).daytype,
									true)]);
			tv_weather_day1
					.setText(weathersBean.weatherList.get(position).daytype);

			tv_weather_night1
					.setText(weathersBean.weatherList.get(position).nighttype);
			iv_weather_night1
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).nighttype,
									false)]);

			TemperatureBean bean = new TemperatureBean();
			// The chart bean keeps only the day part, e.g. "7日星期二" becomes "7日".
			bean.date = weathersBean.weatherList.get(position).date.replaceAll(
					"星.*", "");
			// The ℃ sign is removed before parsing, so "23℃" parses to 23. Text that is still not
			// an integer, such as "--", leaves 1000 in the field.
			String temp = weathersBean.weatherList.get(position).high.replace(
					"℃", "");
			try {
				bean.high = Integer.valueOf(temp);
			} catch (Exception e) {
				bean.high = 1000;
			}
			String temp1 = weathersBean.weatherList.get(position).low.replace(
					"℃", "");
			try {
				bean.low = Integer.valueOf(temp1);
			} catch (Exception e) {
				bean.low = 1000;
			}

			// Only filled columns add a bean, so the list holds between zero and five items, in
			// column order.
			list.add(bean);
		} else {
			// Blank columns clear their images with a null bitmap, unlike reset, which shows the
			// weather_no drawable.
			tv_weekday1.setText("");
			tv_weather_day1.setText("");
			iv_weather_day1.setImageBitmap(null);
			tv_weather_night1.setText("");
			iv_weather_night1.setImageBitmap(null);
		}

		// Each later column takes the next entry. If today is at index 4 of a six-entry list,
		// columns 1 and 2 get indexes 4 and 5 and columns 3 to 5 are blanked.
		position++;
		// Column 2 repeats the column 1 steps for the entry after today, including the 1000
		// fallback for unparsable temperatures.
		if (position < weathersBean.weatherList.size()) {
			tv_weekday2.setText(weathersBean.weatherList.get(position).date.replaceAll(
					".*?期", "周"));
			iv_weather_day2
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).daytype,
									true)]);
			tv_weather_day2
					.setText(weathersBean.weatherList.get(position).daytype);

			tv_weather_night2
					.setText(weathersBean.weatherList.get(position).nighttype);
			iv_weather_night2
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).nighttype,
									false)]);

			TemperatureBean bean = new TemperatureBean();
			bean.date = weathersBean.weatherList.get(position).date.replaceAll(
					"星.*", "");
			String temp = weathersBean.weatherList.get(position).high.replace(
					"℃", "");
			try {
				bean.high = Integer.valueOf(temp);
			} catch (Exception e) {
				bean.high = 1000;
			}
			String temp1 = weathersBean.weatherList.get(position).low.replace(
					"℃", "");
			try {
				bean.low = Integer.valueOf(temp1);
			} catch (Exception e) {
				bean.low = 1000;
			}
			list.add(bean);
		} else {
			tv_weekday2.setText("");
			tv_weather_day2.setText("");
			iv_weather_day2.setImageBitmap(null);
			tv_weather_night2.setText("");
			iv_weather_night2.setImageBitmap(null);
		}
		position++;
		// Column 3, filled the same way; it is blank whenever fewer than three entries remain from
		// today onward.
		if (position < weathersBean.weatherList.size()) {
			tv_weekday3.setText(weathersBean.weatherList.get(position).date.replaceAll(
					".*?期", "周"));
			iv_weather_day3
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).daytype,
									true)]);
			tv_weather_day3
					.setText(weathersBean.weatherList.get(position).daytype);

			tv_weather_night3
					.setText(weathersBean.weatherList.get(position).nighttype);
			iv_weather_night3
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).nighttype,
									false)]);

			TemperatureBean bean = new TemperatureBean();
			bean.date = weathersBean.weatherList.get(position).date.replaceAll(
					"星.*", "");
			String temp = weathersBean.weatherList.get(position).high.replace(
					"℃", "");
			try {
				bean.high = Integer.valueOf(temp);
			} catch (Exception e) {
				bean.high = 1000;
			}
			String temp1 = weathersBean.weatherList.get(position).low.replace(
					"℃", "");
			try {
				bean.low = Integer.valueOf(temp1);
			} catch (Exception e) {
				bean.low = 1000;
			}

			list.add(bean);
		} else {
			tv_weekday3.setText("");
			tv_weather_day3.setText("");
			iv_weather_day3.setImageBitmap(null);
			tv_weather_night3.setText("");
			iv_weather_night3.setImageBitmap(null);
		}
		position++;
		// Column 4, filled the same way.
		if (position < weathersBean.weatherList.size()) {
			tv_weekday4.setText(weathersBean.weatherList.get(position).date.replaceAll(
					".*?期", "周"));
			iv_weather_day4
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).daytype,
									true)]);
			tv_weather_day4
					.setText(weathersBean.weatherList.get(position).daytype);

			tv_weather_night4
					.setText(weathersBean.weatherList.get(position).nighttype);
			iv_weather_night4
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).nighttype,
									false)]);

			TemperatureBean bean = new TemperatureBean();
			bean.date = weathersBean.weatherList.get(position).date.replaceAll(
					"星.*", "");
			String temp = weathersBean.weatherList.get(position).high.replace(
					"℃", "");
			try {
				bean.high = Integer.valueOf(temp);
			} catch (Exception e) {
				bean.high = 1000;
			}
			String temp1 = weathersBean.weatherList.get(position).low.replace(
					"℃", "");
			try {
				bean.low = Integer.valueOf(temp1);
			} catch (Exception e) {
				bean.low = 1000;
			}
			list.add(bean);
		} else {
			tv_weekday4.setText("");
			tv_weather_day4.setText("");
			iv_weather_day4.setImageBitmap(null);
			tv_weather_night4.setText("");
			iv_weather_night4.setImageBitmap(null);
		}
		position++;
		// Column 5, the last one; entries beyond today plus four are never shown.
		if (position < weathersBean.weatherList.size()) {
			tv_weekday5.setText(weathersBean.weatherList.get(position).date.replaceAll(
					".*?期", "周"));
			iv_weather_day5
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).daytype,
									true)]);
			tv_weather_day5
					.setText(weathersBean.weatherList.get(position).daytype);

			tv_weather_night5
					.setText(weathersBean.weatherList.get(position).nighttype);
			iv_weather_night5
					.setImageResource(Weather.WeatherIcon[Weather
							.getWeatherIconIdPosition(
									weathersBean.weatherList.get(position).nighttype,
									false)]);

			TemperatureBean bean = new TemperatureBean();
			bean.date = weathersBean.weatherList.get(position).date.replaceAll(
					"星.*", "");
			String temp = weathersBean.weatherList.get(position).high.replace(
					"℃", "");
			try {
				bean.high = Integer.valueOf(temp);
			} catch (Exception e) {
				bean.high = 1000;
			}
			String temp1 = weathersBean.weatherList.get(position).low.replace(
					"℃", "");
			try {
				bean.low = Integer.valueOf(temp1);
			} catch (Exception e) {
				bean.low = 1000;
			}

			list.add(bean);
		} else {
			tv_weekday5.setText("");
			tv_weather_day5.setText("");
			iv_weather_day5.setImageBitmap(null);
			tv_weather_night5.setText("");
			iv_weather_night5.setImageBitmap(null);
		}

		// Called once, after all five columns are set, with only the beans of the filled columns.
		temperatureView.setTemperature(list);
	}

	/**
	 * Clears every column and the chart. A null or empty city gives an empty title, and every icon
	 * shows the weather_no drawable.
	 */
	public void reset(String city) {
		if (city != null && !city.equals("")) {
			tv_temperature_title.setText(city);
		} else {
			tv_temperature_title.setText("");
		}
		// An empty list leaves the chart with no points.
		ArrayList<TemperatureBean> list = new ArrayList<TemperatureBean>();
		temperatureView.setTemperature(list);

		iv_weather_day1.setImageResource(R.drawable.weather_no);

		iv_weather_day2.setImageResource(R.drawable.weather_no);

		iv_weather_day3.setImageResource(R.drawable.weather_no);

		iv_weather_day4.setImageResource(R.drawable.weather_no);

		iv_weather_day5.setImageResource(R.drawable.weather_no);

		tv_weather_day1.setText("");

		tv_weather_day2.setText("");

		tv_weather_day3.setText("");

		tv_weather_day4.setText("");

		tv_weather_day5.setText("");

		tv_weekday1.setText("");
		tv_weekday2.setText("");
		tv_weekday3.setText("");
		tv_weekday4.setText("");
		tv_weekday5.setText("");

		tv_weather_night1.setText("");
		tv_weather_night2.setText("");
		tv_weather_night3.setText("");
		tv_weather_night4.setText("");
		tv_weather_night5.setText("");

		iv_weather_night1.setImageResource(R.drawable.weather_no);

		iv_weather_night2.setImageResource(R.drawable.weather_no);

		iv_weather_night3.setImageResource(R.drawable.weather_no);

		iv_weather_night4.setImageResource(R.drawable.weather_no);

		iv_weather_night5.setImageResource(R.drawable.weather_no);

	}
}
