/*
 * Presents a create-account field as a spinner whose first row always holds the hint text, with
 * the choices after it. The hint row comes from setWidgetHint, which the base class calls from
 * setInfo, or from setItems, which reads the hint again from the info. So setInfo must run before
 * setItems, and a later setInfo drops the items. Each selection goes on through
 * onWidgetValueChanged, with the hint row and no selection both reported as null.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountFieldSpinner extends CreateAccountFieldView<Spinner> {

    /**
     * This is filled only after the superclass constructor has run createWidget and doSetupWidget,
     * so those two must not touch it.
     */
    private List<String> items = new ArrayList<String>();

    public CreateAccountFieldSpinner(Context context) {
        super(context);
    }

    public CreateAccountFieldSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setWidgetHint(String hint) {
        items.clear();
        items.add(hint);
        updateSpinnerAdapter();
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Needs a non-null info, since the hint resource is read from getInfo(). The given entries are
     * copied in after the hint row.
     */
    public void setItems(List<String> items) {
        Resources res = getResources();
        this.items.clear();
        this.items.add(res.getString(getInfo().getHint()));
        this.items.addAll(items);
        updateSpinnerAdapter();
    }

    private void updateSpinnerAdapter() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.create_account_spinner_selected_row, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widget.setAdapter(adapter);
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedValue = null;
                // Position 0 is the hint row, so it counts as no value.
                if (position > 0) {
                    selectedValue = (String) parent.getItemAtPosition(position);
                }
                onWidgetValueChanged(selectedValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onWidgetValueChanged(null);
            }
        });
    }

    @Override
    protected Spinner createWidget() {
        return (Spinner) LayoutInflater.from(getContext()).inflate(R.layout.create_account_spinner_row, null);
    }

    @Override
    public void setWidgetValue(String value) {
        // Matching ignores case, and no match falls back to 0, the hint. For example, with rows
        // Select, Male, Female, the value "female" selects 2 and "other" selects 0. A null value
        // is compared as an empty string.
        int index = 0;
        String s = (value != null) ? value.toLowerCase() : "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toLowerCase().equals(s)) {
                index = i;
                break;
            }
        }
        widget.setSelection(index);
    }
}
