package com.weldaza.fma.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.dialogs.DateWheelDialogFragment;

import java.util.Locale;

/**
 * A birth date field. Tapping it opens the date wheels through the DialogHelper given with
 * setDialogHelper; without one a tap does nothing. The value is "yyyy-MM-dd".
 */
public class CreateAccountFieldDate extends CreateAccountFieldView<EditText> {

    /**
     * How many years before the current one the year wheel offers.
     */
    private static final int BIRTH_DATE_YEARS = 100;

    private DialogHelper dialogHelper;

    public CreateAccountFieldDate(Context context) {
        super(context);
    }

    public CreateAccountFieldDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDialogHelper(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    /**
     * Formats a picked date as the field's value. monthOfYear is zero-based, so 1990, 2, 5 gives
     * "1990-03-05".
     */
    private static String formatDate(int year, int monthOfYear, int dayOfMonth) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogHelper == null) {
                    return;
                }
                dialogHelper.showDatePickerDialog(getInfo().getLabel(), BIRTH_DATE_YEARS, 0,
                        DateWheelDialogFragment.DAY | DateWheelDialogFragment.MONTH
                                | DateWheelDialogFragment.YEAR,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                String value = formatDate(year, monthOfYear, dayOfMonth);
                                widget.setText(value);
                                onWidgetValueChanged(value);
                            }
                        });
            }
        });
    }

    @Override
    protected EditText createWidget() {
        // Looks like the text fields but takes no typing: the value comes only from the picker.
        EditText editText = new EditText(getContext());
        editText.setFocusable(false);
        editText.setSingleLine(true);
        return editText;
    }

    @Override
    protected void setWidgetHint(String hint) {
        widget.setHint(hint);
    }

    @Override
    public void setWidgetValue(String value) {
        widget.setText(value);
    }
}
