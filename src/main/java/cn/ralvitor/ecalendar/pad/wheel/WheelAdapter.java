package cn.ralvitor.ecalendar.pad.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * Gets number of items in the wheel
	 * @return The number of items in the wheel
	 */
	public int getItemsCount();
	
	/**
	 * get item at an index
	 * @return item string
	 */
	public String getItem(int index);
	
	
	/**
	 * Gets the maximum length of the items in the wheel
	 * @return item maximum length
	 */
	public int getMaximumLength();
}
