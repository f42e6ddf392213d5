/*
 * Shows a dialog with day, month and year wheels laid out in the device's date order, and reports
 * the chosen date to a listener when OK is pressed. Each wheel's change listener updates its own
 * number field and the shared calendar, which starts at today. verifyValidDate then compares the
 * chosen day with the calendar's month length and steps the day wheel back when the day is too
 * large. Arguments from newInstance set the title, which wheels are visible, and how many years
 * before and after the current year the year wheel offers.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.weldaza.fma.R;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.views.fragments.adapters.DateArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.DateNumericAdapter;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Dialog fragment with wheels that picks a date.
 */
public class DateWheelDialogFragment extends SherlockDialogFragment {

    /**
     * Kept on the instance, not in the arguments bundle, which holds only ints.
     */
    private DatePickerDialog.OnDateSetListener dateChangeListener;

    private WheelView day, month, year;

    /**
     * These are bit flags for the fields argument and can be combined with |; for example, MONTH |
     * YEAR gives 6 and hides the day wheel.
     */
    public static int DAY = 1;
    public static int MONTH = 2;
    public static int YEAR = 4;

    private ViewGroup mSpinners;

    /**
     * These hold the chosen day (1 to 31), month (0-based, as in Calendar.MONTH) and year; the OK
     * button reports these, not the calendar.
     */
    private int dayNum, monthNum, yearNum;

    /**
     * Starts at the current date and follows the month and year wheels, so getActualMaximum gives
     * the length of the chosen month.
     */
    private Calendar calendar;

    public static DateWheelDialogFragment newInstance(int title, int minusYears,
            int plusYears, DatePickerDialog.OnDateSetListener listener,
            int fields) {
        DateWheelDialogFragment frag = new DateWheelDialogFragment();
        Bundle args = new Bundle();
        frag.dateChangeListener = listener;

        args.putInt("title", title);
        args.putInt("fields", fields);
        args.putInt("minusYears", minusYears);
        args.putInt("plusYears", plusYears);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NORMAL, theme = android.R.style.Theme_Dialog;
        setStyle(style, theme);

        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.expiration_date_picker, container, false);
        Bundle b = getArguments();

        // All three wheels are shown when there are no arguments, since 1 | 2 | 4 is 7.
        int fields = DAY | MONTH | YEAR;
        int minusYears = 0, plusYears = 0;
        if (b != null) {

            getDialog().setTitle(b.getInt("title"));
            fields = b.getInt("fields");
            minusYears = b.getInt("minusYears");
            plusYears = b.getInt("plusYears");
        }

        mSpinners = (ViewGroup) v.findViewById(R.id.spinners);

        month = (WheelView) v.findViewById(R.id.month);
        day = (WheelView) v.findViewById(R.id.day);
        year = (WheelView) v.findViewById(R.id.year);

        // The three wheels must be looked up first, because this re-adds them to the container.
        reorderSpinners();

        String[] days = new String[31];
        for (int i = 0; i < 31; i++) {
            days[i] = String.valueOf(i + 1);
        }

        final int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        dayNum = curDay;

        // Wheel indexes are 0-based, so day d sits at index d - 1.
        day.setViewAdapter(new DateArrayAdapter(getActivity(), days, curDay - 1));
        day.setCurrentItem(curDay - 1);
        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                dayNum = Integer.valueOf(days[newValue]);
                int maxDayOfMonth = calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH);

                // A day past the month's end is not written to the calendar, so it cannot roll the
                // calendar into the next month. dayNum still holds it, and verifyValidDate moves
                // the wheel back.
                if (dayNum <= maxDayOfMonth) {
                    calendar.set(Calendar.DAY_OF_MONTH, dayNum);
                }
                verifyValidDate();
            }
        });

        final int curMonth = calendar.get(Calendar.MONTH);
        this.monthNum = curMonth;
        final String months[] = CalendarHelper.getMonthsOfTheYear();
        month.setViewAdapter(new DateArrayAdapter(getActivity(), months,
                curMonth));
        // The wheel index is used directly as the Calendar.MONTH value, so the month names must
        // start at index 0 with the calendar's first month.
        month.setCurrentItem(curMonth);
        month.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                monthNum = newValue;
                // The month is set before verifyValidDate so that getActualMaximum uses the new
                // month. The day is first set to 1, so a day the new month lacks does not roll the
                // calendar into the month after it.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, newValue);
                verifyValidDate();
            }
        });

        final int curYear = calendar.get(Calendar.YEAR);
        final int minYear = curYear - minusYears;
        final int maxYear = curYear + plusYears;
        yearNum = curYear;
        year.setViewAdapter(new DateNumericAdapter(getActivity(), minYear,
                maxYear, minusYears));
        // Index minusYears is the current year; with minusYears 5 the wheel runs from curYear - 5
        // at index 0 to curYear + plusYears.
        year.setCurrentItem(minusYears);
        year.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // This is the inverse of the adapter mapping. As for the month, the day is first
                // set to 1, so 29 February does not roll into March of a non-leap year.
                yearNum = minYear + newValue;
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, yearNum);
                verifyValidDate();
            }
        });
        // Only hides wheels; a hidden wheel keeps today's value, and that value is still reported.
        changeWheelVisibility(fields);
        Button ok = (Button) v.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dateChangeListener != null) {
                    // The first argument is null because no DatePicker exists here, and monthNum
                    // stays 0-based. The dialog closes only when a listener is set.
                    dateChangeListener.onDateSet(null, yearNum, monthNum,
                            dayNum);
                    dismiss();
                }
            }
        });

        return v;
    }

    /**
     * If the chosen day exceeds the chosen month's length, the day wheel scrolls, with animation,
     * one place back. Index dayNum - 2 shows day dayNum - 1, so 31 in a 30-day month moves to 30.
     */
    private void verifyValidDate() {
        int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (dayNum > maxDayOfMonth) {
            day.setCurrentItem(dayNum - 2, true);
        }
    }

    /**
     * A wheel is visible only when its bit is set; for example, visibility 3 shows day and month
     * and hides year.
     */
    private void changeWheelVisibility(int visibility) {
        day.setVisibility((visibility & DAY) == DAY ? View.VISIBLE : View.GONE);
        month.setVisibility((visibility & MONTH) == MONTH ? View.VISIBLE
                : View.GONE);
        year.setVisibility((visibility & YEAR) == YEAR ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Adds the wheels back in the order DateFormat gives for the current locale, such as 'd', 'M',
     * 'y'; any other character throws.
     */
    private void reorderSpinners() {
        mSpinners.removeAllViews();
        char[] order = DateFormat.getDateFormatOrder(getSherlockActivity());
        final int spinnerCount = order.length;
        for (int i = 0; i < spinnerCount; i++) {
            switch (order[i]) {
            case 'd':
                mSpinners.addView(day);
                break;
            case 'M':
                mSpinners.addView(month);
                break;
            case 'y':
                mSpinners.addView(year);
                break;
            default:
                throw new IllegalArgumentException();
            }
        }
    }

}
