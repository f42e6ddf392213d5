/*
 * Loads classes from startDate and, at the same time, the client's visits and waitlist entries,
 * then marks the classes the client has booked or is waitlisted for before building a
 * ClassArrayAdapter. createRequest creates a new two-count latch and starts both side requests.
 * The success, error and no-client paths of each side request each count the latch down once.
 * After the classes response arrives, the base class calls waitForOtherThreads on a background
 * thread; it blocks on the latch for up to 10 seconds, and createListAdapter then merges whatever
 * visits and waitlist entries have arrived.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncClassAdapterProvider extends
        AsyncListAdapterProvider<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {
    private String TAG = getClass().getSimpleName();

    private AsyncGetVisitsRequest asyncGetVisitsRequest;
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    private CredentialsManager credentialsManager;
    /**
     * Reused across requests: cleared and refilled on each response, or replaced by setList on
     * restore.
     */
    private ArrayList<ClassData> classes = new ArrayList<ClassData>();
    /**
     * Filled by the visits listener and cleared when a new request starts.
     */
    private List<Visit> clientVisits = new ArrayList<Visit>();
    /**
     * Filled by the waitlist listener and cleared when a new request starts.
     */
    private List<WaitlistEntry> clientWaitlist = new ArrayList<WaitlistEntry>();
    /**
     * Gets one count per side request; it is replaced on each createRequest.
     */
    private CountDownLatch countdown = new CountDownLatch(2);

    /**
     * Read once at construction, and null when there is no gym info.
     */
    private GymSettings gymSettings;

    public AsyncClassAdapterProvider(Context ctx, CredentialsManager credentialsMgr) {
        super(ctx);
        credentialsManager = credentialsMgr;
        gymSettings = credentialsMgr.getGymInfo() != null ?
                credentialsMgr.getGymInfo().getSettings() : null;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        return exception.getMessage();
    }

    @Override
    protected void waitForOtherThreads() {
        try {
            // The timeout result is not checked, so after 10 seconds the adapter is built with
            // whatever visits and waitlist entries have arrived.
            countdown.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ArrayAdapter<?> createListAdapter(
            GetClassesResponse response) {
        classes.clear();
        classes.addAll(response.getClasses());

        // Sorting by date sets the display order; the merge below matches classes by ID only.
        Collections.sort(classes, GetClassesResponse.getClassDataComparatorByDate());
        // Each visit marks only the first class with the same ID as a reservation, stores the
        // visit ID on it and replaces its visits with that one visit. For example, a visit for
        // class 7 marks class 7 only.
        for (Visit visit : clientVisits) {
            Integer classID = visit.getClassID();
            for (ClassData classData : classes) {
                if (classID.equals(classData.getId())) {
                    classData.setIsReservation(Boolean.TRUE);
                    classData.setVisitId(visit.getId());
                    List<Visit> visits = new ArrayList<Visit>();
                    visits.add(visit);
                    classData.setVisits(visits);
                    break;
                }
            }
        }

        // Applied after the visits, so a class matched by both a visit and a waitlist entry ends
        // up with the entry's ID, widened to long, as its visit ID.
        for (WaitlistEntry waitlistEntry : clientWaitlist) {
            Integer classID = waitlistEntry.getClassID();
            for (ClassData classData : classes) {
                if (classID.equals(classData.getId())) {
                    classData.setVisitId(waitlistEntry.getID().longValue());
                    classData.setWaitlistEntry(waitlistEntry);
                    break;
                }
            }
        }

        return new ClassArrayAdapter(getContext(), classes, gymSettings);
    }

    @Override
    protected AsyncSoapServerRequestTask<SoapMessageBuilder.GetClassesParam, GetClassesResponse> createRequest() {
        // each request waits for its own visits and waitlist requests
        countdown = new CountDownLatch(2);
        // The latch is replaced first, so that the countdowns from these requests reach the new
        // latch.
        asyncGetVisits();
        asyncGetWaitlist();
        return new AsyncGetClassesRequest("GetClasses",
                credentialsManager, startDate);
    }

    private void asyncGetWaitlist() {
        // A waitlist request still running from an earlier load is cancelled before its entries
        // are cleared.
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
        }
        clientWaitlist.clear();

        // With no client ID no request is made, and the count is released at once so the wait does
        // not run to its timeout.
        if (credentialsManager.getClientId() != null) {
            asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest(
                    "GetWaitlistEntries", credentialsManager);
            asyncGetWaitlistEntriesRequest.execute(createAsyncWaitlistListener());
        } else {
            asyncGetWaitlistDone();
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse> createAsyncWaitlistListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse>() {
            public void onServerRequestTaskComplete(
                    GetWaitlistEntriesResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetWaitlistEntries response=" + response);
                }

                // Entries are appended, then the count is released once on this path.
                clientWaitlist.addAll(response.getWaitlistEntries());
                asyncGetWaitlistDone();
            }

            public void onServerRequestTaskError(Exception exception, String taskTag) {
                // On error the count is still released, and the load goes on with no waitlist
                // entries.
                asyncGetWaitlistDone();
            }
        };
    }

    private void asyncGetWaitlistDone() {
        countdown.countDown();
    }

    private void asyncGetVisits() {
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
        }
        clientVisits.clear();

        if (credentialsManager.getClientId() != null) {
            // Fetches visits for the current client from startDate.
            asyncGetVisitsRequest = new AsyncGetVisitsRequest(
                    "GetVisits", credentialsManager,
                    credentialsManager.getClientId(), startDate);
            asyncGetVisitsRequest.execute(createAsyncGetVisitsListener());
        } else {
            asyncGetVisitsDone();
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse> createAsyncGetVisitsListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {
            public void onServerRequestTaskComplete(GetVisitsResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetVisits response=" + response);
                }

                clientVisits.addAll(response.getVisits());
                asyncGetVisitsDone();
            }

            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncGetVisitsDone();
            }
        };
    }

    private void asyncGetVisitsDone() {
        countdown.countDown();
    }

    @Override
    public Fragment getFragmentFromListPosition(ListView l, int position) {
        ClassData item = (ClassData) l.getAdapter().getItem(position);
        // A class is available unless its canceled flag is TRUE or its state is NotAvailable; a
        // null canceled flag counts as not canceled.
        final boolean isAvailable = !Boolean.TRUE.equals(item.getIsCanceled()) &&
                !ClassData.ClassRowState.NotAvailable.equals(item.getClassState());

        Fragment classDetailFragment = null;
        if (isAvailable) {
            // The detail fragment gets a copy of the full class list, and the clicked class's
            // index in it is found with indexOf, which gives -1 if the class is absent.
            ArrayList<ClassData> list = new ArrayList<ClassData>();
            list.addAll(classes);
            ClassData clickedClass = (ClassData) l.getItemAtPosition(position);
            int itemPosition = list.indexOf(clickedClass);
            classDetailFragment = NavigationActivityHelper
                    .getClassDetailFragment(list, itemPosition);
        }

        // Null when the class is not available.
        return classDetailFragment;
    }

    @Override
    protected ArrayList<? extends Serializable> getList() {
        return classes;
    }

    @Override
    protected void setList(ArrayList<? extends Serializable> list) {
        // The caller must pass a list of ClassData, as saved by getList.
        classes = (ArrayList<ClassData>) list;
    }
}
