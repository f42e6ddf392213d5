/*
 * Shows the schedule tab's list for the selected type and day. onCreate builds the three
 * providers, registers the fragment as their listener, and picks the active one from saved state
 * or the first type the gym settings enable. onCreateView wires the selector, the day navigator,
 * the action bar buttons and the pull-to-refresh list. Every reload goes through onDateChanged,
 * which stores the day, retitles the navigator, shows a spinner and starts the active provider.
 * The provider answers through onAsyncCallSuccess or onAsyncCallError, which ignore any provider
 * other than activeProvider.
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
import android.widget.ArrayAdapter;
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
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncAppointmentsAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncClassAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncWorkshopsAdapterProvider;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Schedule tab root. A selector switches between classes, appointments and workshops, as the gym
 * settings enable them; each drives its own list provider. Classes and workshops are loaded for the
 * day shown in the navigator (arrows, or the calendar button in the action bar); appointments
 * ignore the day, so the navigator is hidden for them.
 */
public class ScheduleMain extends SherlockListFragment implements BackButtonSupportable,
        AsyncListProviderListener {
    protected static final String TAG = ScheduleMain.class.getSimpleName();
    /**
     * Bundle keys carry the class name so they stand apart from other entries written into the
     * same Bundle.
     */
    private static final String SAVED_MENU_ID = "ScheduleMain.selectedMenu";
    private static final String SAVED_DATE = "ScheduleMain.date";

    private CredentialsManager credentialsManager;

    protected DialogHelper dialogHelper;

    /**
     * Read and written by the arrows, the date picker, pull-to-refresh and the saved state;
     * onDateChanged is the one path that reloads after it changes.
     */
    private Calendar calendar;//stores the displayed date
    private DateFormat formatter;
    protected View navigationBar;
    protected TextView controlTitle;
    protected Button leftControl;
    protected Button rightControl;
    protected ImageView calendarButton;

    protected PullToRefreshListView pullToRefresh;

    private TextView menuClasses;
    private TextView menuAppointments;
    private TextView menuWorkshops;
    /**
     * View id of the selected selector button. It also picks the provider through getProvider and
     * is the value onSaveInstanceState stores.
     */
    private int selectedMenuButtonID;

    private AsyncClassAdapterProvider classProvider;
    private AsyncAppointmentsAdapterProvider appointmentsProvider;
    private AsyncWorkshopsAdapterProvider workshopsProvider;
    /**
     * Always the provider for selectedMenuButtonID; onCreate and onScheduleTypeSelectorClick
     * change both together, and provider callbacks are matched against it by identity.
     */
    private AsyncListAdapterProvider<?, ?> activeProvider;

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop.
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
        credentialsManager = ((Application) getSherlockActivity().getApplication())
                .getCredentialsManager();
        dialogHelper = new DialogHelper(getSherlockActivity());
        // Starts at today, with the current time of day.
        calendar = Calendar.getInstance();
        // Follows the device's locale and date settings.
        formatter = android.text.format.DateFormat.getMediumDateFormat(getSherlockActivity());

        // The providers make their Handler when built, so they are built here on the UI thread.
        classProvider = new AsyncClassAdapterProvider(getSherlockActivity(), credentialsManager);
        appointmentsProvider = new AsyncAppointmentsAdapterProvider(getSherlockActivity(),
                credentialsManager);
        workshopsProvider = new AsyncWorkshopsAdapterProvider(getSherlockActivity(),
                credentialsManager);
        classProvider.setAsyncListAdapterListener(this);
        appointmentsProvider.setAsyncListAdapterListener(this);
        workshopsProvider.setAsyncListAdapterListener(this);

        // The default is computed first, so a fresh start, or a Bundle without the key, shows the
        // first enabled type.
        selectedMenuButtonID = getDefaultMenuButtonID();
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_MENU_ID)) {
            selectedMenuButtonID = savedInstanceState.getInt(SAVED_MENU_ID);
            // onSaveInstanceState always writes this key together with SAVED_MENU_ID, so checking
            // one key covers both.
            calendar.setTimeInMillis(savedInstanceState.getLong(SAVED_DATE));
            // All providers share one Bundle key, so only the selected one was saved.
            getProvider(selectedMenuButtonID).onRestoreInstance(savedInstanceState);
        }
        activeProvider = getProvider(selectedMenuButtonID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "onCreateView called...");
        }

        View v = inflater.inflate(R.layout.schedule_main, container, false);
        // Order matters. setupToolbarMenu reads selectedMenuButtonID set in onCreate. The
        // navigator and list views found below must be assigned before onResume calls
        // updateNavigationVisibility and onDateChanged.
        setupToolbarMenu(v);
        setupCalendarNavigationBar(v);
        // Replaces the action bar's custom view. onResume shows it and onPause hides it again, so
        // other screens do not keep the buttons.
        createTitleBarCustomButtons();
        setupListView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // The tab root shows no home or up button.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Also turns the action bar's custom view back on after onPause switched it off, unless
        // appointments are selected.
        updateNavigationVisibility();
        // Loads only when no adapter is set, so coming back from a detail screen keeps the current
        // list.
        if (getListAdapter() == null) {
            // Reloads the day already stored in calendar.
            onDateChanged(calendar.getTime());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a load still running and removes its spinner so neither outlives the screen.
        activeProvider.cancelRequest();
        dialogHelper.hideModalProgressDialog();
        // Clears the pull-to-refresh indicator too, since either spinner may be up.
        pullToRefresh.onRefreshComplete();
        // Keeps the calendar button off the screens shown next.
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_MENU_ID, selectedMenuButtonID);
        outState.putLong(SAVED_DATE, calendar.getTimeInMillis());
        // The provider writes its own state into the same Bundle; only the active one is saved,
        // which matches the restore in onCreate.
        activeProvider.onSaveInstance(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The active provider maps the clicked row to the detail fragment to push.
        final Fragment nextFragment = activeProvider.getFragmentFromListPosition(l, position);
        // Null for rows that open nothing (headers, canceled classes, a program narrowing the
        // appointment list).
        if (nextFragment != null) {
            ((MainTabActivity) getSherlockActivity()).addFragmentToStack(nextFragment);
        }
    }

    @Override
    public boolean backButtonPressed() {
        // The active provider decides; false lets the activity handle the key.
        return activeProvider.backKeyPressed();
    }

    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> provider, ArrayAdapter<?> adapter) {
        // A late answer of a provider that is no longer selected is dropped.
        if (provider != activeProvider) {
            return;
        }
        // Reached only for the active provider, whose adapter replaces the list.
        setListAdapter(adapter);
        // Both indicators are cleared, because the load may have started from the modal spinner
        // path or from pull-to-refresh.
        dialogHelper.hideModalProgressDialog();
        pullToRefresh.onRefreshComplete();
    }

    @Override
    public void onAsyncCallError(AsyncListAdapterProvider<?, ?> provider, String message) {
        if (provider != activeProvider) {
            return;
        }
        dialogHelper.hideModalProgressDialog();
        pullToRefresh.onRefreshComplete();
        // The provider's message is shown as given, under a generic error title.
        dialogHelper.showAlertDialog(getString(R.string.dialog_error_title), message);
    }

    private GymSettings getGymSettings() {
        // Null while no gym info is loaded.
        return credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo()
                .getSettings() : null;
    }

    private boolean isMenuButtonEnabled(int viewID) {
        final GymSettings settings = getGymSettings();
        // Without settings, every type counts as disabled: all three buttons and the selector are
        // hidden, and getDefaultMenuButtonID falls back to classes.
        if (settings == null) {
            return false;
        }
        switch (viewID) {
            case R.id.schedule_menu_classes:
                // Boolean.TRUE.equals treats a null setting as disabled.
                return Boolean.TRUE.equals(settings.getEnableClasses());
            case R.id.schedule_menu_appointments:
                return Boolean.TRUE.equals(settings.getEnableAppointments());
            case R.id.schedule_menu_workshops:
                return Boolean.TRUE.equals(settings.getEnableWorkshops());
            default:
                return false;
        }
    }

    /**
     * The first enabled type, in selector order. Classes when the settings enable none.
     */
    private int getDefaultMenuButtonID() {
        // Example: classes off, appointments off and workshops on gives workshops. When classes
        // are on, classes are returned without checking the rest.
        if (!isMenuButtonEnabled(R.id.schedule_menu_classes)) {
            if (isMenuButtonEnabled(R.id.schedule_menu_appointments)) {
                return R.id.schedule_menu_appointments;
            }
            if (isMenuButtonEnabled(R.id.schedule_menu_workshops)) {
                return R.id.schedule_menu_workshops;
            }
        }
        return R.id.schedule_menu_classes;
    }

    private AsyncListAdapterProvider<?, ?> getProvider(int viewID) {
        switch (viewID) {
            case R.id.schedule_menu_appointments:
                return appointmentsProvider;
            case R.id.schedule_menu_workshops:
                return workshopsProvider;
            default:
                // Classes, and any id not matched above.
                return classProvider;
        }
    }

    protected void setupToolbarMenu(View v) {
        final View toolbarMenu = v.findViewById(R.id.schedule_menu);
        menuClasses = (TextView) v.findViewById(R.id.schedule_menu_classes);
        menuAppointments = (TextView) v.findViewById(R.id.schedule_menu_appointments);
        menuWorkshops = (TextView) v.findViewById(R.id.schedule_menu_workshops);

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScheduleTypeSelectorClick(v.getId());
            }
        };

        // Example: classes and workshops enabled gives 2, so the selector is shown. Appointments
        // alone gives 1, so the selector is hidden and that type is shown without a choice.
        int enabledCount = 0;
        for (TextView button : new TextView[]{menuClasses, menuAppointments, menuWorkshops}) {
            final boolean enabled = isMenuButtonEnabled(button.getId());
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
            button.setOnClickListener(buttonClickListener);
            // Marks the restored or default type.
            button.setSelected(selectedMenuButtonID == button.getId());
            if (enabled) {
                enabledCount++;
            }
        }
        // A single type needs no selector.
        toolbarMenu.setVisibility(enabledCount > 1 ? View.VISIBLE : View.GONE);
    }

    private void onScheduleTypeSelectorClick(int viewID) {
        // Tapping the type already selected does nothing; pull-to-refresh is what reloads it.
        if (viewID == selectedMenuButtonID) {
            return;
        }
        // Cancels the old provider's load before switching; any answer it still delivers is
        // dropped by the identity check in the callbacks.
        activeProvider.cancelRequest();
        selectedMenuButtonID = viewID;
        // Kept in step with selectedMenuButtonID.
        activeProvider = getProvider(viewID);

        menuClasses.setSelected(viewID == R.id.schedule_menu_classes);
        menuAppointments.setSelected(viewID == R.id.schedule_menu_appointments);
        menuWorkshops.setSelected(viewID == R.id.schedule_menu_workshops);

        updateNavigationVisibility();
        // Clears the old type's rows so they cannot be clicked while the new list loads.
        setListAdapter(null);
        // The new type loads for the day already shown.
        onDateChanged(calendar.getTime());
    }

    /**
     * The day navigator and the calendar button serve classes and workshops only.
     */
    private void updateNavigationVisibility() {
        // Only the appointments provider counts as undated.
        final boolean dated = activeProvider != appointmentsProvider;
        navigationBar.setVisibility(dated ? View.VISIBLE : View.GONE);
        // The custom view holds the calendar button, so it is shown and hidden together with the
        // navigator.
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(dated);
    }

    private void createTitleBarCustomButtons() {
        // Inflated without a parent; the layout params go to setCustomView instead.
        final View customNav = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.schedule_custom_navigation, null);
        // Right-aligned and vertically centred, as wide as its content and as tall as the action
        // bar.
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getSherlockActivity().getSupportActionBar().setCustomView(customNav, params);

        calendarButton = ((ImageView) customNav.findViewById(R.id.schedule_calendar));
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new dialog on every tap, so it always opens on the day currently in calendar.
                onCreateDateDialog().show();
            }
        });

        // No filter is wired to the schedule lists.
        final ImageView filterButton = ((ImageView) customNav.findViewById(R.id.schedule_filter));
        filterButton.setVisibility(View.GONE);
    }

    /**
     * Opens on the date shown.
     */
    protected Dialog onCreateDateDialog() {
        // A copy, so reading its fields never changes the displayed day.
        Calendar cal = new GregorianCalendar();
        cal.setTime(calendar.getTime());

        int mYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, with January as 0. It is passed on unchanged, and
        // onDateSet hands monthOfYear straight to GregorianCalendar, which uses the same
        // numbering.
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        return new CalendarDatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
    }

    private void setupListView(final View v) {
        pullToRefresh = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh);
        // The list cannot be scrolled while a refresh runs.
        pullToRefresh.setScrollingWhileRefreshingEnabled(false);

        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads the same day. The list is refreshing at this point, so onDateChanged
                // skips the modal spinner.
                onDateChanged(calendar.getTime());
            }
        });
    }

    private void setupCalendarNavigationBar(View v) {
        navigationBar = v.findViewById(R.id.schedule_navigation);
        leftControl = (Button) v.findViewById(R.id.navigation_left);
        rightControl = (Button) v.findViewById(R.id.navigation_right);
        controlTitle = (TextView) v.findViewById(R.id.title);

        leftControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add rolls over month and year: one day back from 1 March gives 28 or 29
                // February.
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

        // Titles the day restored or chosen in onCreate before any load.
        updateControlTitle(calendar.getTime());
    }

    private void updateControlTitle(final Date date) {
        // The "EEEE" pattern gives the full weekday name in the device language, such as "Monday".
        final String dateString = formatter.format(date);
        // Weekday name, then the locale's medium date format.
        String text = android.text.format.DateFormat.format("EEEE", date) + ", " + dateString;
        controlTitle.setText(text);
    }

    /**
     * Single entry point for a new day: store it, retitle, reload the selected list.
     */
    protected void onDateChanged(final Date date) {
        // Stored first, so the saved state, the arrows and the picker all continue from the new
        // day.
        calendar.setTime(date);
        updateControlTitle(date);
        // The modal spinner is skipped during pull-to-refresh, which shows its own indicator.
        if (!pullToRefresh.isRefreshing()) {
            dialogHelper.showModalProgressDialog();
        }
        // The provider gets the new day before startRequest is called, so the request starts with
        // that day already set.
        activeProvider.setDateParam(date);
        activeProvider.startRequest();
    }

    /**
     * Created with the fragment and passed to every date dialog. A picked day also sets calendar's
     * time of day to midnight, so later arrow steps keep midnight.
     */
    private CalendarDatePickerDialog.OnDateSetListener mDateSetListener =
        new CalendarDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                // The picked day at midnight, local time.
                onDateChanged(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime());
            }
        };
}
