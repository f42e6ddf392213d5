package com.weldaza.fma.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.views.fragments.dialogs.DateWheelDialogFragment;

/**
 * Dialog helpers bound to one activity. An instance tracks at most one modal progress dialog.
 */
public class DialogHelper {

	private Activity activity;
	private Dialog modalProgressDialog;

	public DialogHelper(Activity act) {
		this.activity = act;
	}

	/**
	 * Show a modal progress dialog with the default loading message.
	 */
	public void showModalProgressDialog() {
		showModalProgressDialog(R.string.progress_dialog_loading_message);
	}

	/**
	 * Show a modal progress dialog with a custom message.
	 * 
	 * @param messageId
	 *            message resource id.
	 */
	public void showModalProgressDialog(int messageId) {
		// Dismisses any earlier dialog first, so repeated calls never leave one showing with no
		// reference to it.
		hideModalProgressDialog();
		modalProgressDialog = DialogHelper.createProgressDialog(activity,
				messageId, false);
		modalProgressDialog.show();
	}

	/**
	 * Hides the modal progress dialog.
	 */
	public void hideModalProgressDialog() {
		// Does nothing when no dialog was created or it is already dismissed. The field keeps the
		// old dialog.
		if (modalProgressDialog != null && modalProgressDialog.isShowing()) {
			modalProgressDialog.dismiss();
		}
	}

	/**
	 * Show an error dialog with a specified exception.
	 * 
	 * @param t
	 *            exception object.
	 */
	public void showErrorDialog(Throwable t) {
		showErrorDialog(activity, t);
	}

	/**
	 * Show an error dialog with a specified title and exception.
	 * 
	 * @param title
	 *            title string.
	 * @param t
	 *            exception object.
	 */
	public void showErrorDialog(String title, Throwable t) {
		showErrorDialog(activity, title, t);
	}

	/**
	 * Show a connection error dialog.
	 */
	public void showConnectionErrorDialog() {
		showAlertDialog(activity, R.string.dialog_error_title,
				R.string.network_operation_error);
	}

	/**
	 * Show an information dialog.
	 * 
	 * @param titleId
	 *            title resource id.
	 * @param messageId
	 *            message resource id.
	 */
	public void showInfoDialog(int titleId, int messageId) {
		showInfoDialog(activity, titleId, messageId);
	}

	/**
	 * Show an information dialog with a dismiss callback.
	 * 
	 * @param titleId
	 *            title resource id.
	 * @param messageId
	 *            message resource id.
	 * @param onDismissListener
	 *            callback to receive dismiss event notification.
	 */
	public void showInfoDialog(int titleId, int messageId,
			OnDismissListener onDismissListener) {
		showInfoDialog(activity, titleId, messageId, onDismissListener);
	}

	/**
	 * Show an alert dialog with a title and message.
	 * 
	 * @param title
	 *            alert title string.
	 * @param message
	 *            alert message string.
	 */
	public void showAlertDialog(String title, String message) {
		showAlertDialog(activity, title, message);
	}

	/**
	 * Show an alert dialog with a title, a message and a dismiss callback.
	 * 
	 * @param title
	 *            alert title string.
	 * @param message
	 *            alert message string.
	 * @param onDismissListener
	 *            callback to receive dismiss event notification.
	 */
	public void showAlertDialog(String title, String message,
			OnDismissListener onDismissListener) {
		showAlertDialog(activity, title, message, onDismissListener);
	}

	/**
	 * Show an alert dialog with a title and message.
	 * 
	 * @param titleId
	 *            alert title resource id.
	 * @param messageId
	 *            alert message resource id.
	 */
	public void showAlertDialog(int titleId, int messageId) {
		showAlertDialog(activity, titleId, messageId);
	}

	/**
	 * Show an alert dialog with a title and message and a dismiss callback.
	 * 
	 * @param titleId
	 *            alert title resource id.
	 * @param messageId
	 *            alert message resource id.
	 * @param onDismissListener
	 *            callback to receive dismiss event notification.
	 */
	public void showAlertDialog(int titleId, int messageId,
			OnDismissListener onDismissListener) {
		showAlertDialog(activity, titleId, messageId, onDismissListener);
	}

