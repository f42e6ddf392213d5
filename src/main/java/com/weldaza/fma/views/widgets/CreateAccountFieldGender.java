/*
 * Shows a gender choice as a spinner in the account-creation form. setWidgetHint fills the spinner
 * with the hint and the two translated labels, doSetupWidget reports the value of each selection,
 * and setWidgetValue maps a stored value back to a position. All three rely on the spinner's rows
 * lining up with VALUES by index, so the hint must be set before a value can be shown.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A gender spinner. Index 0 is the hint; the choices show translated labels while the value is
 * "male" or "female".
 */
public class CreateAccountFieldGender extends CreateAccountFieldView<Spinner> {

    /**
     * The values, by spinner position. Position 0 is the hint row and has no value.
     */
    private static final String[] VALUES = new String[] { null, "male", "female" };

    public CreateAccountFieldGender(Context context) {
        super(context);
    }

    public CreateAccountFieldGender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldGender(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setWidgetHint(String hint) {
        List<String> items = new ArrayList<String>();
        items.add(hint);
        items.add(getContext().getString(R.string.gender_male));
        items.add(getContext().getString(R.string.gender_female));
        // The row order must match VALUES: position 1 is male and position 2 is female, so a
        // change to one list needs the same change to the other.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.create_account_spinner_selected_row, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widget.setAdapter(adapter);
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, the hint row, reports null, so picking the hint clears the value;
                // position 2 reports "female".
                onWidgetValueChanged(VALUES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Having no selection also reports null, the same as the hint row.
                onWidgetValueChanged(null);
            }
        });
    }

    @Override
    protected Spinner createWidget() {
        return (Spinner) LayoutInflater.from(getContext()).inflate(R.layout.create_account_spinner_row, null);
    }

    /**
     * Matching ignores case. A null or unknown value selects index 0, the hint.
     */
    @Override
    public void setWidgetValue(String value) {
        int index = 0;
        // Starts at 1 because VALUES[0] is null and calling equalsIgnoreCase on it would throw. A
        // null argument makes equalsIgnoreCase return false, so a null value falls through to
        // index 0, while "FEMALE" matches index 2.
        for (int i = 1; i < VALUES.length; i++) {
            if (VALUES[i].equalsIgnoreCase(value)) {
                index = i;
                break;
            }
        }
        widget.setSelection(index);
    }
}
