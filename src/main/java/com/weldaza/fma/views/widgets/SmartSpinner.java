/*
 * Extends Spinner so that a chain of spinners can fill each other: picking an item loads that
 * item's sub-items into the next spinner, and clearing one clears each spinner after it.
 * setSelectionItems builds the row list, adding a hint row when there are two or more items,
 * enables the spinner only with two or more items, and sets a fresh adapter. The constructors
 * register an internal listener with the base class, while setOnItemSelectedListener only stores
 * the caller's listener. So callers hear of a pick only after the hint row and empty lists are
 * filtered out and the next spinner is updated. setHint takes effect at the next setSelectionItems
 * call.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.LogConstants;

import java.util.ArrayList;
import java.util.List;

public class SmartSpinner extends Spinner {

    private final static String TAG = SmartSpinner.class.getSimpleName();

    private boolean visibleOnlyWithMultipleItems = false;
    /**
     * True only when there is exactly one real item and no hint row. Together with
     * visibleOnlyWithMultipleItems it hides the spinner on selection.
     */
    private boolean shouldHideItem = false;
    private boolean hasMultipleItems = false;
    /**
     * True when the rows hold only the hint row, because no items were given.
     */
    private boolean emptyItems = true;

    private OnItemSelectedListener onItemSelectedListener;

    private SmartSpinner nextSmartSpinner;
    private List<SelectionItem> selectionItems;
    private String hint;

    public SmartSpinner(Context context) {
        super(context);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner getNextSmartSpinner() {
        return nextSmartSpinner;
    }

    public void setNextSmartSpinner(SmartSpinner nextSmartSpinner) {
        this.nextSmartSpinner = nextSmartSpinner;
    }

    public List<SelectionItem> getSelectionItems() {
        return selectionItems;
    }

    public void setSelectionItems(List<SelectionItem> selectionItems) {
        List<SelectionItem> items;
        hasMultipleItems = ((selectionItems != null) && (selectionItems.size() > 1));
        shouldHideItem = false;
        // With a hint and two or more items, a hint row is prepended. For example, 3 items become
        // 4 rows, with the hint at 0. Without a hint, the items are the rows.
        if ((hint != null) && hasMultipleItems) {
            items = new ArrayList<SelectionItem>();

            items.add(new SelectionItem(hint, null, null));
            items.addAll(selectionItems);
            emptyItems = false;
        } else if ((selectionItems != null) && !selectionItems.isEmpty()) {
            items = selectionItems;
            // A single item gets no hint row even when a hint is set, and is marked for hiding.
            shouldHideItem = !hasMultipleItems;
            emptyItems = false;
        } else {
            // Null or empty input still leaves one row, holding the hint (which may be null), so
            // the adapter is set to a real one after this call.
            items = new ArrayList<SelectionItem>();
            items.add(new SelectionItem(hint, null, null));
            emptyItems = true;
        }

        this.selectionItems = items;

        // Fewer than two items leave nothing to choose, so the spinner is disabled.
        setEnabled(hasMultipleItems);
        configureAdapter(items);
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setHint(int resId) {
        setHint(getContext().getString(resId));
    }

    public boolean hasHint() {
        // With a hint set, a size above 2 occurs only when a hint row was prepended. Every other
        // branch then leaves exactly one row.
        return (hint != null) && (selectionItems != null) && (selectionItems.size() > 2);
    }

    public boolean hasMultipleItems() {
        return hasMultipleItems;
    }

    public boolean isVisibleOnlyWithMultipleItems() {
        return visibleOnlyWithMultipleItems;
    }

    public void setVisibleOnlyWithMultipleItems(boolean visibleOnlyWithMultipleItems) {
        this.visibleOnlyWithMultipleItems = visibleOnlyWithMultipleItems;
    }

    private void configureAdapter(List<SelectionItem> selectionItems) {
        ArrayAdapter<SelectionItem> adapter = null;
        if ((selectionItems != null) && (selectionItems.size() > 0)) {
            adapter = new ArrayAdapter<SelectionItem>(getContext(), R.layout.init_location_selected_row, selectionItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        setAdapter(adapter);
    }

    private OnItemSelectedListener createOnItemSelectedListener() {
        return new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SmartSpinner.this.onItemSelected(parent, view, pos, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SmartSpinner.this.onNothingSelected(parent);
            }
        };
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Also reloads the next spinner from the row at this position directly, not only through
        // onItemSelected.
        super.setSelection(position);
        updateNextSmartSpinner(position);
    }

    protected void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "onItemSelected pos=" + pos + " : " + hint);
        }
        // This runs on each selection, so a spinner reloaded with one item while
        // visibleOnlyWithMultipleItems is set is hidden here.
        setVisibility(visibleOnlyWithMultipleItems && shouldHideItem ? View.GONE : View.VISIBLE);
        TextView text = (TextView) view;
        // The hint row at 0 and an empty list both count as no selection, which clears the chain
        // below.
        if ((hasHint() && (pos == 0)) || emptyItems) {
            if (text != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            onNothingSelected(parent);
        } else {
            // The check mark shows unless there are several items and no hint. For example, two
            // items without a hint give no check, while one item, or two items plus a hint row,
            // do.
            if ((text != null) && (!hasMultipleItems || ((hint != null) && (selectionItems.size() > 1)))) {
                Drawable dCheck = getContext().getResources().getDrawable(R.drawable.check);
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, dCheck, null);
            }
            updateNextSmartSpinner(pos);
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(parent, view, pos, id);
            }
        }
    }

    private void updateNextSmartSpinner(int pos) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "checking for nextSmartSpinner: " + hint);
        }
        if (nextSmartSpinner != null) {
            // Needs an adapter, so setSelectionItems must have run on this spinner first. A null
            // item or null sub-items pass null on, which leaves the next spinner with only its
            // hint row, disabled.
            SelectionItem item = (SelectionItem) getAdapter().getItem(pos);
            List<SelectionItem> list = (item != null) ? item.getSubItems() : null;
            nextSmartSpinner.setVisibility(View.VISIBLE);
            nextSmartSpinner.setSelectionItems(list);
            if (LogConstants.DEBUG) {
                Log.d(TAG, "nextSmartSpinner updated");
            }
        }
    }

    protected void onNothingSelected(AdapterView<?> parent) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "onNothingSelected: " + hint);
        }
        if (nextSmartSpinner != null) {
            // Each spinner down the chain is emptied and runs this method in turn, so every later
            // spinner and its listener is told nothing is selected.
            nextSmartSpinner.setSelectionItems(null);
            nextSmartSpinner.onNothingSelected(parent);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(parent);
        }
    }
}
