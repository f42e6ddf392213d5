/*
 * Wraps a single-line EditText as a field of the account-creation form. The whole text is passed
 * to onWidgetValueChanged after each change, and setWidgetValue and setWidgetHint write to the
 * same EditText.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A free-text field. Every edit is reported as the field's value.
 */
public class CreateAccountFieldText extends CreateAccountFieldView<EditText> {

    public CreateAccountFieldText(Context context) {
        super(context);
    }

    public CreateAccountFieldText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInputType(int inputType) {
        widget.setInputType(inputType);
    }

    @Override
    protected void doSetupWidget() {
        widget.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the whole text after every change, not just the changed part; an emptied
                // field reports the empty string.
                onWidgetValueChanged(s.toString());
            }
        });
    }

    @Override
    protected EditText createWidget() {
        EditText editText = new EditText(getContext());
        // With a single line, Enter cannot put line breaks into the value.
        editText.setSingleLine(true);
        return editText;
    }

    @Override
    protected void setWidgetHint(String hint) {
        widget.setHint(hint);
    }

    @Override
    public void setWidgetValue(String value) {
        // setText also fires afterTextChanged, so a value written this way is reported through
        // onWidgetValueChanged too.
        widget.setText(value);
    }
}
