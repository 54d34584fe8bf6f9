package cn.ralvitor.ecalendar.pad.wheel;

/**
 * Wheel scrolled listener interface.
 * Interface for listening to scrolling messages
 */
public interface OnWheelScrollListener {
	
	/**
	 * Scrolling start callback
	 * @param wheel A WheelView
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Scrolling termination callback
     * @param wheel A WheelView
     */
    void onScrollingFinished(WheelView wheel);
}
