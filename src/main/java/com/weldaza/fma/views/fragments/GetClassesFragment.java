/*
 * Lists the gym's bookable services for signed-in users and lets them pick several to check out.
 * On resume, an anonymous user sees only a logged-out text. For anyone else, asyncGetServices
 * fetches the list, and the pull-to-refresh gesture runs it again. The reply is sorted by the
 * gym's configured order, or alphabetically when no settings are cached, and is shown through
 * ServicesArrayAdapter. Each item click keeps the adapter's selection in step with the list's
 * checked positions. While any item is checked, a checkout action mode is open; its button gathers
 * the checked services and pushes a shopping cart fragment onto MainTabActivity's stack.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetServicesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ServicesArrayAdapter;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetClassesFragment extends SherlockListFragment {

	protected static final String TAG = GetClassesFragment.class.getSimpleName();
	/**
	 * The pending request, or null. onPause cancels it, and both listener callbacks reset it to
	 * null.
	 */
	private AsyncGetServicesRequest asyncGetServicesRequest;
	private DialogHelper dialogHelper;
	private ViewGroup loggedInView;
	private TextView loggedOutText;
	/**
	 * The open checkout action mode, or null. setCheckoutItemVisible and onDestroyActionMode keep
	 * it in step so that only one mode is started at a time.
	 */
	private ActionMode mMode;
	/**
	 * The last sorted reply; it is the same list object the adapter displays.
	 */
	private List<Service> list;
	protected PullToRefreshBase<ListView> pullToRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate, so it already exists when onResume, onPause and the listener use
		// it.
		dialogHelper = new DialogHelper(getSherlockActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_getclasses, container, false);
		pullToRefresh = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh);
		loggedOutText = (TextView) v.findViewById(R.id.store_loggedout);
		loggedInView = (ViewGroup) v.findViewById(R.id.store_loggedin);

		// A pull gesture runs the same fetch as onResume. Because the list is refreshing,
		// asyncGetServices then skips the modal dialog.
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				asyncGetServices();
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		ActionBar actionBar = getSherlockActivity().getSupportActionBar();

		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		Application application = (Application) getSherlockActivity().getApplication();
		boolean isAnonymousUser = application.getCredentialsManager().isAnonymousUser();
		// Anonymous users see the logged-out text, and nothing is fetched. Otherwise the list is
		// shown and fetched.
		if (isAnonymousUser) {
			showLoggedInViews(isAnonymousUser);
		} else {
			showLoggedInViews(isAnonymousUser);
			asyncGetServices();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The dialog is hidden even when no request is pending.
		if (asyncGetServicesRequest != null) {
			asyncGetServicesRequest.cancel();
		}
		dialogHelper.hideModalProgressDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getSherlockActivity());

		getSherlockActivity().setTheme(R.style.FitnessTheme);
	}

	private void showLoggedInViews(boolean isAnonymousUser) {
		loggedOutText.setVisibility(isAnonymousUser ? TextView.VISIBLE : TextView.GONE);
		loggedInView.setVisibility(!isAnonymousUser ? ViewGroup.VISIBLE : ViewGroup.GONE);
	}

	protected void asyncGetServices() {
		// A fetch started by the pull gesture relies on the pull-to-refresh indicator; all other
		// fetches show a modal dialog instead.
		if (!pullToRefresh.isRefreshing()) {
			dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);
		}

		Application application = (Application) getSherlockActivity().getApplication();
		// The gym info may not be cached yet (as after the process restarted): then no filter is sent.
		GymSettings settings = application.getCredentialsManager().getGymInfo() == null ? null
				: application.getCredentialsManager().getGymInfo().getSettings();
		asyncGetServicesRequest = new AsyncGetServicesRequest(
				"GetServices", application.getCredentialsManager(), settings == null ? null : settings.getServiceCategoriesIdsFilter());
		asyncGetServicesRequest.execute(createGetServicesListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetServicesResponse> createGetServicesListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetServicesResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetServicesResponse response, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetServices response=" + response);
				}
				asyncGetServicesRequest = null;
				// When the reply is not a success, the current list stays unchanged and no error
				// dialog appears. Only the dialog and the refresh indicator are cleared.
				if (response.isSuccess()) {
					List<Service> responseList = response.getServices();

					CredentialsManager credentialsManager = ((Application) getSherlockActivity()
							.getApplication()).getCredentialsManager();
					GymSettings settings = null;
					if (credentialsManager.getGymInfo() != null) {
						settings = credentialsManager.getGymInfo().getSettings();
					}
					// Sorts the reply list in place. The comparator comes from the gym's
					// configured sort order enum, or from ALPHABETICALLY when no gym info is
					// cached.
					Collections.sort(responseList,
							(settings == null ? GetServicesSortOrder.ALPHABETICALLY : settings
									.getGetServicesSortOrder()).getComparator());

					list = responseList;
					setListAdapter(new ServicesArrayAdapter(getSherlockActivity(), list));
				}
				// Runs for both successful and unsuccessful replies, so the dialog and the refresh
				// spinner always stop.
				dialogHelper.hideModalProgressDialog();
				pullToRefresh.onRefreshComplete();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetServices error=" + exception);
				}
				asyncGetServicesRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
				pullToRefresh.onRefreshComplete();
			}
		};
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Counts only true entries, because the array can keep false entries for positions that
		// were unchecked. For example, keys {2: true, 5: false} give a count of 1, not 2.
		SparseBooleanArray checkedItemPositions = l.getCheckedItemPositions();
		int checkedItemsCount = 0;
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			if (checkedItemPositions.get(checkedItemPositions.keyAt(i), false)) {
				checkedItemsCount++;
			}
		}

		// the list has a pull-to-refresh header, so adapter positions are shifted by one
		((ServicesArrayAdapter) ((WrapperListAdapter) l.getAdapter()).getWrappedAdapter())
				.toggleItemAtPosition(position - 1);

		// Opens the checkout mode when the first item is checked and finishes it when the count
		// drops back to zero.
		setCheckoutItemVisible(checkedItemsCount > 0);
	}

	private void setCheckoutItemVisible(boolean visible) {
		// The mMode guard keeps a second action mode from starting and keeps a null mode from
		// being finished.
		if (visible && mMode == null) {
			mMode = getSherlockActivity().startActionMode(new ActionModeCheckout());
		} else if (!visible && mMode != null) {
			mMode.finish();
			mMode = null;
		}
	}

	private void onCheckoutButtonClick() {
		ArrayList<Service> itemList = new ArrayList<Service>();
		// These are list positions that include the header. getItemAtPosition on the ListView
		// resolves them through the header wrapper, so the minus one used in onListItemClick is
		// not needed here.
		SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			int index = checkedItemPositions.keyAt(i);
			if (checkedItemPositions.get(index, false)) {
				Service item = (Service) getListView().getItemAtPosition(index);
				itemList.add(item);
			}
		}
		((MainTabActivity) getSherlockActivity()).addFragmentToStack(NavigationActivityHelper.getShoppingCartFragment(itemList));
	}

	private class ActionModeCheckout implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(
					Menu.NONE, R.id.getclasses_checkout, Menu.NONE, R.string.getclasses_checkout)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean ret = false;

			switch (item.getItemId()) {
				case R.id.getclasses_checkout:
					onCheckoutButtonClick();
					break;
				default:
					break;
			}

			// Every button click ends the mode, so onDestroyActionMode clears the selection even
			// after a checkout. The method always returns false.
			mode.finish();
			return ret;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears both the list's checked positions and the adapter's selections so the two
			// agree. Resetting mMode lets the next click start a new mode.
			getListView().getCheckedItemPositions().clear();
			((ServicesArrayAdapter) getListAdapter()).clearSelections();
			mMode = null;
		}
	}
}
