/*
 * Lets a user ask the server to send a new password to the e-mail address they type. A click on
 * the next button checks that the field is not blank, then starts an AsyncSendNewPasswordRequest.
 * The request's listener passes the server reply to onSendNewPasswordComplete, or shows a
 * connection-error dialog if the request fails. The field asyncSendNewPasswordRequest holds the
 * running request between its start and its callback, so onPause can cancel it and hide the modal
 * progress dialog.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncSendNewPasswordRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.flurry.android.FlurryAgent;

public class ForgotPasswordActivity extends SherlockActivity {

    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    /**
     * Non-null only while a request is running; both callbacks set it back to null, and onPause
     * cancels it if it is still set.
     */
    private AsyncSendNewPasswordRequest asyncSendNewPasswordRequest;

    private DialogHelper dialogHelper;

    private EditText emailText;
    private Button next;

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop, so each visible period of the
        // screen is one session.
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

        setContentView(R.layout.activity_forgot_password);

        next = (Button) findViewById(R.id.next);

        emailText = (EditText) findViewById(R.id.user_email);

        dialogHelper = new DialogHelper(this);

        // Must run after the button lookup above, since the listener is attached to next.
        createButtonsListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen leaves the foreground, any pending request is cancelled and the progress
        // dialog is hidden.
        if (asyncSendNewPasswordRequest != null) {
            asyncSendNewPasswordRequest.cancel();
        }
        dialogHelper.hideModalProgressDialog();
    }

    private void createButtonsListener() {
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // The listener compares the clicked view with next and ignores any other view.
                if (v == next) {
                    ForgotPasswordActivity.this.onNextButtonClick();
                }
            }
        };
        next.setOnClickListener(listener);
    }

    protected void onNextButtonClick() {

        // Example: "   " trims to empty and brings up the invalid-email alert, while "a" passes,
        // because the check only rejects null or blank text.
        String emailAddress = emailText.getText().toString();
        if (isValidEmailAddress(emailAddress)) {
            CredentialsManager credentialsManager = ((Application) getApplication()).getCredentialsManager();

            asyncSendNewPassword(credentialsManager, emailAddress);
        }
        else {
            dialogHelper.showAlertDialog(R.string.dialog_validation_error_title, R.string.forgot_password_invalid_email);
        }
    }

    protected void onSkipButtonClick() {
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

    protected void asyncSendNewPassword(CredentialsManager credentialsManager, String email) {
        // The request is stored before execute so that onPause and the callbacks can reach it; the
        // progress dialog shown next is hidden by either callback.
        asyncSendNewPasswordRequest = new AsyncSendNewPasswordRequest("SendNewPassword", credentialsManager, email);
        asyncSendNewPasswordRequest.execute(createAsyncSendNewPasswordListener());
        dialogHelper.showModalProgressDialog();
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<BaseMindBodyResponse> createAsyncSendNewPasswordListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<BaseMindBodyResponse>() {

            public void onServerRequestTaskComplete(BaseMindBodyResponse response, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "ValidateLogin response=" + response);
                }

                onSendNewPasswordComplete(response);
            }

            public void onServerRequestTaskError(Exception exception, String taskTag) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "ValidateLogin error=" + exception);
                }

                // Clears the running-request reference before hiding the progress dialog, as
                // onSendNewPasswordComplete does, so a later onPause has nothing to cancel.
                asyncSendNewPasswordRequest = null;
                dialogHelper.hideModalProgressDialog();

                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    protected void onSendNewPasswordComplete(BaseMindBodyResponse response) {
        asyncSendNewPasswordRequest = null;
        dialogHelper.hideModalProgressDialog();

        // Only a success leaves the screen, and only after the user dismisses the info dialog; a
        // failed reply keeps the form open so the user can try again.
        if (response.isSuccess()) {
            dialogHelper.showInfoDialog(R.string.dialog_success_title, R.string.forgot_password_success,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ForgotPasswordActivity.this.finish();
                    }
                });
        }
        else {
            dialogHelper.showInfoDialog(R.string.dialog_error_title, R.string.forgot_password_failed);
        }
    }

    private static boolean isEmpty(String string) {
        // Trimming makes whitespace-only input count as empty.
        return string == null || "".equals(string.trim());
    }

    private static boolean isValidEmailAddress(String username) {
        return !isEmpty(username);
    }
}
