/*
 * Draws a month calendar in code, with no layout file: a header row with previous and next buttons
 * around the title, a row of week day names, then 6 rows of 7 day cells. shownMonth holds the 1st
 * of the month on screen, and the selected year, month and day are kept apart from it, so paging
 * with the buttons leaves the selection alone. updateDays rewrites every cell from these two, and
 * setDate and showMonth each end by running it. A tapped cell's tag gives its day number.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A month grid: the month's title between previous and next month buttons, the week day names,
 * then the days. Tapping a day selects it and tells the OnDateSetListener (month zero-based).
 */
public class CalendarView extends LinearLayout {

    private static final int COLUMNS = 7;
    /**
     * Six rows of seven cover any month: at most 6 leading blanks plus 31 days is 37 cells, within
     * 42.
     */
    private static final int ROWS = 6;
    private static final int SELECTED_COLOR = 0xFF33B5E5;

    /**
     * The first day of the month shown.
     */
    private final Calendar shownMonth = Calendar.getInstance();

    private int selectedYear, selectedMonth, selectedDay;

    private final TextView title;

    /**
     * Filled row by row, so cell r * 7 + c is row r, column c.
     */
    private final TextView[] dayCells = new TextView[COLUMNS * ROWS];

    private CalendarDatePickerDialog.OnDateSetListener onDateSetListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // header: < month year >
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        header.addView(previous);
        // A zero width with weight 1 lets the title take the room left between the two buttons.
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);

        // week day names, starting at the locale's first day of the week
        LinearLayout weekDays = new LinearLayout(context);
        // The array is indexed by Calendar's day constants starting at 1, so index 0 is not a day;
        // dayOfWeekAtColumn gives values 1 to 7.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < COLUMNS; i++) {
            TextView name = createCell(context);
            name.setText(names[dayOfWeekAtColumn(i)]);
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);

        // day cells
        for (int r = 0; r < ROWS; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < COLUMNS; c++) {
                TextView cell = createCell(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank cells carry a null tag, which onDayTapped ignores.
                        onDayTapped((Integer) v.getTag());
                    }
                });
                dayCells[r * COLUMNS + c] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }

        Calendar today = Calendar.getInstance();
        // Starts on today's date, so the grid has content before any setDate.
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Selects the date and shows its month. monthOfYear is zero-based.
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
        // clear resets the time of day and the other fields before the 1st of the month is set.
        shownMonth.clear();
        shownMonth.set(year, monthOfYear, 1);
        updateDays();
    }

    public void setOnDateSetListener(CalendarDatePickerDialog.OnDateSetListener listener) {
        onDateSetListener = listener;
    }

    private void showMonth(int monthsToAdd) {
        // Calendar.add rolls over the year, so paging next from December shows January of the
        // following year.
        shownMonth.add(Calendar.MONTH, monthsToAdd);
        updateDays();
    }

    private void onDayTapped(Integer day) {
        if (day == null) {
            return;
        }
        // Uses the shown month, not the old selection, because the tap may be in a month the user
        // paged to.
        setDate(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), day);
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, selectedYear, selectedMonth, selectedDay);
        }
    }

    /**
     * Fills the cells with the shown month's days; cells outside the month are blank and carry no
     * day in their tag.
     */
    private void updateDays() {
        title.setText(new SimpleDateFormat("MMMM yyyy").format(shownMonth.getTime()));

        final int year = shownMonth.get(Calendar.YEAR);
        final int month = shownMonth.get(Calendar.MONTH);
        // Counts the blank cells before day 1. With weeks starting on Sunday (1) and the 1st on a
        // Wednesday (4), this gives (4 - 1 + 7) % 7 = 3, so cells 0 to 2 are blank. Adding 7 keeps
        // the result from going negative when the 1st's day number is below the first day of the
        // week.
        final int offset = (shownMonth.get(Calendar.DAY_OF_WEEK) - shownMonth.getFirstDayOfWeek()
                + COLUMNS) % COLUMNS;
        final int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayCells.length; i++) {
            TextView cell = dayCells[i];
            // Cell i shows day i - offset + 1; with an offset of 3, cell 33 is day 31.
            int day = i - offset + 1;
            if (day >= 1 && day <= days) {
                cell.setText(String.valueOf(day));
                cell.setTag(day);
                cell.setClickable(true);
                // Only the cell matching the selected year, month and day is coloured, so a month
                // paged to shows no selection.
                boolean selected = year == selectedYear && month == selectedMonth && day == selectedDay;
                cell.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
            } else {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private int dayOfWeekAtColumn(int column) {
        // Maps a column to a Calendar day constant from 1 to 7, counting from the first day of the
        // week. With Monday (2) first, column 6 gives (2 - 1 + 6) % 7 + 1 = 1, which is Sunday.
        return (shownMonth.getFirstDayOfWeek() - 1 + column) % COLUMNS + 1;
    }

    private static TextView createCell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        // Converts 8 dp to pixels for the screen's density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }
}
