package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.flurry.android.FlurryAgent;

/**
 * Buy tab for gyms that sell through the booking site's web store: a WebView on the store page of
 * the selected gym's site. Leaving the tab (or the app, as on logout) ends that web session.
 */
public class WebPaymentsFragment extends SherlockFragment {
    protected static final String TAG = WebPaymentsFragment.class.getSimpleName();

    private CredentialsManager credentialsManager;
    private WebView webView;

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
        credentialsManager = ((Application) getSherlockActivity().getApplication())
                .getCredentialsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.web_payments, container, false);

        webView = (WebView) v.findViewById(R.id.web_payments);
        // The store pages run scripts and redirect; they stay inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApplicationConstants.WEB_PAYMENT_URL
                + credentialsManager.getGymInfo().getContact().getSiteid());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onDestroyView() {
        // Runs on a tab switch and when the activity finishes (logout, switch studio).
        webView.loadUrl(ApplicationConstants.WEB_LOGOUT_URL);
        super.onDestroyView();
    }
}
