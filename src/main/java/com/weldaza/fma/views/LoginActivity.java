/*
 * Signs a user in by checking a username and password with the server, and also offers skip,
 * create-account and forgot-password routes. A login click checks the fields locally, then starts
 * an AsyncValidateLoginRequest. Its listener passes a reply to onLoginComplete, which stores the
 * client and credentials, and a failure to onLoginError, which clears the client and shows a
 * dialog. The exit depends on how the screen was started: with no calling activity the main tabs
 * open, otherwise a result code goes back to the caller. The pending request is kept in a field so
 * onPause can cancel it.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.flurry.android.FlurryAgent;

/**
 * The LoginActivity
 */
public class LoginActivity extends SherlockActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText usernameText;
    private EditText passwordText;

    /**
     * Non-null only while validation runs; onLoginComplete and onLoginError both set it back to
     * null.
     */
    private AsyncValidateLoginRequest asyncValidateLoginRequest;

    private Button login;
    private Button skip;
    private Button createAccount;
    private Button forgotPassword;

    private DialogHelper dialogHelper;

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, ApplicationConstants.FLURRY_API_KEY);
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        login = (Button) findViewById(R.id.login);
        skip = (Button) findViewById(R.id.skip);
        createAccount = (Button) findViewById(R.id.create_account);
        forgotPassword = (Button) findViewById(R.id.forgot_password);
        usernameText = (EditText) findViewById(R.id.username);
        passwordText = (EditText) findViewById(R.id.password);

        // Runs after all four buttons are looked up, since it attaches a listener to each of them.
        createButtonsListener();

        dialogHelper = new DialogHelper(this);

        // When account creation is turned off, its button and the center separator are hidden; the
        // listener is still attached, but the hidden button cannot be clicked.
        if (!ApplicationConstants.CUSTOMIZATION_ENABLE_CREATE_ACCOUNT) {
            createAccount.setVisibility(View.GONE);
            findViewById(R.id.center_separator).setVisibility(View.GONE);
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        // When the screen leaves the foreground, any pending validation is cancelled and the
        // progress dialog is hidden.
        if (asyncValidateLoginRequest != null) {
            asyncValidateLoginRequest.cancel();
        }
        dialogHelper.hideModalProgressDialog();
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ACCOUNT_CREATED is the request code used to start account creation
        if (requestCode == CreateAccountActivity.ACCOUNT_CREATED) {
            // Only a successful account creation leaves this screen. A cancelled or failed
            // creation returns the user to the login form. Like onLoginComplete, it opens the main
            // tabs, or reports RESULT_OK to the activity that asked for this login.
            if (resultCode == Activity.RESULT_OK) {
                if (getCallingActivity() == null) {
                    NavigationActivityHelper.startMainTabActivity(this);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        }
    }

    private void createButtonsListener() {
        // The listener picks the action by comparing the clicked view with each stored button;
        // forgot-password needs no checks, so it opens its screen directly.
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == skip) {
                    LoginActivity.this.onSkipButtonClick();
                }
                else if (v == createAccount) {
                    LoginActivity.this.onCreateAccountClick();
                }
                else if (v == forgotPassword) {
                    NavigationActivityHelper.startForgotPasswordActivity(LoginActivity.this);
                }
                else if (v == login) {
                    LoginActivity.this.onLoginButtonClick();
                }
            }
        };
        skip.setOnClickListener(listener);
        createAccount.setOnClickListener(listener);
        forgotPassword.setOnClickListener(listener);
        login.setOnClickListener(listener);
    }

    protected void onCreateAccountClick() {
        // When the confirmation is turned on, the dialog offers either account creation or
        // password recovery. In both branches creation is started for a result with
        // ACCOUNT_CREATED, the code that onActivityResult checks.
        if (ApplicationConstants.CUSTOMIZATION_SHOW_CREATE_ACCOUNT_ALERT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.account_are_you_sure)
                    .setPositiveButton(R.string.create_account, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NavigationActivityHelper.startCreateNewAccountForResult(LoginActivity.this, CreateAccountActivity.ACCOUNT_CREATED);
                        }
                    })
                    .setNegativeButton(R.string.login_retrieve_password, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NavigationActivityHelper.startForgotPasswordActivity(LoginActivity.this);
                        }
                    });
            builder.show();
        }
        else {
            NavigationActivityHelper.startCreateNewAccountForResult(this, CreateAccountActivity.ACCOUNT_CREATED);
        }
    }

    protected void onLoginButtonClick() {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        // The checks run in order, so a bad username is reported before the password is looked at,
        // and each click shows at most one alert.
        if (!isValidUsername(username)) {
            dialogHelper.showAlertDialog(R.string.dialog_validation_error_title, R.string.dialog_invalid_username_message);
        }
        else if (!isValidPassword(password)) {
            // The minimum length fills the message's placeholder, the same one isValidPassword
            // checks.
            dialogHelper.showAlertDialog(getString(R.string.dialog_validation_error_title),
                    getString(R.string.dialog_invalid_password_message, ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH));
        }
        else {
            CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();

            asyncValidateLogin(credentialsManager, username, password);
        }
    }

    protected void onSkipButtonClick() {
        // Without a caller, skip opens the main tabs; when started for a result, the caller gets
        // RESULT_CANCELED. The activity finishes in both cases.
        if (getCallingActivity() == null) {
            NavigationActivityHelper.startMainTabActivity(this);
        }
        else {
            setResult(Activity.RESULT_CANCELED);

            if (LogConstants.DEBUG) {
                Log.d(TAG, "Skip button clik, set result as CANCELED");
            }
        }

        finish();
    }

    protected void asyncValidateLogin(CredentialsManager credentialsManager, String username, String password) {
        // The request is stored before execute so that onPause and the callbacks can reach it; the
        // progress dialog shown next is hidden by either callback.
        asyncValidateLoginRequest = new AsyncValidateLoginRequest("ValidateLogin", credentialsManager, username,
                password);
        asyncValidateLoginRequest.execute(createAsyncValidateLoginListener());
        dialogHelper.showModalProgressDialog();
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse> createAsyncValidateLoginListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {

            public void onServerRequestTaskComplete(ValidateLoginResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "ValidateLogin response=" + response);
                }
                onLoginComplete(response);
            }

            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "ValidateLogin error=" + exception);
                }
                onLoginError(exception);
            }
        };
    }

    protected void onLoginComplete(ValidateLoginResponse response) {
        // The reference is cleared and the progress dialog hidden before any navigation, so an
        // onPause during finish has nothing to cancel.
        asyncValidateLoginRequest = null;
        dialogHelper.hideModalProgressDialog();

        CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
        // The client comes from the server reply, while the username and password are read again
        // from the text fields and stored with it.
        credentialsManager.setClient(response.getClient());
        credentialsManager.setClientUsername(usernameText.getText().toString());
        credentialsManager.setClientPassword(passwordText.getText().toString());

        // Same exit rule as skip, but a caller gets RESULT_OK.
        if (getCallingActivity() == null) {
            NavigationActivityHelper.startMainTabActivity(this);
        }
        else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    protected void onLoginError(Exception exception) {
        asyncValidateLoginRequest = null;
        dialogHelper.hideModalProgressDialog();

        CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();
        // A failed login leaves no client stored, so no client from an earlier login is kept.
        credentialsManager.setClient(null);

        // An ApplicationException is reported as wrong credentials; any other exception is shown
        // as a connection problem.
        if (exception instanceof ApplicationException) {
            dialogHelper.showAlertDialog(R.string.dialog_invalid_login_title, R.string.dialog_invalid_login_message);
        }
        else {
            dialogHelper.showConnectionErrorDialog();
        }
    }

    private static boolean isEmpty(String string) {
        // Trimming makes whitespace-only input count as empty.
        return string == null || "".equals(string.trim());
    }

    private static boolean isValidUsername(String username) {
        return !isEmpty(username);
    }

    private static boolean isValidPassword(String password) {
        // isEmpty runs first, so length() is never called on null. The length counts spaces: " ab
        // " is not blank and counts 4 characters, while "    " is rejected as blank whatever the
        // minimum is.
        return !isEmpty(password) && password.length() >= ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH;
    }

}
