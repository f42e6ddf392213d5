/*
 * Adapts ScheduleItem slots to appointment_row rows, each showing a short start–end time and, when
 * present, the staff name. getView inflates only when no recycled view is passed. createHolder
 * caches the child views in the row's tag, and bindView reads them back, so bindView works only on
 * views built by createHolder. Rows alternate two backgrounds by position parity.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ScheduleItem;

import java.text.DateFormat;
import java.util.List;

/**
 * Lists bookable appointment slots: the time range and the staff member.
 */
public class BookableItemsArrayAdapter extends ArrayAdapter<ScheduleItem> {

    /**
     * Built once with the default locale's short time style and reused for every bound row.
     */
    private final DateFormat timeFormatter;

    public BookableItemsArrayAdapter(Context context, List<ScheduleItem> objects) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, objects);
        this.timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.appointment_row, null);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    private class BookableItemHolder {
        View row;
        TextView time;
        TextView staff;
    }

    public void createHolder(View convertView) {
        BookableItemHolder holder = new BookableItemHolder();
        holder.row = convertView.findViewById(R.id.row);
        holder.time = (TextView) convertView.findViewById(android.R.id.text1);
        holder.staff = (TextView) convertView.findViewById(R.id.appointment_description);
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent) {
        final BookableItemHolder holder = (BookableItemHolder) convertView.getTag();
        final ScheduleItem item = getItem(position);
        // Converts 10dp to pixels, as the session type rows do.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getContext().getResources().getDisplayMetrics());

        // Even positions 0, 2, 4 get the _even drawable, odd ones the other. The padding is set
        // after the background because setting a background can replace the view's padding with
        // the drawable's.
        holder.row.setBackgroundResource(position % 2 == 0 ? R.drawable.buy_services_row_even : R.drawable.buy_services_row);
        holder.row.setPadding(padding, padding, padding, padding);

        // For example "9:00 AM - 9:30 AM".
        holder.time.setText(timeFormatter.format(item.getStartDateTime()) + " - "
                + timeFormatter.format(item.getEndDateTime()));

        // A slot without staff hides the line instead of leaving it blank, and each bind sets
        // visibility both ways so a recycled row never keeps an earlier slot's name.
        if (item.getStaff() != null) {
            holder.staff.setVisibility(View.VISIBLE);
            holder.staff.setText(Html.fromHtml(item.getStaff().getName()));
        } else {
            holder.staff.setVisibility(View.GONE);
        }
    }
}
