/*
 * Screen that builds a sign-up form from the fields the server requires, then submits it. onResume
 * asks CreateAccountViewDomain for the fields when the form is empty, and the domain answers
 * through requiredFieldsFetched, which adds one widget per field. A click copies the username into
 * the email field and validates. It then either shows a liability release or submits straight
 * away, and the outcome arrives in asyncAddOrUpdateClientsRequestFinished or
 * asyncAddOrUpdateClientsRequestFinishedWithErrors. Field values live on the CreateAccountFields
 * enum constants, so every instance of this activity shares them.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountViewListener;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.flurry.android.FlurryAgent;

import java.util.List;

/**
 * The domain is given this activity as its listener in onCreate and reports fetch and submit
 * outcomes through these callbacks.
 */
public class CreateAccountActivity extends SherlockFragmentActivity implements CreateAccountViewListener {
  
  /** Log tag */
  private static final String TAG = CreateAccountActivity.class.getSimpleName();
  
  protected static final int ACCOUNT_CREATED = 114;

  private ViewGroup fieldContainer;
  private Button createAccount;

  private DialogHelper dialogHelper;

  private CreateAccountViewDomain domain;
  
  @Override
  public void onStart() {
    super.onStart();
    // This session is paired with onEndSession in onStop, so each visible period is recorded once.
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
    setContentView(R.layout.activity_create_account);
    fieldContainer = (ViewGroup) findViewById(R.id.field_container);
    createAccount = (Button) findViewById(R.id.create_account);
    createAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCreateAccountClick();
      }
    });
    dialogHelper = new DialogHelper(this);
    // The domain receives the app's credentials manager and this listener. It owns the requests
    // and the field validation.
    domain = new CreateAccountViewDomain(((Application) getApplication()).getCredentialsManager(), this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // An empty container means the fields were never built or their fetch was interrupted, so the
    // fetch runs again. Once the widgets exist, coming back to the screen keeps them as they are.
    if (fieldContainer.getChildCount() == 0) {
      fieldContainer.removeAllViews();
      domain.fetchCreateAccountInfo();
      // The dialog stays up until requiredFieldsFetched or requiredFieldsEndedWithErrors hides it.
      dialogHelper.showModalProgressDialog();
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState); 
    // Every enum constant is saved under its name, including fields not shown on the form, and a
    // null value is stored as null.
    for (CreateAccountFields field : CreateAccountFields.values()) {
      outState.putString(field.name(), field.getInfo().getValue());
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      for (CreateAccountFields field : CreateAccountFields.values()) {
        // The platform calls this before onResume, so the values are back on the constants before
        // requiredFieldsFetched reads ReferredBy's value. A key that is missing restores null.
        field.getInfo().setValue(savedInstanceState.getString(field.name()));
      }
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    dialogHelper.hideModalProgressDialog();
    // Cancelling here can leave the container empty if the fetch had not finished, and the next
    // onResume then retries the fetch.
    domain.cancelRequests();
  }
  
  private void onCreateAccountClick() {
    // The username doubles as the email address. It is copied before validation so that the email
    // rule checks it.
    CreateAccountFields.Email.getInfo().setValue(
        CreateAccountFields.Username.getInfo().getValue());
    if (domain.validateFields()) {
      if (domain.getLiabilityInfo().isEnabled()) {
        showLiability();
      } else {
        sendInfoToServer();
      }
    } else {
      // Each tagged view is marked by its own validity. This also clears the tint from a field
      // that was invalid on an earlier click but is valid now.
      for (int i = 0; i < fieldContainer.getChildCount(); i++) {
        View v = fieldContainer.getChildAt(i);
        Object tag = v.getTag();
        if (tag instanceof CreateAccountViewDomain.CreateAccountFields) {
          CreateAccountViewDomain.CreateAccountFields field = (CreateAccountViewDomain.CreateAccountFields) tag;
          setFieldViewAsInvalid(v, !field.isValid());
        }
      }
      // The message is filled in with the minimum password length.
      dialogHelper.showAlertDialog(
          getString(R.string.create_account_invalid_fields_title), 
          getString(R.string.create_account_invalid_fields,
              Integer.valueOf(ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH)));
    }
  }
  
  private void setFieldViewAsInvalid(View v, boolean isInvalid) {
    // Each field view must contain a child with the id widget, or this lookup returns null and the
    // next call throws.
    Drawable image = v.findViewById(R.id.widget).getBackground();
    if (image != null) {
      int tint = getResources().getColor(R.color.input_invalid_tint);
      // SRC_ATOP paints the tint over the background's opaque pixels, and a null filter removes an
      // earlier tint.
      image.setColorFilter(isInvalid ? new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP) : null);
    }
  }
  
  private void showLiability() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.create_account_label_liability_release)
        .setMessage(Html.fromHtml(domain.getLiabilityInfo().getLiabilityCopy()))
        .setPositiveButton(R.string.create_account_label_liability_release_agree, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Agreeing records the release as the string "true" and then submits.
        CreateAccountFields.LiabilityRelease.getInfo().setValue("true");
        sendInfoToServer();
      }
    })
    .setNegativeButton(R.string.create_account_label_liability_release_decline, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Declining finishes without setResult, so a caller that asked for a result gets
        // RESULT_CANCELED.
        finish();
      }
    })
    .show();
  }
  
  private void sendInfoToServer() {
    // Either of the two response callbacks hides this dialog.
    dialogHelper.showModalProgressDialog();
    domain.execAsyncAddOrUpdateClientRequest();
  }

  @Override
  public void requiredFieldsFetched(List<CreateAccountFields> fields) {
    for (CreateAccountFields field : fields) {
      View view = field.createWidgetView(this);
      // The cast assumes that createWidgetView returns a spinner for ReferredBy. The spinner is
      // filled with the domain's options, then reselects the value held on the constant.
      if (field.equals(CreateAccountFields.ReferredBy)) {
        CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
        v.setItems(domain.getReferralOptions());
        v.setWidgetValue(CreateAccountFields.ReferredBy.getInfo().getValue());
      } else if (field.equals(CreateAccountFields.BirthDate)) {
        ((CreateAccountFieldDate) view).setDialogHelper(dialogHelper);
      } else if (field.equals(CreateAccountFields.EmergencyContactInfoName)) {
        // The header is added before the field's own view below, so it sits above the emergency
        // contact name.
        TextView v = (TextView) getLayoutInflater().inflate(R.layout.appointment_header_row, null);
        v.setText(R.string.create_account_label_emergency_contact_info_header);
        fieldContainer.addView(v);
      }
      // A field that yields no widget adds nothing to the form.
      if (view != null) {
        fieldContainer.addView(view);
      }
    }
    dialogHelper.hideModalProgressDialog();
  }

  @Override
  public void requiredFieldsEndedWithErrors(Exception exception) {
    dialogHelper.hideModalProgressDialog();
    // The container stays empty, so the next onResume fetches again.
    dialogHelper.showErrorDialog(exception);
  }
  
  @Override
  public void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response) {
    dialogHelper.hideModalProgressDialog();
    if (LogConstants.DEBUG) {
      Log.d(TAG, "Account created ? " + response.isSuccess());
    }
    if (response.isSuccess()) {
      dialogHelper.showInfoDialog(
          R.string.dialog_success_title,
          R.string.profile_updatemyinfo_success, 
          new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // The result is set only after the success dialog is dismissed, so the caller is not
              // told of the new account before the user has seen it.
              setResult(Activity.RESULT_OK);
              finish();
            }
      });
    } else {
      // This lookup needs a valid resource id. When the result is empty_message, the replacement
      // below requires the client's message list to hold at least one entry.
      String errorMsg = getString(response.getHumanizedMessageResource());
      if (response.getHumanizedMessageResource() == R.string.empty_message) {
        // No wording of the app's own for this refusal: show the server's message.
        errorMsg = response.getClient().getMessages().get(0);
      }
      dialogHelper.showAlertDialog(
          getString(R.string.dialog_error_title),
          getString(R.string.profile_updatemyinfo_error_updating, errorMsg));
    }
  }
  
  @Override
  public void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception exception) {
    dialogHelper.hideModalProgressDialog();
    // A failed request gets a generic connection error. The exception's details are not shown to
    // the user.
    dialogHelper.showConnectionErrorDialog();
  }


}
