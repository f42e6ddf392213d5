/*
 * A fragment that shows one class at a time from a list of scheduled classes. Previous and next
 * buttons move through the list, and a single action button changes its label and behaviour with
 * the class's booking state and the gym's mobile-signup setting. updateClassData is the central
 * redraw: it reads classes.get(classIndex) and the gym settings, then fills the description,
 * instructor, booking count, date labels and action button. Button actions start async server
 * requests, and their listeners change the shared ClassData entries in place and redraw, often
 * followed by a visits refresh. Each in-flight request is kept in a field so onPause can cancel
 * it, and a modal progress dialog surrounds most calls.
 */
package com.weldaza.fma.views.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.GetClassVisitsResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncRemoveClientFromClassRequest;
import com.weldaza.fma.server.api.xml.AsyncRemoveWaitlistRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Navigation state is just the classes list plus classIndex. Handlers and server listeners read
 * classes.get(classIndex) at the moment they run, not when the request started, so the shown index
 * decides which entry a response touches.
 */
public class ScheduleClassDetail extends SherlockFragment {

    /**
     * Log tag; every Log.d call in this class is guarded by LogConstants.DEBUG.
     */
    protected static final String TAG = ScheduleClassDetail.class.getSimpleName();
    
    /**
     * Request code handed to NavigationActivityHelper when an anonymous user taps the sign-up
     * button.
     */
    public static final int LOGIN_REQUEST_CODE = 1;

    /**
     * Argument key for a serialized ArrayList<ClassData>. It must be supplied, because
     * onCreateView and updateClassData use the list without a null check.
     */
    public static final String ARGS_CLASSES = "ScheduleClassDetail.ARGS_CLASSES";
    /**
     * Shared, mutable list: listeners change entries in place or replace the entry at classIndex,
     * and every redraw reads from it.
     */
    private ArrayList<ClassData> classes;

    /**
     * Argument key for the position shown first; Bundle.getInt yields 0 when the key is absent.
     */
    public static final String ARGS_CLASS_INDEX = "ScheduleClassDetail.ARGS_CLASS_INDEX";
    /**
     * Position in classes. The previous/next handlers clamp it to 0..size-1, but the starting
     * value taken from the arguments is used as given.
     */
    private int classIndex;

    /**
     * Locale-dependent short time format, so the navigation title shows only the start time and no
     * date.
     */
    private final DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Assigned in onResume, so it stays null until the fragment has resumed once; sign-up and
     * every request builder read it.
     */
    private CredentialsManager credentialsManager;
    /**
     * Each request field holds the task in flight so onPause can cancel it. The listeners clear
     * the field on error, and all but the waitlist-entries listener also clear it on success.
     */
    private AsyncGetClassVisitsRequest asyncGetClassVisitsRequest;
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
    private AsyncRemoveWaitlistRequest asyncRemoveWaitlistRequest;
    private AsyncRemoveClientFromClassRequest asyncRemoveClientFromClassRequest;
    /**
     * Created in onCreate; supplies the modal progress, info, alert and connection-error dialogs
     * used around the requests.
     */
    protected DialogHelper dialogHelper;

    /**
     * Single action button. updateClassButton rewrites its text, colours, background, listener and
     * enabled flag on every redraw.
     */
    private Button classButton;
    private TextView classDescription;
    private ViewGroup instructorInfo;
    private TextView instructorName;
    private ImageView instructorPic;
    private TextView classDateDay;
    private TextView classDateDayOfWeek;
    private TextView classDateMonth;
    private TextView classDateYear;
    private TextView classTitle;
    private ViewGroup titleRow;
    private ViewGroup staffDateInfo;
    private TextView classTotalBooked;
    /**
     * Previous/next buttons in the fragment's own layout; they are only made usable when more than
     * one class was passed in.
     */
    protected Button leftControl;
    protected Button rightControl;
    /**
     * Shows the current class's start time, formatted with formatter.
     */
    protected TextView controlTitle;

    /**
     * The analytics session covers the fragment's visible lifetime and is closed again in onStop.
     */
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

