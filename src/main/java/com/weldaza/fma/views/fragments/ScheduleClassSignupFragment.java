/*
 * Shows one class's details (title, instructor, date and booked count) and lets the signed-in
 * client reserve that class alone or as a recurring series. onCreate reads the ClassData from the
 * arguments, and onCreateView binds the views and builds the four reservation option rows when the
 * gym allows recurring reservations. Choosing a row opens a wheel or date dialog whose listener
 * writes everyAmountValue, everyKindValue, startDate or endDate and refreshes that row. A single
 * signup sends one class id to AsyncAddClientsToClassesRequest. A recurring signup first fetches
 * classes with the same description between startDate and endDate, keeps only those
 * isClassDataInSelectedRecurrentPeriod accepts, and then adds the client to all of them.
 */
package com.weldaza.fma.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.CalendarFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.EveryMonthWeekWheelDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.EveryMonthWeekWheelDialogFragment.OnEveryMonthWeekValueWheelChangedListener;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

/**
 * User class signup calendar view.
 */
public class ScheduleClassSignupFragment extends SherlockFragment implements
        OnItemClickListener {
    /**
     * LOG TAG.
     */
    protected static final String TAG = ScheduleClassSignupFragment.class
            .getSimpleName();

    /**
     * Argument key for the ClassData.
     */

    public static final String ARG_CLASS = "ScheduleClassSignupFragment.ARG_CLASS";
    /**
     * Shows DateFormat.
     */
    public static final String DATE_FORMAT_DOW = "EEEE";
    /**
     * Full weekday name, then two-digit month and unpadded day, used for the start and end rows.
     */
    public static final String DATE_FORMAT_DOW_TIME = "EEEE MM/d";
    /**
     * Full weekday name only, used for the row that shows which weekday the series repeats on.
     */
    private final SimpleDateFormat formatterDOW = new SimpleDateFormat(
            DATE_FORMAT_DOW);

    /**
     * Shared by the start and end rows, both when they are built and whenever a new date is
     * picked.
     */
    private final SimpleDateFormat formatterDOWTime = new SimpleDateFormat(
            DATE_FORMAT_DOW_TIME);

    /**
     * Instructor's thumbnail area.
     */
    private ViewGroup instructorInfo;

    /**
     * Instructor's thumbnail.
     */
    private ImageView instructorPic;

    /**
     * Instructor's name TextView area.
     */
    private TextView instructorName;

    /**
     * Total booked TextView area.
     */
    private TextView classTotalBooked;

    /**
     * Single and recurring reservation buttons.
     */
    private Button classSingleReservationButton;
    /**
     * Only shown when the gym settings turn recurring reservations on, together with the option
     * list.
     */
    private Button classRecurringReservationButton;

    /**
     * Class title.
     */
    private TextView classTitle;
    /**
     * Class Day Info.
     */
    private TextView classDateDay;
    /**
     * These date labels are filled in updateClassDateLabels, each from its own pattern.
     */
    private TextView classDateMonth;
    private TextView classDateYear;
    private TextView classDateDayOfWeek;

    /**
     * Number of periods between recurring classes, kept as text and parsed with Integer.valueOf in
     * isClassDataInSelectedRecurrentPeriod, so it must hold digits.
     */
    private String everyAmountValue;
    /**
     * Period unit: weeks when it equals the class_signup_weeks string, months for any other value.
     */
    private String everyKindValue;
    /**
     * First day of the recurring series, which starts at the class's own start time;
     * changeStartDate replaces it with a midnight date.
     */
    private Date startDate;
    /**
     * Steps of the series must fall strictly before this date. It starts equal to startDate, so
     * until the user picks a later end date no class qualifies.
     */
    private Date endDate;

    /**
     * Rows in fixed order: 0 repeat interval, 1 weekday, 2 start date, 3 end date. The change
     * methods and the wheel listener update rows by these indexes.
     */
    private List<ReservationCellInfo> reservationList;
    private ReservationArrayAdapter listAdapter;

    /**
     * ClassData data.
     */
    private ClassData mClassData;

    /**
     * Async class call request.
     */
    private AsyncGetClassesRequest asyncGetClassesRequest;

    /**
     * Held so that onPause can cancel it.
     */
    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;

    /**
     * Replaced, after cancelling the old request, on every call to asyncGetClassSchedule.
     */
    private AsyncGetClassScheduleRequest asyncGetClassScheduleRequest;

    /**
     * The dialogHelper helper.
     */
    private DialogHelper dialogHelper;

    /**
     * Records which date dialog was opened last, so the single shared mDateSetListener knows
     * whether the picked date is the start or the end.
     */
    private int datePickerIndex;

    /**
     * These ids equal list positions, because onItemClick passes the clicked position straight to
     * getDialogFragment; position 1 has no id and opens nothing.
     */
    protected static final int EVERY_DIALOG_ID = 0;
    protected static final int STARTDATE_DIALOG_ID = 2;
    protected static final int ENDDATE_DIALOG_ID = 3;

    /**
     * The two date dialogs are rebuilt on each open, while the repeat-interval dialog is created
     * once and reused.
     */
    private DialogFragment startDateDialog;
    private DialogFragment everyMonthWeekDialog;
    private DialogFragment endDateDialog;

    /**
     * Classes offered for the device calendar after a successful signup: just this class at first,
     * replaced by the filtered series after a recurring search.
     */
    private List<ClassData> selectedClasses;

    /**
     * Start new FlurryAgent session.
     */
    public void onStart() {
        // The Flurry session is opened here and closed in onStop, so it spans the visible period
        // of the fragment.
        super.onStart();
        FlurryAgent.onStartSession(getSherlockActivity(),
                ApplicationConstants.FLURRY_API_KEY);
    }

    /**
     * Kill FlurryAgent session.
     */
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getSherlockActivity());
    }

    /**
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs an arguments bundle carrying a ClassData under ARG_CLASS; every later
        // method reads mClassData without a null check.
        mClassData = (ClassData) getArguments().getSerializable(ARG_CLASS);
        dialogHelper = new DialogHelper(getSherlockActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Gym settings decide both whether the instructor is shown and whether recurring
        // reservations are offered.
        GymSettings settings = CredentialsManager.getInstance(
                getSherlockActivity()).getGymInfo().getSettings();

        // Inflated without a parent and returned as the fragment's root view.
        View v = inflater.inflate(R.layout.fragment_schedule_class_signup,
                null);

        classSingleReservationButton = (Button) v
                .findViewById(R.id.class_reservation_single);
        classRecurringReservationButton = (Button) v
                .findViewById(R.id.class_reservation_recurring);

        instructorName = (TextView) v
                .findViewById(R.id.class_instructor);
        classTitle = (TextView) v
                .findViewById(R.id.class_title);
        instructorInfo = (ViewGroup) v
                .findViewById(R.id.instructor_info);

        instructorPic = (ImageView) v
                .findViewById(R.id.instructor_pic);
        classTotalBooked = (TextView) v
                .findViewById(R.id.class_total_booked);

        classDateDay = (TextView) v.findViewById(R.id.class_date_day);
        classDateMonth = (TextView) v.findViewById(R.id.class_date_month);
        classDateDayOfWeek = (TextView) v
                .findViewById(R.id.class_date_day_of_week);
        classDateYear = (TextView) v.findViewById(R.id.class_date_year);

        Staff staff = mClassData.getStaff();

        // Boolean.TRUE.equals treats a null flag as not canceled, which avoids unboxing a null
        // Boolean.
        boolean classCanceled = Boolean.TRUE.equals(mClassData.getIsCanceled());

        // Placeholder picture, shown until a downloaded image replaces it.
        instructorPic.setImageResource(R.drawable.cell_people);

        // The instructor area is hidden when there is no staff or the gym hides instructor names;
        // the name field then shows the canceled notice or the empty message.
        if ((staff == null) || (!settings.isInstructorNameAvailable())) {
            instructorInfo.setVisibility(View.GONE);
            instructorName
                    .setText((classCanceled) ? R.string.class_cancelled
                            : R.string.empty_message);
        } else {
            instructorInfo.setVisibility(View.VISIBLE);

            String thumbUrl = staff.getImageUrl();

            // If thumbUrl is not null, set the Tag and also download the image for
            // the associated ImageView.
            if (thumbUrl != null) {
                HttpImageAsync req = new HttpImageAsync();

                req.addObserver(new ImageDownloadObserver(thumbUrl,
                        instructorPic));
                // The URL is stored as the view's tag and also handed to the ImageDownloadObserver
                // that watches the request.
                instructorPic.setTag(thumbUrl);
                req.request(thumbUrl);
            }
            if (classCanceled) {
                instructorName.setText(R.string.class_cancelled);
            } else {
                // Staff names are parsed as HTML, so markup in the name is rendered rather than
                // shown as text.
                instructorName.setText(Html.fromHtml(staff.getName()));
            }
        }

        Resources res = getResources();
        String[] everyTypeItems = res.getStringArray(R.array.every_types);
        String[] everyAmountItems = res.getStringArray(R.array.every_amount);

        // The first entries of both arrays are the initial repeat interval, matching the text
        // built for row 0 below.
        everyAmountValue = everyAmountItems[0];
        everyKindValue = everyTypeItems[0];

        // Separate Date objects, so the series bounds start at the class's own start time and can
        // be replaced without touching mClassData.
        startDate = new Date(mClassData.getStartDateTime().getTime());
        endDate = new Date(mClassData.getStartDateTime().getTime());

        ListView listView = (ListView) v
                .findViewById(R.id.class_reservation_list);

        // The null check is needed because isRecurringReservations returns a Boolean, and unboxing
        // null would throw.
        if ((settings.isRecurringReservations() != null) &&
                settings.isRecurringReservations()) {

            classRecurringReservationButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            reservationList = new ArrayList();
            String[] reservationItems = getResources().getStringArray(
                    R.array.reservation_items);

            // Row text depends on the row index; titles come from reservation_items, so that array
            // must list the rows in the order 0 to 3 used everywhere else.
            for (int i = 0; i < reservationItems.length; i++) {
                ReservationCellInfo info = new ReservationCellInfo();
                info.setTitle(reservationItems[i]);

                String text = "Error";
                switch (i) {
                    case 0: {
                        text = getString(R.string.reservation_weeks_row,
                                everyAmountItems[0], everyTypeItems[0]);
                        break;
                    }
                    // Row 1 shows the class's weekday in parentheses, since every class in the
                    // series must share that weekday.
                    case 1: {
                        text = String.format("(%s)",
                                formatterDOW.format(mClassData.getStartDateTime())
                        );
                        break;
                    }
                    case 2: {
                        text = String.format("(%s)",
                                formatterDOWTime.format(startDate)
                        );
                        break;
                    }
                    case 3: {
                        text = String.format("(%s)",
                                formatterDOWTime.format(endDate)
                        );
                        break;
                    }
                    default:
                        text = "Error";
                        break;
                }
                info.setText(text);

                reservationList.add(info);
            }

            // The fragment itself handles row clicks; see onItemClick.
            listAdapter = new ReservationArrayAdapter(getSherlockActivity(),
                    reservationList);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
        } else {
            classRecurringReservationButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        // Starts with only this class, so a single signup offers just this class for the calendar.
        selectedClasses = new ArrayList();
        selectedClasses.add(mClassData);

        classSingleReservationButton
                .setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View v) {
                        signUpToSingleClass(mClassData.getId());
                    }
                });

        classRecurringReservationButton
                .setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View v) {
                        // Needs the class description id, because the recurring search looks up
                        // classes by description.
                        signUpToRecurringClass(mClassData.getId(),
                                mClassData.getClassDescription().getId()
                        );
                    }
                });

        // Fills the title, instructor, booked count and date labels, repeating the instructor
        // setup done above.
        updateClassData();

        return v;
    }

    /**
     * Fills the views with the class data.
     */
    private void updateClassData() {
        // Any of these may be null; the title falls back to an empty string and the instructor
        // area follows the same rules as in onCreateView.
        ClassDescription desc = mClassData.getClassDescription();
        Staff staff = mClassData.getStaff();
        ClassData.ClassRowState state = mClassData.getClassState();
        GymSettings settings = CredentialsManager.getInstance(
                getSherlockActivity()).getGymInfo().getSettings();

        // A null setting counts as not allowed.
        boolean isAllowMobileSignup =
                (settings.isAllowMobileSignup() != null) && settings.isAllowMobileSignup();

        // Ignore 'allow mobile signup' if state is NotAvailable
        if ((state != ClassData.ClassRowState.NotAvailable) && !isAllowMobileSignup) {
            // Set class state to NotBookable
            state = ClassData.ClassRowState.NotBookable;
        }

        if (desc != null) {
            classTitle.setText(desc.getName());
        } else {
            classTitle.setText("");
        }

        // Reset instructor pic
        instructorPic.setImageResource(R.drawable.cell_people);

        // As in onCreateView, a canceled class shows the canceled notice in place of the name.
        boolean classCanceled = Boolean.TRUE.equals(mClassData.getIsCanceled());

        if ((staff == null) || (!settings
                .isInstructorNameAvailable())) {
            instructorInfo.setVisibility(View.GONE);
            instructorName.setText((classCanceled) ? R.string.class_cancelled
                    : R.string.empty_message);
        } else {
            instructorInfo.setVisibility(View.VISIBLE);

            String thumbUrl = staff.getImageUrl();

            // If thumbUrl is not null, set the Tag and also download the image for
            // the associated ImageView.
            if (thumbUrl != null) {
                HttpImageAsync req = new HttpImageAsync();

                req.addObserver(new ImageDownloadObserver(thumbUrl,
                        instructorPic));
                instructorPic.setTag(thumbUrl);
                req.request(thumbUrl);
            }
            if (classCanceled) {
                instructorName.setText(R.string.class_cancelled);
            } else {
                instructorName.setText(Html.fromHtml(staff.getName()));
            }
        }

        // Null capacity or booked counts are shown as 0; for example 12 booked out of 20 formats
        // class_space_left with 12 and 20.
        classTotalBooked.setVisibility(View.VISIBLE);
        int maxCapacity = 0;
        int bookedClients = 0;
        if (mClassData.getMaxCapacity() != null)
            maxCapacity = mClassData.getMaxCapacity();
        if (mClassData.getTotalBooked() != null)
            bookedClients = mClassData.getTotalBooked();
        classTotalBooked.setText(getString(R.string.class_space_left,
                                bookedClients, maxCapacity)
        );

        // Always uses the class's start time, not the chosen series dates.
        updateClassDateLabels(mClassData.getStartDateTime());

    }

    /**
     * Update the year, month, day of week and day labels.
     *
     * @param cDate class date
     */
    private void updateClassDateLabels(final Date cDate) {
        // One formatter is reused and its pattern switched before each label, giving for example a
        // four-digit year, a short month name, a short weekday name and a zero-padded day such as
        // 07.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");

        // year
        classDateYear.setText(sf.format(cDate));

        // Month
        sf.applyPattern("MMM");
        classDateMonth.setText(sf.format(cDate));

        // day of week
        sf.applyPattern("EEE");
        classDateDayOfWeek.setText(sf.format(cDate));

        // Day
        sf.applyPattern("dd");
        classDateDay.setText(sf.format(cDate));
    }

    /**
     * Maps a dialog id, which is also a list position, to the dialog to show, or null when that
     * row has no dialog.
     */
    protected DialogFragment getDialogFragment(int id) {
        switch (id) {
            case EVERY_DIALOG_ID: {
                if (everyMonthWeekDialog == null) {
                    // Built once with the wheel listener and cached, so it keeps its own state
                    // between openings.
                    everyMonthWeekDialog = EveryMonthWeekWheelDialogFragment
                            .newInstance(R.string.class_signup_make_this_reservation_every,
                                    everyMonthWeekValueChangeListener);
                }
                return everyMonthWeekDialog;
            }
            case STARTDATE_DIALOG_ID: {
                // The calendar opens on the current startDate; the zero-based month is passed
                // through unchanged.
                final Calendar cal = new GregorianCalendar();
                cal.setTime(startDate);
                // Calendar.MONTH starts with ZERO
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);
                startDateDialog = CalendarFragmentDialog.newInstance(
                        mDateSetListener, mYear, mMonth, mDay);
                // Must be set here, because the shared date listener reads it to route the result
                // to changeStartDate.
                datePickerIndex = STARTDATE_DIALOG_ID;
                return startDateDialog;
            }
            // Same as the start case, but opens on endDate and routes the result to changeEndDate.
            case ENDDATE_DIALOG_ID: {
                final Calendar cal = new GregorianCalendar();
                cal.setTime(endDate);
                // Calendar.MONTH starts with ZERO
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);
                endDateDialog = CalendarFragmentDialog.newInstance(
                        mDateSetListener, mYear, mMonth, mDay);
                datePickerIndex = ENDDATE_DIALOG_ID;
                return endDateDialog;
            }
        }
        return null;
    }

    /**
     * Arguments come in day, month, year order, and the month is zero-based to match the
     * GregorianCalendar constructor.
     */
    private void changeStartDate(int day, int month, int year) {
        // The constructor sets the time to midnight, so choosing the class's own day gives a time
        // before a class that starts later that day, and it is rejected.
        Date selectedDate = new GregorianCalendar(year, month, day).getTime();

        // A start earlier than the class is refused with an alert and leaves startDate and row 2
        // unchanged.
        if (selectedDate.compareTo(mClassData.getStartDateTime()) < 0) {
            dialogHelper.showAlertDialog(android.R.string.dialog_alert_title,
                    R.string.class_signup_date_start_before_class);
        } else {
            //change starting date
            startDate = selectedDate;
            String text = String.format("(%s)", formatterDOWTime.format(startDate));
            // Row 2 is the start-date row; the adapter is told its data changed so the new text
            // appears.
            final ReservationCellInfo info = reservationList.get(2);
            info.setText(text);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as changeStartDate, but checked against the current startDate instead of the
     * class time.
     */
    private void changeEndDate(int day, int month, int year) {
        Date selectedDate = new GregorianCalendar(year, month, day).getTime();
        // A date equal to startDate is allowed by this check, but the series loop then runs no
        // steps because it needs endDate strictly after each step.
        if (selectedDate.compareTo(startDate) < 0) {
            dialogHelper.showAlertDialog(android.R.string.dialog_alert_title,
                    R.string.class_signup_date_end_before_start);
        } else {
            //change end date
            endDate = selectedDate;
            String text = String.format("(%s)", formatterDOWTime.format(endDate));
            // Row 3 is the end-date row.
            final ReservationCellInfo info = reservationList.get(3);
            info.setText(text);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both date dialogs share this listener; datePickerIndex, set when a dialog is built, chooses
     * which date to update.
     */
    private CalendarDatePickerDialog.OnDateSetListener mDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
        public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {

            if (datePickerIndex == STARTDATE_DIALOG_ID) {
                changeStartDate(dayOfMonth, monthOfYear, year);
            } else if (datePickerIndex == ENDDATE_DIALOG_ID) {
                changeEndDate(dayOfMonth, monthOfYear, year);
            }
        }
    };

    /**
     * Receives the wheel's chosen amount and unit, stores them for the recurrence check, and
     * rewrites row 0 with the same string resource used when the row was built.
     */
    private OnEveryMonthWeekValueWheelChangedListener everyMonthWeekValueChangeListener =
            new OnEveryMonthWeekValueWheelChangedListener() {

                @Override
                public void onSingleValueChanged(WheelView wheel, String kind, String value) {
                    everyAmountValue = value;
                    everyKindValue = kind;

                    final String text = getString(R.string.reservation_weeks_row,
                            everyAmountValue, everyKindValue);
                    final ReservationCellInfo info = reservationList.get(0);
                    info.setText(text);
                    listAdapter.notifyDataSetChanged();
                }
            };


    /**
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // Cancels each pending server request still held in a field; fields set to null after
        // completion are skipped.
        super.onPause();

        if (asyncAddClientsToClassesRequest != null) {
            asyncAddClientsToClassesRequest.cancel();
        }

        if (asyncGetClassesRequest != null) {
            asyncGetClassesRequest.cancel();
        }

        if (asyncGetClassScheduleRequest != null) {
            asyncGetClassScheduleRequest.cancel();
        }
    }

    /**
     * The request starts first and the modal progress dialog is shown right after; the add
     * listener hides it on completion or error.
     */
    protected void signUpToSingleClass(Integer classId) {
        Application app = (Application) getSherlockActivity()
                .getApplication();

        asyncAddClientsToClasses(app.getCredentialsManager(),
                new Integer[]{classId});
        dialogHelper
                .showModalProgressDialog(R.string.progress_dialog_processing_message);
    }

    /**
     * The progress dialog stays up during the class search; the search listener hides it before
     * starting the add request.
     */
    protected void signUpToRecurringClass(Integer classId,
                                          Integer classDescriptionId) {
        Application app = (Application) getSherlockActivity()
                .getApplication();

        dialogHelper
                .showModalProgressDialog(R.string.progress_dialog_processing_message);

        // Uses the chosen series bounds, not the class's own times.
        asyncGetClassesWithDescriptionId(app.getCredentialsManager(),
                startDate, endDate, classDescriptionId);
    }

    /**
     * Always sends isWaitList false to the listener, and uses the client id from the credentials
     * manager both in the request and in the analytics event.
     */
    protected void asyncAddClientsToClasses(
            CredentialsManager credentialsManager, Integer[] classIds) {

        asyncAddClientsToClassesRequest = new AsyncAddClientsToClassesRequest(
                "AddClientToClass", credentialsManager,
                credentialsManager.getClientId(), classIds);

        asyncAddClientsToClassesRequest
                .execute(createAddClientsToClassListener(
                        credentialsManager.getClientId(), classIds,
                        false));

    }

    /**
     * The arguments are captured only for the analytics event; the outcome is handled from the
     * response.
     */
    private ServerRequestTaskListener<AddClientsToClassesResponse> createAddClientsToClassListener(
            final String clientId, final Integer[] classIds, final boolean isWaitList) {
        return new ServerRequestTaskListener<AddClientsToClassesResponse>() {

            @Override
            public void onServerRequestTaskComplete(
                    AddClientsToClassesResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "AddClientsToClasses response=" + response);
                }
                // Hidden first, so that no progress dialog stays under the result dialogs.
                dialogHelper.hideModalProgressDialog();

                final Application application = (Application) getSherlockActivity()
                        .getApplication();
                // Each attempt is logged to Flurry with the client, the class ids joined by commas
                // (ids 101 and 105 give "101,105"), the wait-list flag and the server status.
                final Map<String, String> params = application
                        .getFlurryParameters();

                params.put("clientID", clientId);
                params.put("classIDs",
                        TextUtils.join(",", classIds));
                params.put("isWaitList", String.valueOf(isWaitList));
                params.put("API response Status", response.getStatus());
                FlurryAgent.logEvent("AddClientsToClasses", params);

                if (response.isSuccess()) {
                    List<ClassData> classes = response.getClasses();

                    // Only the first returned class and its first client are used to build the
                    // visit recorded on mClassData.
                    final ClassData classData = classes.get(0);
                    mClassData.setIsReservation(true);

                    Visit classVisit = new Visit();
                    classVisit.setClassID(classData.getId());
                    classVisit.setClient(classData.getClients().get(0));
                    classVisit.setName(mClassData.getClassDescription().getName());
                    classVisit.setStartDateTime(classData.getStartDateTime());
                    classVisit.setEndDateTime(classData.getEndDateTime());

                    // Replaces any earlier visits of this class with a single-item list.
                    List<Visit> classVisits = new ArrayList();
                    classVisits.add(classVisit);
                    mClassData.setVisits(classVisits);

                    // Update total booked count
                    int totalBooked = mClassData.getTotalBooked() != null ? mClassData.getTotalBooked() : 0;
                    // A null total counts as 0, so the stored count becomes 1 in that case; it
                    // rises by one per successful response.
                    mClassData.setTotalBooked(totalBooked + 1);

                    // Once the success dialog is dismissed, the user is asked whether to add the
                    // classes to the device calendar; every answer finishes by popping the
                    // fragment stack.
                    dialogHelper.showAlertDialog(R.string.dialog_ready_title, R.string.dialog_now_you_registered_message,
                            new OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    new AlertDialog.Builder(getSherlockActivity())
                                            .setTitle(R.string.class_signup_add_event_calendar_title)
                                            .setIcon(android.R.drawable.ic_popup_reminder)
                                            .setMessage(R.string.class_signup_add_event_calendar_text)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Adds every class in selectedClasses, which is the
                                                    // filtered list after a recurring signup, and pops
                                                    // the stack from CalendarHelper's click callback.
                                                    CalendarHelper.addClassesToCalendar(getSherlockActivity(), selectedClasses, new OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int which) {
                                                            ((MainTabActivity) getSherlockActivity())
                                                                    .popFragmentStack();
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    ((MainTabActivity) getSherlockActivity())
                                                            .popFragmentStack();
                                                }
                                            }).show();
                                }
                            }
                    );
                } else {
                    // The response maps its error to a string resource; empty_message means there
                    // is no specific message.
                    int errorResourceId = response.getHumanizedMessageResource();
                    // With no payment options the user is offered to buy classes: yes switches to
                    // the buy-classes screen, no leaves this screen.
                    if (errorResourceId == R.string.class_error_no_payment_options) {
                        new AlertDialog.Builder(getSherlockActivity())
                                .setTitle(R.string.class_signup_buy_classes_title)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.class_signup_buy_classes_text)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainTabActivity) getSherlockActivity())
                                                .switchToGetClassesFragment();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainTabActivity) getSherlockActivity())
                                                .popFragmentStack();
                                    }
                                }).show();
                    } else if (errorResourceId != R.string.empty_message) {
                        // A known error is shown by its own message.
                        dialogHelper.showAlertDialog(R.string.dialog_error_title,
                                errorResourceId);
                    } else {
                        // With no specific resource, the generic signup error is shown with the
                        // merged server error messages filled in.
                        dialogHelper
                                .showAlertDialog(
                                        getString(R.string.dialog_error_title),
                                        getString(R.string.class_signup_error_message,
                                                response.getMergedErrorMessages())
                                );
                    }
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception,
                                                 String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "AddClientsToClasses error=" + exception);
                }

                // Any exception from the request is reported to the user as a connection error.
                dialogHelper.hideModalProgressDialog();
                dialogHelper
                        .showConnectionErrorDialog();
            }
        };
    }

    protected void asyncGetClassSchedule() {
        // Any earlier schedule request is cancelled and dropped before a new one replaces it.
        if (asyncGetClassScheduleRequest != null) {
            asyncGetClassScheduleRequest.cancel();
            asyncGetClassScheduleRequest = null;
        }

        Integer classScheduleID = mClassData.getClassScheduleId();

        Application app = (Application) getSherlockActivity()
                .getApplication();
        CredentialsManager credentialsManager = app.getCredentialsManager();

        // Asks for this class's schedule over the class's own start and end times.
        asyncGetClassScheduleRequest = new AsyncGetClassScheduleRequest(
                "GetClassScheduleRequest", credentialsManager,
                classScheduleID, mClassData.getStartDateTime(),
                mClassData.getEndDateTime());
        asyncGetClassScheduleRequest
                .execute(createAsyncGetClassScheduleListener());
    }

    private ServerRequestTaskListener<GetClassScheduleResponse> createAsyncGetClassScheduleListener() {
        return new ServerRequestTaskListener<GetClassScheduleResponse>() {

            @Override
            public void onServerRequestTaskComplete(
                    GetClassScheduleResponse response, String taskTag) {
                if (response.isSuccess()) {

                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception,
                                                 String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClasses error=" + exception);
                }
                asyncGetClassesRequest = null;

                dialogHelper.hideModalProgressDialog();
                dialogHelper
                        .showConnectionErrorDialog();
            }
        };
    }

    /**
     * The clicked position is passed straight to getDialogFragment as a dialog id, so rows 0, 2
     * and 3 open dialogs and row 1 does nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DialogFragment df = getDialogFragment(position);
        if (df != null) {
            DialogHelper.showFragmentDialog(getSherlockActivity(), df);
        }
    }

    protected void asyncGetClassesWithDescriptionId(
            CredentialsManager credentialsManager, Date startDateTime,
            Date endDateTime, Integer classDescriptionId) {
        // Only one class search runs at a time; a pending one is cancelled before the new request
        // is stored.
        if (asyncGetClassesRequest != null) {
            asyncGetClassesRequest.cancel();
            asyncGetClassesRequest = null;
        }

        // Fetches the classes with the given description between the chosen series bounds; the
        // listener below then filters them.
        asyncGetClassesRequest = new AsyncGetClassesRequest("GetClasses",
                credentialsManager, startDateTime, endDateTime,
                classDescriptionId);
        asyncGetClassesRequest.execute(createAsyncGetClassesListener());
    }

    private ServerRequestTaskListener<GetClassesResponse> createAsyncGetClassesListener() {
        return new ServerRequestTaskListener<GetClassesResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetClassesResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClasses response=" + response);
                }
                // Cleared so that onPause does not cancel a request that has already finished.
                asyncGetClassesRequest = null;

                List<ClassData> classes = response.getClasses();
                final Application application = (Application) getSherlockActivity()
                        .getApplication();

                // Only classes on the chosen recurrence steps are kept; the rest of the date range
                // is ignored.
                List<ClassData> filtered = new ArrayList<ClassData>();

                if (classes.size() > 0) {
                    for(ClassData classData: classes) {
                        if (isClassDataInSelectedRecurrentPeriod(classData)) {
                            filtered.add(classData);
                        }
                    }
                }

                // Ids are copied into an array in list order, as asyncAddClientsToClasses expects.
                final Integer[] classesId = new Integer[filtered.size()];
                int size = filtered.size();

                for (int i = 0; i < size; i++) {
                    classesId[i] = filtered.get(i).getId();
                }

                // The progress dialog is hidden before the add request starts; the add listener
                // calls hide again when it finishes.
                dialogHelper.hideModalProgressDialog();

                if (size > 0) {
                    // Saved so that the calendar offer after success adds every class in the
                    // series.
                    selectedClasses = filtered;
                    asyncAddClientsToClasses(application.getCredentialsManager(),
                            classesId);
                } else {
                    // When no class matches, for example when endDate was never moved past
                    // startDate, an alert is shown and no signup is sent.
                    dialogHelper
                            .showAlertDialog(
                                    android.R.string.dialog_alert_title,
                                    R.string.dialog_no_classes_detected
                            );

                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception,
                                                 String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClasses error=" + exception);
                }
                asyncGetClassesRequest = null;

                dialogHelper.hideModalProgressDialog();
                dialogHelper
                        .showConnectionErrorDialog();
            }
        };

    }

    /**
     * Decides whether a class from the recurring search belongs to the chosen series. It must fall
     * on the same weekday and time as this fragment's class, and its day must be reached by stepping
     * from startDate in whole periods of everyAmountValue weeks or months before endDate.
     */
    public boolean isClassDataInSelectedRecurrentPeriod(final ClassData classData) {
        // Steps a calendar from startDate by the chosen period while it stays before endDate, and
        // accepts the class if a step lands on its day at this class's hour and minute. Example:
        // weekly every 2, start on the class's Monday and end six weeks later at midnight give
        // steps at weeks 0, 2 and 4; a class on the week-4 Monday at the same time matches, while
        // one on the week-3 Monday never meets a step.
        final Date classTime = classData.getStartDateTime();
        final Calendar currentClassCalendar = new GregorianCalendar();
        currentClassCalendar.setTime(mClassData.getStartDateTime());

        final Calendar classCalendar = new GregorianCalendar();
        classCalendar.setTime(classTime);

        // Compare classTime and currentClassTime
        if (classCalendar.get(Calendar.DAY_OF_WEEK) != currentClassCalendar.get(Calendar.DAY_OF_WEEK)) {
            // A class on another weekday is rejected at once, which also covers month steps that
            // land on a different weekday.
            return false;
        }

        // Integer.valueOf throws NumberFormatException if the wheel value is not numeric text.
        final int every = Integer.valueOf(everyAmountValue);
        // A copy of startDate is used, so stepping the calendar never changes the chosen start.
        final Date startTime = new Date(startDate.getTime());
        final Calendar calendar = new GregorianCalendar();

        calendar.setTime(startTime);

        // The unit is decided by comparing the stored kind to this localized string, so both must
        // come from the same resources.
        String weeks = getString(R.string.class_signup_weeks);
        boolean foundClass = false;

        // The loop runs only while the step is strictly before endDate, so with endDate equal to
        // startDate no step is checked.
        while (endDate.compareTo(calendar.getTime()) > 0) {

            // Same day as this step, at this fragment's class time (a changed startDate is at
            // midnight).
            if (calendar.get(Calendar.YEAR) == classCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == classCalendar.get(Calendar.DAY_OF_YEAR)) {
                if ((classCalendar.get(Calendar.HOUR_OF_DAY) == currentClassCalendar.get(Calendar.HOUR_OF_DAY)) &&
                        (classCalendar.get(Calendar.MINUTE) == currentClassCalendar.get(Calendar.MINUTE))) {
                    return true;
                }
            }

            if ((weeks != null) && weeks.equals(everyKindValue)) {
                // Week steps move by whole weeks and keep the weekday of startDate.
                calendar.add(Calendar.WEEK_OF_YEAR, every);
            } else {
                // Month steps keep the day of the month, clamped by Calendar.add in shorter
                // months, so the weekday check above usually rejects most of them.
                calendar.add(Calendar.MONTH, every);
            }
        }

        // Reached when no step matched; foundClass is never set to true, so this returns false.
        return foundClass;
    }
}
