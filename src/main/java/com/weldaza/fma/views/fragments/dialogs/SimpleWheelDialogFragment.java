/*
 * Shows one wheel over a list of strings and, on OK, gives a listener the selected string and its
 * index. newInstance copies the list into a String array stored in the arguments, and onCreate
 * reads it back into items. The click handler reads the wheel's position at that moment instead of
 * tracking changes.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.weldaza.fma.R;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Dialog fragment for picking a simple selection.
 */
public class SimpleWheelDialogFragment extends SherlockDialogFragment {

    private OnSimpleValueWheelChangedListener valueChangeListener;

    private String[] items;

    public static SimpleWheelDialogFragment newInstance(int title,
            List<String> list, OnSimpleValueWheelChangedListener listener) {
        SimpleWheelDialogFragment frag = new SimpleWheelDialogFragment();
        Bundle args = new Bundle();

        frag.valueChangeListener = listener;
        args.putInt("title", title);

        // The list must not be null; because this array is exactly the list's size, toArray fills
        // it and keeps the list's order.
        String[] items = new String[list.size()];

        items = list.toArray(items);

        // A String array is Serializable, so it can travel in the bundle and be read back in
        // onCreate.
        args.putSerializable("items", items);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NORMAL, theme = android.R.style.Theme_Dialog;
        Bundle args = getArguments();

        if (args != null) {
            items = (String[]) args.getSerializable("items");
        }

        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Relies on the arguments set by newInstance, which also hold the items shown.
        getDialog().setTitle(b.getInt("title"));
        View v = inflater.inflate(R.layout.single_week_picker, container, false);

        final WheelView itemsWheel = (WheelView) v.findViewById(R.id.wheel);
        itemsWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
                items));
        Button ok = (Button) v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (valueChangeListener != null) {
                    // The position is an index into items, which the adapter shows in the same
                    // order.
                    int position = itemsWheel.getCurrentItem();
                    valueChangeListener.onSingleValueChanged(itemsWheel,
                            items[position], position);
                    dismiss();
                }
            }
        });

        return v;
    }

    public interface OnSimpleValueWheelChangedListener {
        public void onSingleValueChanged(WheelView wheel, String selectedValue,
                int index);

    }
}
