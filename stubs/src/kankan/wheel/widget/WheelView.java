/*
 * Replacement for the kankan "wheel" picker widget library (kankan.wheel.widget), which no registry
 * reached here serves. This WheelView does not spin: it shows its adapter's current item between two
 * buttons that step to the previous and the next item, and tells its changing listeners of each change.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Button previousButton;

    private final Button nextButton;

    private final FrameLayout itemFrame;

    private WheelViewAdapter viewAdapter;

    private int currentItem = 0;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        previousButton = new Button(context);
        previousButton.setText("\u25B2");
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(currentItem - 1);
            }
        });

        itemFrame = new FrameLayout(context);

        nextButton = new Button(context);
        nextButton.setText("\u25BC");
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(currentItem + 1);
            }
        });

        addView(previousButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(itemFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(nextButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        showCurrentItem();
    }

    /**
     * Unlike the library's WheelView, this stub registers no data-set observer on the adapter, so
     * later changes to the adapter's items show only after the next setViewAdapter or change of
     * item.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showCurrentItem();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Items outside the adapter's range are ignored; {@code animated} changes nothing here. */
    public void setCurrentItem(int index, boolean animated) {
        // The library wraps an out-of-range index round on a cyclic wheel; this stub has no cyclic
        // mode, so such an index is always dropped.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()
                || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void showCurrentItem() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        View old = itemFrame.getChildCount() > 0 ? itemFrame.getChildAt(0) : null;
        View item = currentItem < count ? viewAdapter.getItem(currentItem, old, itemFrame) : null;
        if (item != old) {
            itemFrame.removeAllViews();
            if (item != null) {
                itemFrame.addView(item);
            }
        }
        previousButton.setEnabled(currentItem > 0);
        nextButton.setEnabled(currentItem < count - 1);
    }
}
