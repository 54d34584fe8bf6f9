/*
 * Shows a grid of the bean's index entries plus a detail text; tapping a cell puts that entry's
 * detail in the text and highlights the cell. setZhiShuData decides whether the data is today's by
 * matching the day of month against the first forecast's date. Only then does it build a fresh
 * ZhiShuAdapter with entry 0 selected; otherwise it shows a notice and empties the grid. The click
 * listener and the adapter share the view fields, the bean and the selection state, and both read
 * the bean set last.
 */
package cn.ralvitor.ecalendar.pad.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.WeathersBean;

import java.util.Calendar;

/**
 * Lays out its children side by side from the left edge at their measured sizes; each constructor
 * adds the inflated weather_zhishu layout as the only child.
 */
public class WeatherZhiShuView extends ViewGroup {
	
	private GridView grid_zhishu;
	private TextView tv_zhishu_detail;
	/**
	 * Created only in setZhiShuData's today branch, and clicks can only arrive while the grid
	 * holds this adapter, so the listener always finds it set.
	 */
	private ZhiShuAdapter zhishuAdapter = null;
	/**
	 * Set only when today's entry is the first forecast and more than three index entries exist.
	 * It is reset once consumed, so each call to setZhiShuData starts with it false.
	 */
	private boolean isTodayZhiShu = false;
	/**
	 * Replaced by setZhiShuData; the listener and the adapter always read the current value rather
	 * than a copy.
	 */
	private WeathersBean weathersBean = new WeathersBean();
	private Context context;
	
