/*
 * Runs the app's startup sequence behind the splash screen. Each time the activity resumes, it may
 * first show a push message passed in the launch intent, then a one-time offer to re-enable
 * notifications. Next it checks Google Play services, registers the device and sends the init
 * request. The init response's status then leads to one of these outcomes: an error dialog that
 * closes the activity, a gym lookup, direct gym selection, or a blocked background. Once an
 * Android-enabled gym is chosen, stored credentials are validated or the login screen opens.
 * Server tasks kept in fields are cancelled in onPause.
 */
package com.weldaza.fma.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.json.AsyncInitRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends SherlockActivity {
	
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final String DONT_SHOW_AGAIN_PREF = "SplashActivity.DONT_SHOW_AGAIN_PREF";
	/**
	 * Passed to the Play services recovery dialog so its result can be recognised in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 6293107;
	private View splash;
	private Button continueButton;
	private CredentialsManager credentialsManager;
	private DialogHelper dialogHelper;
	private AsyncInitRequest asyncInitRequest;
	/**
	 * Holds the GetGymInfo request started by onHasManyGyms, so onPause can cancel it.
	 */
	private AsyncGetGymInfoRequest asyncGetContactRequest;
	private Application application;
	/**
	 * Last init response received; set both by the init listener and by processInitResponse.
	 */
	private InitResponse initResponse;
	/**
	 * Message taken from the launch intent's extras; it stays null when the activity was started
	 * without that extra, and onResume then skips the message dialog.
	 */
	private String notificationMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_page);
		
		splash = findViewById(R.id.splash_screen);
		continueButton = (Button) findViewById(R.id.continue_button);
		application = (Application) getApplication();
		credentialsManager = application.getCredentialsManager();
		dialogHelper = new DialogHelper(this);
				
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			notificationMessage = extras.getString(
					"com.weldaza.fma.GCM.EXTRA_MESSAGE");
		}
		
		// The button is made visible by onGymSelected only when the chosen gym is not enabled for
		// Android, and it leads to location selection.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				NavigationActivityHelper.startInitLocationActivity(SplashActivity.this);
			}
		});
	}
	
	/**
	 * Starts the analytics session and logs a launch event with the app name and version code. The
	 * version code stays 0 if the package lookup fails.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, ApplicationConstants.FLURRY_API_KEY);
		
		String appName = getString(R.string.app_name);
		int versionCode = 0;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore this error
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Application name", appName);
		params.put("Application version", versionCode + "");
		FlurryAgent.logEvent("Application launched", params);
	}

	@Override
	public void onStop() {
		super.onStop();
        // Closes the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);
	}
	
	/**
	 * The startup chain begins here. Both ways of leaving the message dialog, OK or cancel,
	 * continue to the reset-notification check, so the chain never stalls on it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (notificationMessage != null) {
			Dialog notificationDialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.app_name)
    			.setIcon(R.drawable.icon)
    			.setMessage(notificationMessage)
    			.setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showResetNotificationDialog();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showResetNotificationDialog();
					}
				})
    			.create();
			notificationDialog.show();
		} else {
			showResetNotificationDialog();
		}
	}
	
    /**
     * Cancelling Play services recovery runs init without push registration. Recovery results
     * other than cancel take no action here, because onResume, which follows, starts the chain
     * again.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
	        case REQUEST_CODE_RECOVER_PLAY_SERVICES:
	            if (resultCode == RESULT_CANCELED) {
	                showUnsupportedNotificationsDialog(R.string.gcm_disabled_notifications);
	            }
	            break;
	        default:
	        	super.onActivityResult(requestCode, resultCode, data);
	        	break;
	    }
    }
    
    /**
     * Startup continues when this dialog is dismissed, so the init request runs even though the
     * device was not registered for push messages.
     */
    private void showUnsupportedNotificationsDialog(int message) {
    	DialogHelper.showDoNotShowAgainDialog(this, R.string.sorry, message, DONT_SHOW_AGAIN_PREF, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            	executeInitRequest();
            }
        });
    }

	/**
	 * When Play services are unavailable, nothing runs here; the dialogs opened by
	 * checkPlayServices start the init request themselves once they close.
	 */
	private void continueWithInitProcess() {
		if (checkPlayServices()) {
			GCMHelper.registerDevice(this, false);
			executeInitRequest();
		}
	}
	
	/**
	 * A new task is created on every call and replaces the field, so onPause always cancels the
	 * latest one.
	 */
	private void executeInitRequest() {
		// Build Init request.
		asyncInitRequest = new AsyncInitRequest("init", 
				ApplicationConstants.OWNER_ID, credentialsManager);
		asyncInitRequest.execute(createAsyncInitListener());
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (asyncInitRequest != null) {
			asyncInitRequest.cancel();
		}
		
		if (asyncGetContactRequest != null) {
			asyncGetContactRequest.cancel();
		}
	}

	/**
	 * Gyms are stored in the Application before the status is handled, so later screens can read
	 * them. Statuses not listed leave the screen unchanged.
	 */
	protected void processInitResponse(InitResponse initResponse) {
		this.initResponse = initResponse;
		
		((Application) getApplication()).setGyms(initResponse.getGyms());

		switch (initResponse.getStatus()) {
			case API_USER_DISABLED:
				if (LogConstants.DEBUG) Log.d(TAG, "InitResponse API_USER_DISABLED");
				dialogHelper.showAlertDialog(R.string.dialog_error_title,
						R.string.dialog_api_user_disabled_message, 
						createDialogOnDismissListener());
				break;
			case HAS_MANY_GYMS:
				if (LogConstants.DEBUG) Log.d(TAG, "InitResponse HAS_MANY_GYMS");
				onHasManyGyms(initResponse);
				break;
			case HAS_EXACTLY_A_GYM:
				if (LogConstants.DEBUG) Log.d(TAG, "InitResponse HAS_EXACTLY_A_GYM");
				onHasExactlyOneGym(initResponse);
				break;
			case NO_GYMS_AVAILABLE:
				if (LogConstants.DEBUG) Log.d(TAG, "InitResponse NO_GYMS_AVAILABLE");
				// Only the background changes here; no dialog or navigation follows, so the user
				// remains on this screen.
				splash.setBackgroundResource(R.drawable.blocked_user);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The one-time flag is cleared before the dialog is shown, so the offer appears only once even
	 * if the user dismisses it. Yes also sets the default notification preference to true. Yes, No
	 * and cancel all continue to Play services and init.
	 */
	private void showResetNotificationDialog() {
		SharedPreferences prefs = getSharedPreferences("FMAPref", MODE_PRIVATE);
        boolean preferenceResetNotification = prefs
        		.getBoolean("com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY", false);
		
        if (preferenceResetNotification) {
        	SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY", false);
	        editor.commit();
        	
    		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_reset_notifications_title)
			    .setMessage(R.string.dialog_reset_notifications_message)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	SharedPreferences defaultPrefs = PreferenceManager
			        			.getDefaultSharedPreferences(SplashActivity.this);
			        	SharedPreferences.Editor editor = defaultPrefs.edit();
				        editor.putBoolean(getString(R.string.preference_key_notification), true);
				        editor.commit();
			        	
			        	continueWithInitProcess();
			        }
			     })
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	continueWithInitProcess();
			        }
			     })
			     .setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						continueWithInitProcess();
					}
				})
				.show();
    	} else {
    		continueWithInitProcess();
    	}
	}
	
	/**
	 * With no stored gym id, the user picks a location. If cached gym info matches the stored id,
	 * the gym is selected directly. Otherwise the gym info is fetched; its listener ignores the
	 * response and calls onGymSelected, which reads gym info back from credentialsManager, the
	 * object the request was given.
	 */
	protected void onHasManyGyms(InitResponse initResponse) {
		String gymId = credentialsManager.getGymId();
		
		if (gymId == null) {
			NavigationActivityHelper.startInitLocationActivity(this);
		} else {
			GymInfo gymInfo = credentialsManager.getGymInfo();
			
			if (gymInfo != null && gymId.equals(gymInfo.getGymId())) {
				onGymSelected();
			} else {
				// Build GetGymInfo request.
				asyncGetContactRequest = new AsyncGetGymInfoRequest("GetGymInfo", 
						gymId, credentialsManager);
				asyncGetContactRequest.execute(createAsyncGetGymInfoListener());
			}
		}
	}
	
	/**
	 * The gym id from the response is stored first because onGymSelected and later screens read
	 * the gym through credentialsManager.
	 */
	protected void onHasExactlyOneGym(InitResponse initResponse) {
		String gymId = initResponse.getGymInfo().getGymId();
		credentialsManager.setGymId(gymId);
		
		onGymSelected();
	}

	/**
	 * A gym counts as usable only if its info, its settings and the Android flag are all present
	 * and set. Anonymous users go to login; others have their stored credentials checked.
	 */
	protected void onGymSelected() {
		GymInfo gymInfo = credentialsManager.getGymInfo();
		
		if (gymInfo != null && gymInfo.getSettings() != null && gymInfo.getSettings().isAndroidEnabled()) {
			if (credentialsManager.isAnonymousUser()) {
				NavigationActivityHelper.startLoginActivity(this);
			} else {
				validateUserCredentials();
			}
		} else {
			splash.setBackgroundResource(R.drawable.android_disabled);
			// Clearing the stored gym id means a later many-gym init sends the user to location
			// selection instead of this same gym.
			credentialsManager.setGymId(null);
			continueButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Validates the stored username and password. On success the returned client is saved and the
	 * main tab screen opens.
	 */
	private void validateUserCredentials() {
		AsyncValidateLoginRequest validateRequest = new AsyncValidateLoginRequest(TAG, credentialsManager, 
				credentialsManager.getClientUsername(), credentialsManager.getClientPassword());
		validateRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {
			@Override
			public void onServerRequestTaskComplete(ValidateLoginResponse response, String tag) {
				credentialsManager.setClient(response.getClient());
				NavigationActivityHelper.startMainTabActivity(SplashActivity.this);
			}

			@Override
			public void onServerRequestTaskError(Exception error, String tag) {
				// Only a refused login (an ApplicationException) is treated as expired credentials;
				// a network failure shows the error dialog and keeps them.
				if (!(error instanceof ApplicationException)) {
					onServerRequestError(error);
					return;
				}
				// The toast uses the application context because this activity is navigating away
				// to the login screen.
				Toast.makeText(application, R.string.user_credentials_expired, Toast.LENGTH_LONG).show();
				// Remove credentials and send user to login screen.
				credentialsManager.setClient(null);
				NavigationActivityHelper.startLoginActivity(SplashActivity.this);
			}
		});
	}
	
	private AsyncServerRequestTask.ServerRequestTaskListener<InitResponse> createAsyncInitListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<InitResponse>() {
			@Override
			public void onServerRequestTaskComplete(InitResponse response, String tag) {
				initResponse = response;
				if (LogConstants.DEBUG) Log.d(TAG, "InitResponse response=" + response);
	
				// A null response would fail inside processInitResponse when it reads the gyms.
				processInitResponse(initResponse);
			}
	
			@Override
			public void onServerRequestTaskError(Exception error, String tag) {
				if (LogConstants.DEBUG) Log.d(TAG, "InitResponse error=" + error);
				onServerRequestError(error);
			}
		};
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GymInfo> createAsyncGetGymInfoListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GymInfo>() {
			@Override
			public void onServerRequestTaskComplete(GymInfo response, String tag) {
				if (LogConstants.DEBUG) Log.d(TAG, "GetGymInfo response=" + response);
	
				onGymSelected();
			}
	
			@Override
			public void onServerRequestTaskError(Exception error, String tag) {
				if (LogConstants.DEBUG) Log.d(TAG, "GetGymInfo error=" + error);
				onServerRequestError(error);
			}
		};
	}

	/**
	 * The error itself is not shown; the generic network message is shown and dismissing it
	 * finishes the activity.
	 */
	protected void onServerRequestError(Exception error) {
		dialogHelper.showAlertDialog(R.string.dialog_error_title,
				R.string.network_operation_error, 
				createDialogOnDismissListener());
	}

	/**
	 * Shared by the disabled-user dialog and the network error dialog; either one closes the
	 * splash screen.
	 */
	private DialogInterface.OnDismissListener createDialogOnDismissListener() {
		return new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				SplashActivity.this.finish();
			}
		};
	}
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, this method will notify the user (unless they've already
     * told the app to stop warning them about it).
     */
	private boolean checkPlayServices() {
		// Any status other than SUCCESS returns false, so the caller skips push registration and
		// init. The dialogs shown here go on to start init later.
		boolean checkPassed = true;
		final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			checkPassed = false;
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				DialogHelper.showDoNotShowAgainDialog(
						this, R.string.sorry,
						R.string.gcm_disabled_notifications, DONT_SHOW_AGAIN_PREF,
						new DialogInterface.OnDismissListener() {
	    					@Override
	    					public void onDismiss(DialogInterface dialogInterface) {
	    						// A non-null dialog leads to the Play services recovery dialog; a
	    						// null one skips recovery and goes straight to init.
	    						if (dialogInterface != null) {
	    							// Let Google Play services try to resolve the error.
	    							showErrorDialog(status);
	    						} else {
	    							executeInitRequest();
	    						}
	    					}
	    				});
			} else {
				showUnsupportedNotificationsDialog(R.string.gcm_unsupported_notifications);
			}
		}
		
		return checkPassed;
	}

    /**
     * Shows the Play services dialog for the given status. Cancelling it runs init, and its result
     * returns through onActivityResult with REQUEST_CODE_RECOVER_PLAY_SERVICES.
     */
    void showErrorDialog(int statusCode) {
    	GooglePlayServicesUtil.getErrorDialog(
    			statusCode, 
    			this, 
    			REQUEST_CODE_RECOVER_PLAY_SERVICES, 
    			new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						executeInitRequest();
					}
    			})
    			.show();
    }
}
