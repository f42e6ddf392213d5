/*
 * Shows the signed-in client's visits from the last three months in a pull-to-refresh list, newest
 * first. Each resume with a known client id, and each pull, sends one visits request for a window
 * ending now. The response drops visits after now, is sorted, and is shown through an adapter told
 * whether instructor names apply. The single task lives in a field that is replaced on reissue,
 * cleared by its listener and cancelled in onPause, while the modal dialog or the pull indicator
 * shows progress.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ProfileMyClassesAdapter;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class ProfileMyAttendanceFragment extends SherlockFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Tag for the debug log lines, which are written only when LogConstants.DEBUG is set.
     */
    private static final String TAG = ProfileMyAttendanceFragment.class.getName();

    /**
     * Task that request a list of client visits
     */
    private AsyncGetVisitsRequest asyncGetVisitsRequest;

    /**
     * List of customer visits
     */
    private List<Visit> visits = new ArrayList<Visit>();

    /**
     * Credentials manager
     */
    private CredentialsManager credentialsManager;

    /**
     * Pull-to-refresh interface
     */
    protected PullToRefreshBase<ListView> pullToRefresh;

    /**
     * Dialog helper to show/hide dialogs
     */
    protected DialogHelper dialogHelper;

    @Override
    public void onStart() {
        super.onStart();

        // Each start opens an analytics session for the activity and onStop ends it, keeping the
        // two calls paired.
        FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(getSherlockActivity());
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared credentials manager supplies the client id and gym info and is passed into
        // each visits request.
        credentialsManager = ((Application) getSherlockActivity().getApplication())
                .getCredentialsManager();

        // Created once and used by the request flow and by onPause to show and hide the progress
        // and error dialogs.
        dialogHelper = new DialogHelper(getSherlockActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(com.weldaza.fma.R.layout.fragment_profile_myclasses, container, false);

        pullToRefresh = (PullToRefreshListView) v
                .findViewById(com.weldaza.fma.R.id.pull_to_refresh);

        // add listener for Pull-To-Refresh
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull repeats the same visits request that onResume makes, under the same guard.
                if (credentialsManager.getClientId() != null) {
                    getAsyncGetVisitsRequest(credentialsManager.getClientId());
                } else {
                    // With no client id nothing is requested, so the pull indicator is released
                    // here directly; otherwise it would stay in its refreshing state.
                    pullToRefresh.onRefreshComplete();
                }
            }
        });

        pullToRefresh.getRefreshableView()
                     .setOnItemClickListener(this);

        // The list shows this view while its adapter is unset or empty, including before the first
        // response.
        View emptyView = v.findViewById(android.R.id.empty);
        pullToRefresh.getRefreshableView()
                     .setEmptyView(emptyView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Without a client id no request is made, and the list keeps its current adapter or the
        // empty view.
        if (credentialsManager.getClientId() != null) {

            // make network request
            getAsyncGetVisitsRequest(credentialsManager.getClientId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel request
        if (asyncGetVisitsRequest != null) {

            asyncGetVisitsRequest.cancel();
            // Cleared after cancelling so the field again means no request is in flight.
            asyncGetVisitsRequest = null;
        }

        // release all locks held
        pullToRefresh.onRefreshComplete();
        // Hiding both indicators covers whichever one the cancelled request had shown.
        dialogHelper.hideModalProgressDialog();
    }

    /**
     * Make async request to server to fetch list of client visits
     *
     * @param clientID ID of customer
     */
    private void getAsyncGetVisitsRequest(final String clientID) {

        // cancel previous request
        if (asyncGetVisitsRequest != null) {
            // Only one visits request runs at a time; the field is overwritten just below, so it
            // is not reset here.
            asyncGetVisitsRequest.cancel();
        }

        // show progress
        if (!pullToRefresh.isRefreshing()) {
            // During a pull the list shows its own refresh indicator, so the modal dialog is used
            // only otherwise.
            dialogHelper.showModalProgressDialog();
        }

        // make a new request
        Calendar c = new GregorianCalendar();
        // The window starts three calendar months back and keeps the time of day. add clamps the
        // day, so run on the 31st, with a 30-day month three back, the start falls on that month's
        // 30th.
        c.add(Calendar.MONTH, -3);
        Date fromDate = c.getTime();
        Date toDate = Calendar.getInstance().getTime();

        asyncGetVisitsRequest = new AsyncGetVisitsRequest("GetVisitsRequest", credentialsManager,
                clientID, fromDate, toDate);

        asyncGetVisitsRequest.execute(createAsyncGetVisitsRequestListener());
    }

    /**
     * Remove visits that lie in the future
     */
    protected void filterList(List<Visit> list) {
        for (Iterator<Visit> it = list.iterator(); it.hasNext(); ) {
            Visit v = it.next();
            // Removing through the iterator edits the list in place without a concurrent
            // modification error; visits at or before now stay.
            if (VisitsFilter.isAfterNow(v)) {
                it.remove();
            }
        }
    }

    /**
     * Create a listener that will handle response of the GetVisits request
     *
     * @return anonymous ServerRequestTaskListener
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>
    createAsyncGetVisitsRequestListener() {

        return new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetVisitsResponse response,
                                                    String taskTag) {

                // The dialog is hidden before the response is checked, so it goes away whether or
                // not the request succeeded.
                dialogHelper.hideModalProgressDialog();
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClientsRequest response=" + response);
                }

                // unset task
                asyncGetVisitsRequest = null;

                // check if request succeeded
                if (response.isSuccess()) {

                    // add result to collection
                    visits.clear();
                    List<Visit> list = response.getVisits();
                    // Filtering happens before the visits are copied into the field, so future
                    // visits never reach the sort or the adapter.
                    ProfileMyAttendanceFragment.this.filterList(list);
                    visits.addAll(list);

                    // sort collection, descending by date
                    Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                    // Collections.sort is stable, so the reverse also flips the order of visits
                    // that compare equal.
                    Collections.reverse(visits);

                    final boolean relevantInstructorName;
                    // With no gym info loaded, instructor names are treated as not available and
                    // the adapter gets false.
                    if(credentialsManager.getGymInfo() != null) {
                        relevantInstructorName = credentialsManager.getGymInfo().getSettings()
                                .isInstructorNameAvailable();
                    } else {
                        relevantInstructorName = false;
                    }

                    // show result
                    pullToRefresh.getRefreshableView().setAdapter(
                            new ProfileMyClassesAdapter(ProfileMyAttendanceFragment.this.getSherlockActivity(),
                                    visits, relevantInstructorName));
                }

                // release request lock
                pullToRefresh.onRefreshComplete();
            }

            // Errors leave the current list and adapter in place; the user gets the connection
            // error dialog and the pull indicator is released.
            @Override
            public void onServerRequestTaskError(final Exception exception, final String taskTag) {

                // error doing something
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClientsRequest error=" + exception);
                }

                // request complete
                asyncGetVisitsRequest = null;

                // hide progress
                dialogHelper.hideModalProgressDialog();

                // show error dialog
                dialogHelper.showConnectionErrorDialog();

                // release request lock
                pullToRefresh.onRefreshComplete();
            }
        };
    }

    /**
     * Rows are registered for clicks in onCreateView, but a tap has no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
