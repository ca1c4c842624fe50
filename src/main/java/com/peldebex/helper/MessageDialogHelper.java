/*
 * Shows a modal message as a DialogFragment, either with a single OK button or with OK and Cancel,
 * and reports the pressed button to a host implementing OnCloseDialogListener. newIntance stores
 * the type, title and text in the fragment's arguments. onCreate picks the listener, and
 * onCreateDialog reads the arguments back to build the AlertDialog. The isShowing flag is set in
 * show and cleared in onDismiss, so repeated show calls on one instance do nothing while it is up.
 */
package com.peldebex.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.peldebex.tripple.R;

public class MessageDialogHelper extends DialogFragment {

	public final static int DIALOG_TYPE_YES_NO = 1;
	public final static int DIALOG_TYPE_OK = 2;
	/**
	 * Argument keys written by newIntance and read back by onCreateDialog.
	 */
	public final static String MESSAGE_DIALOG_TYPE = "dialog_type";
	public final static String MESSAGE_DIALOG_TITLE = "dialog_title";
	public final static String MESSAGE_DIALOG_CONTENT = "dialog_message";

	private OnCloseDialogListener mCloseDialogListener;

	private boolean isShowing = false;

	public interface OnCloseDialogListener {
		void onButtonOKClicked(String message);

		void onButtonCancelClicked(String message);

		void onButtonNeutralClicked(String message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The target fragment takes precedence over the activity. The cast throws
		// ClassCastException if the chosen host does not implement OnCloseDialogListener. A null
		// activity leaves the listener null, which the click handlers check for.
		if (getTargetFragment() != null) {
			mCloseDialogListener = (OnCloseDialogListener) getTargetFragment();
		} else {
			mCloseDialogListener = (OnCloseDialogListener) getActivity();
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle data = getArguments();
		// A missing type reads as 0. Any value other than DIALOG_TYPE_OK, including
		// DIALOG_TYPE_YES_NO and 0, takes the OK/Cancel branch.
		final int dialogType = data.getInt(MESSAGE_DIALOG_TYPE);
		String title = data.getString(MESSAGE_DIALOG_TITLE, "");
		final String message = data.getString(MESSAGE_DIALOG_CONTENT, "");
		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(title);
		tvTitle.setPadding(10, 10, 10, 10);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(getResources().getColor(
				android.R.color.holo_blue_light));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		AlertDialog dialog;
		if (dialogType == DIALOG_TYPE_OK) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
					.setMessage(message)
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This handler tells the listener before dismissing, while the
									// OK/Cancel handlers below dismiss first. Each handler passes
									// the shown message back.
									if (mCloseDialogListener != null)
										mCloseDialogListener
												.onButtonNeutralClicked(message);
									MessageDialogHelper.this.dismiss();
								}
							}).setCancelable(false);

			// setTitle is skipped for an empty or missing title, which leaves the dialog without a
			// title.
			if (!TextUtils.isEmpty(title))
				dialogBuilder.setTitle(title);

			dialog = dialogBuilder.create();
		} else {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
					.setMessage(message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									MessageDialogHelper.this.dismiss();
									if (mCloseDialogListener != null)
										mCloseDialogListener
												.onButtonOKClicked(message);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									MessageDialogHelper.this.dismiss();
									if (mCloseDialogListener != null)
										mCloseDialogListener
												.onButtonCancelClicked(message);
								}
							}).setCancelable(false);

			if (!TextUtils.isEmpty(title))
				dialogBuilder.setTitle(title);
			dialog = dialogBuilder.create();
		}
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		isShowing = false;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// A second call made before onDismiss does nothing. setShowing lets callers change the
		// flag directly.
		if (!isShowing) {

			super.show(manager, tag);
			isShowing = true;
		}
	}

	public static MessageDialogHelper newIntance(int dialogType,
			String title, String content) {
		MessageDialogHelper dialog = new MessageDialogHelper();
		Bundle data = new Bundle();
		data.putInt(MESSAGE_DIALOG_TYPE, dialogType);
		data.putString(MESSAGE_DIALOG_TITLE, title);
		data.putString(MESSAGE_DIALOG_CONTENT, content);
		dialog.setArguments(data);
		return dialog;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

}
