/*
 * Lists session types under program headers and lets the list be narrowed to one program or to the
 * headers alone. The full list passed in is kept as originalList, while getItem and getCount read
 * filteredList, which starts as a copy of it. SessionTypesFilter builds a new list off the UI
 * thread, and publishResults swaps it in together with the filter mode. getView picks one of two
 * layouts by whether the entry is a header, and bindView fills the row from the wrapped session
 * type, following both the row type and the current mode.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncAppointmentsAdapterProvider;

import java.util.ArrayList;
import java.util.List;

public class SessionTypesArrayAdapter extends ArrayAdapter<AsyncAppointmentsAdapterProvider.SessionTypesWrapper> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The same list object the caller passed, so later changes to it show up at the next
     * filtering.
     */
    private List<AsyncAppointmentsAdapterProvider.SessionTypesWrapper> originalList;
    /**
     * What the list actually shows; each published filter result replaces it whole.
     */
    private List<AsyncAppointmentsAdapterProvider.SessionTypesWrapper> filteredList;

    private int descriptionLines;
    /**
     * Set only in publishResults; bindView uses it to show rows as program headers.
     */
    private int filteredBy = FILTER_NONE;

    public SessionTypesArrayAdapter(Context context, List<AsyncAppointmentsAdapterProvider.SessionTypesWrapper> objects, int descriptionLines) {
        super(context, 0, objects);
        this.descriptionLines = descriptionLines;
        this.originalList = objects;
        this.filteredList = new ArrayList<>(objects);
    }

    @Override
    public AsyncAppointmentsAdapterProvider.SessionTypesWrapper getItem(int position) {
        // Overridden together with getCount so the view reads the filtered list rather than the
        // list ArrayAdapter was built with.
        return filteredList.get(position);
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public int getItemViewType(int position) {
        AsyncAppointmentsAdapterProvider.SessionTypesWrapper item = getItem(position);

        return item.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle header rows only as headers and item rows only as items,
        // so getView can rely on a recycled view's layout and holder.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();

        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == TYPE_HEADER) {
                convertView = inflater.inflate(R.layout.appointment_header_row, null);
            } else {
                convertView = inflater.inflate(R.layout.appointment_row, null);
            }
            createHolder(convertView);
        }
        bindView(position, convertView, parent, type);
        return convertView;
    }

    private class ServiceHolder {
        View row;
        TextView text1;
        TextView description;
    }

    public void createHolder(View convertView) {
        ServiceHolder holder = new ServiceHolder();
        holder.row = convertView.findViewById(R.id.row);
        holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
        holder.description = (TextView) convertView.findViewById(R.id.appointment_description);
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent, int type) {
        AsyncAppointmentsAdapterProvider.SessionTypesWrapper wrapper = getItem(position);
        SessionType item = wrapper.getSessionType();
        // Ten density-independent pixels converted to screen pixels and truncated to int: at
        // density 2.0 this is 20.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getContext().getResources().getDisplayMetrics());
        ServiceHolder holder = (ServiceHolder) convertView.getTag();
        // In headers-only mode every entry is a rewrapped non-header, so it uses the item layout
        // but falls to the else branch and shows its program name like a header.
        if (type != TYPE_HEADER && filteredBy != FILTER_BY_HEADERS) {
            boolean isEven = position % 2 == 0;
            setBackgroundEven(isEven, holder);
            holder.row.setPadding(padding, padding, padding, padding);
            holder.text1.setText(Html.fromHtml(item.getName()));
            holder.description.setText(Html.fromHtml(item.getVTDescription()));
            // A value of 0 hides the description; any other value fixes the description to exactly
            // that many lines.
            if (descriptionLines == 0) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setLines(descriptionLines);
            }
        } else {
            String header = item.getProgramName();
            holder.text1.setText(Html.fromHtml(header));
            // When the inflated layout has no appointment_description view, findViewById returned
            // null and this step is skipped.
            if (holder.description != null) {
                holder.description.setVisibility(View.GONE);
            }
        }
    }

    private void setBackgroundEven(boolean even, ServiceHolder holder) {
        if (even) {
            holder.row.setBackgroundResource(R.drawable.buy_services_row_even);
        } else {
            holder.row.setBackgroundResource(R.drawable.buy_services_row);
        }
    }

    /**
     * Constraint values for the filter, passed as decimal strings; any other number is taken as a
     * program ID.
     */
    public static final int FILTER_BY_HEADERS = -10;
    public static final int FILTER_NONE = 0;

    @Override
    public Filter getFilter() {
        return new SessionTypesFilter();
    }

    private class SessionTypesFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null constraint means no filter; otherwise the text must be a decimal integer or
            // Integer.valueOf throws NumberFormatException. For example, "-10" selects headers
            // only, "0" selects everything and "42" selects program 42.
            int programID = constraint == null ? FILTER_NONE : Integer.valueOf(constraint.toString());
            List<AsyncAppointmentsAdapterProvider.SessionTypesWrapper> values;
            switch (programID) {
                case FILTER_BY_HEADERS:
                    // Only the headers remain, wrapped as non-header items
                    values = new ArrayList<>();
                    for (AsyncAppointmentsAdapterProvider.SessionTypesWrapper item : originalList) {
                        if (item.isHeader()) {
                            AsyncAppointmentsAdapterProvider.SessionTypesWrapper newItem =
                                    new AsyncAppointmentsAdapterProvider.SessionTypesWrapper(item.getSessionType(), false);
                            values.add(newItem);
                        }
                    }
                    break;
                case FILTER_NONE:
                    values = new ArrayList<>(originalList);
                    break;
                default:
                    values = new ArrayList<>();
                    for (AsyncAppointmentsAdapterProvider.SessionTypesWrapper item : originalList) {
                        // Kept entries are those whose session type has the given program ID,
                        // headers included, in their original order.
                        if (item.getSessionType().getProgramID() == Integer.valueOf(constraint.toString())) {
                            values.add(item);
                        }
                    }
                    break;
            }
            result.count = values.size();
            result.values = values;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced; originalList stays complete. The mode is stored
            // here, on the UI thread, with the list it goes with, so rows never bind with the
            // other mode.
            filteredList = (List<AsyncAppointmentsAdapterProvider.SessionTypesWrapper>) results.values;
            filteredBy = constraint == null ? FILTER_NONE : Integer.valueOf(constraint.toString());
            // An empty result invalidates the data instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
