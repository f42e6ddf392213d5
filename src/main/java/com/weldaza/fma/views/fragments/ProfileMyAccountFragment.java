/*
 * Shows the signed-in client's services from the last two months in a pull-to-refresh list, newest
 * first. Each resume with a known client id first fetches the program list. Only when that
 * succeeds is the services request sent, carrying the freshly loaded programs and a date window
 * that ends now. A pull skips the program step and sends only the services request, using the
 * programs already held. Each request's task lives in a field that is replaced on reissue, cleared
 * by its listener and cancelled in onPause, while the modal dialog or the pull indicator shows
 * progress.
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
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientServicesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetProgramsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ProfileMyAccountAdapter;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * ProfileMyAccountFragment, shows list of client services
 * of the last two months, newest first
 */
public class ProfileMyAccountFragment extends SherlockFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Tag for the debug log lines, which are written only when LogConstants.DEBUG is set.
     */
    private static final String TAG = ProfileMyAccountFragment.class.getName();

    /**
     * Task that request a list of client services
     */
    private AsyncGetClientServicesRequest asyncGetClientServicesRequest;

    /**
     * Task that request a list of programs
     */
    private AsyncGetProgramsRequest asyncGetProgramsRequest;

    /**
     * List of customer services
     */
    private List<ClientService> services = new ArrayList<ClientService>();

    /**
     * List of programs
     */
    private List<Program> programs = new ArrayList<Program>();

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

        // Each start opens an analytics session for the activity and onStop ends it, so the two
        // calls stay paired as the fragment becomes visible and hidden.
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

        // The shared credentials manager supplies the client id and is handed to every request
        // built here.
        credentialsManager = ((Application) getSherlockActivity().getApplication())
                .getCredentialsManager();

        // Created once and shared by both request flows and by onPause, which show and hide the
        // modal progress and error dialogs through it.
        dialogHelper = new DialogHelper(getSherlockActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the returned view itself.
        View v = inflater.inflate(com.weldaza.fma.R.layout.fragment_profile_mypurchases, container, false);

        pullToRefresh = (PullToRefreshListView) v
                .findViewById(com.weldaza.fma.R.id.pull_to_refresh);

        // add listener for Pull-To-Refresh
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads only the services, reusing whatever programs the last successful
                // program request left in the list.
                getAsyncGetClientServicesRequest(credentialsManager.getClientId());
            }
        });

        pullToRefresh.getRefreshableView()
                .setOnItemClickListener(this);

        // The list shows this view instead of rows while its adapter is unset or empty, so the
        // screen has content before the first response arrives.
        View emptyView = v.findViewById(android.R.id.empty);
        pullToRefresh.getRefreshableView()
                     .setEmptyView(emptyView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the home icon acts as up navigation while this fragment is shown.
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Without a client id no request is made, and the list keeps its current adapter or the
        // empty view.
        if (credentialsManager.getClientId() != null) {

            // make network request
            getAsyncGetProgramsRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel request
        if (asyncGetProgramsRequest != null) {

            asyncGetProgramsRequest.cancel();
            // Cleared after cancelling so the field again means no request is in flight when the
            // next resume starts over.
            asyncGetProgramsRequest = null;
        }

        // cancel request
        if (asyncGetClientServicesRequest != null) {

            asyncGetClientServicesRequest.cancel();
            asyncGetClientServicesRequest = null;
        }

        // release all locks held
        pullToRefresh.onRefreshComplete();
        // Hiding both indicators covers whichever one the cancelled request had shown, the pull
        // spinner or the modal dialog.
        dialogHelper.hideModalProgressDialog();
    }

    /**
     * Make async request to server to fetch list of programs
     */
    private void getAsyncGetProgramsRequest() {

        // cancel previous request
        if (asyncGetProgramsRequest != null) {
            // Only one program request runs at a time; the field is overwritten just below, so it
            // is not reset to null here.
            asyncGetProgramsRequest.cancel();
        }

        // show progress
        if (!pullToRefresh.isRefreshing()) {
            // During a pull the list already shows its refresh indicator, so the modal dialog
            // appears only for requests started some other way.
            dialogHelper.showModalProgressDialog();
        }

        // make a new request
        asyncGetProgramsRequest = new AsyncGetProgramsRequest("GetGetProgramsRequest",
                credentialsManager, false);

        // On success the listener chains the services request, so on this path programs are always
        // loaded before services.
        asyncGetProgramsRequest.execute(createAsyncGetProgramsRequestListener());
    }

    /**
     * Create a listener that will handle response of the program request
     *
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetProgramsResponse>
    createAsyncGetProgramsRequestListener() {

        return new AsyncServerRequestTask.ServerRequestTaskListener<GetProgramsResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetProgramsResponse response,
                                                    String taskTag) {

                // The dialog is hidden before the response is checked, so it goes away whether or
                // not the request succeeded.
                dialogHelper.hideModalProgressDialog();
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetProgramsRequest response=" + response);
                }

                // unset task
                asyncGetProgramsRequest = null;

                // check if request succeeded
                if (response.isSuccess()) {

                    // add programs
                    programs.clear();
                    // The list is cleared and refilled in place, so the same list object is passed
                    // to every later services request.
                    programs.addAll(response.getPrograms());

                    // now make a request to get the client's services
                    getAsyncGetClientServicesRequest(credentialsManager.getClientId());
                }
            }

            // On failure the programs list is left unchanged, the task field is cleared so a new
            // request can start, and a connection error dialog replaces the progress dialog.
            @Override
            public void onServerRequestTaskError(final Exception exception, final String taskTag) {

                // error doing something
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetProgramsRequest error=" + exception);
                }

                // request complete
                asyncGetProgramsRequest = null;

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
     * Make async request to server to fetch list of client services
     *
     * @param clientID ID of customer
     */
    private void getAsyncGetClientServicesRequest(final String clientID) {

        // cancel previous request
        if (asyncGetClientServicesRequest != null) {
            // As with programs, starting a new services request cancels the one in flight, so only
            // the newest response is expected.
            asyncGetClientServicesRequest.cancel();
        }

        // show progress
        if (!pullToRefresh.isRefreshing()) {
            dialogHelper.showModalProgressDialog();
        }

        // make a new request
        Calendar c = new GregorianCalendar();
        // The window starts two calendar months back and keeps the current time of day. add clamps
        // the day, so run on the 31st, with a 30-day month two back, the start falls on that
        // month's 30th.
        c.add(Calendar.MONTH, -2);
        Date fromDate = c.getTime();
        // A second clock read, so toDate lies a few milliseconds after the instant fromDate was
        // derived from.
        Date toDate = Calendar.getInstance().getTime();

        asyncGetClientServicesRequest = new AsyncGetClientServicesRequest(
                "GetClientServicesRequest", credentialsManager, clientID, fromDate, toDate, programs);

        asyncGetClientServicesRequest.execute(createAsyncGetClientServicesRequestListener());
    }

    /**
     * Create a listener that will handle response of the GetClientServices request
     *
     * @return anonymous ServerRequestTaskListener
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetClientServicesResponse>
    createAsyncGetClientServicesRequestListener() {

        return new AsyncServerRequestTask.ServerRequestTaskListener<GetClientServicesResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetClientServicesResponse response,
                                                    String taskTag) {

                dialogHelper.hideModalProgressDialog();
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClientServicesRequest response=" + response);
                }

                // unset task
                asyncGetClientServicesRequest = null;

                // check if request succeeded
                if (response.isSuccess()) {

                    // add result to collection
                    services.clear();
                    // Replacing the contents rather than appending keeps repeat refreshes from
                    // duplicating rows.
                    services.addAll(response.getClientServices());

                    // sort collection, descending by date
                    Collections.sort(services, GetClientServicesResponse
                            .getClientServiceComparatorByDate());
                    // Collections.sort is stable, so reversing afterward also flips the order of
                    // services that compare equal. The result is the comparator's order turned
                    // around.
                    Collections.reverse(services);

                    // show result
                    pullToRefresh.getRefreshableView().setAdapter(
                            new ProfileMyAccountAdapter(ProfileMyAccountFragment.this.getSherlockActivity(),
                                    services));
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
                    Log.d(TAG, "GetClientServicesRequest error=" + exception);
                }

                // request complete
                asyncGetClientServicesRequest = null;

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
