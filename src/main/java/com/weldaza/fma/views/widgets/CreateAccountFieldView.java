/*
 * Lays out one create-account form row: a fixed-width bold label on the left, and a widget made by
 * the subclass filling the rest of the row to its right. Each constructor runs setup, which builds
 * the label, gets the widget from createWidget, then lets the subclass attach listeners in
 * doSetupWidget. All of this runs before any subclass field initializers. setInfo binds the row to
 * a CreateAccountFieldInfo, showing its label and passing its hint to setWidgetHint, and
 * onWidgetValueChanged writes the widget's value back into that info.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;

public abstract class CreateAccountFieldView<T extends View> extends RelativeLayout {

    private CreateAccountFieldInfo info;
    protected T widget;
    protected TextView label;

    public CreateAccountFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public CreateAccountFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CreateAccountFieldView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        setBackgroundResource(R.drawable.buy_services_row);

        // setup label
        label = new TextView(getContext());
        // The id lets the widget's RIGHT_OF rule point at the label.
        label.setId(R.id.label);
        final Resources r = getResources();
        // 70 dp is converted to pixels for this screen, e.g. 140 px at a density of 2.0. The int
        // cast below drops any fraction.
        final float labelWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
        final LayoutParams lParams = new LayoutParams((int) labelWidth, LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);
        final float marginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        lParams.setMargins(0, 0, (int) marginRight, 0);
        label.setLayoutParams(lParams);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setBackgroundResource(R.drawable.buy_services_row_left);
        // The label takes its drawable state, such as pressed, from the row, so its background and
        // color state list follow the row's touch state.
        label.setDuplicateParentStateEnabled(true);
        final ColorStateList labelTextColor = r.getColorStateList(R.color.buy_classes_text);
        label.setTextColor(labelTextColor);
        addView(label);

        // setup widget
        widget = createWidget();
        widget.setId(R.id.widget);
        // Params already set on the widget are kept and must be RelativeLayout params for this
        // cast. With none, the widget spans the width with wrapped height.
        LayoutParams widgetParams = (LayoutParams) widget.getLayoutParams();
        if (widgetParams == null) {
            widgetParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        widgetParams.addRule(RelativeLayout.RIGHT_OF, R.id.label);
        widgetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        widgetParams.addRule(RelativeLayout.CENTER_VERTICAL);
        widget.setLayoutParams(widgetParams);
        addView(widget);

        doSetupWidget();
    }

    public CreateAccountFieldInfo getInfo() {
        return info;
    }

    public void setInfo(CreateAccountFieldInfo info) {
        this.info = info;

        if (info != null) {
            final Resources res = getResources();
            if (label != null) {
                label.setText(info.getLabel());
            }
            setWidgetHint(res.getString(info.getHint()));
        }
    }

    /**
     * Without info the value is dropped.
     */
    protected void onWidgetValueChanged(String value) {
        if (info != null) {
            info.setValue(value);
        }
    }

    protected abstract void doSetupWidget();

    protected abstract T createWidget();

    protected abstract void setWidgetHint(String hint);

    public abstract void setWidgetValue(String value);
}
