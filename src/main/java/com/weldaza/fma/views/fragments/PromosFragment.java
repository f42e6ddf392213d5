/*
 * Shows the gym's promotions as a swipeable image gallery, with left and right arrow buttons and a
 * position title. Each onStart starts a Flurry session and sends a fresh promos request for the
 * gym id held by the CredentialsManager. Each onStop ends the session and cancels the request if
 * it is still pending. When the listener delivers the list, onGetPromosRequestComplete fills the
 * gallery with each promo's image URL and sets up selection and click handling. Arrow clicks,
 * gallery selection and data arrival all go through updateControlText and
 * updateControlsVisibility, which keep the title and arrows in step with the selected position.
 */
package com.weldaza.fma.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetPromosRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ImageArrayAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromosFragment extends SherlockFragment {
    private static final String TAG = PromosFragment.class.getSimpleName();

    /**
     * Created in onCreate from the activity and used only to show the connection error dialog when
     * the promos request fails.
     */
    private DialogHelper dialogHelper;

    /**
     * Non-null only between onStart and the arrival of the response or the error.
     */
    private AsyncGetPromosRequest asyncGetPromoRequest;

    protected Gallery mGallery;
    protected Button rightControl;
    protected Button leftControl;
    protected TextView titleControl;
    protected TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promo, container, false);

        mGallery = (Gallery) v.findViewById(R.id.gallery);
        leftControl = (Button) v.findViewById(R.id.navigation_left);
        rightControl = (Button) v.findViewById(R.id.navigation_right);
        // Both arrows start hidden; updateControlsVisibility shows each one once promos are loaded
        // and an item exists on that side.
        leftControl.setVisibility(View.INVISIBLE);
        rightControl.setVisibility(View.INVISIBLE);
        titleControl = (TextView) v.findViewById(R.id.title);
        titleControl.setText("");
        emptyView = (TextView) v.findViewById(R.id.empty);

        leftControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one item left only when such an item exists, so a click at position 0 does
                // nothing; the title is updated before the gallery scrolls.
                int position = mGallery.getSelectedItemPosition();

                // Ensure there's a position to our left
                if (position > 0) {
                    // Decrement position and scroll to it
                    position--;
                    updateControlText(position);
                    mGallery.setSelection(position < 0 ? 0 : position, true);
                    updateControlsVisibility();
                }
            }
        });

        rightControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left arrow: a click at the last index, getCount() - 1, is ignored.
                // With 4 items, a click at position 3 does nothing and a click at 2 selects 3.
                int position = mGallery.getSelectedItemPosition();

                // Ensure there's a position to our right
                if (position < mGallery.getCount() - 1) {
                    // Increment position and scroll to it
                    position++;
                    updateControlText(position);
                    mGallery.setSelection(position > mGallery.getCount() ? mGallery.getCount() : position, true);
                    updateControlsVisibility();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);
        final CredentialsManager credentialsManager = ((Application) getActivity().getApplication()).getCredentialsManager();
        final String gymId = credentialsManager.getGymId();
        // Promos are fetched again on every start. The request is kept in a field so that onStop
        // can cancel it while it is still running.
        asyncGetPromoRequest = new AsyncGetPromosRequest("getPromos", gymId);
        asyncGetPromoRequest.execute(createAsyncGetPromosListener());
        // The empty-state text stays hidden while the request runs and is shown only if the
        // response brings no promos.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getSherlockActivity());
        if (asyncGetPromoRequest != null) {
            asyncGetPromoRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * The server's list may be null and is then treated like an empty one. URLs are collected in
     * list order, so gallery position i matches promos.get(i) in the click handler below. With
     * three promos the title is formatted with 1 and 3, since the gallery starts at the first
     * item.
     */
    protected void onGetPromosRequestComplete(final List<Promo> promos) {
        final List<String> urls = new ArrayList<String>();
        if (promos != null) {
            for (Promo promo : promos) {
                urls.add(promo.getUrl());
            }
        }

        if (urls.size() > 0) {
            emptyView.setVisibility(View.GONE);
            mGallery.setVisibility(View.VISIBLE);
            String text = String.format(getString(R.string.photos_navigation), 1, urls.size());
            titleControl.setText(text);
        } else {
            titleControl.setText("");
            mGallery.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter is set even for an empty list, so getCount() becomes 0 and
        // updateControlsVisibility hides both arrows.
        mGallery.setAdapter(new ImageArrayAdapter(getSherlockActivity(), urls));

        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateControlText(position);
                updateControlsVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A promo with a null or empty link does nothing when clicked. Any other link is
                // logged to Flurry as a PromoClick event with the application's parameters and
                // opened with an ACTION_VIEW intent, so the system picks the app for the URI.
                final String link = promos.get(position).getLink();
                if (link != null && !"".equals(link)) {
                    final Map<String, String> flurryParameters = ((Application) getSherlockActivity().getApplication()).getFlurryParameters();
                    FlurryAgent.logEvent("PromoClick", flurryParameters);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    getSherlockActivity().startActivity(intent);
                }
            }
        });

        updateControlsVisibility();
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<List<Promo>> createAsyncGetPromosListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<List<Promo>>() {
            @Override
            public void onServerRequestTaskComplete(List<Promo> response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetPromos response=" + response);
                }
                // Clearing the field means onStop will not cancel a task that has already
                // finished.
                asyncGetPromoRequest = null;
                onGetPromosRequestComplete(response);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetContact error=" + exception);
                }
                // On failure the gallery adapter is left untouched and the empty view stays
                // hidden; only the connection error dialog reports the problem.
                asyncGetPromoRequest = null;
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    protected void updateControlText(int position) {
        // Positions are zero-based, so the title shows position + 1: position 2 in a gallery of 5
        // is formatted with 3 and 5.
        String text = String.format(getString(R.string.photos_navigation), position + 1, mGallery.getCount());
        titleControl.setText(text);
    }

    protected void updateControlsVisibility() {
        final int count = mGallery.getCount();
        // With no items the position is taken as -1, so both tests fail: -1 > 0 is false and -1 <
        // -1 is false. With 3 items at position 0 only the right arrow shows; at position 2 only
        // the left one does.
        final int position = count > 0 ? mGallery.getSelectedItemPosition() : -1;
        setVisibility(leftControl, position > 0);
        setVisibility(rightControl, position < count - 1);
    }

    protected void setVisibility(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
