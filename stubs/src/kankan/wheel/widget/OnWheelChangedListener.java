/*
 * Replacement for the kankan "wheel" picker widget library (kankan.wheel.widget), which no registry
 * reached here serves: the listener told when a WheelView's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
