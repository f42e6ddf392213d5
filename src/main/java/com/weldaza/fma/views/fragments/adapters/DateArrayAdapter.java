package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Wheel adapter over text items that marks the item at index current (e.g. today's day or month).
 */
public class DateArrayAdapter extends ArrayWheelAdapter<String> {

    /**
     * Colour of the current item's text.
     */
    static final int CURRENT_ITEM_COLOR = 0xFF0000F0;

    private final int currentValue;

    /**
     * The index of the item being configured, set by getItem before configureTextView runs.
     */
    private int currentItem;

    public DateArrayAdapter(Context context, String[] items, int current) {
        super(context, items);
        this.currentValue = current;
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        if (currentItem == currentValue) {
            view.setTextColor(CURRENT_ITEM_COLOR);
        }
        view.setTypeface(Typeface.SANS_SERIF, currentItem == currentValue ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        currentItem = index;
        return super.getItem(index, convertView, parent);
    }
}
