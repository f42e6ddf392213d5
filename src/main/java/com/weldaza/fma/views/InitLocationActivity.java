/*
 * Lets the user pick a gym through three chained spinners (country, state, studio), then stores
 * the choice and loads that gym's info from the server. onCreate needs the gym list already loaded
 * in Application; if the list is empty, the activity goes back to the splash screen. Selecting a
 * studio enables the save button. Its click calls onSaveGymSelected, which stores the gym id,
 * registers the device and starts an AsyncGetGymInfoRequest. On success that request configures
 * the credentials and opens the login or main tab screen. With exactly one gym, the save step
 * starts by itself during onCreate.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.json.AsyncInitRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.widgets.SelectionHierarchyBuilder;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class InitLocationActivity extends SherlockActivity {

    private static final String TAG = InitLocationActivity.class.getSimpleName();

    private Application application;

    private CredentialsManager credentialsManager;

    private AsyncInitRequest asyncInitRequest;

    private AsyncGetGymInfoRequest asyncGetGymInfoRequest;

    private DialogHelper dialogHelper;

    private Button saveButton;

    /**
     * Id of the gym picked in the studio spinner, or of the only gym when just one exists; it is
     * null until then, and a save click does nothing while it is null.
     */
    private String selectedGymId;

    private SmartSpinner countrySpinner;
    private SmartSpinner stateSpinner;
    private SmartSpinner studioSpinner;

    @Override
    public void onStart() {
        super.onStart();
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

        application = (Application) getApplication();

        List<Gym> gyms = application.getGyms();

        // no gyms loaded yet: go back to the splash screen
        if (gyms == null || gyms.size() == 0) {
            NavigationActivityHelper.startSplashActivity(this);
            finish();
            // The return skips all the layout setup below, so none of the view or helper fields
            // are assigned on this path.
            return;
        }

        setContentView(R.layout.activity_init_location);

        saveButton = (Button) findViewById(R.id.save_location);
        // Stays disabled until a studio item that carries a gym is selected; see the item-selected
        // listener.
        saveButton.setEnabled(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedGymId != null) {
                    onSaveGymSelected(selectedGymId);
                }
            }
        });

        credentialsManager = application.getCredentialsManager();

        dialogHelper = new DialogHelper(this);

        countrySpinner = (SmartSpinner) findViewById(R.id.country);
        stateSpinner = (SmartSpinner) findViewById(R.id.state);
        studioSpinner = (SmartSpinner) findViewById(R.id.studio);

        // Country links to state and state links to studio; the visible-only-with-multiple-items
        // flag is set on country and state but not on studio.
        countrySpinner.setNextSmartSpinner(stateSpinner);
        countrySpinner.setVisibleOnlyWithMultipleItems(true);
        countrySpinner.setHint(R.string.spinner_country_hint);

        stateSpinner.setNextSmartSpinner(studioSpinner);
        stateSpinner.setVisibleOnlyWithMultipleItems(true);
        stateSpinner.setHint(R.string.spinner_state_hint);

        studioSpinner.setHint(R.string.spinner_studio_hint);
        studioSpinner.setOnItemSelectedListener(createOnGymItemSelectedListener());

        // With a single gym there is nothing to choose, so the save step runs at once, and the
        // spinners are still filled below.
        if (gyms.size() == 1) {
            selectedGymId = gyms.get(0).getId();
            // select the gym automatically
            onSaveGymSelected(selectedGymId);
        }

        // The hierarchy is given only to the country spinner; state and studio are reached through
        // the chain set up above.
        List<SelectionItem> selectionItems = SelectionHierarchyBuilder.buildSelectionHierarchy(gyms);
        countrySpinner.setSelectionItems(selectionItems);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (asyncInitRequest != null) {
            asyncInitRequest.cancel();
        }
        if (asyncGetGymInfoRequest != null) {
            asyncGetGymInfoRequest.cancel();
        }
        dialogHelper.hideModalProgressDialog();
    }

    protected void onSaveGymSelected(String gymId) {
        // Clears what is stored for the previous gym, then records the new id; the request below
        // is built with that same id and credentials manager.
        credentialsManager.clearGym();
        credentialsManager.setGymId(gymId);

        GCMHelper.registerDevice(this, false);

        asyncGetGymInfoRequest = new AsyncGetGymInfoRequest("getGymInfo", gymId, credentialsManager);
        asyncGetGymInfoRequest.execute(createAsyncGetGymInfoListener());
        dialogHelper.showModalProgressDialog();
    }

    protected void startNextActivity() {
        // An anonymous user is sent to log in; anyone else goes to the main tabs. This activity
        // does not finish itself here.
        if (credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startLoginActivity(this);
        }
        else {
            NavigationActivityHelper.startMainTabActivity(this);
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GymInfo> createAsyncGetGymInfoListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GymInfo>() {

            public void onServerRequestTaskComplete(GymInfo response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetGymInfo response=" + response);
                }
                // The response configures the credentials before the next screen starts, so that
                // screen sees the settings for this gym.
                dialogHelper.hideModalProgressDialog();
                credentialsManager.configure(response);
                startNextActivity();
            }

            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetGymInfo error=" + exception);
                }
                // On error the user stays on this screen with the spinners unchanged and can press
                // save again.
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showErrorDialog(exception);
            }
        };
    }

    private AdapterView.OnItemSelectedListener createOnGymItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The button is enabled first, then disabled again below if the chosen item
                // carries no gym.
                saveButton.setEnabled(true);

                // Each SelectionItem carries its Gym in its tag. An item with a null tag is
                // treated as no selection: the button is disabled, but selectedGymId keeps its
                // earlier value.
                Gym gym = (Gym) (((SelectionItem) parent.getItemAtPosition(pos)).getTag());
                if (gym != null) {
                    selectedGymId = gym.getId();
                }
                else {
                    onNothingSelected(parent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                saveButton.setEnabled(false);
            }
        };
    }
}
