package com.weldaza.fma.views.widgets.calendarview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog holding a CalendarView month grid. Tapping a day closes it and reports the date, like
 * android.app.DatePickerDialog; the month is zero-based.
 */
public class CalendarDatePickerDialog extends Dialog {

    /**
     * Told the picked date. monthOfYear is zero-based, as in Calendar.MONTH.
     */
    public interface OnDateSetListener {
        void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
    }

    public CalendarDatePickerDialog(Context context, final OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        CalendarView calendarView = new CalendarView(context);
        calendarView.setDate(year, monthOfYear, dayOfMonth);
        calendarView.setOnDateSetListener(new OnDateSetListener() {
            @Override
            public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                dismiss();
                if (callBack != null) {
                    callBack.onDateSet(view, year, monthOfYear, dayOfMonth);
                }
            }
        });
        setContentView(calendarView);
    }
}
