/*
 * Replacement for the kankan "wheel" picker widget library (kankan.wheel.widget), which no registry
 * reached here serves: what a WheelView asks of its adapter.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view showing item {@code index}; {@code convertView} may be reused. */
    View getItem(int index, View convertView, ViewGroup parent);
}
