/*
 * Shows the signed-in client's purchases from the past year in a pull-to-refresh list, newest
 * first. onCreate obtains the credentials manager and dialog helper that every later step uses,
 * and onCreateView wires the pull gesture to the same fetch that onResume starts when a client id
 * is present. The fetch cancels any earlier request, stores the new one in
 * asyncGetPurchasesRequest and gives it a listener. On either success or error, that listener
 * clears the field, hides the modal dialog and ends the refresh. onPause cancels a pending request
 * and resets both progress indicators when the fragment leaves the screen.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncGetPurchasesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ProfileMyPurchasesAdapter;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProfileMyPurchasesFragment extends SherlockFragment implements OnItemClickListener {

	private static final String TAG = ProfileMyPurchasesFragment.class.getName();
	
	private CredentialsManager credentialsManager;
	protected PullToRefreshBase<ListView> pullToRefresh;
	/**
	 * Backing list for the adapter; each successful response clears it and refills it in place
	 * rather than replacing it.
	 */
	private List<SaleItem> purchases = new ArrayList<SaleItem>();
	/**
	 * The request in flight, or null when there is none; the fetch sets it, and onPause and both
	 * listener callbacks reset it to null.
	 */
	private AsyncGetPurchasesRequest asyncGetPurchasesRequest;
	
	protected DialogHelper dialogHelper;
	
	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getSherlockActivity();
		// The analytics session is tied to onStart and onStop, so it spans the time the fragment
		// is visible.
		FlurryAgent.onStartSession(activity,
				ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getSherlockActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before onCreateView and onResume, which both read credentialsManager.
		credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();
		dialogHelper = new DialogHelper(getSherlockActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_mypurchases, container, false);
		
		pullToRefresh = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh);
		pullToRefresh.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// A pull reuses the normal fetch; because isRefreshing is then true, the modal
            	// dialog is skipped and the pull header is the only indicator.
            	getAsyncGetPurchasesRequest(credentialsManager.getClientId());
            }
		});
		pullToRefresh.getRefreshableView().setOnItemClickListener(this);
		
		View emptyView = v.findViewById(android.R.id.empty);
		// The empty view shows while no adapter is set or the adapter has no rows.
		pullToRefresh.getRefreshableView().setEmptyView(emptyView);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// With no client id the fetch is skipped and the list keeps whatever it showed before.
		if (credentialsManager.getClientId() != null) {
			getAsyncGetPurchasesRequest(credentialsManager.getClientId());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (asyncGetPurchasesRequest != null) {
			asyncGetPurchasesRequest.cancel();
			asyncGetPurchasesRequest = null;
		}
		// Resets both progress indicators so neither stays visible after the fragment leaves the
		// screen.
		pullToRefresh.onRefreshComplete();
		dialogHelper.hideModalProgressDialog();
	}

	private void getAsyncGetPurchasesRequest(String clientID) {
		// A repeated pull or resume cancels the earlier request before the field is overwritten,
		// so the fragment holds one request at a time.
		if (asyncGetPurchasesRequest != null) {
			asyncGetPurchasesRequest.cancel();
		}
		// The modal dialog appears only for fetches not started by a pull.
		if (!pullToRefresh.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}
		// Purchases from one year ago up to today
		Calendar c = new GregorianCalendar();
		// GregorianCalendar clamps the day when the earlier year lacks it, so the window is one
		// calendar year ending now.
		c.add(Calendar.YEAR, -1);
		Date fromDate = c.getTime();
		
		// This is read a moment after fromDate, so the window can run slightly longer than a year.
		Date toDate = Calendar.getInstance().getTime();
		
		asyncGetPurchasesRequest = new AsyncGetPurchasesRequest("GetPurchasesRequest", credentialsManager, clientID, fromDate, toDate);
		asyncGetPurchasesRequest.execute(createAsyncGetPurchasesRequestListener());
	}

	private ServerRequestTaskListener<GetPurchasesResponse> createAsyncGetPurchasesRequestListener() {
		return new ServerRequestTaskListener<GetPurchasesResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetPurchasesResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();

				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetPurchasesRequest response=" + response);
				}
				// Cleared first so a later fetch does not try to cancel a request that has already
				// finished.
				asyncGetPurchasesRequest = null;
				
				// An unsuccessful response keeps the old list and adapter and shows no dialog,
				// unlike onServerRequestTaskError.
				if (response.isSuccess()) {
					purchases.clear();
					purchases.addAll(response.getSaleItems());
					Collections.sort(purchases, GetPurchasesResponse.getSaleItemComparatorByDate());
					// Reversing the comparator's order puts its last element first, so a
					// comparator that orders dates ascending yields a newest-first list.
					Collections.reverse(purchases);
					// Each success installs a fresh adapter over the same purchases list.
					pullToRefresh.getRefreshableView().setAdapter(
							new ProfileMyPurchasesAdapter(getSherlockActivity(), purchases));
				}
				// Runs for both successful and unsuccessful responses.
				pullToRefresh.onRefreshComplete();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest error=" + exception);
				}
				asyncGetPurchasesRequest = null;
				dialogHelper.hideModalProgressDialog();
				// Transport errors alert the user, whereas a failed response only leaves the list
				// unchanged.
				dialogHelper.showConnectionErrorDialog();
				pullToRefresh.onRefreshComplete();
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
