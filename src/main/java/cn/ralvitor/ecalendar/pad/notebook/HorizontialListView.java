/*
 * A Gallery subclass that adds no behaviour of its own.
 */
package cn.ralvitor.ecalendar.pad.notebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of note groups for the portrait notebook. Gallery supplies setAdapter,
 * setOnItemClickListener and the rebind when the adapter calls notifyDataSetChanged.
 */
@SuppressWarnings("deprecation")
public class HorizontialListView extends Gallery {

	/**
	 * The two-argument constructor is the one layout inflation calls, so the view can be declared
	 * in XML.
	 */
	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
