/*
 * Lists the bookable appointment items of one session type for a single displayed day, with arrow
 * buttons for the previous and next day, a date-picker dialog and pull-to-refresh. Every way of
 * changing or reloading the day goes through onDateChanged, which stores the date, retitles the
 * bar and calls asyncGetBookableItems. That method cancels any earlier request, so the request
 * field holds only the latest one. The response listener sorts the items when the gym's settings
 * ask for it and installs them as the list adapter. onResume has to run before any load because it
 * sets the credentialsManager that the request uses; onPause cancels the pending load and hides
 * the progress dialog.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetBookableItemsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.BookableItemsArrayAdapter;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleAppointmentItemsFragment extends SherlockListFragment {
    protected static final String TAG = ScheduleAppointmentItemsFragment.class.getSimpleName();
    /**
     * Key under which the caller stores the Serializable SessionType in the fragment's arguments;
     * its id selects which items are requested.
     */
    public static final String ARGS_SESSION_TYPE = "ScheduleClassDetail.ARGS_SESSION_TYPE";

    private CredentialsManager credentialsManager;

    protected DialogHelper dialogHelper;

    private Calendar calendar;//stores the displayed date
    /**
     * Created on first use by onCreateDateDialog and reused after that.
     */
    private CalendarDatePickerDialog dateDialog;
    private DateFormat formatter;
    protected TextView controlTitle;
    protected Button leftControl;
    protected Button rightControl;
    protected ImageView calendarButton;

    protected PullToRefreshListView pullToRefresh;

    private SessionType selectedSessionType;

    /**
     * Read from the gym settings on every resume; false when no gym info or settings are
     * available.
     */
    private boolean sortAppointmentsByDate;

    /**
     * The newest request. It is cleared when it succeeds, but left set after a cancel in onPause
     * or after an error, and a set field makes onResume load again.
     */
    private AsyncGetBookableItemsRequest asyncGetBookableItemsRequest;

    @Override
    public void onStart() {
        super.onStart();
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
        final Bundle args = getArguments();
        if (args != null) {
            // Every load reads selectedSessionType's id, so the fragment has to be given
            // ARGS_SESSION_TYPE in its arguments.
            selectedSessionType = (SessionType) args.getSerializable(ARGS_SESSION_TYPE);
        }
        // Starts at the current date and time. The arrows keep that time of day, while a date
        // picked in the dialog resets it to midnight.
        calendar = Calendar.getInstance();
        // The medium date format follows the device's locale settings.
        formatter = android.text.format.DateFormat.getMediumDateFormat(getSherlockActivity());
        dialogHelper = new DialogHelper(getSherlockActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "onCreateView called...");
        }

        View v = inflater.inflate(R.layout.fragment_appointments_items, container, false);
        setupCalendarNavigationBar(v);
        createTitleBarCustomButtons();
        setupListView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();
        final GymSettings gymSettings = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings() : null;
        sortAppointmentsByDate = gymSettings != null ? gymSettings.getSortAppointmentsByDate() : false;

        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // Loads only when no adapter is set or a load was stopped unfinished by onPause, so coming
        // back from a detail screen keeps the current list. An empty day, or a new day that failed
        // to load, leaves the adapter null, so that day is fetched again on the next resume.
        if (getListAdapter() == null || asyncGetBookableItemsRequest != null) {
            onDateChanged(calendar.getTime());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();

        if (asyncGetBookableItemsRequest != null) {
            asyncGetBookableItemsRequest.cancel();
        }
        dialogHelper.hideModalProgressDialog();
        // The custom action-bar view with the calendar button is hidden while the fragment is
        // paused, and onResume turns it back on.
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item comes from the ListView's own adapter. When NavigationActivityHelper returns no
        // detail fragment for it, the click does nothing; otherwise the detail fragment is pushed
        // onto MainTabActivity's stack.
        final ScheduleItem item = (ScheduleItem) l.getAdapter().getItem(position);
        final Fragment nextFragment = NavigationActivityHelper.getAppointmentDetailFragment(item);
        if (nextFragment != null) {
            ((MainTabActivity) getSherlockActivity()).addFragmentToStack(nextFragment);
        }
    }

    private void createTitleBarCustomButtons() {
        // Inflated into the action bar as a custom view placed at the right and centred
        // vertically, as wide as its content and as tall as the bar. Only the calendar button is
        // active; the filter button is hidden.
        final View customNav = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.schedule_custom_navigation, null);
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getSherlockActivity().getSupportActionBar().setCustomView(customNav, params);

        calendarButton = ((ImageView) customNav.findViewById(R.id.schedule_calendar));
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onCreateDateDialog().show();
            }
        });

        final ImageView filterButton = ((ImageView) customNav.findViewById(R.id.schedule_filter));
        filterButton.setVisibility(View.GONE);
    }

    protected Dialog onCreateDateDialog() {
        // Built once and reused. Its initial year, month and day come from the displayed date at
        // the time of the first call, with the month zero-based as Calendar stores it.
        if (dateDialog == null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(calendar.getTime());

            int mYear = cal.get(Calendar.YEAR);
            int mMonth = cal.get(Calendar.MONTH);
            int mDay = cal.get(Calendar.DAY_OF_MONTH);

            dateDialog = new CalendarDatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
        }
        return dateDialog;
    }

    private void setupListView(final View v) {
        pullToRefresh = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh);
        // Scrolling is blocked while a refresh runs. A pull reloads the currently displayed day
        // through onDateChanged.
        pullToRefresh.setScrollingWhileRefreshingEnabled(false);

        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onDateChanged(calendar.getTime());
            }
        });

        // Adds an empty footer row with no data that cannot be selected.
        TextView view = new TextView(getSherlockActivity());
        view.setLines(0);
        pullToRefresh.getRefreshableView().addFooterView(view, null, false);
    }

    private void setupCalendarNavigationBar(View v) {
        leftControl = (Button) v.findViewById(R.id.navigation_left);
        rightControl = (Button) v.findViewById(R.id.navigation_right);
        controlTitle = (TextView) v.findViewById(R.id.title);

        leftControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year, so one day back from the 1st of a month
                // gives the last day of the previous month; onDateChanged then sets that same time
                // again.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                onDateChanged(calendar.getTime());
            }
        });

        rightControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                onDateChanged(calendar.getTime());
            }
        });

        updateControlTitle(calendar.getTime());
    }

    private void updateControlTitle(final Date date) {
        final String dateString = formatter.format(date);
        // The full weekday name ("EEEE") is joined to the locale's medium date with a comma.
        String text = android.text.format.DateFormat.format("EEEE", date) + ", " + dateString;
        controlTitle.setText(text);
    }

    /**
     * Single entry point for the arrows, the picker, pull-to-refresh and onResume; because the
     * date is stored first, later arrow clicks step from it.
     */
    protected void onDateChanged(final Date date) {
        calendar.setTime(date);
        updateControlTitle(date);
        asyncGetBookableItems(date);
    }

    private CalendarDatePickerDialog.OnDateSetListener mDateSetListener =
        new CalendarDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                changeStartDate(dayOfMonth, monthOfYear, year);
            }
        };

    private void changeStartDate(int day, int month, int year) {
        // The picker's month is passed on unchanged, and GregorianCalendar treats it as zero-based
        // (0 is January); the time of day becomes midnight.
        Calendar cal = new GregorianCalendar(year, month, day);
        onDateChanged(cal.getTime());
    }

    private void asyncGetBookableItems(Date startDate) {
        // A pull-to-refresh shows its own indicator, so the modal progress dialog is shown only
        // for other loads.
        if (!pullToRefresh.isRefreshing()) {
            dialogHelper.showModalProgressDialog();
        }
        // The previous request is cancelled before it is replaced, so after quick arrow clicks the
        // field holds only the request for the last day chosen.
        if (asyncGetBookableItemsRequest != null) {
            asyncGetBookableItemsRequest.cancel();
        }
        asyncGetBookableItemsRequest = new AsyncGetBookableItemsRequest("GetBookableItems", credentialsManager, selectedSessionType.getId(), startDate);
        asyncGetBookableItemsRequest.execute(createAsyncGetBookableItemsListener());
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetBookableItemsResponse> createAsyncGetBookableItemsListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetBookableItemsResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetBookableItemsResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetBookableItems response=" + response);
                }
                asyncGetBookableItemsRequest = null;
                // Collections.sort orders the response's own list in place, using the response's
                // date comparator, and only when the gym setting was true at the last resume.
                final List<ScheduleItem> items = response.getScheduleItems();
                if (sortAppointmentsByDate) {//Sort appointments by date only if enabled in gym settings.
                    Collections.sort(items, GetBookableItemsResponse.getItemComparatorByDate());
                }

                // An empty result removes the adapter instead of installing an empty one, so the
                // previous day's rows disappear.
                if (!items.isEmpty()) {
                    setListAdapter(new BookableItemsArrayAdapter(getSherlockActivity(), items));
                } else {
                    setListAdapter(null);
                }
                // Both indicators are cleared, whichever of them was showing.
                dialogHelper.hideModalProgressDialog();
                pullToRefresh.onRefreshComplete();
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                // A failed load of a new day drops the previous day's list, which the title no
                // longer shows. A failed pull-to-refresh keeps the day's list.
                if (!pullToRefresh.isRefreshing()) {
                    setListAdapter(null);
                }
                dialogHelper.hideModalProgressDialog();
                pullToRefresh.onRefreshComplete();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }
}