    /**
     * Reads the class list and starting index from the arguments. The arguments must be present,
     * because onCreateView reads classes.size() directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the arguments
        Bundle args = getArguments();
        if (args != null) {
            // Get the array of classes
            classes = (ArrayList<ClassData>) args
                    .getSerializable(ARGS_CLASSES);
            classIndex = args.getInt(ARGS_CLASS_INDEX);
        }

        // Built here so it exists before onPause, which calls hideModalProgressDialog without a
        // null check.
        dialogHelper = new DialogHelper(getSherlockActivity());
    }

    /**
     * Inflates the layout, wires previous/next navigation, caches every view that the redraw
     * writes to, and installs the share icon as the action bar's custom view. Nothing is drawn
     * from the data here; the first updateClassData runs in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (LogConstants.DEBUG)
            Log.d(TAG, "onCreateView called...");

        View v = inflater.inflate(R.layout.fragment_schedule_class_detail, container, false);

        leftControl = (Button) v.findViewById(R.id.navigation_left);
        rightControl = (Button) v.findViewById(R.id.navigation_right);
        controlTitle = (TextView) v.findViewById(R.id.title);

        controlTitle.setTextSize(getResources()
                .getDimension(R.dimen.class_detail_navigation_text));

        // With two or more classes both buttons start visible, whatever classIndex is. For
        // example, starting at index 0 of 3, tapping left gives -1, which is clamped back to 0;
        // the left button is hidden and the same class is redrawn.
        if (classes.size() > 1) {
            leftControl.setVisibility(View.VISIBLE);
            rightControl.setVisibility(View.VISIBLE);

            leftControl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Step back one class. The right button is shown again, because after moving
                    // left a later class always exists.
                    classIndex--;

                    // Make the right side clickable if it was hidden
                    rightControl.setVisibility(View.VISIBLE);

                    // Clamp at the first class and hide the left button so the index never goes
                    // negative.
                    if (classIndex <= 0) {
                        classIndex = 0;
                        // Hide the left control
                        leftControl.setVisibility(View.GONE);
                    }

                    // Redraw for the new index through an overridable hook.
                    onClassSelectionChanged();
                }
            });

            rightControl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirror of the left handler: step forward and show the left button again.
                    classIndex++;

                    // Make the left side clickable if it was hidden
                    leftControl.setVisibility(View.VISIBLE);

                    // For example, with 3 classes, reaching index 2 (or going past it) pins the
                    // index at 2 and hides the right button.
                    if (classIndex >= classes.size() - 1) {
                        classIndex = classes.size() - 1;
                        // Hide the right control
                        rightControl.setVisibility(View.GONE);
                    }

                    onClassSelectionChanged();
                }
            });
        } else {
            // Hide both controls because there is only one class to show
            leftControl.setVisibility(View.GONE);
            rightControl.setVisibility(View.GONE);
        }

        // Cache the views that updateClassData and enableUIElements write on every redraw.
        classButton = (Button) v.findViewById(R.id.class_button);
        classDescription = (TextView) v.findViewById(R.id.class_detail);
        titleRow = (ViewGroup) v.findViewById(R.id.title_row);
        classTitle = (TextView) v.findViewById(R.id.class_title);
        classTotalBooked = (TextView) v.findViewById(R.id.class_total_booked);

        staffDateInfo = (ViewGroup) v.findViewById(R.id.profile_info);
        instructorInfo = (ViewGroup) v.findViewById(R.id.instructor_info);
        instructorName = (TextView) v.findViewById(R.id.class_instructor);
        instructorPic = (ImageView) v.findViewById(R.id.instructor_pic);

        classDateDay = (TextView) v.findViewById(R.id.class_date_day);
        classDateMonth = (TextView) v.findViewById(R.id.class_date_month);
        classDateDayOfWeek = (TextView) v.findViewById(R.id.class_date_day_of_week);
        classDateYear = (TextView) v.findViewById(R.id.class_date_year);

        // Add our custom action bar view with the share button
        LayoutInflater inflator = LayoutInflater.from(getSherlockActivity());
        // Inflated with no parent; the action bar becomes its parent through setCustomView.
        View customNav = inflator.inflate(R.layout.schedule_detail_custom_navigation, null);
        // Right-aligned and vertically centred, as wide as its content and as tall as the action
        // bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT
                | Gravity.CENTER_VERTICAL);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The custom view is only installed here. onResume turns its display on and onPause turns
        // it off, so the share icon appears only while this fragment is resumed.
        getSherlockActivity().getSupportActionBar().setCustomView(customNav, params);

        ImageView shareButton = (ImageView) customNav.findViewById(R.id.schedule_share);

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Building the intent also copies the text to the clipboard, shows a toast and
                // logs a Share event before the activity starts.
                getSherlockActivity().startActivity(createShareIntent());
            }
        });

        return v;
    }

    /**
     * Fetches the credentials manager, enables the up arrow and the share icon, then redraws from
     * the current state of the shared ClassData entries.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Must run before any button action, because sign-up and every request builder use this
        // field.
        credentialsManager = ((Application) getSherlockActivity().getApplication())
                .getCredentialsManager();

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        updateClassData();
    }

    /**
     * Cancels each outstanding request and hides any progress dialog they left open before the
     * fragment leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        if (asyncRemoveClientFromClassRequest != null) {
            asyncRemoveClientFromClassRequest.cancel();
        }

        if (asyncAddClientsToClassesRequest != null) {
            asyncAddClientsToClassesRequest.cancel();
        }

        if (asyncGetClassVisitsRequest != null) {
            asyncGetClassVisitsRequest.cancel();
        }

        if (asyncRemoveWaitlistRequest != null) {
            asyncRemoveWaitlistRequest.cancel();
        }

        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
        }

        dialogHelper.hideModalProgressDialog();

        // Hides the share icon while the fragment is paused; onResume shows it again.
        actionBar.setDisplayShowCustomEnabled(false);
    }

    /**
     * Nothing is stored, so a recreated fragment starts again from the class list and index in its
     * arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Builds a plain-text ACTION_SEND intent for the current class. As side effects it copies the
     * same text to the clipboard, shows a confirmation toast and logs an analytics event. The lint
     * suppression covers the clipboard service casts below.
     */
    @SuppressLint("ServiceCast")
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Create the content as the following to format
        // e.g. Yoga - 30min
        // Mon Jan 31, 2011 11:30 am
        ClassData data = classes.get(classIndex);
        // Class names can carry HTML markup or entities, so they are rendered with Html.fromHtml
        // and flattened to plain text.
        String className = Html.fromHtml(data.getClassDescription().getName()).toString();
        long startMilliseconds = data.getStartDateTime().getTime();
        long endMilliseconds = data.getEndDateTime().getTime();
        // Whole minutes, truncated. A class lasting 45 minutes gives 2,700,000 ms / 60,000 = 45; a
        // 90.5-minute span gives 90.
        long diffMinutes = (endMilliseconds - startMilliseconds) / (60 * 1000);
        String classDuration = getString(R.string.class_duration_min, diffMinutes);
        String startDate = android.text.format.DateFormat.format("EEE MMM dd, yyyy h:mm a",
                data.getStartDateTime()).toString();

