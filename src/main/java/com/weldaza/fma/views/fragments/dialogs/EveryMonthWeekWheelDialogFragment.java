/*
 * Shows two wheels, one over the every_types strings and one over the every_amount strings, and on
 * OK passes both selected strings to a listener. Each wheel's change listener records its index in
 * a field. The click handler looks up the strings in the arrays loaded in onCreate. The listener
 * is kept on the instance, while the title goes through the arguments.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.weldaza.fma.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Dialog fragment for choosing "every month/week" selection.
 */
public class EveryMonthWeekWheelDialogFragment extends SherlockDialogFragment {

    private OnEveryMonthWeekValueWheelChangedListener valueChangeListener;

    private String[] everyTypeItems, everyAmountItems;

    /**
     * Both start at 0, so a wheel that was never moved reports its first entry.
     */
    private int positionKind, positionValue;

    public static EveryMonthWeekWheelDialogFragment newInstance(int title,
            OnEveryMonthWeekValueWheelChangedListener listener) {
        EveryMonthWeekWheelDialogFragment frag = new EveryMonthWeekWheelDialogFragment();
        Bundle args = new Bundle();

        frag.valueChangeListener = listener;
        args.putInt("title", title);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NORMAL, theme = android.R.style.Theme_Dialog;
        final Resources res = getResources();
        // Loaded here, before onCreateView builds the adapters and before the click handler reads
        // from them.
        everyTypeItems = res.getStringArray(R.array.every_types);
        everyAmountItems = res.getStringArray(R.array.every_amount);
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.every_month_week_picker, container,
                false);

        final WheelView typesWheel = (WheelView) v.findViewById(R.id.wheel);
        typesWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
                everyTypeItems));
        typesWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // This is an index into everyTypeItems, which the adapter shows in array order.
                positionKind = newValue;
            }

        });

        final WheelView valuesWheel = (WheelView) v.findViewById(R.id.wheel2);
        valuesWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
                everyAmountItems));
        valuesWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                positionValue = newValue;
            }

        });

        Bundle b = getArguments();
        // Relies on the arguments bundle that newInstance sets.
        getDialog().setTitle(b.getInt("title"));

        Button ok = (Button) v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (valueChangeListener != null) {
                    // Passes the types wheel, then the chosen every_types entry, then the chosen
                    // every_amount entry.
                    valueChangeListener.onSingleValueChanged(typesWheel,
                            everyTypeItems[positionKind],
                            everyAmountItems[positionValue]);
                    // The dialog stays open when no listener was set.
                    dismiss();
                }
            }
        });

        return v;
    }

    /**
     * Receives the types wheel, the selected type string and the selected amount string, in that
     * order.
     */
    public interface OnEveryMonthWeekValueWheelChangedListener {
        public void onSingleValueChanged(WheelView wheel, String selectedValue,
                String everyText);

    }
}
