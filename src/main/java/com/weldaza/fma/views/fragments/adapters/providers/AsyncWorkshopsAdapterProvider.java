/*
 * Fetches enrollments from startDate, sorts them by date and shows them in an
 * EnrollmentsArrayAdapter. Tapping a row opens the enrollment detail fragment with the whole list
 * and the row's index in it. The list field is shared by createListAdapter, the click handler and
 * the save and restore methods.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetEnrollmentsRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.EnrollmentsArrayAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class AsyncWorkshopsAdapterProvider extends
        AsyncListAdapterProvider<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse> {
    private CredentialsManager credentialsManager;

    private ArrayList<ClassSchedule> list;

    public AsyncWorkshopsAdapterProvider(Context ctx, CredentialsManager credentialsMgr) {
        super(ctx);
        credentialsManager = credentialsMgr;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        return exception.getMessage();
    }

    @Override
    protected ArrayAdapter<?> createListAdapter(
            GetEnrollmentsResponse response) {
        // The cast does not copy, so the response's own list is sorted in place and kept.
        list = (ArrayList<ClassSchedule>) response.getEnrollments();
        Collections.sort(list, GetEnrollmentsResponse.getClassScheduleByDate());
        return new EnrollmentsArrayAdapter(
                getContext(), list);
    }

    @Override
    protected AsyncSoapServerRequestTask<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse> createRequest() {
        return new AsyncGetEnrollmentsRequest("GetEnrollments", credentialsManager,
                startDate);
    }

    @Override
    public Fragment getFragmentFromListPosition(ListView l, int position) {
        // The row comes from the adapter, and its index in list is found with indexOf.
        ClassSchedule item = (ClassSchedule) l.getAdapter().getItem(
                position);

        // list must already be set, by createListAdapter or setList, before a row is tapped.
        return NavigationActivityHelper.getEnrollmentDetailFragment(list,
                list.indexOf(item));
    }

    @Override
    protected ArrayList<? extends Serializable> getList() {
        return list;
    }

    @Override
    protected void setList(ArrayList<? extends Serializable> list) {
        // The caller must pass a list of ClassSchedule, as saved by getList.
        this.list = (ArrayList<ClassSchedule>) list;
    }
}
