/*
 * Lists purchasable services with their online price and, when taxed, the tax amount, both in the
 * default locale's currency format. getView inflates and holds rows the same way as the other
 * adapters here, and bindView fills them, striping each row by position. A per-position selection
 * set is kept beside the list: toggleItemAtPosition flips an entry and clearSelections empties the
 * set, each invalidating the data so visible rows rebind, and a selected row is drawn disabled.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Service;

import java.text.NumberFormat;
import java.util.List;

public class ServicesArrayAdapter extends ArrayAdapter<Service> {

    private final NumberFormat formatter;
    /**
     * Keyed by list position, not by service, so selections stay with positions if the list's
     * contents change.
     */
    private final SparseBooleanArray selectedItems;

    public ServicesArrayAdapter(Context context, List<Service> objects) {
        super(context, 0, objects);
        this.formatter = NumberFormat.getCurrencyInstance();
        this.selectedItems = new SparseBooleanArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.services_row, null);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return convertView;
    }

    private class ServiceHolder {
        ViewGroup row;
        TextView name;
        TextView price;
        TextView taxes;
    }

    public void createHolder(View convertView) {
        ServiceHolder holder = new ServiceHolder();
        holder.row = (ViewGroup) convertView.findViewById(R.id.row_bg);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.price = (TextView) convertView.findViewById(R.id.price);
        holder.taxes = (TextView) convertView.findViewById(R.id.taxes);
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent) {
        Service item = getItem(position);
        ServiceHolder holder = (ServiceHolder) convertView.getTag();
        boolean isEven = position % 2 == 0;
        setBackgroundEven(isEven, holder);
        holder.name.setText(Html.fromHtml(item.getName()));
        double price = item.getOnlinePrice();
        holder.price.setText(formatter.format(price));
        // getTaxRate may be null, which is treated as no tax and hides the tax line.
        double taxRate = item.getTaxRate() != null ? item.getTaxRate() : 0;

        if (taxRate == 0) {
            holder.taxes.setVisibility(View.GONE);
        } else {
            holder.taxes.setVisibility(View.VISIBLE);
            // The tax line shows the tax amount, not a total: a price of 20.00 at rate 0.08 shows
            // 1.60 in currency form.
            holder.taxes.setText(formatter.format(price * taxRate));
        }

        boolean isSelected = selectedItems.get(position, false);
        // A selected row is disabled and an unselected one enabled, so a recycled row drops the
        // previous row's state.
        holder.row.setEnabled(!isSelected);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetInvalidated();
    }

    private void setBackgroundEven(boolean even, ServiceHolder holder) {
        if (even) {
            holder.row.setBackgroundResource(R.drawable.buy_services_row_even);
            holder.name.setBackgroundResource(R.drawable.buy_services_row_left_even);
        } else {
            holder.row.setBackgroundResource(R.drawable.buy_services_row);
            holder.name.setBackgroundResource(R.drawable.buy_services_row_left);
        }
    }

    public void toggleItemAtPosition(int position) {
        // A missing position counts as unselected, so the first toggle of any position selects it.
        boolean isSelected = selectedItems.get(position, false);
        selectedItems.put(position, !isSelected);
        notifyDataSetInvalidated();
    }
}
