/*
 * Lists reservation info cells, each row showing a title and a text. getView inflates
 * reservation_row only when no recycled row is offered, and createHolder then stores the row's two
 * text views in its tag. bindView reads that tag to copy the item's title and text in, while
 * recycled rows skip inflation and reuse their holder.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.ReservationCellInfo;

import java.util.List;

public class ReservationArrayAdapter extends ArrayAdapter<ReservationCellInfo> {

    public ReservationArrayAdapter(Context context, List<ReservationCellInfo> objects) {
        // Resource 0 is passed because getView inflates its own layout instead of letting
        // ArrayAdapter build rows.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.reservation_row, null);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    private class ReservationHolder {
        TextView title;
        TextView text;
    }

    public void createHolder(View convertView) {
        ReservationHolder holder = new ReservationHolder();
        holder.text = (TextView) convertView.findViewById(R.id.reservation_text);
        holder.title = (TextView) convertView.findViewById(R.id.reservation_title);
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent) {
        ReservationCellInfo item = getItem(position);
        // Both fields are set on every bind, so a recycled row never shows the previous item's
        // text.
        ReservationHolder holder = (ReservationHolder) convertView.getTag();
        holder.text.setText(item.getText());
        holder.title.setText(item.getTitle());
    }
}
