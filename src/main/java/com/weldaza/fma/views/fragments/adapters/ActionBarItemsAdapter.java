package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.views.fragments.adapters.listeners.OnUserNavigationItemClick;

import java.util.List;

/**
 * The action bar's list navigation. Collapsed, it shows the studio name and, when a client is
 * logged in, the client's name. The drop-down lists the items, each a string resource id used as
 * both label and key. The action bar is given no navigation callback, so a tap on a drop-down row
 * is reported here, through the OnUserNavigationItemClick listener.
 */
public class ActionBarItemsAdapter extends BaseAdapter {

    private final Context context;
    private final Client client;
    private final String studioName;
    private final List<Integer> items;

    private OnUserNavigationItemClick onUserNavigationItemClickListener;

    public ActionBarItemsAdapter(Context context, Client client, String studioName, List<Integer> items) {
        this.context = context;
        this.client = client;
        this.studioName = studioName;
        this.items = items;
    }

    public void setOnUserNavigationItemClickListener(OnUserNavigationItemClick listener) {
        this.onUserNavigationItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Integer getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position);
    }

    /**
     * The collapsed view is the same whichever item is selected.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView studio = new TextView(context);
            studio.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            studio.setSingleLine(true);
            layout.addView(studio);

            TextView clientName = new TextView(context);
            clientName.setTextAppearance(context, android.R.style.TextAppearance_Small);
            clientName.setSingleLine(true);
            layout.addView(clientName);

            convertView = layout;
        }
        LinearLayout layout = (LinearLayout) convertView;
        ((TextView) layout.getChildAt(0)).setText(studioName);
        TextView clientName = (TextView) layout.getChildAt(1);
        if (client != null) {
            clientName.setText(client.getFirstName() + " " + client.getLastName());
            clientName.setVisibility(View.VISIBLE);
        } else {
            clientName.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        final Integer item = getItem(position);
        ((TextView) convertView).setText(item);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserNavigationItemClickListener != null) {
                    onUserNavigationItemClickListener.itemSelected(item);
                }
            }
        });
        return convertView;
    }
}
