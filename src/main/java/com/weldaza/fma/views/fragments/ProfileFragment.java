/*
 * Shows the signed-in client's profile: a header with name, e-mail and phone, a photo, and a list
 * of actions that each push another fragment onto the MainTabActivity stack. onCreate builds the
 * action list once from two parallel resource arrays, filtered by the gym settings held in
 * CredentialsManager. Each onResume either shows the logged-out text or starts a client request
 * behind a modal progress dialog. The request listener stores the returned client back into
 * CredentialsManager, then loads the photo and fills the header from that stored client. onPause
 * cancels a request still in flight and hides the dialog.
 */
package com.weldaza.fma.views.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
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
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.views.ProfileAction;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.HttpImageAsync;
import com.weldaza.fma.util.ImageDownloadObserver;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileActionsArrayAdapter;
import com.flurry.android.FlurryAgent;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment for handling the user profile.
 */
public class ProfileFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
    /**
     * Used only for debug logging.
     */
    private static final String TAG = ProfileFragment.class.getName();
    
    private CredentialsManager credentialsManager;
    /**
     * Request in flight. It is cleared on completion, on error or in onPause, and cancelled before
     * a new one replaces it.
     */
    private AsyncGetClientsRequest asyncGetClientsRequest;
    
    /**
     * Built once in onCreate and handed to the adapter on each resume. onItemClick indexes it by
     * list position, so it must be the same array the adapter shows.
     */
    private ProfileAction[] actions;
    
    /**
     * Owns the modal progress dialog and the connection error dialog for this fragment.
     */
    protected DialogHelper dialogHelper;

    private ImageView profilePic;
    private ListView actionList;
    
    private TextView profileClientName;
    private TextView profileClientMail;
    private TextView profileClientPhone;
    private Button memberCard;
    /**
     * Shown instead of loggedInView for anonymous users; showLoggedInViews toggles the pair.
     */
    private TextView loggedOutView;
    private ViewGroup loggedInView;
    private ViewGroup profileContainer;
    
    @Override
    public void onStart() {
        super.onStart();
        // Opens an analytics session for the visible lifetime; it is paired with onEndSession in
        // onStop.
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
        this.credentialsManager = ((Application)getSherlockActivity().getApplication()).getCredentialsManager();
        dialogHelper = new DialogHelper(getSherlockActivity());
        
        // The arrays are parallel: entry i of profile_actions uses icon i of profile_action_icons,
        // so reordering one needs the same change in the other.
        TypedArray actionStrings = getResources().obtainTypedArray(R.array.profile_actions);
        TypedArray actionIcons = getResources().obtainTypedArray(R.array.profile_action_icons);
        
        // Decide from the gym settings which actions are shown
        GymSettings settings = null;
        boolean showAppointmentsInMyInfo = false;
        boolean showClasses = false;
        
        // Without gym info or settings, both flags stay false, so my-classes and my-appointments
        // are hidden.
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }  
        
        if (settings != null) {
            // Appointments appear if either appointment setting is on.
            showAppointmentsInMyInfo = (settings.getEnableAppointments() || settings.getEnableMyInfoAppointments());
            showClasses = settings.getEnableClasses();
        }
        
        ArrayList<ProfileAction> pActions = new ArrayList<ProfileAction>();
        
        for (int i = 0; i < actionStrings.length(); i++) {
            int stringID = actionStrings.getResourceId(i, 0);
            
            // Since && binds tighter than ||, every action that is neither my-classes nor
            // my-appointments is kept, and those two are kept only when their flag is set. For
            // example, with showClasses false and showAppointmentsInMyInfo true, my-classes is
            // dropped and my-appointments is kept.
            if (stringID != R.string.profile_action_myclasses && stringID != R.string.profile_action_myappointments 
                    || (stringID == R.string.profile_action_myclasses && showClasses)
                    || (stringID == R.string.profile_action_myappointments && showAppointmentsInMyInfo)) {
                
                ProfileAction pa = new ProfileAction();
                pa.setNameStringResource(stringID);
                pa.setIconResource(actionIcons.getResourceId(i, 0));
                pActions.add(pa);
            }
        }
        // Recycled as the platform requires once all entries are read; neither array may be used
        // after this.
        actionStrings.recycle();
        actionIcons.recycle();
        
        this.actions = new ProfileAction[pActions.size()];
        // The pre-sized array is filled and returned by toArray, so the field ends with exactly
        // the filtered actions, in resource order.
        this.actions = pActions.toArray(this.actions);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        
        profilePic = (ImageView) v.findViewById(R.id.profile_pic);
        
        actionList = (ListView) v.findViewById(android.R.id.list);
        actionList.setOnItemClickListener(this);
        
        profileClientName = (TextView) v.findViewById(R.id.profile_client_name);
        profileClientMail = (TextView) v.findViewById(R.id.profile_client_mail);
        profileClientPhone = (TextView) v.findViewById(R.id.profile_client_phone);
        loggedOutView = (TextView) v.findViewById(R.id.profile_loggedout);
        loggedInView = (ViewGroup) v.findViewById(R.id.profile_loggedin);
        memberCard = (Button) v.findViewById(R.id.member_card_button);
        
        // The cast assumes the host is MainTabActivity; this click pushes the member card
        // fragment.
        memberCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        ((MainTabActivity)getSherlockActivity()).addFragmentToStack(
		        		NavigationActivityHelper.getProfileMemberCardFragment());
				
			}
		});
        
        profileContainer = (ViewGroup) v.findViewById(R.id.profile_info);

        // Tapping the info block opens the update-my-info fragment.
        profileContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainTabActivity)getSherlockActivity()).addFragmentToStack(
                        NavigationActivityHelper.getProfileUpdateMyInfoFragment());
            }
            
        });
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		// Runs before the request so anonymous users see only the logged-out text and get neither
		// a request nor an adapter.
		showLoggedInViews(!credentialsManager.isAnonymousUser());
		
        if (!credentialsManager.isAnonymousUser()) {
            // Re-fetches on every resume so the header reflects the server's latest data.
            // getClient() must be non-null for a non-anonymous user here.
            getAsyncGetClientsRequest(credentialsManager.getClient().getId());
            actionList.setAdapter(new ProfileActionsArrayAdapter(getSherlockActivity(), actions));
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Stops the request when the fragment leaves the foreground and clears the field, so the
        // next onResume starts afresh.
        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
            asyncGetClientsRequest = null;
        }
        
        // The dialog is hidden here because neither listener callback may run after the cancel.
        dialogHelper.hideModalProgressDialog();
    }
    
    private void showLoggedInViews(boolean logedin) {
    	loggedOutView.setVisibility(logedin ? View.GONE : View.VISIBLE);
    	loggedInView.setVisibility(logedin ? View.VISIBLE : View.GONE);
	}

	private void getAsyncGetClientsRequest(String clientID) {
        // Cancels an earlier request so at most one is tracked in the field at a time.
        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
        }
        
        asyncGetClientsRequest = 
                new AsyncGetClientsRequest("GetClientsRequest", credentialsManager, clientID, false);
        
        // Shown before execute. It is hidden in both listener callbacks and in onPause.
        dialogHelper.showModalProgressDialog(R.string.profile_message_retrieving_info);
        
        asyncGetClientsRequest.execute(createAsyncGetClientsRequestListener());        
    }
    
    private AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse> createAsyncGetClientsRequestListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse>() {
            
            @Override
            public void onServerRequestTaskComplete(GetClientsResponse response, String tag) {
                // The dialog is hidden whatever the response says.
                dialogHelper.hideModalProgressDialog();
                
                if (LogConstants.DEBUG) Log.d(TAG, "GetClientsRequest response=" + response);
                
                asyncGetClientsRequest = null;
                
                // A response that is not a success is dropped silently: the header keeps its old
                // text and no dialog appears, unlike onServerRequestTaskError.
                if (response.isSuccess()) {
                    // The client is stored before updateProfileInfo, because that method reads it
                    // back from credentialsManager, not from the response.
                    credentialsManager.setClient(response.getClient());
                    retrieveProfilePic(response.getClient().getPhotoURL());
                    updateProfileInfo();
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String tag) {
                if (LogConstants.DEBUG) Log.d(TAG, "GetClientsRequest error=" + exception);
                
                asyncGetClientsRequest = null;
                
                dialogHelper.hideModalProgressDialog();
                // The error dialog is shown only when the request itself throws.
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }
    
    protected void updateProfileInfo() {
        Client client = credentialsManager.getClient();
        
        String phone = ""; 
        
        // The first non-empty number wins, checking mobile, then home, then work. If mobile and
        // home are empty, the work phone is used as it is, even when empty.
        if (client.getMobilePhone().length() > 0) {
            phone = client.getMobilePhone();
        } else if (client.getHomePhone().length() > 0) {
            phone = client.getHomePhone();
        } else {
            phone = client.getWorkPhone();
        }
        
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        
        Phonenumber.PhoneNumber phoneNumber = null;

        try {
            // Parsed with the device's country as the default region, so a number without a
            // country code is read as local. If parsing fails, phoneNumber stays null and the raw
            // string is shown.
            phoneNumber = phoneUtil.parse(phone, Locale.getDefault().getCountry());
        } catch (NumberParseException e) {
            // Do nothing
        }
        
        if (phoneNumber != null) {
            // Reformatted in that region's national style.
            phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }
        
        profileClientName.setText(client.getFirstName() + " " + client.getLastName());
        profileClientMail.setText(client.getEmail());
        profileClientPhone.setText(phone);
    }
    
    private void retrieveProfilePic(String photoURL) {
        // The placeholder is set first so an earlier photo does not linger while the new one loads
        // or when photoURL is null.
        profilePic.setImageResource(R.drawable.cell_people);
        
        if (photoURL != null) {
    		final HttpImageAsync req = new HttpImageAsync();
    		req.addObserver(new ImageDownloadObserver(photoURL, profilePic));
    		profilePic.setTag(photoURL);
    		req.request(photoURL);
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch uses the string resource id rather than the position, because the filtering in
        // onCreate shifts positions.
        switch (actions[position].getNameStringResource()) {
            case R.string.profile_action_myclasses:
                ((MainTabActivity)getSherlockActivity()).addFragmentToStack(
                		NavigationActivityHelper.getProfileMyClassesFragment());
                
                break;
                
            case R.string.profile_action_myappointments:
                ((MainTabActivity)getSherlockActivity()).addFragmentToStack(
                        NavigationActivityHelper.getProfileMyAppointmentsFragment());
                
                break;
                
            case R.string.profile_action_myattendance:
                ((MainTabActivity)getSherlockActivity()).addFragmentToStack(
                        NavigationActivityHelper.getProfileMyAttendanceFragment());
                
                break;
                
            case R.string.profile_action_mypurchases:
                ((MainTabActivity)getSherlockActivity()).addFragmentToStack(
                        NavigationActivityHelper.getProfileMyPurchasesFragment());
                
                break;
                
            case R.string.profile_action_myaccount:
                ((MainTabActivity)getSherlockActivity()).addFragmentToStack(
                        NavigationActivityHelper.getProfileMyAccountFragment());
                
                break;
                
            // Any other id is ignored.
            default:
        }
    }

}
