/*
 * Shows one scheduled enrollment from a list passed in the fragment arguments, and lets the user
 * step through that list with left and right buttons. Each arrow click and each resume reruns
 * updateEnrollmentData. That method fills the time range, description, instructor, weekday pills
 * and date labels from classes.get(classIndex). It then sets up the main button to either book
 * through an asynchronous server request or add the entry to the device calendar, depending on the
 * gym's mobile signup setting. A booking response opens dialogs that can add the entry to the
 * calendar, offer buying classes, or pop the fragment stack, and onPause cancels any request still
 * pending. The share icon in the action bar builds a plain-text summary, copies it to the
 * clipboard and logs it as an analytics event.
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToEnrollmentsRequest;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleEnrollmentDetail extends SherlockFragment {

	/**
	 * Log tag, used only inside LogConstants.DEBUG checks.
	 */
	protected static final String TAG = ScheduleEnrollmentDetail.class.getSimpleName();
	
	/**
	 * Argument key for a serializable ArrayList of ClassSchedule; onCreate casts it unchecked, so
	 * the bundle must hold exactly that type.
	 */
	public static final String ARGS_CLASSES = "ScheduleEnrollmentDetail.ARGS_CLASSES";
	/**
	 * Argument key for the starting position in that list; a missing key reads as 0 through
	 * Bundle.getInt.
	 */
	public static final String ARGS_CLASS_INDEX = "ScheduleEnrollmentDetail.ARGS_CLASS_INDEX";
	/**
	 * Request code passed when the login activity is started because an anonymous user tapped the
	 * book button.
	 */
	public static final int LOGIN_REQUEST_CODE = 1;
	
	/**
	 * Date format for class time labels on the screen
	 */
	private final DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	/**
	 * Cached in onResume from the Application; onBookButtonClick reads it, so booking relies on
	 * onResume having run first.
	 */
	private CredentialsManager credentialsManager;
	/**
	 * The latest booking request, kept so onPause can cancel it; each new booking replaces it.
	 */
	private AsyncAddClientsToEnrollmentsRequest asyncAddClientsToEnrollmentRequest;
	/**
	 * Created in onCreate so onPause and the request callbacks hide the same progress dialog that
	 * signUpToSingleClass showed.
	 */
	protected DialogHelper dialogHelper;
	
	// Controls
	
	/**
	 * Left navigation button. 
	 */
	protected Button leftControl;
	
	/**
	 * Right navigation button
	 */
	protected Button rightControl;
	
	/**
	 * Navigation title showing the class time range
	 */
	protected TextView controlTitle;
	
	/**
	 * Holds the duration, location and HTML description text; LinkMovementMethod makes links in
	 * the description clickable.
	 */
	private TextView classDescription;
	/**
	 * Label and click handler are reset by updateClassButton on every selection, so the button
	 * always acts on the class currently shown.
	 */
	private Button classButton;
	/**
	 * Only its enabled state is used, through enableUIElements.
	 */
	private ViewGroup titleRow;
	
	private TextView enrollmentTitle;
	/**
	 * Emptied and refilled with one pill view per weekday the enrollment runs on.
	 */
	private ViewGroup enrollmentDays;
	
	/**
	 * Enabled or disabled together with the other elements according to availability.
	 */
	private ViewGroup staffDateInfo;
	/**
	 * Hidden when there is no staff entry or the gym settings hide instructor names.
	 */
	private ViewGroup instructorInfo;
	private TextView instructorName;
	/**
	 * Reset to a placeholder drawable on each update before any download is started.
	 */
	private ImageView instructorPic;
	
	/**
	 * These four labels show the start date split into day of month, short month, short weekday
	 * and year.
	 */
	private TextView classDateDay;
	private TextView classDateMonth;
	private TextView classDateDayOfWeek;
	private TextView classDateYear;
	
	/**
	 * List of classes navigated with the left and right controls
	 */
	private ArrayList<ClassSchedule> classes;
	
	/**
	 * Index into {@link #classes} for the current class being viewed in this fragment
	 */
	private int classIndex;

	
	/**
	 * Each onStart opens an analytics session that onStop closes, so sessions stay paired over the
	 * time the fragment is visible.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// Start a flurry session
	    FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop()
	{
	   super.onStop();	
	   // End the flurry session
	   FlurryAgent.onEndSession(getSherlockActivity());
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// If there are no arguments, classes stays null, and onCreateView calls classes.size(), so
		// the fragment has to be created with ARGS_CLASSES set.
		if (args != null) {
			classes = (ArrayList<ClassSchedule>) args.getSerializable(ARGS_CLASSES);
			classIndex = args.getInt(ARGS_CLASS_INDEX);
		}
		dialogHelper = new DialogHelper(getSherlockActivity());
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (LogConstants.DEBUG) {
			Log.d(TAG, "onCreateView called...");
		}
		
		// Inflated without attaching to the container, because the fragment manager adds the
		// returned view itself.
		View v = inflater.inflate(R.layout.fragment_schedule_enrollment_detail, container, false);
		
		leftControl = (Button) v.findViewById(R.id.navigation_left);
		rightControl = (Button) v.findViewById(R.id.navigation_right);
		controlTitle = (TextView) v.findViewById(R.id.title);

		controlTitle.setTextSize(getResources().getDimension(R.dimen.enrollment_detail_navigation_text));

		// With a single class both arrows stay hidden. With two or more, both start visible and
		// each click re-evaluates which arrow to hide.
		if (classes.size() > 1) {
			leftControl.setVisibility(View.VISIBLE);
			rightControl.setVisibility(View.VISIBLE);
			
			leftControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example with three classes at index 1: the index drops to 0, the left arrow
					// hides and the right one shows. The clamp keeps the index from going
					// negative.
					classIndex--;
					rightControl.setVisibility(View.VISIBLE);
					if (classIndex <= 0) {
						classIndex = 0;
						leftControl.setVisibility(View.GONE);
					}
					onEnrollmentSelectionChanged();
				}
			});
			
			rightControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example with three classes at index 1: the index rises to 2, which equals
					// size - 1, so the right arrow hides and the index is clamped there.
					classIndex++;
					leftControl.setVisibility(View.VISIBLE);
					if (classIndex >= classes.size() - 1) {
						classIndex = classes.size() - 1;
						rightControl.setVisibility(View.GONE);
					}
					onEnrollmentSelectionChanged();
				}
			});
		} else {
			leftControl.setVisibility(View.GONE);
			rightControl.setVisibility(View.GONE);
		}
		
		classDescription = (TextView) v.findViewById(R.id.class_detail);
		classButton = (Button) v.findViewById(R.id.class_button);
		titleRow = (ViewGroup) v.findViewById(R.id.title_row);
		
		enrollmentTitle = (TextView) v.findViewById(R.id.class_title);
		enrollmentDays = (ViewGroup) v.findViewById(R.id.enrollment_days);
		
		staffDateInfo = (ViewGroup)v.findViewById(R.id.profile_info);
		instructorInfo = (ViewGroup) v.findViewById(R.id.instructor_info);
		instructorName = (TextView) v.findViewById(R.id.class_instructor);
		instructorPic = (ImageView) v.findViewById(R.id.instructor_pic);
		
		classDateDay = (TextView)v.findViewById(R.id.class_date_day);	
		classDateMonth = (TextView)v.findViewById(R.id.class_date_month);
		classDateDayOfWeek = (TextView)v.findViewById(R.id.class_date_day_of_week);
		classDateYear = (TextView)v.findViewById(R.id.class_date_year);
		
		
	    // The custom action bar view holds the share icon. onResume turns custom display on and
	    // onPause turns it off, so the icon appears only while this fragment is resumed.
	    View customNav = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.schedule_detail_custom_navigation, null);
	    // Places the view at the right of the bar, vertically centered, as wide as its content and
	    // as tall as the bar.
	    ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    params.width = ActionBar.LayoutParams.WRAP_CONTENT;
	    params.height = ActionBar.LayoutParams.FILL_PARENT;
	    getSherlockActivity().getSupportActionBar().setCustomView(customNav, params);
	    ImageView shareButton = (ImageView) customNav.findViewById(R.id.schedule_share);
	    shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent is built fresh on each tap, so it describes the class at the current
				// index, and the clipboard copy and logging run on every tap.
				getSherlockActivity().startActivity(createShareIntent());				
			}
		});

		return v;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// cache the credential manager
        credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();
		
        // display the custom sherlock navigation on this fragment
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Shows up navigation alongside the custom share view that onCreateView installed on the
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        
        // update the details for the currently selected enrollment
		updateEnrollmentData();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // cancel any pending server requests if we are leaving this screen
        if (asyncAddClientsToEnrollmentRequest != null) {
        	// Cancelling stops a late response from opening dialogs after the user has left; the
        	// progress dialog is hidden either way.
        	asyncAddClientsToEnrollmentRequest.cancel();
        }
		dialogHelper.hideModalProgressDialog();
		actionBar.setDisplayShowCustomEnabled(false);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The suppression covers casting the clipboard service to the older text ClipboardManager type
	 * on pre-Honeycomb devices.
	 */
	@SuppressLint("ServiceCast")
	private Intent createShareIntent()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		shareIntent.setType("text/plain"); 	
		
		// Uses the class at the current index, so the shared text follows the navigation arrows.
		ClassSchedule data = classes.get(classIndex);
		// The class name can contain HTML, so it is rendered and flattened to plain text.
		String className = Html.fromHtml(data.getClassDescription().getName()).toString();
		long startMilliseconds;
		if (data.getStartTime() != null)
			startMilliseconds = data.getStartTime().getTime();
		else startMilliseconds = 0;
  
        long endMilliseconds;
        if (data.getEndTime() != null)
        	endMilliseconds = data.getEndTime().getTime();
        else endMilliseconds = 0;
        
        // Example: start 10:00 and end 11:15 differ by 4,500,000 ms, which divided by 60,000 gives
        // 75 minutes; integer division drops leftover seconds.
        long diffMinutes = (endMilliseconds - startMilliseconds) / (60 * 1000);
		
        String classDuration = getString(R.string.class_duration_min, diffMinutes);

		// The weekday, month and day come from the start date, while the year and clock time come
		// from the start time.
		String startDate = android.text.format.DateFormat.format("EEE MMM dd", data.getStartDate()).toString();
		String startTime = android.text.format.DateFormat.format("yyyy h:mm a", data.getStartTime()).toString();
		
	    // The first line holds the class name, a dash and the duration; the date and time follow
	    // after a newline.
	    String shareString = String.format("%s - %s\n%s, %s", className, classDuration, startDate, startTime);
	    
	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
	    
	    // Devices below Honeycomb only have text.ClipboardManager, and later ones use ClipData
	    // with content.ClipboardManager, so the branch picks the API that exists.
	    int sdk = android.os.Build.VERSION.SDK_INT;
	    if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
	        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSherlockActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
	        clipboard.setText(shareString);
	    } else {
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSherlockActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
	        android.content.ClipData clip = android.content.ClipData.newPlainText("","" + shareString);
	        clipboard.setPrimaryClip(clip);
	    }
	    Toast.makeText(getSherlockActivity(), R.string.share_text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
	    
	    //flurry logging
	    Map<String,String> parameters = ((Application)getSherlockActivity().getApplication()).getFlurryParameters();
	    // The map returned by the Application gets a Message entry with the full shared text
	    // before the Share event is logged.
	    parameters.put("Message", shareString);
	    FlurryAgent.logEvent("Share", parameters);
	    
	    return shareIntent;	    
	}
	
	/**
	 * Runs after an arrow click has changed classIndex; the base version redraws every view for
	 * the new index, and subclasses can override it.
	 */
	protected void onEnrollmentSelectionChanged() {
		updateEnrollmentData();
	}
	
	private void updateEnrollmentData()
	{
		// Gym settings are read again on each update, so the current settings apply at every
		// selection change or resume.
		GymSettings settings = CredentialsManager.getInstance(getSherlockActivity()).getGymInfo().getSettings();
		final ClassSchedule data = classes.get(classIndex);
		final ClassDescription desc = data.getClassDescription();
		final Staff staff = data.getStaff();
		
		// Null Boolean flags from the model count as false.
		final boolean allowMobileSignup = (settings.isAllowMobileSignup() == null)? false : settings.isAllowMobileSignup().booleanValue();
		final boolean isAvailable = (data.getIsAvailable() == null) ? false : data.getIsAvailable().booleanValue();
		
		// A missing start time shows a to-be-decided label and a missing end time shows as empty,
		// giving a title such as "6:30 PM - " in the locale's short time format.
		String startTime = (data.getStartTime() != null) ? formatter.format(data.getStartTime())
				: getString(R.string.enrollment_time_tdb);
		String endTime = (data.getEndTime() != null) ? formatter.format(data.getEndTime()) : "";
		String title = String.format("%s - %s", startTime, endTime);
		
		controlTitle.setText(title);
		
		SpannableStringBuilder classDescriptionText = new SpannableStringBuilder();

		//Class Length Duration
		if (settings.isClassDurationAvailable()) {
			// Same minute arithmetic as the share text, but the line is added only when the result
			// is positive, so equal times or an end before the start leave it out.
			long startMilliseconds = (data.getStartTime() != null) ? data.getStartTime().getTime() : 0;
	        long endMilliseconds = (data.getEndTime() != null) ? data.getEndTime().getTime() : 0;
	        long diffMinutes = (endMilliseconds - startMilliseconds) / (60 * 1000);
			if (diffMinutes > 0) {
				classDescriptionText.append(getString(R.string.class_duration, diffMinutes)).append("\n");
			}
		}
		
		//Class Location
		if (ApplicationConstants.CUSTOMIZATION_SHOW_STUDIO_NAME)
		{
			Application app = ((Application)getSherlockActivity().getApplication());
			Gym selectedGym = app.getSelectedGym();
			// The selected gym's studio name is used when it is set and non-empty; otherwise the
			// class's own location name is shown.
			classDescriptionText.append(getString(R.string.class_location, (selectedGym == null || selectedGym.getStudio() == null || "".equals(selectedGym.getStudio())) ? data.getLocation().getName() : selectedGym.getStudio())).append("\n");
		}
		
		// Adds a blank line between the duration and location block and the description, but only
		// when that block has content.
		if (classDescriptionText.length() > 0) {
			classDescriptionText.append("\n");
		}
		
		//Class Description and Title
		if (desc != null) {
			enrollmentTitle.setText(desc.getName());
			// Appending the rendered HTML keeps its link spans, which the movement method set next
			// makes clickable.
			classDescriptionText.append(Html.fromHtml(desc.getDescription()));
			classDescription.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// Without a description, the title is cleared and only the duration and location text
			// remain.
			enrollmentTitle.setText("");
		}
		classDescription.setText(classDescriptionText);
				
		//Instructor info and pic
		instructorPic.setImageResource(R.drawable.cell_people);
		// The instructor row needs both a staff entry and the gym setting. Otherwise it is hidden
		// and the click listener removed, so a staff entry from an earlier selection cannot be
		// opened.
		if (staff != null && settings.isInstructorNameAvailable()) {
			instructorInfo.setVisibility(View.VISIBLE);

			// request the image from the URL
			String thumbUrl = staff.getImageUrl();			
			if (thumbUrl != null)
			{
				// make an http request for the image
				HttpImageAsync req = new HttpImageAsync();
				req.addObserver(new ImageDownloadObserver(thumbUrl, instructorPic));
				// The view's tag is set to the same URL the observer was given before the request
				// starts.
				instructorPic.setTag(thumbUrl);
				req.request(thumbUrl);
			}
			instructorName.setText(Html.fromHtml(staff.getName()));
			// The listener captures this selection's staff and is replaced on the next update.
			instructorPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showStaffInfo(staff);
				}
			});
		} else {
			instructorInfo.setVisibility(View.GONE);
			instructorName.setText(R.string.empty_message);
			instructorPic.setOnClickListener(null);
		}
			
		//Update the enrollment days
		updateEnrollmentDays(data);
		
		//Update the class dates
		updateClassDateLabels(data.getStartDate());
		
		//Book button and add to calendar button
		updateClassButton(data);
		
		// This must run after updateClassButton. Like that method, it enables the button (book or
		// add to calendar) and the other elements on availability alone.
		enableUIElements(isAvailable);	
	}
	/*
	 * get a short-form day-of-the-week
	 */
	public static  String getShortDayName(int dayIntInWeek){
		// Adding the index to a known Monday maps 0 to Monday through 6 to Sunday. The month
		// argument 7 is August because Calendar months start at 0.
		Calendar calendar = Calendar.getInstance();
		calendar.set(2011, 7, 1, 0, 0 , 0);  // August 1st 2011 is a Monday
		calendar.add(Calendar.DATE, dayIntInWeek);
		// %ta prints the abbreviated weekday name in the default locale, such as Mon.
		return String.format("%ta", calendar);
	}
	protected void updateEnrollmentDays(ClassSchedule data) {
		// Old pills are removed first so they do not pile up across selections; new ones are added
		// in Monday-to-Sunday order.
		enrollmentDays.removeAllViews();
		if (data.getDayMonday()) enrollmentDays.addView(createDayPillView(getShortDayName(0)));
		if (data.getDayTuesday()) enrollmentDays.addView(createDayPillView(getShortDayName(1)));
		if (data.getDayWednesday()) enrollmentDays.addView(createDayPillView(getShortDayName(2)));
		if (data.getDayThursday()) enrollmentDays.addView(createDayPillView(getShortDayName(3)));
		if (data.getDayFriday()) enrollmentDays.addView(createDayPillView(getShortDayName(4)));
		if (data.getDaySaturday())  enrollmentDays.addView(createDayPillView(getShortDayName(5)));
		if (data.getDaySunday()) enrollmentDays.addView(createDayPillView(getShortDayName(6)));
	}
	
	private View createDayPillView(String dayString) {
		Context context = getSherlockActivity();
		TextView datePill = new TextView(context);
	    datePill.setBackgroundResource(R.drawable.day_pill);
	    Resources res = context.getResources();
	    
	    datePill.setTextColor(res.getColor(R.color.schedule_enrollment_day_pill));
		datePill.setTextSize(res.getDimension(R.dimen.enrollment_day_pill_text));
		datePill.setText(dayString);
		datePill.setGravity(Gravity.CENTER);
	    // Each pill gets a fixed width and a left margin from resources, so the pills line up
	    // evenly in the row.
	    LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams((int)res.getDimension(R.dimen.enrollment_day_pill), LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.leftMargin = (int)res.getDimension(R.dimen.enrollment_day_pill_margin);
	    datePill.setLayoutParams(params);
	    
	    return datePill;
	}
		
	/**
	 * Pushes a staff info fragment for the class at the current index onto the stack, which
	 * requires the host to be a MainTabActivity.
	 */
	protected void showStaffInfo(Staff staff) {
		ClassSchedule currentClass = classes.get(classIndex);
		((MainTabActivity)getSherlockActivity()).addFragmentToStack(NavigationActivityHelper.getScheduleStaffInfoFragment(getSherlockActivity(), currentClass.getStaff()));
	}

	/**
	 * Applies the class's availability to these views; classButton already got the same flag from
	 * updateClassButton.
	 */
	private void enableUIElements(boolean enabled) {
		staffDateInfo.setEnabled(enabled);
		titleRow.setEnabled(enabled);
		classDescription.setEnabled(enabled);
		classButton.setEnabled(enabled);
		controlTitle.setEnabled(enabled);
	}
	
	private void updateClassDateLabels(Date classDate) {
		// One formatter is reused by switching patterns. For example, the 1st of August 2011 gives
		// 2011, Aug, Mon and 01. The date passed in must not be null.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy");		
		classDateYear.setText(sf.format(classDate));
		
		sf.applyPattern("MMM");
		classDateMonth.setText(sf.format(classDate));
		
		sf.applyPattern("EEE");		
		classDateDayOfWeek.setText(sf.format(classDate));
		
		sf.applyPattern("dd");
		classDateDay.setText(sf.format(classDate));	
	}
	
	private void updateClassButton(final ClassSchedule data) {
		GymSettings settings = CredentialsManager.getInstance(getSherlockActivity()).getGymInfo().getSettings();

		final boolean allowMobileSignup = (settings.isAllowMobileSignup() == null)? false : settings.isAllowMobileSignup().booleanValue();
		final boolean isAvailable = (data.getIsAvailable() == null) ? false : data.getIsAvailable().booleanValue();
		
		// The button is disabled for an unavailable class before its label and handler are chosen.
		classButton.setEnabled(isAvailable);
		
		// With mobile signup the button books through the server; without it the button only adds
		// this selection's data to the calendar.
		if (allowMobileSignup) {
			classButton.setText(R.string.enrollment_book_workshop);
			classButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBookButtonClick();
				}
			});
		} else {
			classButton.setText(R.string.class_add_to_calendar);
			classButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddEnrollmentToCalendarClick(data);
				}
			});
		}
	}
	
	protected void onAddEnrollmentToCalendarClick(ClassSchedule classData) {
		Calendar cal = Calendar.getInstance();
		// The day comes from the start date and the hour and minute from the start time. Without a
		// start time, the start date's own clock time is kept.
		cal.setTime(classData.getStartDate());
		
		
		if (classData.getStartTime() != null)
		{
			Calendar startTimeCalendar = Calendar.getInstance();
			startTimeCalendar.setTime(classData.getStartTime());
			// Example: a start date of Aug 1 and a start time of 18:30 produce Aug 1 18:30, with
			// seconds kept from the start date.
			cal.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
		}
		
		Calendar calEnd = Calendar.getInstance();
		// The end uses the end date, so an enrollment spanning several weeks becomes one event
		// from its first day to its last.
		calEnd.setTime(classData.getEndDate());
		if (classData.getEndTime() != null)
		{
			Calendar endTimeCalendar = Calendar.getInstance();
			endTimeCalendar.setTime(classData.getEndTime());
			calEnd.set(Calendar.HOUR_OF_DAY, endTimeCalendar.get(Calendar.HOUR_OF_DAY));
			calEnd.set(Calendar.MINUTE, endTimeCalendar.get(Calendar.MINUTE));
		}		
		CalendarHelper.CalendarData calendarData = new CalendarHelper.CalendarData();
		calendarData.setTitle(classData.getClassDescription().getName());
		calendarData.setStartTime(cal.getTime());
		calendarData.setEndTime(calEnd.getTime());
		
		String location = String.format("%s, %s", classData.getLocation().getAddress(), classData.getLocation().getAddress2());
		calendarData.setLocation(location);

		if (classData.getClassDescription() != null)
			calendarData.setDescription(Html.fromHtml(classData.getClassDescription().getDescription()).toString());
		
		List<CalendarHelper.CalendarData> list = new ArrayList<CalendarHelper.CalendarData>();
		list.add(calendarData);
		
		// CalendarHelper gets a one-item list and a listener that pops this fragment off the stack
		// when its dialog is answered.
		CalendarHelper.addClassesToCalendar(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((MainTabActivity)getSherlockActivity()).popFragmentStack();
			}
		}, getSherlockActivity());			
	}
	
	/**
	 *  called when the book button is clicked
	 */
	protected void onBookButtonClick() {
		
		// display the login activity if the user is not logged in
		if (credentialsManager.isAnonymousUser()) {
			// Anonymous users are sent to login instead of booking, and nothing is sent to the
			// server on this path.
			NavigationActivityHelper.startLoginActivityForResult(getSherlockActivity(), LOGIN_REQUEST_CODE);
		} else {

			ClassSchedule data = classes.get(classIndex);
			
			// sign up to the enrollment 
			Calendar calendarToday = Calendar.getInstance();
			Calendar calendarData = Calendar.getInstance();
			calendarData.setTime(data.getStartDate());
			
			// Example: today is the 10th and the enrollment starts on the 15th, so the 15th is
			// sent. If it started on the 5th, today's date and time would be sent instead.
			Date sendDate = calendarToday.getTime();
			
			// send the later of today and the enrollment start date
			if (calendarToday.before(calendarData))
				sendDate = calendarData.getTime();

			signUpToSingleClass(data.getId(), sendDate);
		}
	}
	
	/**
	 * sign up to the selected class
	 * @param classScheduleId
	 * @param dateForward
	 */
	protected void signUpToSingleClass(Integer classScheduleId, Date dateForward)
	{
		// The request starts before the progress dialog is shown; the listener callbacks or
		// onPause hide that dialog later.
		Application application = (Application)getSherlockActivity().getApplication();
		
		// async call to make the booking
        asyncAddClientsToClasses(application.getCredentialsManager(), classScheduleId, dateForward);
        
        // show a progress dialog while processing the request
		dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
	}
	
	// *******************************************************************************************************
    // AddClientsToClasses start
    // *******************************************************************************************************

	protected void asyncAddClientsToClasses(CredentialsManager credentialsManager, final Integer classScheduleId, Date dateForward)
	{
        // The new task overwrites the field, so onPause cancels only the most recent request.
        asyncAddClientsToEnrollmentRequest = new AsyncAddClientsToEnrollmentsRequest("AddClientsToEnrollment", credentialsManager, credentialsManager.getClientId(), classScheduleId, dateForward);
        // The client and schedule ids are passed on so they can be logged together with the
        // outcome.
        asyncAddClientsToEnrollmentRequest.execute(createAddClientsToEnrollmentsListener(credentialsManager.getClientId(), classScheduleId));
	}
	
    /**
     * Builds the callbacks for the booking request; both callbacks first hide the progress dialog.
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToEnrollmentsResponse> createAddClientsToEnrollmentsListener(final String clientId, final Integer classScheduleId) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToEnrollmentsResponse>() {
			@Override
            public void onServerRequestTaskComplete(final AddClientsToEnrollmentsResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "AddClientsToEnrollments response=" + response);
                }
                dialogHelper.hideModalProgressDialog();
                
              //flurry logging
                Map<String,String> parameters = ((Application)getSherlockActivity().getApplication()).getFlurryParameters();
                parameters.put("clientID", clientId);
                parameters.put("classScheduleID", "" + String.valueOf(classScheduleId));
                // The API status is logged for success and failure alike, before the outcome is
                // checked.
                parameters.put("API response Status", response.getStatus());
                FlurryAgent.logEvent("AddClientsToEnrollments", parameters);

                if (response.isSuccess()) {
                		// Only the first returned enrollment is used, both for the message and for
                		// a later calendar entry.
                		List<ClassSchedule> classes = response.getEnrollments();
                		final ClassSchedule classData = classes.get(0);
                		
                		String message = getString(R.string.enrollment_booked_success, classData.getClassDescription().getName());

                		// On success, asks whether to add the booked entry to the calendar. Yes
                		// runs the same calendar path as the button; no pops this fragment.
                		new AlertDialog.Builder(getSherlockActivity())
	        		    .setTitle(R.string.class_signup_add_event_calendar_title)
	        		    .setIcon(android.R.drawable.ic_popup_reminder)
	        			.setMessage(message)
	        		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        		        public void onClick(DialogInterface dialog, int which) {
	        		        	onAddEnrollmentToCalendarClick(classData);
	        		        }
	        		    })
	        		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        		        public void onClick(DialogInterface dialog, int which) {
	        		        	((MainTabActivity)getSherlockActivity()).popFragmentStack();
	        		        }
	        		    }).show();
                } else {
                		int messageResource = response.getHumanizedMessageResource();
                		// A missing-payment-option error offers to switch to the screen for
                		// getting classes; any other error shows its humanized message in a plain
                		// alert.
                		if (messageResource == R.string.class_error_no_payment_options) {
                			new AlertDialog.Builder(getSherlockActivity())
		        		    .setTitle(R.string.class_signup_buy_classes_title)
		        		    .setIcon(android.R.drawable.ic_dialog_alert)
		        			.setMessage(R.string.enrollment_signup_buy_classes_text)
		        		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        		        public void onClick(DialogInterface dialog, int which) {
		        		            ((MainTabActivity)getSherlockActivity()).switchToGetClassesFragment();
		        		        }
		        		    })
		        		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		        		        public void onClick(DialogInterface dialog, int which) {
		        		        	((MainTabActivity)getSherlockActivity()).popFragmentStack();
		        		        }
		        		    }).show();
                		} else {
	                	    dialogHelper.showAlertDialog(R.string.dialog_error_title, messageResource);
                		}
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
            	if (LogConstants.DEBUG) {
                    Log.d(TAG, "AddClientsToClasses error=" + exception);
                }
            	// Errors reported by the task arrive here instead of the complete callback; the
            	// progress dialog is hidden and a generic connection error is shown.
            	dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
            }
        };
    }
}