	/**
	 * Show a month and year picker dialog to select a date.
	 * 
	 * @param titleId
	 *            resource id for the dialog title.
	 * @param listener
	 *            listener to receive date change notification.
	 */
	public void showExpDatePickerDialog(int titleId,
			DatePickerDialog.OnDateSetListener listener) {
		// Month and year only, from the current year to 15 years ahead. The activity must be a
		// FragmentActivity, or the cast throws.
		showExpDatePickerDialog((FragmentActivity) activity, titleId, 0, 15,
				DateWheelDialogFragment.MONTH | DateWheelDialogFragment.YEAR,
				listener);
	}
	
	/**
	 * Show a custom date picker dialog to select a date.
	 * 
	 * @param titleId
	 *            resource id for the dialog title.
	 * @param minusYears
	 *            number of years selectable before the current one.
	 * @param plusYears
	 *            number of years selectable after the current one.
	 * @param fields
	 *            date fields to show.
	 * @param listener
	 *            listener to receive date change notification.
	 */
	public void showDatePickerDialog(int titleId, int minusYears, int plusYears, int fields,
			DatePickerDialog.OnDateSetListener listener) {
		// Same cast requirement as showExpDatePickerDialog.
		showExpDatePickerDialog((FragmentActivity) activity, titleId, minusYears, plusYears, fields,
				listener);
	}

