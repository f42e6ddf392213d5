/*
 * Loads the account fields to show from the server through CreateAccountViewDomain, builds a
 * widget for each inside fieldContainer, and after the user confirms, validates the values and
 * sends them back. Field values and required flags live in the shared CreateAccountFields enum
 * entries, not in the fragment. onSaveInstanceState therefore writes them into the Bundle by enum
 * name, and onCreateView reads them back or, on first creation, fills them from the stored client.
 * onResume clears the container and refetches the field list each time. Results arrive through
 * requiredFieldsFetched or requiredFieldsEndedWithErrors, and an update ends in one of the two
 * asyncAddOrUpdateClients callbacks, each of which hides the modal progress dialog.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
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
 * Lets the user update their account info, reusing the create account layout.
 */
public class ProfileUpdateMyInfoFragment extends SherlockFragment implements CreateAccountViewListener {

	private static final String TAG = ProfileUpdateMyInfoFragment.class.getName();

	private Button updateAccount;
	/**
	 * Runs the field-list and update requests; it is built with this fragment as its listener, so
	 * every result comes back through the callback methods below.
	 */
	private CreateAccountViewDomain domain;
	/**
	 * Widgets are added here at runtime, and onUpdateAccountClick walks its children by tag to
	 * mark invalid fields.
	 */
	private ViewGroup fieldContainer;
	protected DialogHelper dialogHelper;

	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getSherlockActivity();
		FlurryAgent.onStartSession(activity,
				ApplicationConstants.FLURRY_API_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getSherlockActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CredentialsManager credentialsManager = ((Application) getSherlockActivity().getApplication()).getCredentialsManager();
		dialogHelper = new DialogHelper(getSherlockActivity());
		// The domain is created here so it already exists when onCreateView calls
		// updateFieldValuesWithClient.
		domain = new CreateAccountViewDomain(credentialsManager, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_create_account, container, false);
		fieldContainer = (ViewGroup) v.findViewById(R.id.field_container);

		// Reuses the create button from the shared layout, changing only its label and click
		// action.
		updateAccount = (Button) v.findViewById(R.id.create_account);
		updateAccount.setText(R.string.profile_updatemyinfo_update_account);
		updateAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onUpdateAccountClick();
			}
		});
		
		// Restoring overwrites every enum value from the Bundle; a key absent from the Bundle
		// yields null.
		if (savedInstanceState != null) {
			for (CreateAccountFields field : CreateAccountFields.values()) {
				field.getInfo().setValue(savedInstanceState.getString(field.name()));
			}
		} else {
			// On first creation the enum values are filled from the stored client, so the widgets
			// open with the current data.
			domain.updateFieldValuesWithClient();
		}
		return v;
	}

	protected void onUpdateAccountClick() {
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.profile_updatemyinfo_confirmation_message)
		.setTitle(R.string.profile_updatemyinfo_update_account)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Email mirrors the username; liability release and an empty password are not required
				CreateAccountFields.Email.getInfo().setValue(CreateAccountFields.Username.getInfo().getValue());
				CreateAccountFields.LiabilityRelease.setRequired(false);

				// A non-empty password makes both password fields required again, so the
				// confirmation is still checked after a confirm with an empty password.
				if (CreateAccountFields.Password.getInfo().getValue() == null || "".equals(CreateAccountFields.Password.getInfo().getValue())) {
					CreateAccountFields.Password.setRequired(false);
					CreateAccountFields.ConfirmPassword.setRequired(false);
				} else {
					CreateAccountFields.Password.setRequired(true);
					CreateAccountFields.ConfirmPassword.setRequired(true);
				}

				// Validation reads the values and flags set just above, so these steps must come
				// first.
				if (domain.validateFields()) {
					sendInfoToServer();
				} else {
					// Children whose tag is not a CreateAccountFields entry, such as the emergency
					// contact header, are skipped by the instanceof check.
					for (int i = 0; i < fieldContainer.getChildCount(); i++) {
						View v = fieldContainer.getChildAt(i);
						Object o = v.getTag();
						if (o instanceof CreateAccountFields) {
							// Passing false removes a tint left by an earlier failed attempt.
							setFieldViewAsInvalid(v, !(((CreateAccountFields) o).isValid()));
						}
					}
					// The message is formatted with the minimum password length.
					dialogHelper.showAlertDialog(getString(R.string.create_account_invalid_fields_title), 
							getString(R.string.create_account_invalid_fields, 
									ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH));
				}
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// no change
			}
		})
		.show();
	}

	private void setFieldViewAsInvalid(View v, boolean isInvalid) {
		// Tints the background of the child with id widget; a view whose widget has no background
		// is left as is.
		Drawable image = v.findViewById(R.id.widget).getBackground();
		if (image != null) {
			int tint = getResources().getColor(R.color.input_invalid_tint);
			// SRC_ATOP tints only the drawable's drawn pixels, and a null filter removes any
			// previous tint.
			image.setColorFilter(isInvalid ? new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP) : null);
		}
	}

	private void sendInfoToServer() {
		dialogHelper.showModalProgressDialog();
		
		domain.execAsyncAddOrUpdateClientRequest(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// requiredFieldsFetched appends views, so clearing here prevents duplicate widgets each
		// time the fragment resumes.
		fieldContainer.removeAllViews();
		domain.fetchCreateAccountInfo();

		// Either fetch callback hides this dialog, and so does onPause.
		dialogHelper.showModalProgressDialog();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		dialogHelper.hideModalProgressDialog();
		// Stops pending domain requests when the fragment leaves the screen.
		domain.cancelRequests();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (CreateAccountFields field : CreateAccountFields.values()) {
			// Each value is stored under its enum name, the same key that onCreateView reads back.
			outState.putString(field.name(), field.getInfo().getValue());
		}
	}

	@Override
	public void requiredFieldsFetched(List<CreateAccountFields> fields) {
		for (CreateAccountFields field : fields) {
			// A field for which createWidgetView returns null gets no widget, because of the null
			// check below.
			View view = field.createWidgetView(getSherlockActivity());

			if (field.equals(CreateAccountFields.ReferredBy)) {
				CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
				v.setItems(domain.getReferralOptions());
				// The referral options are set first, then the stored ReferredBy value is applied
				// to the spinner.
				v.setWidgetValue(CreateAccountFields.ReferredBy.getInfo().getValue());
			} else if (field.equals(CreateAccountFields.BirthDate)) {
				((CreateAccountFieldDate) view).setDialogHelper(dialogHelper);
			} else if (field.equals(CreateAccountFields.EmergencyContactInfoName)) {
				// The header row is added just before the first emergency contact widget, so that
				// widget follows it in the container.
				TextView v = (TextView) getSherlockActivity().getLayoutInflater().inflate(R.layout.appointment_header_row, null);
				v.setText(R.string.create_account_label_emergency_contact_info_header);
				fieldContainer.addView(v);
			}
			if (view != null) {
				fieldContainer.addView(view);
			}
		}
		// Runs after all widgets are added, ending the dialog shown in onResume.
		dialogHelper.hideModalProgressDialog();
	}
	
	@Override
	public void requiredFieldsEndedWithErrors(Exception exception) {
		dialogHelper.hideModalProgressDialog();
		dialogHelper.showErrorDialog(exception);
	}
	
	@Override
	public void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response) {
		dialogHelper.hideModalProgressDialog();
		if (LogConstants.DEBUG) {
			Log.d(TAG, "Account updated ? " + response.isSuccess());
		}

		if (response.isSuccess()) {
			dialogHelper.showInfoDialog(R.string.dialog_success_title, R.string.profile_updatemyinfo_success);
		} else {
			// The server's error is mapped to a string resource and inserted into the localized
			// update error message.
			String errorMsg = getString(response.getHumanizedMessageResource());
			dialogHelper.showAlertDialog(getString(R.string.dialog_error_title), getString(R.string.profile_updatemyinfo_error_updating, errorMsg));
		}
	}
	
	@Override
	public void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception error) {
		dialogHelper.hideModalProgressDialog();
		// A transport failure shows the generic connection error rather than a server message.
		dialogHelper.showConnectionErrorDialog();
	}

}
