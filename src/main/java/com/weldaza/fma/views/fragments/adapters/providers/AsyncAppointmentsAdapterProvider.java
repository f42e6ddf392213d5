/*
 * Fetches session types from the server and shows them grouped by program, with a header entry
 * before each program's rows. createRequest builds the request, and createListAdapter wraps, sorts
 * and groups the response before building a SessionTypesArrayAdapter filtered by
 * selectedProgramID. That field is shared state: each new response sets it to a default chosen
 * from the gym settings, a tap on a row in grouped mode sets it to that row's program, and the
 * back key resets it. isStacked reports a positive selection, so the base class's backKeyPressed
 * undoes the drill-down instead of letting the back key through.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetSessionTypesSQLRequest;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.SessionTypesArrayAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppointmentsAdapterProvider implementation. This provider will create the
 * adapter and retrieves the list for appointments
 */
public class AsyncAppointmentsAdapterProvider
        extends AsyncListAdapterProvider<Boolean, GetSessionTypesResponse> {
    /**
     * wrapper of SessionType that also marks the program group headers of the list
     *
     */
    public static class SessionTypesWrapper implements Serializable {
        private static final long serialVersionUID = -8532278025702121217L;
        /**
         * True for the extra entry inserted before a program's first session type; that entry
         * carries the same SessionType as the row after it.
         */
        private boolean header;
        private SessionType sessionType;

        public SessionTypesWrapper(SessionType item, boolean isHeader) {
            sessionType = item;
            header = isHeader;
        }

        public SessionType getSessionType() {
            return sessionType;
        }

        public void setSessionType(SessionType sessionType) {
            this.sessionType = sessionType;
        }

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }
    }

    private CredentialsManager credentialsManager;
    /**
     * Holds the header entries and the rows together; it is replaced on every response and on
     * restore.
     */
    private ArrayList<SessionTypesWrapper> list;
    /**
     * Stays at FILTER_NONE until the first adapter is created.
     */
    private int selectedProgramID = SessionTypesArrayAdapter.FILTER_NONE;

    public AsyncAppointmentsAdapterProvider(Context ctx, CredentialsManager credentialsMgr) {
        super(ctx);
        credentialsManager = credentialsMgr;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        return exception.getMessage();
    }

    @Override
    protected ArrayAdapter<?> createListAdapter(GetSessionTypesResponse response) {
        // The cast holds because createCategorizedList always builds an ArrayList.
        list = (ArrayList<SessionTypesWrapper>) createCategorizedList(response
                .getSessionTypes());
        // Reset on every response, so a drill-down from an earlier load does not carry over to the
        // new adapter.
        selectedProgramID = getDefaultSelectedProgramID();
        // If gym info or its settings are missing, the adapter gets 0 description lines.
        final GymSettings gymSettings = credentialsManager.getGymInfo() != null ? credentialsManager
                .getGymInfo().getSettings() : null;
        int lines = gymSettings != null ? gymSettings.getAppointmentsDescriptionLines() : 0;
        SessionTypesArrayAdapter adapter = new SessionTypesArrayAdapter(getContext(), list, lines);
        // The filter receives the program ID or filter constant as decimal text, and the adapter
        // decides which rows match it.
        adapter.getFilter().filter(String.valueOf(selectedProgramID));
        return adapter;
    }

    /**
     * The default depends only on the group-appointments setting; missing gym info or settings
     * give FILTER_NONE.
     */
    private int getDefaultSelectedProgramID() {
        final GymSettings gymSettings = credentialsManager.getGymInfo() != null ? credentialsManager
                .getGymInfo().getSettings() : null;
        final boolean isProgramAppointment = gymSettings != null ? gymSettings
                .getGroupAppointmentsPrograms() : false;
        // -10 shows the programs grouped instead of a single program's session types
        return isProgramAppointment ? SessionTypesArrayAdapter.FILTER_BY_HEADERS
                : SessionTypesArrayAdapter.FILTER_NONE;
    }

    @Override
    protected AsyncSoapServerRequestTask<Boolean, GetSessionTypesResponse> createRequest() {
        return new AsyncGetSessionTypesSQLRequest("GetSessionTypes", credentialsManager);
    }

    @Override
    public Fragment getFragmentFromListPosition(ListView l, int position) {
        Fragment fragment = null;
        // Taken from the adapter, so the position refers to the rows visible under the current
        // filter.
        SessionTypesWrapper item = (SessionTypesWrapper) l.getAdapter().getItem(
                position);
        // Header rows open nothing, so the method returns null for them.
        if (!item.isHeader()) {
            // while programs are grouped, selecting an item filters the list
            // by its program instead of opening it
            if (selectedProgramID == SessionTypesArrayAdapter.FILTER_BY_HEADERS) {
                filterListByProgramID(item.getSessionType().getProgramID());
            } else {
                fragment = NavigationActivityHelper.getAppointmentTimesFragment(item
                        .getSessionType());
            }
        }
        return fragment;
    }

    @Override
    public boolean isStacked() {
        // Any positive selection counts as a drill-down into one program.
        return selectedProgramID > 0;
    }

    /**
     * The ID is stored before filtering so that isStacked and later taps see the new mode.
     * getAdapter stays null until the first adapter has been created.
     */
    private void filterListByProgramID(final int programID) {
        selectedProgramID = programID;
        getAdapter().getFilter().filter(String.valueOf(programID));
    }

    @Override
    protected void removeAdapterBackFromStack() {
        // The back key returns to the default filter chosen from the gym settings, not to the
        // previous selection.
        filterListByProgramID(getDefaultSelectedProgramID());
    }

    @Override
    protected ArrayList<? extends Serializable> getList() {
        return list;
    }

    @Override
    protected void setList(ArrayList<? extends Serializable> list) {
        // The caller must pass a list of SessionTypesWrapper, as saved by getList.
        this.list = (ArrayList<SessionTypesWrapper>) list;
    }

    /**
     * The input is sorted in place. An empty input gives an empty result. For example, program IDs
     * 2, 1, 2 sort to 1, 2, 2 and become [header 1, row 1, header 2, row 2, row 2].
     */
    private List<SessionTypesWrapper> createCategorizedList(
            List<SessionType> list) {
        List<SessionTypesWrapper> wrappedList = new ArrayList<SessionTypesWrapper>();
        if (!list.isEmpty()) {
            // sort getSessionTypes by program id
            Collections.sort(list,
                    GetSessionTypesResponse.getSessionTypeComparatorByProgramID());
            // The -1 start makes the first session type get a header, unless its own program ID is
            // -1.
            int programID = -1;
            for (SessionType sessionType : list) {
                if (sessionType.getProgramID() != programID) {
                    programID = sessionType.getProgramID();
                    wrappedList.add(new SessionTypesWrapper(sessionType,
                            Boolean.TRUE));
                }
                wrappedList.add(new SessionTypesWrapper(sessionType, Boolean.FALSE));
            }
        }
        return wrappedList;
    }
}
