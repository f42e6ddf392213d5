package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Wheel adapter over the numbers minValue..maxValue (index i shows minValue + i) that marks the
 * item at index current (e.g. the current year).
 */
public class DateNumericAdapter extends NumericWheelAdapter {

    private final int currentValue;

    /**
     * The index of the item being configured, set by getItem before configureTextView runs.
     */
    private int currentItem;

    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
        super(context, minValue, maxValue);
        this.currentValue = current;
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        if (currentItem == currentValue) {
            view.setTextColor(DateArrayAdapter.CURRENT_ITEM_COLOR);
        }
        view.setTypeface(Typeface.SANS_SERIF, currentItem == currentValue ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        currentItem = index;
        return super.getItem(index, convertView, parent);
    }
}
