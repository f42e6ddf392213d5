/*
 * Shows one bookable appointment slot taken from a ScheduleItem passed in the fragment arguments,
 * and lets the user pick a start time, add a note and book it. onCreate reads the item,
 * onCreateView builds the header views and a five-row option list, and onResume fetches the
 * session's active start times; the reply is moved onto the item's date and stored in times. The
 * wheel and note dialogs write selectedStartTime and notes, and each change goes back through
 * updateAppointmentData, which rewrites the list rows, the staff section and the booking button's
 * enabled state. The booking button sends an add-or-update request whose result is shown in
 * dialogs and usually ends by popping this fragment off the MainTabActivity stack, while onPause
 * cancels whatever request is still pending.
 */
package com.weldaza.fma.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateAppointmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetActiveSessionTimesRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.EditTextFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.SimpleWheelDialogFragment;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

/**
 * Implements the list's item listener itself, so each option row's position decides which dialog,
 * if any, is opened.
 */
public class ScheduleAppointmentDetailFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

    /**
     * Tag used by the debug log calls, which run only when LogConstants.DEBUG is set.
     */
    protected static final String TAG = ScheduleAppointmentDetailFragment.class.getSimpleName();

    /**
     * The arguments must hold a serializable ScheduleItem under this key, because
     * setupOptionsList, updateAppointmentData and both request methods read scheduleItem without a
     * null check.
     */
    public static final String ARGS_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM";

    /**
     * Request code passed when the login activity is started for an anonymous user who taps the
     * booking button; no booking request is sent on that tap.
     */
    public static final int LOGIN_REQUEST_CODE = 3;

    /**
     * These IDs equal list row positions, because onItemClick passes the clicked position straight
     * to getDialogFragment. Row 2 opens the start time wheel once times are loaded, row 4 the note
     * editor, and any other row opens nothing.
     */
    private static final int START_TIME_DIALOG_ID = 2;
    private static final int ADD_NOTE_DIALOG_ID = 4;

    // UI
    protected TextView controlTitle;
    protected Button leftControl;
    protected Button rightControl;

    private TextView appointmentDateDay;
    private TextView appointmentDateMonth;
    private TextView appointmentDateDayOfWeek;
    private TextView appointmentDateYear;

    private Button appointmentButton;
    private TextView appointmentTitle;

    private ViewGroup instructorInfo;
    private ImageView instructorPic;
    private TextView instructorName;

    // Components
    private CredentialsManager credentialsManager;
    protected DialogHelper dialogHelper;

    // private dialog
    private SimpleWheelDialogFragment startTimeItemsDialog;
    /**
     * One short time format in the default locale is shared by the list rows and the wheel
     * entries, so both show times the same way, for example "9:30 AM" in a US English locale.
     */
    private final DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);

    // options list
    private List<ReservationCellInfo> reservationList;
    private ReservationArrayAdapter listAdapter;
    private EditTextFragmentDialog editTextDialog;

    // ServerTask
    private AsyncAddOrUpdateAppointmentsRequest asyncAddOrUpdateAppointmentsRequest;
    private AsyncGetActiveSessionTimesRequest asyncGetActiveSessionTimesRequest;

    // data
    private List<Time> times = new ArrayList<Time>();
    /**
     * Stays null until times arrive or the wheel sets it, and while it is null the booking button
     * stays disabled.
     */
    private Date selectedStartTime;
    /**
     * Sent with the booking request and shown in the note editor; a non-empty value switches row 4
     * from the add-note label to the edit-note label.
     */
    private String notes = ""; // always start empty
    private ScheduleItem scheduleItem;

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session is opened when the fragment starts and closed in onStop, so it
        // spans the time the fragment is visible.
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

        // Without arguments scheduleItem stays null; the views built later depend on it being set
        // here.
        Bundle args = getArguments();
        if (args != null) {
            scheduleItem = (ScheduleItem) args.getSerializable(ARGS_SCHEDULE_ITEM);
        }

        // Created here rather than in onResume because onPause and both request listeners use it
        // to show and hide the progress dialog.
        dialogHelper = new DialogHelper(getSherlockActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (LogConstants.DEBUG)
            Log.d(TAG, "onCreateView called...");

        View v = inflater.inflate(R.layout.fragment_appointment_detail, container, false);

        // Initialize UI components
        appointmentButton = (Button) v.findViewById(R.id.appointment_button);
        appointmentTitle = (TextView) v.findViewById(R.id.appointment_title);
        instructorInfo = (ViewGroup) v.findViewById(R.id.instructor_info);
        instructorName = (TextView) v.findViewById(R.id.class_instructor);
        instructorPic = (ImageView) v.findViewById(R.id.instructor_pic);
        appointmentDateDay = (TextView) v.findViewById(R.id.class_date_day);
        appointmentDateMonth = (TextView) v.findViewById(R.id.class_date_month);
        appointmentDateDayOfWeek = (TextView) v.findViewById(R.id.class_date_day_of_week);
        appointmentDateYear = (TextView) v.findViewById(R.id.class_date_year);

        // Every tap is routed through onSignUpButtonClick, which decides between logging in and
        // booking.
        appointmentButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpButtonClick();
            }
        });
        
        setupOptionsList(v);

        return v;
    }

    private void setupOptionsList(View v){
        ListView listView = (ListView) v.findViewById(android.R.id.list);

        reservationList = new ArrayList<ReservationCellInfo>();

        // The string array supplies the row titles, and each row's index i also picks the text
        // computed for it in the switch below.
        String[] reservationItems = getResources().getStringArray(R.array.appointment_detail_items);

        Gym selectedGym = ((Application) getSherlockActivity().getApplication()).getSelectedGym();
        String title;
        // Falls back to the app name when there is no selected gym or its studio name is null or
        // empty.
        if (selectedGym == null || selectedGym.getStudio() == null || "".equals(selectedGym.getStudio())) {
            title = getString(R.string.app_name);
        } else {
            title = selectedGym.getStudio();
        }

        for (int i = 0; i < reservationItems.length; i++) {
            ReservationCellInfo info = new ReservationCellInfo();

            info.setTitle(reservationItems[i]);

            String text;
            // Case numbers are row positions; rows 2 and 3 start with the item's own start and
            // end, and updateAppointmentData later replaces them with the selected start and the
            // derived end.
            switch (i) {
            case 0:
                text = title;
                break;
            case 1:
                // Shows the item's full span, for example "9:00 AM - 10:00 AM".
                text = String.format("%s - %s", formatter.format(scheduleItem.getStartDateTime()),
                        formatter.format(scheduleItem.getEndDateTime()));
                break;
            case 2:
                text = formatter.format(scheduleItem.getStartDateTime());
                break;
            case 3:
                text = formatter.format(scheduleItem.getEndDateTime());
                break;
            case 4:
                if (notes != null && !"".equals(notes)) {
                    text = getString(R.string.appointment_edit_note);
                } else {
                    text = getString(R.string.appointment_add_note);
                }
                break;
            default:
                // Any row past the fifth gets this fixed text.
                text = "Error";
            }
            info.setText(text);

            reservationList.add(info);
        }

        listAdapter = new ReservationArrayAdapter(getSherlockActivity(), reservationList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }
    
    
    /*
     * ListView Click Listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is used directly as a dialog ID; every row except 2 and 4 gives
        // null, and the tap does nothing.
        DialogFragment df = getDialogFragment(position);
        if (df != null) {
            DialogHelper.showFragmentDialog(getSherlockActivity(), df);
        }
    }

    private DialogFragment getDialogFragment(int id) {
        DialogFragment df = null;
        switch (id) {
        case START_TIME_DIALOG_ID:
            // Created once the times are loaded and reused until they are loaded again. Its
            // entries keep the order of times, because startTimeValueChangeListener maps the wheel
            // index back with times.get(value). With no times loaded, the row opens nothing.
            if (startTimeItemsDialog == null && !times.isEmpty()) {
                List<String> list = new ArrayList<String>();
                for (Time time : times) {
                    list.add(formatter.format(time.getDateTime()));
                }
                startTimeItemsDialog =
                        SimpleWheelDialogFragment.newInstance(R.string.appointment_start_time_selector_title,
                                list, startTimeValueChangeListener);
            }
            df = startTimeItemsDialog;
            break;
        case ADD_NOTE_DIALOG_ID:
            // The note editor is created once and reused, and setInputText runs on every open so
            // it shows the current notes rather than the value it was created with.
            if (editTextDialog == null) {
                editTextDialog =
                        EditTextFragmentDialog.newInstance(R.string.appointment_enter_note_here, notes,
                                editTextDialogListener);
            }
            editTextDialog.setInputText(notes);
            df = editTextDialog;
            break;
        }
        return df;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Assigned here, before updateAppointmentData runs, because updateStaffData and
        // onSignUpButtonClick both read it without a null check.
        credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Update view rendering
        actionBar.setDisplayShowCustomEnabled(true);

        // The views are filled from the data held so far, then the times are fetched again, so
        // they are reloaded every time the fragment resumes.
        updateAppointmentData();
        asyncGetActiveSessionTimes();
    }

    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();

        // Cancel any server calls
        if (asyncAddOrUpdateAppointmentsRequest != null) {
            asyncAddOrUpdateAppointmentsRequest.cancel();
        }

        if (asyncGetActiveSessionTimesRequest != null) {
            asyncGetActiveSessionTimesRequest.cancel();
        }

        // Dismiss active dialogs
        dialogHelper.hideModalProgressDialog();

        // Update view rendering
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /*
     * UI Helper Methods
     */

    private void updateAppointmentData() {
        // The date labels always come from the schedule item's start, whatever start time is
        // selected.
        updateClassDateLabels(scheduleItem.getStartDateTime());
        appointmentTitle.setText(scheduleItem.getSessionType().getName());

        Date endTime = scheduleItem.getEndDateTime();
        String text;
        // With no times loaded the row shows the item's own start; otherwise it shows the selected
        // start, or the first returned time on first load.
        if (times.isEmpty()) {
            text = formatter.format(scheduleItem.getStartDateTime());
        } else {

            if (selectedStartTime == null) {
                // On the first load after times arrive, the first returned time becomes the
                // selection, which enables the booking button below.
                selectedStartTime = times.get(0).getDateTime();
                text = formatter.format(times.get(0).getDateTime());
                if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                    // The end is the start plus the session type's default length in minutes; a
                    // 9:00 start with a length of 45 adds 45*60*1000 = 2,700,000 ms, giving 9:45.
                    // With no default length, the item's own end is kept.
                    endTime =
                            new Date(times.get(0).getDateTime().getTime()
                                    + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000);
                }
            } else {
                // A start already picked is kept, even across a reload of the times.
                text = formatter.format(selectedStartTime);
                if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                    endTime =
                            new Date(selectedStartTime.getTime()
                                    + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000);
                }
            }
        }

        // The ReservationCellInfo objects are changed in place, so the adapter must be told to
        // redraw afterwards.
        ReservationCellInfo info = reservationList.get(2);
        info.setText(text);

        text = formatter.format(endTime);
        info = reservationList.get(3);
        info.setText(text);

        if (notes != null && !"".equals(notes)) {
            text = getString(R.string.appointment_edit_note);
        } else {
            text = getString(R.string.appointment_add_note);
        }

        info = reservationList.get(4);
        info.setText(text);

        // Redraws the rows from the cell objects changed above.
        listAdapter.notifyDataSetChanged();

        // Booking needs a start time, so the button waits for the session times, and a staff
        // member, whom the booking names.
        appointmentButton.setEnabled(selectedStartTime != null && scheduleItem.getStaff() != null);

        // Refreshed on every update, so a change in gym settings shows up after the next time
        // change or note change.
        updateStaffData();
    }

    private void updateStaffData() {
        final Staff staff = scheduleItem.getStaff();

        // Resets to the placeholder first, so the previous picture is not left on screen while a
        // new one downloads or when there is no URL.
        instructorPic.setImageResource(R.drawable.cell_people);
        boolean isInstructorAvailable = false;
        // The instructor section shows only when gym info exists, its settings allow instructor
        // names and the item has staff; if any of these is missing, the section is hidden.
        if (credentialsManager.getGymInfo() != null) {
            isInstructorAvailable = credentialsManager.getGymInfo().getSettings().isInstructorNameAvailable();
        }

        if (staff != null && isInstructorAvailable) {
            instructorInfo.setVisibility(View.VISIBLE);

            String thumbUrl = staff.getImageUrl();
            if (thumbUrl != null) {
                HttpImageAsync req = new HttpImageAsync();
                req.addObserver(new ImageDownloadObserver(thumbUrl, instructorPic));
                // The URL is set as the view's tag next to the observer that receives the
                // downloaded image for this view.
                instructorPic.setTag(thumbUrl);
                req.request(thumbUrl);
            }

            // The name is parsed as HTML, so entities or markup in the staff name are rendered,
            // not shown as raw text.
            instructorName.setText(Html.fromHtml(staff.getName()));
            instructorPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStaffInfo(staff);
                }
            });

        } else {
            // Hides the section and removes the click handler so a hidden picture cannot open
            // staff info.
            instructorInfo.setVisibility(View.GONE);
            instructorName.setText(R.string.empty_message);
            instructorPic.setOnClickListener(null);
        }
    }

    /**
     * Pushes the staff info fragment onto the host's stack; the host activity must be a
     * MainTabActivity, or the cast fails.
     */
    protected void showStaffInfo(Staff staff) {
        ((MainTabActivity) getSherlockActivity()).addFragmentToStack(NavigationActivityHelper
                .getScheduleStaffInfoFragment(getSherlockActivity(), staff));
    }

    private void updateClassDateLabels(Date classDate) {
        // One formatter in the default locale is reused by changing its pattern; a date on the 5th
        // of a month gives "05" for the day label, and the month and weekday come out as short
        // names.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");
        appointmentDateYear.setText(sf.format(classDate));
        sf.applyPattern("MMM");
        appointmentDateMonth.setText(sf.format(classDate));
        sf.applyPattern("EEE");
        appointmentDateDayOfWeek.setText(sf.format(classDate));
        sf.applyPattern("dd");
        appointmentDateDay.setText(sf.format(classDate));
    }

    // anonymous users have to log in before booking
    protected void onSignUpButtonClick() {
        // Anonymous users are sent to login and no request is made; signed-in users book at once.
        if (credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startLoginActivityForResult(getSherlockActivity(), LOGIN_REQUEST_CODE);
        } else {
            asyncAddOrUpdateAppointmentsRequest();
        }
    }


    /*
     * AddOrUpdateAppointmentsRequest Server Methods
     */

    protected void asyncAddOrUpdateAppointmentsRequest() {
        // The values are copied into finals so the listener reports exactly the IDs and start time
        // that were sent, even if the selection changes before the reply.
        final String clientID = credentialsManager.getClientId();
        // Unlike updateStaffData, this path requires the schedule item to have staff: the button
        // is enabled only for an item with staff.
        final Long staffID = scheduleItem.getStaff().getId();
        final Integer sessionTypeID = scheduleItem.getSessionType().getId();


        // The first argument is the task tag handed back to the listener; notes go with the
        // request but not into the analytics.
        asyncAddOrUpdateAppointmentsRequest =
                new AsyncAddOrUpdateAppointmentsRequest("AddOrUpdateAppointments",
                        credentialsManager, clientID, staffID, sessionTypeID, selectedStartTime, notes);
        asyncAddOrUpdateAppointmentsRequest.execute(createAddOrUpdateAppointmentsRequestListener(clientID, staffID,
                sessionTypeID, selectedStartTime));
        // Shown after the task starts and hidden by whichever listener callback runs.
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateAppointmentsResponse> createAddOrUpdateAppointmentsRequestListener(
            final String clientID, final Long staffID, final Integer sessionTypeID, final Date startDateTime) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateAppointmentsResponse>() {

            @Override
            public void onServerRequestTaskComplete(final AddOrUpdateAppointmentsResponse response, String taskTag) {
                if (LogConstants.DEBUG)
                    Log.d(TAG, "AddOrUpdateAppointments response=" + response);

                // Hidden before any result dialog so the two dialogs never stack.
                dialogHelper.hideModalProgressDialog();

                // analytics
                Map<String, String> parameters =
                        ((Application) getSherlockActivity().getApplication()).getFlurryParameters();
                parameters.put("clientID", clientID);
                parameters.put("staffID", String.valueOf(staffID));
                parameters.put("sessionTypeID", String.valueOf(sessionTypeID));
                parameters.put("startDateTime", String.valueOf(startDateTime));
                parameters.put("API response Status", response.getStatus());
                FlurryAgent.logEvent("AddOrUpdateAppointments", parameters);

                if (response.isSuccess()) {
                    // Calls succeeded.
                    final String msg =
                            getString(R.string.appointment_book_success, scheduleItem.getSessionType().getName());

                    // A build-time switch chooses between offering a calendar entry and a plain
                    // success alert; in both paths, closing the dialog pops this fragment.
                    if (ApplicationConstants.CUSTOMIZATIONS_SHOW_ADD_TO_CALENDAR_PROMPT) {
                        String addToCalendarMsg = getString(R.string.appointment_book_sucess_add_to_calendar);

                        new AlertDialog.Builder(getSherlockActivity())
                                .setIcon(android.R.drawable.ic_popup_reminder)
                                .setMessage(msg + "\n" + addToCalendarMsg)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CalendarHelper.CalendarData cData = new CalendarHelper.CalendarData();
                                        Appointment appointment = response.getAppointment();
                                        cData.setTitle(appointment.getSessionType().getName());
                                        // The calendar location joins the two address lines with a
                                        // comma, for example "1 Main St, Suite 2".
                                        String location =
                                                String.format("%s, %s", appointment.getLocation().getAddress(), appointment
                                                        .getLocation().getAddress2());
                                        cData.setLocation(location);
                                        cData.setStartTime(appointment.getStartDateTime());
                                        cData.setEndTime(appointment.getEndDateTime());

                                        List<CalendarHelper.CalendarData> calendarList = new ArrayList<CalendarHelper.CalendarData>();
                                        calendarList.add(cData);

                                        // The listener passed here runs after the calendar step
                                        // and pops this fragment, as the negative button does.
                                        CalendarHelper.addClassesToCalendar(calendarList,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ((MainTabActivity) getSherlockActivity())
                                                        .popFragmentStack();
                                                    }
                                                }, getSherlockActivity());
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainTabActivity) getSherlockActivity()).popFragmentStack();
                                    }
                                }).show();

                    } else {
                        // The plain success alert pops this fragment when it is dismissed in any
                        // way.
                        dialogHelper.showAlertDialog("", msg, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((MainTabActivity) getSherlockActivity()).popFragmentStack();
                            }
                        });
                    }
                } else {
                    // Specific server error
                    final int messageResource = response.getHumanizedMessageResource();

                    if (messageResource == R.string.appointment_no_payment) {
                        final String msg =
                                getString(R.string.appointment_no_payment, scheduleItem.getSessionType().getName());

                        new AlertDialog.Builder(getSherlockActivity())
                                .setTitle(R.string.class_signup_buy_classes_title)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    // Yes switches to the buy-classes screen; No leaves the detail
                                    // screen by popping it.
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainTabActivity) getSherlockActivity()).switchToGetClassesFragment();
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainTabActivity) getSherlockActivity()).popFragmentStack();
                                    }
                                }).show();

                    } else if (messageResource == R.string.appointment_error_default) {
                        final String msg =
                                getString(R.string.appointment_error_default, scheduleItem.getSessionType().getName(),
                                        response.getErrorString());
                        dialogHelper.showAlertDialog(getString(R.string.dialog_error_title), msg);

                    } else {
                        dialogHelper.showAlertDialog(R.string.dialog_error_title, messageResource);
                    }
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG)
                    Log.d(TAG, "AddOrUpdateAppointments error=" + exception);
                // Clears the reference so onPause has nothing left to cancel, then reports a
                // connection error instead of a server message.
                asyncAddOrUpdateAppointmentsRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /*
     * GetActiveSessionTimes Server Methods
     */

    private void asyncGetActiveSessionTimes() {
        // Cancels any earlier times request so that only the latest one is pending when the
        // listener fires.
        if (asyncGetActiveSessionTimesRequest != null) {
            asyncGetActiveSessionTimesRequest.cancel();
        }

        final Integer sessionTypeID = scheduleItem.getSessionType().getId();
        final Date fromDate = scheduleItem.getStartDateTime();
        // Asks for times from the item's start up to its bookable end, which limits the choices
        // the wheel can offer.
        final Date toDate = scheduleItem.getBookableEndDateTime();

        asyncGetActiveSessionTimesRequest =
                new AsyncGetActiveSessionTimesRequest("GetActiveSessionTimes",
                        credentialsManager, sessionTypeID, fromDate, toDate);
        asyncGetActiveSessionTimesRequest.execute(createAsyncGetActiveSessionTimesListener());
        // Modal until the listener's completion or error callback hides it.
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetActiveSessionTimesResponse> createAsyncGetActiveSessionTimesListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetActiveSessionTimesResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetActiveSessionTimesResponse response, String taskTag) {
                if (LogConstants.DEBUG)
                    Log.d(TAG, "GetActiveSessionTimes response=" + response);
                // keep each returned time of day, moved onto the schedule item's date

                Calendar timeCalendar = Calendar.getInstance();


                // Each returned time keeps its own hour, minute and second but takes the schedule
                // item's year, month and day, so 14:30 on any day becomes 14:30 on the item's day;
                // the Time objects are changed in place.
                Date dateFromSchedule = scheduleItem.getStartDateTime();
                Calendar scheduleCalendar = new GregorianCalendar();
                scheduleCalendar.setTime(dateFromSchedule);

                List<Time> timeList = response.getTimes();
                for (Time time : timeList) {
                    Date date = time.getDateTime();
                    timeCalendar.setTime(date);
                    timeCalendar.set(Calendar.YEAR, scheduleCalendar.get(Calendar.YEAR));
                    timeCalendar.set(Calendar.MONTH, scheduleCalendar.get(Calendar.MONTH));
                    timeCalendar.set(Calendar.DAY_OF_MONTH, scheduleCalendar.get(Calendar.DAY_OF_MONTH));
                    time.setDateTime(timeCalendar.getTime());
                }

                // Stores the reply's list, and updateAppointmentData then picks its first entry
                // when no start time has been selected yet.
                times = response.getTimes();
                // The wheel is built again from the new times when it is next opened.
                startTimeItemsDialog = null;
                // Redraws the rows and enables booking before the progress dialog is hidden.
                updateAppointmentData();
                dialogHelper.hideModalProgressDialog();
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG)
                    Log.d(TAG, "GetActiveSessionTimes error=" + exception);
                // Clears the reference and keeps the current times, so the wheel still shows the
                // times loaded before.
                asyncGetActiveSessionTimesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }


    /*
     * Dialog Listeners
     */

    // callback when user sets the start time
    private SimpleWheelDialogFragment.OnSimpleValueWheelChangedListener startTimeValueChangeListener =
            new SimpleWheelDialogFragment.OnSimpleValueWheelChangedListener() {
                @Override
                public void onSingleValueChanged(WheelView wheel, String whichValue, int value) {
                    // The wheel index maps straight into times, since the wheel entries were built
                    // in list order; index 2 selects the third returned time.
                    selectedStartTime = times.get(value).getDateTime();
                    updateAppointmentData();
                }
            };

    // callback when user sets the notes
    private EditTextFragmentDialog.EditTextFragmentDialogListener editTextDialogListener = new EditTextFragmentDialog.EditTextFragmentDialogListener() {

        @Override
        public void onFinishEditTextFragmentDialog(String inputText) {
            // Stores the entered text as the note sent with the booking, and the refresh turns row
            // 4 into the edit-note label when the text is non-empty.
            notes = inputText;
            updateAppointmentData();
        }
    };

}
