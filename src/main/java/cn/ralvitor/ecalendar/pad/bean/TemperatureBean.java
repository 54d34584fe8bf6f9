/*
 * Holds one day's high and low temperatures plus float x/y draw positions for each, all starting
 * at zero.
 */
package cn.ralvitor.ecalendar.pad.bean;

public class TemperatureBean {

	public String date = "";
	public int high = 0;
	public int low = 0;
	public float draw_high_x = 0.0f;
	public float draw_high_y = 0.0f;
	public float draw_low_x = 0.0f;
	public float draw_low_y = 0.0f;

	public TemperatureBean() {
	}

}
