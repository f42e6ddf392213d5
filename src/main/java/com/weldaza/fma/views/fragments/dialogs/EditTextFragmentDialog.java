/*
 * Shows a dialog with one text field, filled from the text argument, and passes the edited text to
 * a listener when OK is pressed. The title and starting text travel in the arguments bundle, while
 * newInstance stores the listener on the instance.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.weldaza.fma.R;

/**
 * An edittext dialog.
 */
public class EditTextFragmentDialog extends SherlockDialogFragment {

	private EditText mEditText;

	private Button mButton;

	private EditTextFragmentDialogListener valueChangeListener;

	public static EditTextFragmentDialog newInstance(int title, String text,
			EditTextFragmentDialogListener listener) {
		EditTextFragmentDialog frag = new EditTextFragmentDialog();
		Bundle args = new Bundle();
		frag.valueChangeListener = listener;

		args.putInt("title", title);
		args.putString("text", text);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int style = STYLE_NORMAL, theme = android.R.style.Theme_Dialog;

		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		final View view = inflater.inflate(R.layout.dialog_edit_text, container);

		mEditText = (EditText) view.findViewById(R.id.editor);
		mButton = (Button) view.findViewById(R.id.ok);

		// Without arguments, the title and text are left as the layout sets them.
		if (b != null) {
			getDialog().setTitle(b.getInt("title"));
			final String text = b.getString("text");
			mEditText.setText(text);
		}

		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (valueChangeListener != null) {
					valueChangeListener.onFinishEditTextFragmentDialog(mEditText
							.getText().toString());
				}
				// Closes the dialog whether or not a listener was given.
				dismiss();
			}

		});

		return view;
	}

	/**
	 * Replaces the text in the arguments, so it shows the next time the view is created. This
	 * needs the arguments bundle that newInstance sets.
	 */
	public void setInputText(String inputText) {
		getArguments().putString("text", inputText);
	}

	/**
	 * Callback when edittext dialog closes.
	 */
	public interface EditTextFragmentDialogListener {

		void onFinishEditTextFragmentDialog(String text);
	}
}