	public WeatherZhiShuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View zhishuView = LayoutInflater.from(context).inflate(R.layout.weather_zhishu, null);
		initZhiShuView(zhishuView);
		addView(zhishuView);
	}

	/**
	 * Each constructor inflates the layout and stores the context; setZhiShuData and the adapter
	 * use the views and context set there.
	 */
	public WeatherZhiShuView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View zhishuView = inflater.inflate(R.layout.weather_zhishu, null);
		initZhiShuView(zhishuView);
		addView(zhishuView);
	}

	public WeatherZhiShuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		View zhishuView = LayoutInflater.from(context).inflate(R.layout.weather_zhishu, null);
		initZhiShuView(zhishuView);
		addView(zhishuView);
	}


	private void initZhiShuView(View zhishuView)
	{
		grid_zhishu = (GridView) zhishuView.findViewById(R.id.gridView1);
		tv_zhishu_detail = (TextView) zhishuView.findViewById(R.id.textView1);
		grid_zhishu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the bean's zhishuList directly, in the same order the
				// adapter serves it. Storing it as the selected index and redrawing moves the
				// highlight to the tapped cell.
				tv_zhishu_detail.setText(weathersBean.zhishuList.get(position).detail);
				zhishuAdapter.setIndex(position);
				zhishuAdapter.setClick(true);
				zhishuAdapter.notifyDataSetChanged();
			}
		});
		
	}
	public void setZhiShuData(WeathersBean weathersBean)
	{
		this.weathersBean = weathersBean;
		Calendar cal = Calendar.getInstance();
		String today = cal.get(Calendar.DAY_OF_MONTH)+"日";
		int position;
		// Finds the first forecast whose date, with everything from 星 onward removed, equals
		// today's day. For example, "15日星期三" becomes "15日". If nothing matches, position ends
		// equal to the list size and the flag stays unset.
		for(position = 0 ; position < weathersBean.weatherList.size();++position)
		{
			if(weathersBean.weatherList.get(position).date.replaceAll("星.*", "").equals(today))
				break;
		}
		if(position < weathersBean.weatherList.size()){
			Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Only a match at the first forecast counts, and more than three entries are required;
			// a match at any other position leaves the flag false.
			if(position == 0 && weathersBean.zhishuList.size()>3)
			{
				isTodayZhiShu = true;
			}
			
	}
		
		
		// The new adapter starts with cell 0 highlighted and its detail shown, the same result a
		// tap on cell 0 would give.
		if(isTodayZhiShu&&weathersBean.zhishuList.size()>0)
		{
			tv_zhishu_detail.setText(weathersBean.zhishuList.get(0).detail);
			isTodayZhiShu = false;
			zhishuAdapter = new ZhiShuAdapter();
			grid_zhishu.setAdapter(zhishuAdapter);
			zhishuAdapter.setIndex(0);
			zhishuAdapter.setClick(true);
		}
		else 
		{
			tv_zhishu_detail.setText(context.getString(R.string.zhishu_notice_null));
			// The grid is emptied too, so an earlier adapter no longer shows or taps the new bean.
			grid_zhishu.setAdapter(null);
		}
	}

	/**
	 * Each child is measured with this view's own specs unchanged, so the inflated layout is
	 * offered the full space this view receives.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// Children are placed left to right from 0, each at the top edge at its measured size;
		// GONE children take no space. With the single inflated child, this puts the layout at the
		// top-left corner.
		int curLeft = 0;

		View child;
		int childWidth;
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				childWidth = child.getMeasuredWidth();
				child.layout(curLeft, 0, curLeft + childWidth,
						child.getMeasuredHeight());
				curLeft += childWidth;
			}
		}

	}

	/**
	 * Serves the bean's index entries in list order and highlights the cell at index while isClick
	 * is set.
	 */
	class ZhiShuAdapter extends BaseAdapter {

		Holder holder;
		private boolean isClick = false;
		private int index = 0;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isClick() {
			return isClick;
		}

		public void setClick(boolean isClick) {
			this.isClick = isClick;
		}

		@Override
		public int getCount() {
			return weathersBean.zhishuList.size();
		}

		@Override
		public Object getItem(int position) {
			return weathersBean.zhishuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.weather_zhishu_item, null);
				holder = new Holder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.tv_value = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.layout_main = (LinearLayout) convertView.findViewById(R.id.zhishu_main);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The icon depends only on the position, 0 to 11 each with its own drawable, not on
			// the entry's name.
			if(weathersBean.zhishuList.size()>0&&position<weathersBean.zhishuList.size()){
				if(position == 0)holder.iv_logo.setImageResource(R.drawable.zs_ic_ganmao);
				else if(position == 1) holder.iv_logo.setImageResource(R.drawable.zs_ic_ziwaixian);
				else if(position == 2) holder.iv_logo.setImageResource(R.drawable.zs_ic_chuanyi);
				else if(position == 3) holder.iv_logo.setImageResource(R.drawable.zs_ic_shushi);
				else if(position == 4) holder.iv_logo.setImageResource(R.drawable.zs_ic_xiche);
				else if(position == 5) holder.iv_logo.setImageResource(R.drawable.zs_ic_lvyou);
				else if(position == 6) holder.iv_logo.setImageResource(R.drawable.zs_ic_yundong);
				else if(position == 7) holder.iv_logo.setImageResource(R.drawable.zs_ic_chenlian);
				else if(position == 8) holder.iv_logo.setImageResource(R.drawable.zs_ic_yuehui);
				else if(position == 9) holder.iv_logo.setImageResource(R.drawable.zs_ic_gouwu);
				else if(position == 10) holder.iv_logo.setImageResource(R.drawable.zs_ic_liangshai);
				else if(position == 11) holder.iv_logo.setImageResource(R.drawable.zs_ic_dasan);
				// The full-width colon is stripped from the name before it is displayed.
				holder.tv_name.setText(weathersBean.zhishuList.get(position).name.replace("：", ""));
				holder.tv_value.setText(weathersBean.zhishuList.get(position).value);
			    // The background is set in both branches, so a recycled cell never keeps an old
			    // highlight.
			    if(position == getIndex()&&isClick())
			    {
			    	holder.layout_main.setBackgroundResource(R.drawable.zhishu_sel);
			    }
			    else
			    {
			    	holder.layout_main.setBackgroundResource(R.drawable.zhishu_bg);
			    }
			}
			
			return convertView;
		}

		class Holder {
			ImageView iv_logo;
			TextView tv_name;
			TextView tv_value;
			LinearLayout layout_main;
		}

	}
}
