/*
 * Binds ClassData entries to class_row rows showing the start time with an optional duration, the
 * name, an optional instructor and spaces line, a state label, and a dimmed look for rows that
 * won't open. getView inflates only when no recycled view is passed. createHolder stores the child
 * views in the row's tag, and bindView reads them back. What appears depends on the GymSettings
 * flags together with each class's canceled flag and ClassRowState. Each optional view is set to
 * VISIBLE or GONE on every bind, so recycled rows carry nothing over.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GymSettings;

import java.text.DateFormat;
import java.util.List;

/**
 * Lists a day's classes: start time (and duration), name, instructor and spaces as the gym
 * settings allow, and the class's state. Canceled and unavailable classes are greyed out.
 */
public class ClassArrayAdapter extends ArrayAdapter<ClassData> {

    /**
     * May be null; every check below tests it before reading a flag, so null behaves like all
     * flags being off.
     */
    private final GymSettings settings;
    private final DateFormat timeFormatter;

    /**
     * settings may be null; then neither instructor, spaces nor duration is shown.
     */
    public ClassArrayAdapter(Context context, List<ClassData> objects, GymSettings settings) {
        // Resource id 0 is passed because getView inflates class_row itself.
        super(context, 0, objects);
        this.settings = settings;
        this.timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's XML layout parameters are not applied.
            convertView = inflater.inflate(R.layout.class_row, null);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    private class ClassHolder {
        View row;
        TextView time;
        TextView state;
        TextView name;
        TextView instructor;
        TextView spaces;
    }

    public void createHolder(View convertView) {
        ClassHolder holder = new ClassHolder();
        holder.row = convertView.findViewById(R.id.class_row);
        holder.time = (TextView) convertView.findViewById(R.id.class_time);
        holder.state = (TextView) convertView.findViewById(R.id.class_state);
        holder.name = (TextView) convertView.findViewById(R.id.class_name);
        holder.instructor = (TextView) convertView.findViewById(R.id.class_instructor);
        holder.spaces = (TextView) convertView.findViewById(R.id.class_spaces);
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent) {
        final ClassHolder holder = (ClassHolder) convertView.getTag();
        final ClassData item = getItem(position);
        final Context context = getContext();
        // getIsCanceled returns a Boolean; comparing against Boolean.TRUE treats null as not
        // canceled and avoids unboxing a null.
        final boolean canceled = Boolean.TRUE.equals(item.getIsCanceled());
        final ClassData.ClassRowState state = item.getClassState();

        holder.row.setBackgroundResource(position % 2 == 0 ? R.drawable.buy_services_row_even : R.drawable.buy_services_row);

        // The duration is the whole minutes between start and end, as on the class detail.
        String time = timeFormatter.format(item.getStartDateTime());
        // The flags are Booleans compared against TRUE, so a null flag counts as off; a class with
        // no end time shows the start time alone.
        if (settings != null && Boolean.TRUE.equals(settings.isClassDurationAvailable())
                && item.getEndDateTime() != null) {
            // Integer division truncates partial minutes: a 9:00 start and a 10:15 end give
            // 4,500,000 ms / 60,000 = 75, and a 90-second class gives 1.
            long minutes = (item.getEndDateTime().getTime() - item.getStartDateTime().getTime()) / (60 * 1000);
            time = time + " - " + context.getString(R.string.class_duration_min, minutes);
        }
        holder.time.setText(time);

        // An empty string, not a skip, clears any name left on a recycled row.
        holder.name.setText(item.getClassDescription() != null
                ? Html.fromHtml(item.getClassDescription().getName()) : "");

        // The instructor line needs all three: a staff on the class, settings present, and the
        // instructor flag on.
        if (item.getStaff() != null && settings != null
                && Boolean.TRUE.equals(settings.isInstructorNameAvailable())) {
            holder.instructor.setVisibility(View.VISIBLE);
            holder.instructor.setText(Html.fromHtml(item.getStaff().getName()));
        } else {
            holder.instructor.setVisibility(View.GONE);
        }

        // Spaces as on the class detail: booked of capacity while spaces are left.
        final int left = item.getMaxCapacity() - item.getTotalBooked();
        if (!canceled && state != ClassData.ClassRowState.NotBookable && left > 0 && settings != null
                && Boolean.TRUE.equals(settings.isSpaceInClassAvailable())) {
            holder.spaces.setVisibility(View.VISIBLE);
            holder.spaces.setText(context.getString(R.string.class_space_left,
                    item.getTotalBooked(), item.getMaxCapacity()));
        } else {
            holder.spaces.setVisibility(View.GONE);
        }

        holder.state.setText(getStateText(canceled, state));

        // The same rule as AsyncClassAdapterProvider.getFragmentFromListPosition: only these rows
        // open the class.
        final boolean available = !canceled && state != ClassData.ClassRowState.NotAvailable;
        // Canceled and NotAvailable rows are drawn at half opacity. NotBookable rows stay fully
        // opaque, though their spaces line is hidden above.
        holder.row.setAlpha(available ? 1f : 0.5f);
    }

    /**
     * A cancellation overrides any state. States without a case here map to an empty label, so
     * those rows show no state text.
     */
    private String getStateText(boolean canceled, ClassData.ClassRowState state) {
        if (canceled) {
            return getContext().getString(R.string.class_cancelled);
        }
        switch (state) {
            case Reserved:
                return getContext().getString(R.string.class_reserved);
            case Waitlisted:
                return getContext().getString(R.string.class_waitlisted);
            case FullyAllocatedWithWaitlist:
                return getContext().getString(R.string.class_wait_list);
            case FullyAllocated:
                return getContext().getString(R.string.class_full);
            default:
                return "";
        }
    }
}