        // Two lines: "name - duration" and then the formatted start date and time.
        String shareString = String.format("%s - %s\n%s", className, classDuration, startDate);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);

        // Copy to clipboard
        final int sdk = android.os.Build.VERSION.SDK_INT;
        // Before API 11 only the text-based android.text.ClipboardManager exists. Later releases
        // use android.content.ClipboardManager with a ClipData that has an empty label.
        if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSherlockActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(shareString);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSherlockActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("", shareString);
            clipboard.setPrimaryClip(clip);
        }

        Toast.makeText(getSherlockActivity(), R.string.share_text_copied_to_clipboard,
                Toast.LENGTH_SHORT).show();

        // Flurry tracking
        Map<String, String> parameters = ((Application) getSherlockActivity().getApplication())
                .getFlurryParameters();
        parameters.put("Message", shareString);
        FlurryAgent.logEvent("Share", parameters);

        return shareIntent;
    }

    /**
     * Hook run after previous/next navigation; the default just redraws, and subclasses may
     * override it.
     */
    protected void onClassSelectionChanged() {
        updateClassData();
    }

    /**
     * Central redraw for classes.get(classIndex). It works out the effective booking state, builds
     * the description text, fills the instructor and capacity views, then updates the date labels
     * and action button, and finally sets the enabled state. It is called on resume, on navigation
     * and after each server response that changes a ClassData.
     */
    private void updateClassData() {
        // Get the gym settings
        GymSettings settings = CredentialsManager.getInstance(getSherlockActivity()).getGymInfo()
                .getSettings();

        // Get the main class objects
        final ClassData data = classes.get(classIndex);
        final ClassDescription desc = data.getClassDescription();
        final Staff staff = data.getStaff();

        ClassData.ClassRowState state = data.getClassState();
        // A null setting counts as false, meaning mobile signup is not allowed.
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null) ? settings
                .isAllowMobileSignup() : false;

        // Effective state: any class not already NotAvailable becomes NotBookable when mobile
        // signup is off. For example, an Available class at a gym with the setting false or unset
        // shows the add-to-calendar action. The same rule is repeated in updateClassButton and
        // asyncUpdateClassWithVisits, and the three must agree.
        if (state != ClassData.ClassRowState.NotAvailable) {
            if (!allowMobileSignup) {
                // Gray out the elements and mark the class as not bookable.
                state = ClassData.ClassRowState.NotBookable;
            }
        }

        // Set the flag based on whether or not the class has been canceled
        final boolean classCanceled = Boolean.TRUE.equals(data.getIsCanceled());

        // Update the class title control buttons
        controlTitle.setText(formatter.format(data.getStartDateTime()));

        // Setup the main section to display the class description
        SpannableStringBuilder classDescriptionText = new SpannableStringBuilder();

        // The canceled message gets added first
        if (classCanceled) {
            classDescriptionText.append(getString(R.string.class_has_been_canceled)).append("\n");
        }

        // if class duration is available, then add the duration
        if (settings.isClassDurationAvailable()) {
            long startMilliseconds = data.getStartDateTime().getTime();
            long endMilliseconds = data.getEndDateTime().getTime();
            long diffMinutes = (endMilliseconds - startMilliseconds) / (60 * 1000);
            classDescriptionText.append(getString(R.string.class_duration, diffMinutes)).append(
                    "\n");
        }

        // Compile-time customization. The location line uses the selected gym's studio name when
        // it is non-null and non-empty, otherwise the class location's name, which must then be
        // non-null.
        if (ApplicationConstants.CUSTOMIZATION_SHOW_STUDIO_NAME) {
            // get the selected gym from application
            Application app = (Application) getSherlockActivity().getApplication();
            Gym gym = app.getSelectedGym();

            // Add location
            classDescriptionText.append(
                    getString(R.string.class_location,
                            (gym != null && gym.getStudio() != null && !"".equals(gym.getStudio()) ? gym
                                    .getStudio() : data.getLocation().getName())))
                    .append("\n");
        }

        // Each header line already ends in a newline, so one more newline makes a blank line
        // before the description. It is skipped when there is no header, so the text never starts
        // with an empty line.
        if (classDescriptionText.length() > 0) {
            classDescriptionText.append("\n");
        }

        // With a description, its HTML links become clickable through LinkMovementMethod. Without
        // one, the title is cleared and only the header lines remain.
        if (desc != null) {
            classTitle.setText(desc.getName());
            classDescriptionText.append(Html.fromHtml(desc.getDescription()));
            classDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            classTitle.setText("");
        }

        classDescription.setText(classDescriptionText);

        // Instructor picture and name are set next if the profile information is
        // available.
        instructorPic.setImageResource(R.drawable.cell_people);
        if (staff != null && settings.isInstructorNameAvailable()) {
            // Show the instructor info
            instructorInfo.setVisibility(View.VISIBLE);

            // Load the image asynchronously
            String thumbUrl = staff.getImageUrl();
            // The view is tagged with the URL it should show before the download starts. With no
            // URL the placeholder stays.
            if (thumbUrl != null) {
                HttpImageAsync req = new HttpImageAsync();
                req.addObserver(new ImageDownloadObserver(thumbUrl, instructorPic));
                instructorPic.setTag(thumbUrl);
                req.request(thumbUrl);
            }

            // Set the text name
            if (classCanceled) {
                instructorName.setText(R.string.class_cancelled);
            } else {
                instructorName.setText(Html.fromHtml(staff.getName()));
            }

            // Tapping the picture opens the staff info screen for the current class.
            instructorPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showStaffInfo(staff);
                }
            });
        } else {
            // Both the instructor image and name are hidden if the profile
            // information is not available
            instructorInfo.setVisibility(View.GONE);
            // Instructor block hidden. The name view still gets the canceled label or an empty
            // message, and the picture's click action is removed.
            instructorName.setText((classCanceled) ? R.string.class_cancelled
                    : R.string.empty_message);
            instructorPic.setOnClickListener(null);
        }

        // Display the total bookings next
        if (classCanceled
                || (state == ClassData.ClassRowState.NotBookable || Boolean.FALSE.equals(settings
                        .isSpaceInClassAvailable()))) {
            classTotalBooked.setVisibility(View.GONE);
        } else {
            classTotalBooked.setVisibility(View.VISIBLE);

            int totalBooked = 0;
            int maxCapacity = 0;
            int leftSpacesInClass;

            // A missing capacity or booked count counts as 0. With capacity 0, no spaces are left,
            // so the waitlist or full label is shown.
            if (data.getMaxCapacity() != null) {
                maxCapacity = data.getMaxCapacity();
            }

            if (data.getTotalBooked() != null) {
                totalBooked = data.getTotalBooked();
            }

            // For example, capacity 20 with 15 booked leaves 5 and shows the space text built from
            // 15 and 20. Capacity 20 with 20 booked leaves 0 and shows the waitlist label if one
            // is open, otherwise the full label.
            leftSpacesInClass = (maxCapacity - totalBooked);

            // A null waitlist flag counts as no waitlist.
            boolean isWaitlistAvailable = (data.getIsWaitlistAvailable() != null)
                    && Boolean.TRUE.equals(data.getIsWaitlistAvailable());

            classTotalBooked.setText((leftSpacesInClass > 0) ? getString(
                    R.string.class_space_left, +totalBooked, maxCapacity)
                    : (isWaitlistAvailable) ? getString(R.string.class_wait_list)
                            : getString(R.string.class_full));
        }

        // Update the class date
        updateClassDateLabels(data.getStartDateTime());

        // Set the sign up button
        updateClassButton(data);

        // Finally, enabled the UI elements if this is a valid class
        final boolean enabled = !classCanceled && state != ClassData.ClassRowState.NotAvailable;

        enableUIElements(enabled);
    }

    /**
     * Shows the staff info fragment
     * 
     * @param staff
     */
    protected void showStaffInfo(Staff staff) {
        ClassData currentClass = classes.get(classIndex);
        ((MainTabActivity) getSherlockActivity())
                .addFragmentToStack(NavigationActivityHelper.getScheduleStaffInfoFragment(
                        getSherlockActivity(), currentClass.getStaff()));
    }

    /**
     * Enables or disables the main UI elements.
     */
    private void enableUIElements(boolean enabled) {
        // Only the enabled state changes; visibility is set by updateClassData and
        // updateClassButton.
        staffDateInfo.setEnabled(enabled);
        titleRow.setEnabled(enabled);
        classDescription.setEnabled(enabled);
        classButton.setEnabled(enabled);
        controlTitle.setEnabled(enabled);
    }

    /**
     * Updates the labels associated with the class date
     * 
     * @param classDate
     */
    private void updateClassDateLabels(Date classDate) {
        // One formatter in the default locale is reused with four patterns: four-digit year,
        // abbreviated month name, abbreviated weekday, and a two-digit day (so day 5 shows as 05).
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");

        classDateYear.setText(sf.format(classDate));
        sf.applyPattern("MMM");
        classDateMonth.setText(sf.format(classDate));
        sf.applyPattern("EEE");
        classDateDayOfWeek.setText(sf.format(classDate));
        sf.applyPattern("dd");
        classDateDay.setText(sf.format(classDate));
    }

    /**
     * Set the button text, color and enabled state based on class state
     * 
     * @param data
     */
    private void updateClassButton(final ClassData data) {
        // Made visible first, because the FullyAllocated branch may have hidden it while showing
        // another class.
        classButton.setVisibility(View.VISIBLE);

        // The state is taken again from the data and the mobile-signup rule is applied as in
        // updateClassData. Each branch that enables the button also sets its click action, so an
        // enabled button never keeps the previous class's action.
        ClassData.ClassRowState state = data.getClassState();
        final Resources res = getResources();

        // Get the gym settings
        GymSettings settings = CredentialsManager.getInstance(getSherlockActivity()).getGymInfo()
                .getSettings();
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null) ? settings
                .isAllowMobileSignup() : false;

        if (state != ClassData.ClassRowState.NotAvailable) {
            if (!allowMobileSignup) {
                // Gray out the elements and mark the class as not bookable.
                state = ClassData.ClassRowState.NotBookable;
            }
        }

        switch (state) {
            // Bookable: the sign-up action, which leads to login for anonymous users.
            case Available:
                classButton.setText(R.string.class_signup_button);
                classButton.setTextColor(res
                        .getColorStateList(R.color.book_class_button_text_color));
                classButton.setBackgroundResource(R.drawable.book_class_button);
                classButton.setEnabled(true);

                classButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSignUpButtonClick();

                    }
                });
                break;
            // On a waitlist: offer to leave it through cancelWaitlist, which asks for confirmation
            // first.
            case Waitlisted:
                classButton.setText(R.string.class_cancel_waitlist_button);
                classButton.setEnabled(true);
                classButton.setTextColor(res
                        .getColorStateList(R.color.cancel_waitlist_class_button_text_color));
                classButton.setBackgroundResource(R.drawable.cancel_waitlist_button);

                classButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelWaitlist(data.getVisitId());
                    }
                });
                break;

            // Reserved: offer to cancel the reservation through cancelClass, which asks for
            // confirmation first.
            case Reserved:
                classButton.setText(R.string.class_cancel_button);
                classButton.setEnabled(true);
                classButton.setTextColor(res
                        .getColorStateList(R.color.cancel_class_button_text_color));
                classButton.setBackgroundResource(R.drawable.cancel_class_button);

                classButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelClass(data.getId());
                    }
                });
                break;
            // Class full with a waitlist open: join the waitlist.
            case FullyAllocatedWithWaitlist:
                classButton.setText(R.string.class_waitlist_button);
                classButton.setEnabled(true);
                classButton.setTextColor(res
                        .getColorStateList(R.color.waitlist_class_button_text_color));
                classButton.setBackgroundResource(R.drawable.waitlist_button);

                classButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addToWaitList(data.getId());
                    }
                });
                break;
            // Full with no waitlist. INVISIBLE rather than GONE keeps the button's space in the
            // layout.
            case FullyAllocated:
                classButton.setVisibility(View.INVISIBLE);
                break;

            // Not bookable here, including when mobile signup is off: offer to add the class to
            // the device calendar instead.
            case NotBookable:
                classButton.setText(R.string.class_add_to_calendar);
                classButton.setVisibility(View.VISIBLE);
                classButton.setTextColor(res
                        .getColorStateList(R.color.book_class_button_text_color));
                classButton.setBackgroundResource(R.drawable.book_class_button);
                classButton.setEnabled(true);
                classButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onAddClassToCalendarClick(data);
                    }
                });
                break;
            // NotAvailable and any other state show a disabled sign-up button. The previous
            // listener stays attached but cannot fire while the button is disabled.
            case NotAvailable:
                // Fall through
            default:
                classButton.setTextColor(res
                        .getColorStateList(R.color.book_class_button_text_color));
                classButton.setBackgroundResource(R.drawable.book_class_button);
                classButton.setText(R.string.class_signup_button);
                classButton.setEnabled(false);
                break;
        }
    }

    /**
     * Adds the current class to the calendar
     * 
     * @param currentClass
     */
    protected void onAddClassToCalendarClick(ClassData currentClass) {
        List<ClassData> selectedClasses = new ArrayList<ClassData>();
        selectedClasses.add(currentClass);

        CalendarHelper.addClassesToCalendar(getSherlockActivity(), selectedClasses,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainTabActivity) getSherlockActivity()).popFragmentStack();
                    }
                });
    }

    /**
     * Opens the class sign up screen, or the login screen for anonymous users
     */
    protected void onSignUpButtonClick() {
        // Depends on credentialsManager, which is set in onResume. A signed-in user gets the
        // sign-up fragment for the class shown at the moment of the tap.
        if (credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startLoginActivityForResult(getSherlockActivity(),
                    LOGIN_REQUEST_CODE);
        } else {            
            ClassData currentClass = classes.get(classIndex);
            ((MainTabActivity) getSherlockActivity())
            .addFragmentToStack(NavigationActivityHelper.getScheduleClassSignupFragment(
                    getSherlockActivity(), currentClass));            
        }
    }

    /**
     * Asks for confirmation and then tells the server to remove the waitlist
     * 
     * @param visitId
     */
    protected void cancelWaitlist(final Long visitId) {
        final ClassData currentClass = classes.get(classIndex);

        // A confirmation dialog must be shown before removing the class
        new AlertDialog.Builder(getSherlockActivity())
                .setTitle(R.string.class_cancel_dialog_title)
                .setMessage(
                        getString(R.string.class_remove_waitlist_warning_msg, currentClass
                                .getClassDescription().getName()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	asyncRemoveWaitlistRequest(currentClass.getWaitlistEntry().getID());
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Starts the remove request with the entry id as a string and shows a modal progress dialog
     * until the listener hides it. The class and client ids are passed to the listener only for
     * analytics.
     */
    protected void asyncRemoveWaitlistRequest(final Long waitlistID) {
        final ClassData currentClass = classes.get(classIndex);
        final Integer classId = currentClass.getId();
        final String clientID = credentialsManager.getClientId();

        asyncRemoveWaitlistRequest = new AsyncRemoveWaitlistRequest("RemoveWaitlistRequest",
                credentialsManager, String.valueOf(waitlistID));

        asyncRemoveWaitlistRequest.execute(createRemoveWaitlistRequestListener(clientID, classId,
                waitlistID));

        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);

    }

    /**
     * On success, the current class's waitlist entry and visit id are cleared and the view is
     * redrawn. A success dialog follows, and its OK button refreshes that class's visits. A
     * non-success status only hides the progress dialog; a connection error shows the error
     * dialog.
     */
    private ServerRequestTaskListener<BaseMindBodyResponse> createRemoveWaitlistRequestListener(
            final String clientID, final Integer classID, final Long waitlistID) {
        return new ServerRequestTaskListener<BaseMindBodyResponse>() {

            @Override
            public void onServerRequestTaskComplete(BaseMindBodyResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "RemoveClientFromClass response=" + response);
                }
                asyncRemoveWaitlistRequest = null;
                dialogHelper.hideModalProgressDialog();

                // Read when the response arrives, so it reflects the class shown at that moment.
                ClassData currentClass = classes.get(classIndex);

                // Flurry tracking
                Map<String, String> parameters = ((Application) getSherlockActivity()
                        .getApplication()).getFlurryParameters();
                parameters.put("clientID", credentialsManager.getClientId());
                parameters.put("classID", String.valueOf(classID));
                parameters.put("waitlistEntryID", String.valueOf(waitlistID));
                parameters.put("API response Status", response.getStatus());
                FlurryAgent.logEvent("RemoveWaitlist", parameters);

                // Clearing both fields is what moves the class out of the Waitlisted button state
                // on the next redraw.
                if (response.isSuccess()) {
                    // Update the classes list reflecting the waitlist has been
                    // removed.
                    ClassData clazz = classes.get(classIndex);
                    clazz.setWaitlistEntry(null);
                    clazz.setVisitId(null);
                    updateClassData();

                    // Show success
                    String msg = getString(R.string.dialog_has_been_removed_waitlist_message,
                            currentClass.getClassDescription().getName());
                    new AlertDialog.Builder(getSherlockActivity())
                            .setTitle(R.string.dialog_success_title)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            asyncUpdateClassWithVisits(clazz);                                            
                                        }
                                    }).show();
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "UpdateClientVisits error=" + exception);
                }
                asyncRemoveWaitlistRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }

        };
    }

    /**
     * Asynchronous call to get waitlist entry
     */
    private void asyncGetWaitlistEntries() {

        // Cancels any earlier waitlist fetch so only the newest response updates the list.
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
        }

        final String clientID = credentialsManager.getClientId();
        // Without a client id nothing is requested and no progress dialog appears.
        if (clientID != null) {
            asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest(
                    "GetWaitlistEntries", credentialsManager);

            asyncGetWaitlistEntriesRequest.execute(createAsyncWaitlistListener());

            dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
        }
    }

    private ServerRequestTaskListener<GetWaitlistEntriesResponse> createAsyncWaitlistListener() {
        return new ServerRequestTaskListener<GetWaitlistEntriesResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetWaitlistEntriesResponse response,
                    String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetWaitlistEntries response=" + response);
                }

                // updates the classes list again with waitlist entries
                for (WaitlistEntry waitlistEntry : response.getWaitlistEntries()) {
                    Integer classID = waitlistEntry.getClassID();
                    for (ClassData classData : classes) {
                        // waitlistEntry.getClassID() must be non-null; a null ClassData id just
                        // fails to match.
                        if (classID.equals(classData.getId())) {
                            classData.setVisitId(waitlistEntry.getID().longValue());
                            classData.setWaitlistEntry(waitlistEntry);
                            break;
                        }
                    }
                }

                // Redraws after every entry has been applied, so the button can switch to the
                // waitlisted state.
                updateClassData();
                dialogHelper.hideModalProgressDialog();

            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetWaitlistEntries error=" + exception);
                }
                asyncGetWaitlistEntriesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Asks for confirmation and then tells the server to remove the class
     * 
     * @param classId
     */
    protected void cancelClass(final Integer classId) {
        final ClassData currentClass = classes.get(classIndex);

        // A confirmation dialog must be shown before removing the class
        new AlertDialog.Builder(getSherlockActivity())
                .setTitle(R.string.class_cancel_dialog_title)
                .setMessage(
                        getString(R.string.class_cancel_warning_msg, currentClass
                                .getClassDescription().getName()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        asyncRemoveClientFromClassRequest(classId, false);
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Sends the remove request with the given late-cancel flag and shows progress. The
     * confirmation path starts with false, and the failure dialog in the listener resends with
     * true.
     */
    protected void asyncRemoveClientFromClassRequest(final Integer classId,
            final boolean isLateCancel) {

        final String clientID = credentialsManager.getClientId();

        asyncRemoveClientFromClassRequest = new AsyncRemoveClientFromClassRequest(
                "RemoveClientFromClassRequest", credentialsManager, clientID, classId, isLateCancel);

        asyncRemoveClientFromClassRequest.execute(createRemoveClientFromClassRequestListener(
                clientID, classId, isLateCancel));

        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);

    }

    /**
     * Handles the cancellation result. Success updates the class, removes it from the device
     * calendar, shows a success dialog and then refreshes visits, in that chained order. Any
     * non-success status leads to the late-cancel prompt.
     */
    private ServerRequestTaskListener<GetClassesResponse> createRemoveClientFromClassRequestListener(
            final String clientID, final Integer classId, final boolean isLateCancel) {
        return new ServerRequestTaskListener<GetClassesResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetClassesResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "RemoveClientFromClass response=" + response);
                }
                asyncRemoveClientFromClassRequest = null;
                dialogHelper.hideModalProgressDialog();

                // Flurry tracking
                Map<String, String> parameters = ((Application) getSherlockActivity()
                        .getApplication()).getFlurryParameters();
                parameters.put("clientID", clientID);
                parameters.put("classID", String.valueOf(classId));
                parameters.put("lateCancel", String.valueOf(isLateCancel));
                parameters.put("API response Status", response.getStatus());
                FlurryAgent.logEvent("RemoveClientsFromClasses", parameters);

                // Clearing the reservation flag and visit id before the redraw moves the button
                // out of the Reserved state at once, before the visits refresh.
                if (response.isSuccess()) {
                    // Update the classes list reflecting the reservation has
                    // been removed.
                    final ClassData clazz = classes.get(classIndex);
                    clazz.setIsReservation(false);
                    clazz.setVisitId(null);
                    updateClassData();

                    List<ClassData> canceledClasses = new ArrayList<ClassData>();
                    canceledClasses.add(clazz);

                    // Each later step runs inside the previous dialog's callback: calendar
                    // removal, then the success info dialog, then the visits refresh when that
                    // dialog is dismissed.
                    CalendarHelper.removeClassesFromCalendar(getSherlockActivity(), canceledClasses,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Show success
                                    dialogHelper
                                            .showInfoDialog(
                                                    R.string.dialog_success_title,
                                                    R.string.dialog_class_has_been_canceled_message,
                                                    new DialogInterface.OnDismissListener() {

                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            asyncUpdateClassWithVisits(clazz);
                                                        }
                                                    });
                                }
                            });

                } else {
                    final ClassData data = classes.get(classIndex);

                    String message = getString(R.string.class_late_cancel_warning_msg, data
                            .getClassDescription().getName());

                    new AlertDialog.Builder(getSherlockActivity())
                            .setTitle(R.string.dialog_error_title)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            asyncRemoveClientFromClassRequest(data.getId(), true);
                                        }
                                    }).setNegativeButton(android.R.string.no, null).show();
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "UpdateClientVisits error=" + exception);
                }
                asyncRemoveClientFromClassRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Sends async call to add to the waitlist
     * 
     * @param classId
     */
    protected void addToWaitList(final Integer classId) {

        // A waitlist join is an AddClientsToClasses request with isWaitList true for a single
        // class id.
        asyncAddClientsToClasses(new Integer[] {
            classId
        }, true);

        // Progress is shown here, because asyncAddClientsToClasses does not show it itself.
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);

    }

    /**
     * Asynchronous call to add client to a class.
     * 
     * @param classIds
     */
    protected void asyncAddClientsToClasses(final Integer[] classIds, final boolean isWaitList) {
        // Starts the add request for the given ids and the current client. It shows no progress
        // dialog, so callers that want one must show it.
        asyncAddClientsToClassesRequest = new AsyncAddClientsToClassesRequest("AddClientToClass",
                credentialsManager, credentialsManager.getClientId(), classIds, isWaitList);
        asyncAddClientsToClassesRequest.execute(createAddClientsToClassListener(
                credentialsManager.getClientId(), classIds, isWaitList));
    }

    /**
     * On success, a waitlist join refetches all waitlist entries, while a direct booking refreshes
     * the current class's visits; the same success info dialog is shown either way. A non-success
     * status shows an alert, and a connection error shows the connection dialog.
     */
    private ServerRequestTaskListener<AddClientsToClassesResponse> createAddClientsToClassListener(
            final String clientId, final Integer[] classIds, final boolean isWaitList) {
        return new ServerRequestTaskListener<AddClientsToClassesResponse>() {
            public void onServerRequestTaskComplete(AddClientsToClassesResponse response,
                    String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "AddClientsToClasses response=" + response);
                }
                asyncAddClientsToClassesRequest = null;
                dialogHelper.hideModalProgressDialog();

                // Flurry tracking
                Map<String, String> parameters = ((Application) getSherlockActivity()
                        .getApplication()).getFlurryParameters();
                parameters.put("clientID", clientId);
                // Ids are joined with commas, e.g. 12 and 15 give "12,15".
                parameters.put("classIDs", TextUtils.join(",", classIds));
                parameters.put("isWaitList", String.valueOf(isWaitList));
                parameters.put("API response Status", response.getStatus());
                FlurryAgent.logEvent("AddClientsToClasses", parameters);

                if (response.isSuccess()) {
                    if (isWaitList) {
                        asyncGetWaitlistEntries();
                    } else {
                        // Reads the class shown when the response arrives, not necessarily the one
                        // the ids referred to.
                        ClassData data = classes.get(classIndex);
                        asyncUpdateClassWithVisits(data);
                    }

                    // Inform the user it was successful
                    dialogHelper.showInfoDialog(R.string.dialog_success_title,
                            R.string.dialog_client_added_to_wait_list_message);

                } else {
                    // Inform the user it was unsuccessful
                    dialogHelper
                            .showAlertDialog(R.string.dialog_error_title,
                                    R.string.dialog_failed_to_add_client_to_wait_list_message);
                }

            }

            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "AddClientsToEnrollments error=" + exception);
                }
                asyncAddClientsToClassesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Refreshes the visits of the class if it can be booked
     * 
     * @param classData
     */
    protected void asyncUpdateClassWithVisits(ClassData classData) {
        // Only fetches visits when the class is flagged available and its effective state is not
        // NotBookable. For example, with mobile signup off, or a null availability flag, nothing
        // is requested and no progress dialog is shown.
        ClassData.ClassRowState state = classData.getClassState();
        GymSettings settings = CredentialsManager.getInstance(getSherlockActivity()).getGymInfo()
                .getSettings();
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null) ? settings
                .isAllowMobileSignup() : false;

        if (state != ClassData.ClassRowState.NotAvailable) {
            if (!allowMobileSignup) {
                // Gray out the elements and mark the class as not bookable.
                state = ClassData.ClassRowState.NotBookable;
            }
        }

        if ((classData.getIsAvailable() != null) && classData.getIsAvailable()
                && state != ClassData.ClassRowState.NotBookable) {
            asyncGetClassVisits(classData);
            // The progress dialog is shown after the request starts; the visits listener hides it
            // in both outcomes.
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_checking_sign_up_message);
        }
    }

    /**
     * Asynchronous call to get current class visits
     */
    protected void asyncGetClassVisits(final ClassData classData) {
        // Cancels any earlier visits request so only the newest response is applied.
        if (asyncGetClassVisitsRequest != null) {
            asyncGetClassVisitsRequest.cancel();
        }

        asyncGetClassVisitsRequest = new AsyncGetClassVisitsRequest("GetClassVisits",
                credentialsManager, classData.getId());

        asyncGetClassVisitsRequest.execute(createAsyncGetClassVisitsListener(
                credentialsManager.getClientId(), classData));
    }

    private ServerRequestTaskListener<GetClassVisitsResponse> createAsyncGetClassVisitsListener(
            final String clientId, final ClassData classData) {

        return new ServerRequestTaskListener<GetClassVisitsResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetClassVisitsResponse getClassVisitsResponse,
                    String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClassVisitsResponse response=" + getClassVisitsResponse);
                }
                asyncGetClassVisitsRequest = null;

                // Check for a reservation
                Visit visit = getClassVisitsResponse.getVisit(clientId);
                if (visit != null) {
                    classData.setIsReservation(Boolean.TRUE);
                    classData.setVisitId(visit.getId());
                } else {
                    classData.setIsReservation(Boolean.FALSE);
                    classData.setVisitId(0L);
                    classData.setTotalBooked(getClassVisitsResponse.getClassData().getTotalBooked());
                }

                // Replace and redisplay the current class if it is the one
                // that was updated
                ClassData currentClass = classes.get(classIndex);
                // The response always updates the ClassData it was started for. It is written back
                // at classIndex and redrawn only if that class is still the one shown (same id),
                // so navigating away meanwhile does not change the display.
                if (classData.getId().equals(currentClass.getId())) {
                    classes.remove(classIndex);
                    classes.add(classIndex, classData);
                    updateClassData();
                }

                // Hidden after the possible redraw, including when the shown class no longer
                // matches.
                dialogHelper.hideModalProgressDialog();
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetClassVisits error=" + exception);
                }
                asyncGetClassVisitsRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }
}
