package cn.ralvitor.ecalendar.pad.wheel;

/**
 * Wheel changed listener
 * Interface for listening to wheel changes
 */
public interface OnWheelChangedListener {

    /**
     * Called when the wheel's value changes, with the previous and the new value.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
    
}