	/**
	 * Stores the flag in the private "FMAPref" preferences under prefName. If it is already true,
	 * nothing is shown and the listener gets a null dialog at once. Closing the dialog without OK
	 * neither saves the flag nor calls the listener.
	 */
	public static void showDoNotShowAgainDialog(final Activity activity,
			int titleStringID, int messageStringID, final String prefName,
			final OnDismissListener listener) {
		final SharedPreferences preferences = activity.getSharedPreferences(
				"FMAPref", Context.MODE_PRIVATE);
		boolean dontShowAgain = preferences.getBoolean(prefName, false);

		if (dontShowAgain) {
			if (listener != null) {
				listener.onDismiss(null);
			}
		} else {
			final CheckBox checkbox = new CheckBox(activity);
			android.widget.FrameLayout.LayoutParams checkBoxParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			checkbox.setLayoutParams(checkBoxParams);
			// The two gravity flags have no bits in common, so adding them gives the same value as
			// OR-ing them.
			checkbox.setGravity(Gravity.CENTER_HORIZONTAL
					+ Gravity.CENTER_VERTICAL);
			checkbox.setText(R.string.do_not_show_again);

			new AlertDialog.Builder(activity)
					.setTitle(titleStringID)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(messageStringID)
					.setPositiveButton(R.string.dialog_ok_button_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Editor editor = preferences.edit();
									boolean dontShowAgain = checkbox
											.isChecked();
									editor.putBoolean(prefName, dontShowAgain);
									// commit writes synchronously, so the listener already sees
									// the saved value.
									editor.commit();
									if (listener != null)
										listener.onDismiss(dialog);
								}
							}).setView(checkbox).create().show();
		}
	}

	/**
	 * Utility method to show an error alert dialog using the specified throwable
	 * object.
	 * 
	 * @param activity
	 *            activity.
	 * @param throwable
	 *            exception object.
	 */
	public static void showErrorDialog(Activity activity, Throwable throwable) {
		showErrorDialog(activity,
				activity.getString(R.string.dialog_error_title), throwable);
	}

	/**
	 * Utility method to show a custom error alert dialog using the given title
	 * and throwable message.
	 * 
	 * @param activity
	 *            activity.
	 * @param title
	 *            title string
	 * @param throwable
	 *            exception object.
	 */
	public static void showErrorDialog(Activity activity, String title,
			Throwable throwable) {
		// No dialog is shown for a finishing activity, whose window may already be gone.
		if (!activity.isFinishing()) {
			String message = null;
			// The message falls back from the application error message, to getMessage, to the
			// class name, so the dialog always has text. The throwable must not be null.
			if (throwable instanceof ApplicationException) {
				message = ((ApplicationException) throwable).getErrorMessage();
			}

			if (message == null) {
				message = throwable.getMessage();
			}

			if (message == null) {
				message = throwable.getClass().getName();
			}
			DialogHelper.createAlertDialog(activity, title,
					message).show();
		}
	}

	/**
	 * Utility method to show information dialog using a title and message.
	 * 
	 * @param activity
	 *            activity.
	 * @param titleId
	 *            title resource id.
	 * @param messageId
	 *            message resource id.
	 */
	public static void showInfoDialog(Activity activity, int titleId,
			int messageId) {
		if (!activity.isFinishing()) {
			createInfoDialog(activity, titleId, messageId).show();
		}
	}

	/**
	 * Utility method to show information dialog using a title, a message and a
	 * dismiss callback.
	 * 
	 * @param activity
	 *            activity.
	 * @param titleId
	 *            title resource id.
	 * @param messageId
	 *            message resource id.
	 * @param onDismiss
	 *            callback to receive dismiss event notification.
	 */
	public static void showInfoDialog(Activity activity, int titleId,
			int messageId, OnDismissListener onDismiss) {
		if (!activity.isFinishing()) {
			Dialog dialog = createInfoDialog(activity, titleId, messageId);
			// A null listener keeps the dialog's default dismiss handling.
			if (onDismiss != null) {
				dialog.setOnDismissListener(onDismiss);
			}
			dialog.show();
		}
	}

	/**
	 * Utility method to show an alert dialog using a title and message.
	 * 
	 * @param activity
	 *            activity.
	 * @param title
	 *            alert title string.
	 * @param message
	 *            alert message string.
	 */
	public static void showAlertDialog(Activity activity, String title,
			String message) {
		showAlertDialog(activity, title, message, null);
	}

	/**
	 * Utility method to show an alert dialog using a title, a message and a
	 * dismiss callback.
	 * 
	 * @param activity
	 *            activity.
	 * @param title
	 *            alert title string.
	 * @param message
	 *            alert message string.
	 * @param onDismiss
	 *            callback to receive dismiss event notification.
	 */
	public static void showAlertDialog(Activity activity, String title,
			String message, OnDismissListener onDismiss) {
		if (!activity.isFinishing()) {
			Dialog dialog = createAlertDialog(activity, title, message);
			if (onDismiss != null) {
				dialog.setOnDismissListener(onDismiss);
			}
			dialog.show();
		}
	}

	/**
	 * Utility method to show an alert dialog using a title and message.
	 * 
	 * @param activity
	 *            activity.
	 * @param titleId
	 *            alert title resource id.
	 * @param messageId
	 *            alert message resource id.
	 */
	public static void showAlertDialog(Activity activity, int titleId,
			int messageId) {
		if (!activity.isFinishing()) {
			createAlertDialog(activity, titleId, messageId).show();
		}
	}

	/**
	 * Utility method to show an alert dialog using a title, a message and a
	 * dismiss callback.
	 * 
	 * @param activity
	 *            activity.
	 * @param titleId
	 *            alert title resource id.
	 * @param messageId
	 *            alert message resource id.
	 * @param onDismiss
	 *            callback to receive dismiss event notification.
	 */
	public static void showAlertDialog(Activity activity, int titleId,
			int messageId, OnDismissListener onDismiss) {
		if (!activity.isFinishing()) {
			Dialog dialog = createAlertDialog(activity, titleId, messageId);
			if (onDismiss != null) {
				dialog.setOnDismissListener(onDismiss);
			}
			dialog.show();
		}
	}

	/**
	 * Utility method to display a DialogFragment on a activity.
	 * 
	 * @param activity
	 *            activity.
	 * @param dialogFragment
	 *            dialog fragment.
	 */
	public static void showFragmentDialog(FragmentActivity activity,
			DialogFragment dialogFragment) {
		if (!activity.isFinishing()) {
			// All dialogs shown this way share the "dialogFragment" tag, so any previous one is
			// dismissed first and at most one is shown.
			hideFragmentDialog(activity, "dialogFragment");
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			dialogFragment.show(ft, "dialogFragment");
		}
	}

	/**
	 * Utility method to hide a DialogFragment on a activity.
	 * 
	 * @param activity
	 *            activity.
	 * @param tag
	 *            tag of the dialog fragment.
	 */
	public static void hideFragmentDialog(FragmentActivity activity,
			String tag) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		// Any fragment found under this tag is cast to DialogFragment.
		Fragment prev = activity.getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
			((DialogFragment) prev).dismiss();
		}
		ft.addToBackStack(null);
	}

	/**
	 * Utility method to show a date picker dialog to select a date.
	 * 
	 * @param activity
	 *            activity.
	 * @param titleId
	 *            resource id for the dialog title.
	 * @param listener
	 *            listener to receive date change notification.
	 */
	public static void showExpDatePickerDialog(FragmentActivity activity,
			int titleId, int minYearsBefore, int maxYearsAfter, int dateFields,
			DatePickerDialog.OnDateSetListener listener) {
		// minYearsBefore and maxYearsAfter count years around the current year. dateFields
		// combines DateWheelDialogFragment flags such as MONTH | YEAR.
		if (!activity.isFinishing()) {
			// Dismisses any earlier picker under "dialogExpDate" so only one is shown.
			hideExpDatePickerDialog(activity);
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			DateWheelDialogFragment.newInstance(
					titleId, minYearsBefore, maxYearsAfter, listener, dateFields).show(ft, "dialogExpDate");
		}
	}

	/**
	 * Utility method to hide the date picker dialog.
	 * 
	 * @param activity
	 *            activity.
	 */
	public static void hideExpDatePickerDialog(FragmentActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = activity.getSupportFragmentManager()
				.findFragmentByTag("dialogExpDate");
		if (prev != null) {
			ft.remove(prev);
			((DialogFragment) prev).dismiss();
		}
		ft.addToBackStack(null);
	}

	/**
	 * Creates an information dialog.
	 * 
	 * @param context
	 *            android context.
	 * @param titleId
	 *            title resource id.
	 * @param messageId
	 *            message resource id.
	 * @return dialog object.
	 */
	public static Dialog createInfoDialog(Context context, int titleId,
			int messageId) {
		// With a null listener, the OK button only dismisses the dialog.
		return new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(messageId)
				.setPositiveButton(R.string.dialog_ok_button_text, null)
				.create();
	}

	/**
	 * Creates an alert dialog.
	 * 
	 * @param context
	 *            android context.
	 * @param title
	 *            alert title string.
	 * @param message
	 *            alert message string.
	 * @return dialog object.
	 */
	public static Dialog createAlertDialog(Context context, String title,
			String message) {
		return new AlertDialog.Builder(context).setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setPositiveButton(R.string.dialog_ok_button_text, null)
				.create();
	}

	/**
	 * Creates an alert dialog.
	 * 
	 * @param context
	 *            android context.
	 * @param titleId
	 *            alert title resource id.
	 * @param messageId
	 *            alert message resource id.
	 * @return dialog object.
	 */
	public static Dialog createAlertDialog(Context context, int titleId,
			int messageId) {
		return new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(messageId)
				.setPositiveButton(R.string.dialog_ok_button_text, null)
				.create();
	}

	/**
	 * Creates an alert dialog.
	 * 
	 * @param context
	 *            android context.
	 * @param messageId
	 *            alert message resource id.
	 * @return dialog object.
	 */
	public static Dialog createAlertDialog(Context context, int messageId) {
		// Same as above, but with no title.
		return new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(messageId)
				.setPositiveButton(R.string.dialog_ok_button_text, null)
				.create();
	}

	/**
	 * Creates a progress dialog.
	 * 
	 * @param activity
	 *            activity.
	 * @param messageId
	 *            message resource id.
	 * @param isCancelable
	 *            whether dialog is cancelable.
	 * @return dialog object.
	 */
	public static Dialog createProgressDialog(Activity activity, int messageId,
			boolean isCancelable) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(messageId));
		// Shows a spinner with no progress value.
		dialog.setIndeterminate(true);
		dialog.setCancelable(isCancelable);
		return dialog;
	}

	/**
	 * Creates a progress dialog.
	 * 
	 * @param activity
	 *            activity.
	 * @param isCancelable
	 *            whether dialog is cancelable.
	 * @return dialog object.
	 */
	public static Dialog createProgressDialog(Activity activity,
			boolean isCancelable) {
		return createProgressDialog(activity,
				R.string.progress_dialog_loading_message, isCancelable);
	}
	
	
}
