/*
 * Feeds a wheel from a string table cut to a given count.
 */
package cn.ralvitor.ecalendar.pad.wheel;

/**
 * The first count strings of an array, such as the lunar month or day names.
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private String[] items;
	private int count;

	public ArrayWheelAdapter(String[] items, int count) {
		this.items = items;
		// count may be smaller than items.length: lunarDate with 29 leaves out 三十.
		this.count = count;
	}

	@Override
	public int getItemsCount() {
		return count;
	}

	@Override
	public String getItem(int index) {
		return items[index];
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < count; i++) {
			// Only the first count items are measured, in characters.
			max = Math.max(max, items[i].length());
		}
		return max;
	}
}
