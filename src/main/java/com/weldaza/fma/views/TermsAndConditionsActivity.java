/*
 * Shows the terms text in a padded TextView inside a ScrollView, built in code with no layout
 * resource. It opens and closes an analytics session in step with the activity's onStart and
 * onStop.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.flurry.android.FlurryAgent;

/**
 * Shows the terms and conditions text, opened from the settings screen.
 */
public class TermsAndConditionsActivity extends SherlockActivity {

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the activity is one
        // session.
        FlurryAgent.onStartSession(this, ApplicationConstants.FLURRY_API_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.terms_and_conditions_title);

        // Converts 16dp to pixels for the text's padding.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // Example: on a screen with density 2.0, the 16dp padding becomes 32 pixels on each side.
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.terms_and_conditions_text);

        // A ScrollView takes a single direct child, here the TextView, so long text scrolls as one
        // block.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
