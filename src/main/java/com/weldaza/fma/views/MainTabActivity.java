/*
 * Shows the app's main screen, where options-menu items swap the top-level fragment in the content
 * area and an action bar dropdown offers login, logout or studio switching. Top-level fragments
 * are tagged with their class names and stay in the fragment manager. They are detached when left
 * and reattached when picked again, while selectedItemTag tracks the current one across
 * recreation. Nested screens go on a back stack whose first entry is named "ROOT", and any options
 * item pops back past it. Each resume starts a gym-info request that pause cancels.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.BackButtonSupportable;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.GetClassesFragment;
import com.weldaza.fma.views.fragments.ProfileFragment;
import com.weldaza.fma.views.fragments.PromosFragment;
import com.weldaza.fma.views.fragments.ScheduleMain;
import com.weldaza.fma.views.fragments.ShoppingCartFragment;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;
import com.weldaza.fma.views.fragments.adapters.ActionBarItemsAdapter;
import com.weldaza.fma.views.fragments.adapters.listeners.OnUserNavigationItemClick;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends SherlockFragmentActivity implements OnUserNavigationItemClick {

    private static String TAG = MainTabActivity.class.getSimpleName();
    /**
     * Bundle key for the current fragment tag, which is a fragment class name, so onCreate can
     * reopen the same screen.
     */
    private static final String SELECTED_TAB = "tabIndex";

    /**
     * Replaced by a new request on every resume and cancelled on pause.
     */
    private AsyncGetGymInfoRequest asyncGetContactRequest;
    private ActionBarItemsAdapter navigationListAdapter;
    private CredentialsManager credentialsManager;
    /**
     * Set only when switchFragment instantiates a new fragment. Reattaching an existing one leaves
     * it unchanged, so it can point to a fragment other than the one shown.
     */
    private Fragment mFragment;
    /**
     * Class name of the fragment last passed to switchFragment. It is also the fragment manager
     * tag and the value compared in onOptionsItemSelected.
     */
    private String selectedItemTag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // List navigation with the title hidden lets the dropdown take the title's place.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);

        credentialsManager = ((Application) getApplication()).getCredentialsManager();
        Gym selectedGym = ((Application) getApplication()).getSelectedGym();
        String studioName;
        // Falls back to the app name when no gym is selected or its studio is null or empty.
        if (selectedGym != null && selectedGym.getStudio() != null && !"".equals(selectedGym.getStudio())) {
            studioName = selectedGym.getStudio();
        } else {
            studioName = getString(R.string.app_name);
        }

        // Stays null without a credentials manager; the adapter receives it as it is.
        Client client = null;
        if (credentialsManager != null) {
            client = credentialsManager.getClient();
        }
        Context context = actionBar.getThemedContext();
        List<Integer> actionBarItems = getActionBarItems();
        navigationListAdapter = new ActionBarItemsAdapter(context, client, studioName, actionBarItems);
        actionBar.setListNavigationCallbacks(navigationListAdapter, null);
        // Dropdown entry clicks come back through itemSelected.
        navigationListAdapter.setOnUserNavigationItemClickListener(this);

        // After recreation the tag saved in onSaveInstanceState picks the screen; a first start
        // opens the schedule.
        if (savedInstanceState != null) {
            switchFragment(savedInstanceState.getString(SELECTED_TAB));
        } else {
            switchFragment(ScheduleMain.class.getName());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new request is needed on each resume because onPause cancelled the previous one. Its
        // result only reaches the logging listener.
        String gymId = credentialsManager.getGymId();
        asyncGetContactRequest = new AsyncGetGymInfoRequest("getGymInfo", gymId, credentialsManager);
        asyncGetContactRequest.execute(createAsyncGetGymInfoListener());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (asyncGetContactRequest != null) {
            asyncGetContactRequest.cancel();
        }
    }

    // Listener for the gym info request; it only logs the outcome
    private AsyncServerRequestTask.ServerRequestTaskListener<GymInfo> createAsyncGetGymInfoListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GymInfo>() {

            @Override
            public void onServerRequestTaskComplete(GymInfo response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetGymInfo response=" + response);
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "GetGymInfo error=" + exception);
                }
            }

        };
    }

    /**
     * Returns string resource ids, which itemSelected later switches on. Example: a signed-in user
     * with one gym gets [logout]. A signed-in user with several gyms and the logout constant off
     * gets [switch_studio]. A missing or anonymous user with several gyms gets [login,
     * switch_studio].
     */
    private List<Integer> getActionBarItems() {
        List<Integer> items = new ArrayList<Integer>();
        boolean hasOneGym = ((Application) getApplication()).hasOneGym();

        if (credentialsManager == null || credentialsManager.isAnonymousUser()) {
            items.add(R.string.login);
        } else {
            if (ApplicationConstants.SHOW_LOGOUT_USER_OPTION || hasOneGym) {
                items.add(R.string.logout);
            }
        }
        if (hasOneGym == false) {
            items.add(R.string.switch_studio);
        }
        return items;
    }

    /**
     * Detaching keeps the outgoing fragment instance but drops its view. A fragment already
     * registered under the new tag is reattached; otherwise one is instantiated and added. The
     * commit runs asynchronously.
     */
    public void switchFragment(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment preInitializedFragment = getSupportFragmentManager().findFragmentByTag(
                selectedItemTag);

        // detach the fragment we're leaving. Other way is hide() and show().
        if (preInitializedFragment != null) {
            ft.detach(preInitializedFragment);
        } else if (mFragment != null) {
            ft.detach(mFragment);
        }

        preInitializedFragment = getSupportFragmentManager().findFragmentByTag(tag);

        // Updated before the commit so later calls compare against the new tag even while the
        // transaction is pending.
        selectedItemTag = tag;
        if (preInitializedFragment == null) {
            // instantiate loads the class by name, so the tag must name a fragment class with a
            // public no-argument constructor.
            mFragment = SherlockFragment.instantiate(this, tag);
            ft.add(android.R.id.content, mFragment, tag);
        } else {
            ft.attach(preInitializedFragment);
        }
        ft.commit();
    }

    /**
     * Pushes a nested screen over the content area under the current tab's tag. The first entry on
     * an empty stack is named "ROOT", which popFragmentStackToRoot relies on. Later entries are
     * numbered by the stack size, e.g. with two entries already present the name is "fragment2".
     */
    public void addFragmentToStack(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        String fragmentTag = "ROOT";
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            fragmentTag = "fragment" + getSupportFragmentManager().getBackStackEntryCount();
        }
        ft.replace(android.R.id.content, fragment, selectedItemTag);
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.addToBackStack(fragmentTag);
        ft.commit();
    }

    public void popFragmentStackToRoot() {
        // Inclusive pop removes "ROOT" and everything above it at once, restoring the top-level
        // fragment; on an empty stack nothing is popped.
        getSupportFragmentManager().popBackStackImmediate("ROOT",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void popFragmentStack() {
        // Removes only the top entry, synchronously.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session opened here and closed in onStop, spanning the visible lifetime.
        FlurryAgent.onStartSession(this, ApplicationConstants.FLURRY_API_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 and the shopping cart's login request code are handled alike; both only
        // log the outcome.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (LogConstants.DEBUG) {
                        Log.d(TAG, "Login activity finished, the user is logged");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (LogConstants.DEBUG) {
                        Log.d(TAG, "Login activity finished, but the user does not complete the login");
                    }
                }
                break;
            case ShoppingCartFragment.LOGIN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (LogConstants.DEBUG) {
                        Log.d(TAG, "Login activity finished, the user is logged");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (LogConstants.DEBUG) {
                        Log.d(TAG, "Login activity finished, but the user does not complete the login");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved tag is what onCreate passes back to switchFragment.
        outState.putString(SELECTED_TAB, selectedItemTag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_tabs, menu);

        // Missing gym info or settings leaves both flags false, so both items below are hidden.
        GymSettings settings = null;
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }
        boolean buyServicesTabEnabled = false;
        if (settings != null) {
            buyServicesTabEnabled = settings.getEnableBuyServicesTab();
        }
        boolean whatshotTabEnabled = false;
        if (settings != null) {
            whatshotTabEnabled = settings.getEnableWhatshotTab();
        }

        // Items are only hidden, never removed, so both ids must exist in the inflated menu
        // resource.
        if (!buyServicesTabEnabled) {
            MenuItem getClassesItem = menu.findItem(R.id.main_getclasses);
            getClassesItem.setVisible(false);
        }

        if (!whatshotTabEnabled) {
            MenuItem whatshotItem = menu.findItem(R.id.main_whatshot);
            whatshotItem.setVisible(false);
        }


        return true;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the press first only when the back stack is empty; a true return from
        // it consumes the press.
        if (mFragment instanceof BackButtonSupportable
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (((BackButtonSupportable) mFragment).backButtonPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Always reset fragment stack when switching a tab
        popFragmentStackToRoot();
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Only use the home button as back when the up affordance is shown
                if ((getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) ==
                        ActionBar.DISPLAY_HOME_AS_UP) {
                    // The stack was just popped to root, so this reaches the fragment's own back
                    // handling or the default behaviour.
                    onBackPressed();
                }
                break;
            }
            case R.id.main_schedule:
                // Reselecting the current tab changes nothing beyond the stack reset above.
                if (!ScheduleMain.class.getName().equals(selectedItemTag)) {
                    switchFragment(ScheduleMain.class.getName());
                }
                break;
            case R.id.main_profile:
                if (!ProfileFragment.class.getName().equals(selectedItemTag)) {
                    switchFragment(ProfileFragment.class.getName());
                }
                break;
            case R.id.main_whatshot:
                if (!PromosFragment.class.getName().equals(selectedItemTag)) {
                    switchFragment(PromosFragment.class.getName());
                }
                break;
            case R.id.main_getclasses:
                if (!GetClassesFragment.class.getName().equals(selectedItemTag)) {
                    switchToGetClassesFragment();
                }
                break;
            case R.id.main_contact:
                if (!ContactFragment.class.getName().equals(selectedItemTag)) {
                    switchFragment(ContactFragment.class.getName());
                }
                break;
            case R.id.main_settings:
                // Opens another activity; the stack reset above still happened.
                NavigationActivityHelper.startSettingsActivity(this);
                break;
            default:
                // Unknown items go to the superclass, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    /**
     * When the application reports web payments enabled for the selected gym, GetClassesFragment
     * is shown; in every other case WebPaymentsFragment is shown.
     */
    public void switchToGetClassesFragment() {
        Application app = (Application) getApplication();
        if (app.isWebPaymentsEnabledForSelectedGym()) {
            switchFragment(GetClassesFragment.class.getName());
            return;
        }
        // Go to WebPayments
        switchFragment(WebPaymentsFragment.class.getName());
    }

    @Override
    public void itemSelected(Integer itemSelected) {
        // Ids come from getActionBarItems; any other id does nothing. Logout clears the client and
        // unregisters push messages, while switching studio only unregisters. Login, logout and
        // switching each start another activity and finish this one.
        switch (itemSelected) {
            case R.string.logout:
                credentialsManager.setClient(null);
                GCMHelper.unregisterDevice(MainTabActivity.this);
                NavigationActivityHelper.startInitLocationActivity(this);
                finish();
                break;
            case R.string.switch_studio:
                GCMHelper.unregisterDevice(MainTabActivity.this);
                NavigationActivityHelper.startInitLocationActivity(this);
                finish();
                break;
            case R.string.login:
                NavigationActivityHelper.startLoginActivity(this);
                finish();
                break;
        }
    }

}
