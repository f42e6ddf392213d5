/*
 * Wraps a CalendarDatePickerDialog in a dialog fragment. newInstance puts the starting year, month
 * and day in the fragment's arguments and keeps the date listener in a field, and onCreateDialog
 * reads those arguments back to build the dialog.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;

/**
 * Dialog fragment showing a CalendarDatePickerDialog month grid.
 */
public class CalendarFragmentDialog extends SherlockDialogFragment {

    /**
     * Set only by newInstance and not stored in the arguments.
     */
    private CalendarDatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * month is zero-based, as in Calendar.MONTH.
     */
    public static CalendarFragmentDialog newInstance(
            CalendarDatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        CalendarFragmentDialog frag = new CalendarFragmentDialog();
        Bundle args = new Bundle();
        frag.dateSetListener = listener;

        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        // The date goes in the arguments so that onCreateDialog can read it back through
        // getArguments.
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Passes the listener as it is; CalendarDatePickerDialog checks it for null before
        // reporting a date.
        return new CalendarDatePickerDialog(getActivity(), dateSetListener, b.getInt("year"),
                b.getInt("month"), b.getInt("day"));
    }
}
