/*
 * Draws a five-column temperature chart with one curve of daily lows and one of daily highs,
 * marking each point with an icon and its value and putting a date under each column. The
 * constructor fixes the chart's pixel size from the display metrics. setTemperature derives the
 * grid spacing and temperature scale from that size, writes each point's pixel coordinates back
 * into the passed beans and builds both paths, and onDraw only renders what it prepared. A reading
 * of 1000 or more counts as missing and is left out of the scaling, the curves and the labels.
 */
package cn.ralvitor.ecalendar.pad.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.TemperatureBean;

import java.util.ArrayList;

/**
 * 温度曲线控件
 *
 */
public class TemperatureView extends View{
	private Context context;
	private Bitmap bitmap_high,bitmap_low;
	private Paint paint;
	private ArrayList<TemperatureBean> temperatureList = new ArrayList<TemperatureBean>(); 
	private float start_x = 0,start_y = 0;//开始画的坐标
	private float step_x = 10,step_y = 10;
	private int lines_x = 10,lines_y = 5;
	private float step_y_temperature = 2,start_temperature = 15;
	/**
	 * Offsets in pixels for the icons and the text; they are larger on screens above medium
	 * density.
	 */
	float picPianyi = 10;;
	float textPianyi = 20;
	private float screenWidth,screenHeight;
	private boolean isHighPixelScreen = false;
	public TemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if(dm.densityDpi <= DisplayMetrics.DENSITY_MEDIUM){
			isHighPixelScreen = false;
			picPianyi = 10;
			textPianyi = 20;
			screenHeight = screenHeight - 25;
		}else{
			isHighPixelScreen = true;
			picPianyi = 15;
			textPianyi = 34;
			screenHeight = screenHeight - 38;
		}
		// Example: a medium-density 1280x800 screen gives a drawing area (1280-40)/2.2 ≈ 563.6
		// wide and 800-25-600 = 175 high.
		screenHeight = screenHeight - 600;
		screenWidth = screenWidth - 40;
		screenWidth = (float) (screenWidth / 2.2);
		bitmap_high = BitmapFactory.decodeResource(getResources(), R.drawable.p_day);
		bitmap_low = BitmapFactory.decodeResource(getResources(), R.drawable.p_night);
		paint = new Paint();	
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
		paint.setDither(true);// 设置画笔的抖动效果
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND); // 设置画笔连接点的形状
		paint.setStrokeCap(Paint.Cap.ROUND);// 设置笔触的类型
	}
	private Path path_high;
	private Path path_low;
	public float getScreenWidth() {
		return screenWidth;
	}
	/**
	 * A new size takes effect only on the next setTemperature call, since the grid steps are
	 * computed there.
	 */
	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}
	public float getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(float screenHeight) {
		this.screenHeight = screenHeight;
	}
	/**
	 * 设置控件的一些属性
	 * @param list 要展现的温度数据
	 */
	public void setTemperature(ArrayList<TemperatureBean> list){
		// The list is kept rather than copied, and its beans receive the computed draw
		// coordinates.
		this.temperatureList = list;
		//计算要展现的一些数据
		start_x = 20;
		lines_x = 4;
		// With the example width of 563.6, this gives (563.6-40)/4 ≈ 130.9 pixels between the five
		// vertical lines.
		step_x = (screenWidth - (start_x * 2)) / lines_x;
		start_y = 45;
		lines_y = 11;
		// The 11 rows fill the height left after top and bottom margins of 45 and one text gap for
		// the dates.
		step_y = (screenHeight - (start_y * 2) - textPianyi) / lines_y;
		// These start values lie outside normal readings, so any real high or low replaces them.
		float highest = -100;
		float lowest = 100;
		for(TemperatureBean tb :temperatureList){
			if(tb.high < 1000){
				if(tb.high > highest){
					highest = tb.high;
				}
			}
			if(tb.low < 1000){
				if(tb.low < lowest){
					lowest = tb.low;
				}
			}			
		}
		start_temperature = lowest;
		// Degrees per grid row: lows down to 10 and highs up to 30 give 20/10 = 2 degrees a row.
		step_y_temperature = (highest - lowest) / (lines_y - 1);
		//以下是曲线路径
		path_high = null;
		path_low = null;
		float point_x,point_y;
		// At most five entries are used, one per vertical grid line. The x value is stored even
		// for a missing reading so that the date can still be placed.
		for(int i = 0;i < temperatureList.size() && i < 5;i ++){
			//低温
			point_x = start_x + (step_x * i);
			temperatureList.get(i).draw_low_x = point_x;
			if(temperatureList.get(i).low < 1000){
				// The low curve measures from row 10. On the example scale a low of 10 sits on row
				// 10, and a value of 30 would sit on row 0, the top line.
				point_y = (start_y + (step_y * (lines_y - 1)) - (((temperatureList.get(i).low - start_temperature) / step_y_temperature)) * step_y);
				temperatureList.get(i).draw_low_y = point_y;
				// The first valid point starts the path and later ones extend it, so a missing
				// reading is bridged by a straight segment.
				if(path_low == null){
					path_low = new Path();
					path_low.moveTo(point_x, point_y);
				}else{
					path_low.lineTo(point_x, point_y);
				}
			}
			//高温
			point_x = start_x + (step_x * i);
			temperatureList.get(i).draw_high_x = point_x;
			if(temperatureList.get(i).high < 1000){
				// The high curve measures from row 11, the bottom line, one row lower than the low
				// curve maps the same temperature. On the example scale a high of 30 lands on row
				// 1.
				point_y = ( start_y + (step_y * lines_y) - ((temperatureList.get(i).high - start_temperature) / step_y_temperature) * step_y);
				temperatureList.get(i).draw_high_y = point_y;
				if(path_high == null){
					path_high = new Path();
					path_high.moveTo(point_x, point_y);
				}else{
					path_high.lineTo(point_x, point_y);
				}
			}
		}
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Until data is set the list is empty, and only the default drawing happens.
		if(temperatureList.size() <= 0){
			super.onDraw(canvas);
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(1);
		// lines_x + 1 vertical lines and lines_y + 1 horizontal lines bound the grid cells.
		for(int i = 0;i <= lines_x;i ++){
			canvas.drawLine(start_x + (step_x * i), start_y, start_x + (step_x * i), start_y + (step_y * lines_y), paint);
		}
		for(int i = 0;i <= lines_y;i ++){
			canvas.drawLine(start_x, start_y + (step_y * i), start_x + (step_x * lines_x),  start_y + (step_y * i), paint);
		}
		//划线
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(0, 172, 229));
		// A line whose every reading is missing has no path.
		if(path_low != null) canvas.drawPath(path_low, paint);
		paint.setColor(Color.rgb(255, 119, 0));
		if(path_high != null) canvas.drawPath(path_high, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		if(isHighPixelScreen){
			paint.setTextSize(20);
		}else{
			paint.setTextSize(13);
		}		
		// Uses the coordinates stored by setTemperature. A low's label sits below its icon, a
		// high's label sits above its icon, and each date sits under the bottom of the grid.
		for(int i = 0;i < temperatureList.size() && i < 5;i ++){
			if(temperatureList.get(i).low < 1000){
				canvas.drawBitmap(bitmap_low, temperatureList.get(i).draw_low_x - picPianyi , temperatureList.get(i).draw_low_y - picPianyi, null);
				canvas.drawText(temperatureList.get(i).low + "℃", temperatureList.get(i).draw_low_x - 15, temperatureList.get(i).draw_low_y + textPianyi, paint);			
			}
			if(temperatureList.get(i).high < 1000){
				canvas.drawBitmap(bitmap_high, temperatureList.get(i).draw_high_x - picPianyi , temperatureList.get(i).draw_high_y - picPianyi, null);
				canvas.drawText(temperatureList.get(i).high + "℃", temperatureList.get(i).draw_high_x - 15, temperatureList.get(i).draw_high_y - textPianyi/2, paint);
			}
			canvas.drawText(temperatureList.get(i).date, temperatureList.get(i).draw_high_x - 15,start_y + (step_y * lines_y) + textPianyi, paint);
		}
		super.onDraw(canvas);
	}	
	
}
