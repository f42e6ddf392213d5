/*
 * Shows one staff member's name and photo, taking the Staff from the fragment arguments in
 * onCreate so that onCreateView can fill the views from that field. The photo starts as a
 * placeholder, and when the staff has an image URL an HttpImageAsync request is started with an
 * ImageDownloadObserver bound to the ImageView. Each start and stop opens and closes a Flurry
 * session, and each resume turns on the action bar's up affordance.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.flurry.android.FlurryAgent;

/**
 * Instructor screen: the name and photo of the Staff passed in the arguments.
 */
public class ScheduleStaffInfoFragment extends SherlockFragment {
    protected static final String TAG = ScheduleStaffInfoFragment.class.getSimpleName();
    /**
     * Key for the Staff argument, as NavigationActivityHelper.getScheduleStaffInfoFragment puts it.
     */
    public static final String ARGS_STAFF_DATA = "ScheduleStaffInfo.ARGS_STAFF_DATA";

    /**
     * Null when no arguments were given; onCreateView then leaves the name as inflated and keeps
     * the placeholder picture.
     */
    private Staff staff;

    private ImageView staffPic;
    private TextView staffName;

    @Override
    public void onStart() {
        super.onStart();
        // Opens an analytics session on every start; onStop ends it, so each visible period gets
        // exactly one paired session.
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
            staff = (Staff) args.getSerializable(ARGS_STAFF_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.schedule_staff_info, container, false);

        staffPic = (ImageView) v.findViewById(R.id.staff_pic);
        staffName = (TextView) v.findViewById(R.id.staff_name);

        // The placeholder is set first, so it is what remains when staff is null or has no image
        // URL.
        staffPic.setImageResource(R.drawable.cell_people);
        if (staff != null) {
            // fromHtml renders markup or entities in the name instead of showing them literally.
            staffName.setText(Html.fromHtml(staff.getName()));

            // Load the image asynchronously
            String thumbUrl = staff.getImageUrl();
            if (thumbUrl != null) {
                HttpImageAsync req = new HttpImageAsync();
                req.addObserver(new ImageDownloadObserver(thumbUrl, staffPic));
                staffPic.setTag(thumbUrl);
                req.request(thumbUrl);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shared across the activity's fragments and WebPaymentsFragment turns
        // these off, so they are set again on every resume rather than once.
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
