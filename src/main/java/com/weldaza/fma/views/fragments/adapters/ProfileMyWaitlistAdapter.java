/*
 * Shows a user's waitlist entries as rows in a list, reusing the class-row layout. getView
 * inflates a row only when the list offers none to recycle, createHolder caches the row's child
 * views in the row's tag, and bindView reads that tag back to fill in the entry at the given
 * position, so a row must pass through createHolder before its first bind. Rows alternate
 * backgrounds by position, the location line carries the waitlist position, and the confirmed icon
 * is always hidden.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.WaitlistEntry;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyWaitlistAdapter extends ArrayAdapter<WaitlistEntry> {
    private final DateFormat timeFormatter;
    private final DateFormat dateFormatter;
    /**
     * Fixed for the adapter's life; when false, bindView leaves the staff-name view as the layout
     * defines it.
     */
    private boolean showStaffName;

    public ProfileMyWaitlistAdapter(Context context, List<WaitlistEntry> objects, boolean showStaffName) {
        super(context, 0, objects);
        timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        this.showStaffName = showStaffName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.profile_myclasses_row, null);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    private class MyClassesHolder {
        TextView staffName;
        TextView className;
        TextView classDate;
        TextView location;
        ImageView confirmed;
    }

    private void bindView(int position, View convertView, ViewGroup parent) {
        WaitlistEntry item = getItem(position);
        // The cast relies on createHolder having set this tag when the row was first inflated.
        MyClassesHolder holder = (MyClassesHolder) convertView.getTag();

        // Positions 0, 2, 4 get profile_action_bg and 1, 3, 5 get profile_action_bg_even; both
        // branches set a background, so a recycled row never keeps its previous one.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.profile_action_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.profile_action_bg_even);
        }
        holder.className.setText(item.getClassName());
        if (showStaffName) {
            holder.staffName.setVisibility(View.VISIBLE);
            holder.staffName.setText(item.getTrFirstName() + " " + item.getTrLastName());
        }
        // The location field shows the value of getPosition, formatted through the
        // profile_myclasses_waitlist_position string.
        holder.location.setText(getContext().getString(R.string.profile_myclasses_waitlist_position, item.getPosition()));
        holder.confirmed.setVisibility(View.GONE);

        Date classDate = item.getStartDateTime();
        // Builds text of the form "<weekday abbreviation>, <short date> - <short time>": the
        // weekday comes from the EEE pattern, and the date and time come from the locale's short
        // styles set up in the constructor, all from the same start instant.
        String date = "" + android.text.format.DateFormat.format("EEE", classDate) + ", " + dateFormatter.format(classDate);
        String time = timeFormatter.format(classDate);
        String dateTime = "" + date + " - " + time;

        holder.classDate.setText(dateTime);
    }

    public void createHolder(View convertView) {
        MyClassesHolder holder = new MyClassesHolder();
        holder.staffName = (TextView) convertView.findViewById(R.id.class_staff);
        holder.className = (TextView) convertView.findViewById(R.id.class_name);
        holder.classDate = (TextView) convertView.findViewById(R.id.class_date);
        holder.location = (TextView) convertView.findViewById(R.id.class_location);
        holder.confirmed = (ImageView) convertView.findViewById(R.id.confirmed);
        convertView.setTag(holder);
    }
}
