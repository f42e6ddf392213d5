/*
 * Narrows the inherited visit list to appointments that are still ahead and reloads through the
 * inherited visits request; row clicks and toolbar menu setup do nothing here.
 */
package com.weldaza.fma.views.fragments;

import android.view.View;
import android.widget.ListView;

import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;

import java.util.Iterator;
import java.util.List;

public class ProfileMyAppointmentsFragment extends ProfileMyClassesFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // NO OP
    }

    @Override
    protected void refreshData() {
        getAsyncGetVisitsRequest();
    }

    /**
     * Keep only appointments that are not in the past
     */
    @Override
    protected void filterList(List<Visit> list) {
        // A visit is dropped if it is not an appointment or if it lies before now; removing
        // through the iterator edits the list in place while walking it.
        for (Iterator<Visit> it = list.iterator(); it.hasNext(); ) {
            Visit v = it.next();
            if(!VisitsFilter.isAppointment(v) || VisitsFilter.isBeforeNow(v)) {
                it.remove();
            }
        }
    }

    @Override
    protected void setupToolbarMenu(View toolbar) {
    }
}
