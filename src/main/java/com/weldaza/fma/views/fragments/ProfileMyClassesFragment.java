/*
 * Shows the signed-in client's upcoming class visits and waitlist entries in one pull-to-refresh
 * list, with a two-button toolbar that switches between them. Both lists are cached in fields and
 * saved in the instance state, and a list is fetched from the server only when the selected one is
 * empty or the user pulls to refresh. Each server request is held in a field so that a new request
 * cancels the previous one, and onPause cancels all of them. Tapping a row fetches that class by
 * ID and start date and pushes a class detail screen, marked either as a reservation or as a
 * waitlist entry. The toolbar is shown or hidden after each successful waitlist response,
 * depending on whether any entries came back.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileMyClassesAdapter;
import com.weldaza.fma.views.fragments.adapters.ProfileMyWaitlistAdapter;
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

public class ProfileMyClassesFragment extends SherlockListFragment {
    private static final String TAG = ProfileMyClassesFragment.class.getName();

    /**
     * Bundle keys that onSaveInstanceState writes and onCreateView reads back, for the two cached
     * lists and the selected toolbar button.
     */
    private static final String SAVED_VISITS_LIST = "ProfileMyClassesFragment.SAVED_LIST";
    private static final String SAVED_WAITLIST_LIST = "ProfileMyClassesFragment.SAVED_WAITLIST_LIST";
    private final static String SAVED_MENU_ID = "ProfileMyClassesFragment.SAVED_MENU_ID";
    
    private CredentialsManager credentialsManager;

    /**
     * Cached upcoming class visits, filtered and sorted by date; an empty list makes onResume or a
     * button tap request it from the server.
     */
    private ArrayList<Visit> visits = new ArrayList<Visit>();
    /**
     * Non-null only while a visits request is in flight; both listener callbacks and onPause set
     * it back to null.
     */
    private AsyncGetVisitsRequest asyncGetVisitsRequest;

    /**
     * Cached waitlist entries; a successful response refills this list and also decides whether
     * the toolbar is visible.
     */
    private ArrayList<WaitlistEntry> waitlistVisits = new ArrayList<WaitlistEntry>();
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    private AsyncGetClassesRequest asyncGetClassesRequest;

	/**
	 * Holds the two toolbar buttons; the waitlist listener sets it to GONE when the latest
	 * successful response has no entries, which hides the toggle.
	 */
	private View toolbarMenu;
    
    private TextView toolbarMenuButtonClasses;
    private TextView toolbarMenuButtonWaitlist;
    /**
     * Holds either R.id.menu_classes or R.id.menu_waitlists; refreshData, onResume and
     * onListItemClick branch on it to pick which list to load, show or read.
     */
    private int selectedMenuButtonID;

    protected PullToRefreshListView pullToRefresh;
    protected DialogHelper dialogHelper;
    
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session lasts from onStart to onStop of the hosting activity.
		FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getSherlockActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Supplies the client ID and gym info used by the requests and adapters below.
        credentialsManager = ((Application) getSherlockActivity().getApplication())
                .getCredentialsManager();
        
        dialogHelper = new DialogHelper(getSherlockActivity());

        // Classes is the default tab; onCreateView overwrites this when there is saved state.
        selectedMenuButtonID = R.id.menu_classes;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v =
                inflater.inflate(R.layout.fragment_profile_myclasses, container, false);

        pullToRefresh = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh);
        pullToRefresh.setScrollingWhileRefreshingEnabled(false);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
            }
        });
        
        // A recreated fragment gets its lists back from the bundle, so onResume can show them
        // without making a server call.
        if(savedInstanceState != null) {
        	visits = (ArrayList<Visit>) savedInstanceState.get(SAVED_VISITS_LIST);
        	waitlistVisits = (ArrayList<WaitlistEntry>) savedInstanceState.get(SAVED_WAITLIST_LIST);
        	selectedMenuButtonID = savedInstanceState.getInt(SAVED_MENU_ID);
        }
        
        // Runs after the restore so the buttons' selected state matches the restored tab.
        setupToolbarMenu(v);
        
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ArrayList is Serializable, so each whole list goes into the bundle; its elements must be
		// Serializable too, or saving fails.
		outState.putSerializable(SAVED_VISITS_LIST, visits);
		outState.putSerializable(SAVED_WAITLIST_LIST, waitlistVisits);
		outState.putInt(SAVED_MENU_ID, selectedMenuButtonID);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Determine whether to get the waitlist visits.
		// If the toolbarMenu exists and is visible, then the fragment is being resumed after a fragment has been removed from the stack, does not need to reload waitlist entries.
		// Otherwise the fragment is being navigated to and the waitlist entries should get loaded to show the toolbarMenu or not.
		if (toolbarMenu != null && toolbarMenu.getVisibility() == View.GONE) {
			getAsyncGetWaitlistEntriesRequest();
		}
		
		// For example, with Classes selected and no visits cached, refreshData fetches visits;
		// with Waitlist selected and entries cached, only a new adapter is set.
		if((visits.isEmpty() && selectedMenuButtonID == R.id.menu_classes) 
			|| (waitlistVisits.isEmpty() && selectedMenuButtonID == R.id.menu_waitlists)) {
			// Server request if the list of the currently selected menu button is empty.
			refreshData();
		} else {
			// Update list with existing visits
			if(selectedMenuButtonID == R.id.menu_classes) {
	        	updateListWithVisits(visits);
			}
			else if(selectedMenuButtonID == R.id.menu_waitlists) {
	        	updateListWithWaitlists(waitlistVisits);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        // Cancels every request still in flight and clears its field, then stops the refresh
        // indicator and hides the progress dialog.
        if (asyncGetClassesRequest != null) {
        	asyncGetClassesRequest.cancel();
        	asyncGetClassesRequest = null;
        }
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
            asyncGetVisitsRequest = null;
        }
        if (asyncGetWaitlistEntriesRequest != null) {
        	asyncGetWaitlistEntriesRequest.cancel();
        	asyncGetWaitlistEntriesRequest = null;
        }
        pullToRefresh.onRefreshComplete();
        dialogHelper.hideModalProgressDialog();
	}

	/**
	 * Loads only the list for the selected tab; the other cached list is left untouched.
	 */
	protected void refreshData() {
		switch (selectedMenuButtonID) {
			case R.id.menu_classes:
				getAsyncGetVisitsRequest();
				break;
			case R.id.menu_waitlists:
				getAsyncGetWaitlistEntriesRequest();
				break;
			default:
				break;
		}
	}

	/**
	 * Both buttons share one listener that passes on the tapped view's ID, and their selected
	 * state mirrors selectedMenuButtonID.
	 */
	protected void setupToolbarMenu(View v) {
		toolbarMenu = v.findViewById(R.id.menu_myclasses);
		toolbarMenuButtonClasses = (TextView) v.findViewById(R.id.menu_classes);
		toolbarMenuButtonWaitlist = (TextView) v.findViewById(R.id.menu_waitlists);
		
 		View.OnClickListener buttonClickListener = new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				onScheduleTypeSelectorClick(v.getId());
 			}
 		};
 		
 		toolbarMenuButtonClasses.setOnClickListener(buttonClickListener);
 		toolbarMenuButtonWaitlist.setOnClickListener(buttonClickListener);
 		
 		toolbarMenuButtonClasses.setSelected(selectedMenuButtonID == R.id.menu_classes);
 		toolbarMenuButtonWaitlist.setSelected(selectedMenuButtonID == R.id.menu_waitlists);
	}
	
	/**
	 * Tapping the already-selected button while its list has data does nothing. Any other tap
	 * clears both buttons, selects the tapped one, and then shows that list's cache or fetches it.
	 * For example, tapping Classes while Waitlist is selected and no visits are cached selects
	 * Classes and calls refreshData.
	 */
	private void onScheduleTypeSelectorClick(int viewID) {
		boolean isListEmpty = true;
		
		if(selectedMenuButtonID == viewID){
			// Check to see if the current selected menu button list is empty.
			// If the list is populated, then skip refresh and keep the current list.
			if(viewID == R.id.menu_classes && visits.isEmpty() == false) {
				// Classes button was tapped again while the list is populated
				isListEmpty = false;
			} else if(viewID == R.id.menu_waitlists && waitlistVisits.isEmpty() == false) {
				// Waitlists button was tapped again while the list is populated
				isListEmpty = false;
			}
		}
		
		if(isListEmpty) {
			// Set the previously selected menu button to unselected
			toolbarMenuButtonClasses.setSelected(false);
			toolbarMenuButtonWaitlist.setSelected(false);
		
			// Set the newly selected menu button to selected.
			selectedMenuButtonID = viewID;
			
			// Update which list is being displayed.
			switch (selectedMenuButtonID) {
			case R.id.menu_classes:
				toolbarMenuButtonClasses.setSelected(true);
				
				// Check to see if the data needs to be refreshed or not
				if(visits.isEmpty() == false) {			        	
					updateListWithVisits(visits);
				} else {
					refreshData();
				}
				break;
			case R.id.menu_waitlists:
				toolbarMenuButtonWaitlist.setSelected(true);
				
				// Check to see if the data needs to be refreshed or not
				if(waitlistVisits.isEmpty() == false) {			        	
					updateListWithWaitlists(waitlistVisits);
				} else {
					refreshData();
				}
				break;
			default:
				break;
			}
		}
	}
	
	protected void getAsyncGetVisitsRequest() {
		if (asyncGetVisitsRequest != null) {
			asyncGetVisitsRequest.cancel();
		}
		// The modal dialog is shown only for non-pull requests, because a pull already shows its
		// own refresh indicator.
		if(!pullToRefresh.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}

		// The requested window runs from now to three months later; Calendar.add clamps the day,
		// so adding three months from the 31st lands on the 30th when the target month has only 30
		// days.
		Date fromDate = Calendar.getInstance().getTime();
		Calendar c = new GregorianCalendar();
		c.add(Calendar.MONTH, 3);
		Date toDate = c.getTime();

		asyncGetVisitsRequest = new AsyncGetVisitsRequest("GetVisitsRequest",
				credentialsManager, credentialsManager.getClientId(), fromDate, toDate);
		asyncGetVisitsRequest.execute(createAsyncGetVisitsRequestListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse> createAsyncGetVisitsRequestListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetVisitsResponse response, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest response=" + response);
				}
				// Clearing the field first means a later request will not try to cancel a task
				// that has already finished.
				asyncGetVisitsRequest = null;
				// On an unsuccessful response, the cached visits and the shown list stay as they
				// were, but the dialog and refresh indicator are still stopped.
				if (response.isSuccess()) {
					visits.clear();
					List<Visit> filteredList = response.getVisits();
					// filterList removes items from the response's own list, so that list must be
					// modifiable, or Iterator.remove throws UnsupportedOperationException.
					filterList(filteredList);
					visits.addAll(filteredList);
					//Sort the fragment's visits ArrayList based upon date.
					Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
					
					updateListWithVisits(visits);
				} 
				dialogHelper.hideModalProgressDialog();
				pullToRefresh.onRefreshComplete();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest error=" + exception);
				}
				asyncGetVisitsRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
				pullToRefresh.onRefreshComplete();
			}
		};
	}

	/**
	 * Removes items in place through the iterator, which avoids a ConcurrentModificationException.
	 * For example, from a future class, a past class and a future non-class visit, only the future
	 * class is kept.
	 */
	protected void filterList(List<Visit> list) {
		// Keep only visits that are classes and not in the past.
		Iterator<Visit> it = list.iterator();
		Visit visitData;
		while (it.hasNext()) {
			visitData = it.next();
			if (!VisitsFilter.isClass(visitData) || VisitsFilter.isBeforeNow(visitData)) {
				it.remove();
			}
		}
	}

	private void updateListWithVisits(ArrayList<Visit> visits) {
		// Instructor names are shown only when gym info is loaded and its settings allow them; if
		// gym info is null, they are hidden.
		boolean showInstructorName = credentialsManager.getGymInfo() != null ?
				credentialsManager.getGymInfo().getSettings().isInstructorNameAvailable() : false;
		// Each call sets a brand-new adapter, which replaces whatever list was shown before.
		pullToRefresh.getRefreshableView().setAdapter(
    			new ProfileMyClassesAdapter(getSherlockActivity(), visits, showInstructorName));
		
	}

	private void updateListWithWaitlists(ArrayList<WaitlistEntry> waitlistEntries) {
		boolean showInstructorName = credentialsManager.getGymInfo() != null ?
				credentialsManager.getGymInfo().getSettings().isInstructorNameAvailable() : false;
		pullToRefresh.getRefreshableView().setAdapter(
    			new ProfileMyWaitlistAdapter(getSherlockActivity(), waitlistEntries, showInstructorName));
	}

	/**
	 * Looks up the class by class ID and start date; the visit ID is not sent to the server and
	 * only goes to the listener, which attaches it to the result.
	 */
	private void getAsyncGetClassesRequest(Long visitID, Integer classID, Date fromDate) {
    	if(asyncGetClassesRequest != null) {
    		asyncGetClassesRequest.cancel();
    	}
		if(!pullToRefresh.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}
		
	    asyncGetClassesRequest = new AsyncGetClassesRequest("GetClassesRequest", credentialsManager, classID, fromDate);
	    asyncGetClassesRequest.execute(createAsyncGetClassesRequestListener(visitID));
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse> createAsyncGetClassesRequestListener(final Long visitID) {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetClassesResponse response, String taskTag) {
            	dialogHelper.hideModalProgressDialog();
            	
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClassesRequest response=" + response);
				}
				asyncGetClassesRequest = null;

        		// A class the server no longer returns, e.g. cancelled or moved, opens nothing.
        		if (response.isSuccess() && !response.getClasses().isEmpty()) {
        			ArrayList<ClassData> list = new ArrayList<ClassData>();
        			list.addAll(response.getClasses());
        			
        			// Only the first returned class is used. The tab selected when the response
        			// arrives decides whether it becomes a reservation carrying the visit ID or
        			// gets a WaitlistEntry whose ID is the passed value.
        			if(selectedMenuButtonID == R.id.menu_classes) {
            			list.get(0).setIsReservation(true);
        				list.get(0).setVisitId(visitID);
        			} else {
        				WaitlistEntry we = new WaitlistEntry();
        			
        				we.setID(visitID);
        				list.get(0).setWaitlistEntry(we);
        			}
        			
        			((MainTabActivity) getSherlockActivity()).addFragmentToStack(NavigationActivityHelper.getClassDetailFragment(list, 0));
        		}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClassesRequest error=" + exception);
				}
				asyncGetClassesRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}
	
	/**
	 * Unlike the visits request, this one shows no modal dialog. Without a client ID, no request
	 * is started and the field is only cleared.
	 */
	private void getAsyncGetWaitlistEntriesRequest() {
		if (asyncGetWaitlistEntriesRequest != null) {
			asyncGetWaitlistEntriesRequest.cancel();
		}
		if(credentialsManager.getClientId() != null) {
			asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest("GetWaitlistEntries", credentialsManager);
			asyncGetWaitlistEntriesRequest.execute(createAsyncWaitlistListener());
		} else {
			asyncGetWaitlistEntriesRequest = null;
		}
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse> createAsyncWaitlistListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetWaitlistEntriesResponse response, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetWaitlistEntries response=" + response);
				}
				
				// An unsuccessful response keeps the cached entries and the toolbar as they are.
				if (response.isSuccess()) {
					waitlistVisits.clear();
					waitlistVisits.addAll(response.getWaitlistEntries());

					// For example, a successful response with zero entries hides the toolbar, and
					// one with any entries shows it.
					toolbarMenu.setVisibility(waitlistVisits.isEmpty() ? View.GONE : View.VISIBLE);
				}
				
				// When this runs from onResume while Classes is selected, only the cache and
				// toolbar change and the shown list stays as it is.
				if(selectedMenuButtonID == R.id.menu_waitlists){
					updateListWithWaitlists(waitlistVisits);
					pullToRefresh.onRefreshComplete();
				}
				
				asyncGetWaitlistEntriesRequest = null;
	        }
			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetWaitlistEntries error=" + exception);
				}
				
				if(selectedMenuButtonID == R.id.menu_waitlists){
					pullToRefresh.onRefreshComplete();
				}
				
				asyncGetWaitlistEntriesRequest = null;
			}
		};
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// Both branches below overwrite these defaults.
		Integer classID = 0;
		Long visitID = 0L;
		Date startDate;
		
		// The row type depends on the selected tab, because each tab sets an adapter of the
		// matching item type; the cast relies on that pairing.
		if(selectedMenuButtonID == R.id.menu_classes) {
	        Visit item = (Visit) l.getItemAtPosition(position);
	        classID = item.getClassID();
	        visitID = item.getId();
        	startDate = item.getStartDateTime();
		} else {
	        WaitlistEntry item = (WaitlistEntry) l.getItemAtPosition(position);
	        classID = item.getClassID();
	        visitID = item.getID();
        	startDate = item.getStartDateTime();
		}
		
        // On the waitlist tab, visitID holds the waitlist entry's ID, which the classes listener
        // stores as the WaitlistEntry ID.
        getAsyncGetClassesRequest(visitID, classID, startDate);
    }
}
