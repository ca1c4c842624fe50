package com.peldebex.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldebex.tripple.R;

public class UiUtils {

    /**
     * Force the softkeyboard to show on the view
     * 
     * @param view the focussed view
     */
    public static void showKeyboard(EditText view) {
	try {
	    view.requestFocus();
	    // A synthetic down/up touch at (0,0) makes the focused EditText open the soft keyboard.
	    // The catch also covers a null view.
	    view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
		    MotionEvent.ACTION_DOWN, 0, 0, 0));
	    view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
		    MotionEvent.ACTION_UP, 0, 0, 0));
	} catch (NullPointerException e) {
	    LogUtils.printStackTrace(e);
	}
    }

    /**
     * Force the soft keyboard to be hidden
     * 
     * @param v thew view to send the Hiding
     */
    public static void hideKeyboard(Context context, View v) {
	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void runAtFirstTimeViewAvailable(final View v, final Runnable runnable) {
	ViewTreeObserver vto = v.getViewTreeObserver();
	// The listener removes itself after the first layout, so the runnable runs once per call. The
	// runnable runs before that removal, so if it throws, the listener stays registered.
	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
		runnable.run();
		v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    }
	});
    }

    /**
     * Create a {@link TextWatcher} object
     * 
     * @param beforeTextChanged a {@link Runnable} to perform before the text is actually changes
     * @param onTextChanged a {@link Runnable} to perform on text changes
     * @param afterTextChanged a {@link Runnable} to perform after the text has been changed
     * @return {@link TextWatcher} object
     */
    public static TextWatcher getTextWatcher(final Runnable beforeTextChanged, final Runnable onTextChanged,
	    final Runnable afterTextChanged) {
	// Each null runnable is skipped. The runnables receive none of the text arguments.
	return new TextWatcher() {
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (onTextChanged != null) {
		    onTextChanged.run();
		}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (beforeTextChanged != null) {
		    beforeTextChanged.run();
		}
	    }

	    public void afterTextChanged(Editable s) {
		if (afterTextChanged != null) {
		    afterTextChanged.run();
		}
	    }
	};
    }

    public static void makeShortToast(Context context, String string) {
	Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    public static void makeShortToast(Context context, int stringID) {
	Toast.makeText(context, stringID, Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(Context context, String string) {
	Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }

    public static void makeLongToast(Context context, int stringID) {
	Toast.makeText(context, stringID, Toast.LENGTH_LONG).show();
    }

    /**
     * alert dialog with a message and a single confirm button
     * 
     * @param context
     * @param title, pass 0 to ignore
     * @param message
     * @param btnPositiveId, pass 0 to ignore
     * @param runIfOk, pass null to ignore
     */
    public static void popupAlertConfirm(final Context context, final int title, final String message,
	    final int btnPositiveId, final Runnable runIfOk) {
	AlertDialog.Builder alert = new AlertDialog.Builder(context);
	// A title, message or button id that is 0 or less is left out. With no button, the dialog can
	// only be dismissed with back or a tap outside it.
	if (title > 0) {
	    alert.setTitle(title);
	}
	if (!TextUtils.isEmpty(message)) {
	    alert.setMessage(message);
	}
	if (btnPositiveId > 0) {
	    alert.setPositiveButton(btnPositiveId, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    if (runIfOk != null) {
			runIfOk.run();
		    }

		}
	    });
	}

	alert.create().show();
    }

    /**
     * alert dialog with 2 options
     * 
     * @param context
     * @param title, pass 0 to ignore
     * @param message
     * @param btnNegativeId, pass 0 to ignore
     * @param runIfCancel, pass null to ignore
     * @param btnPositiveId, pass 0 to ignore
     * @param runIfOk, pass null to ignore
     */
    public static void popupAlert2Options(final Context context, final int title, final String message,

    final int btnNegativeId, final Runnable runIfCancel,

    final int btnPositiveId, final Runnable runIfOk) {
	AlertDialog.Builder alert = new AlertDialog.Builder(context);
	if (title > 0) {
	    alert.setTitle(title);
	}
	if (!TextUtils.isEmpty(message)) {
	    alert.setMessage(message);
	}
	if (btnNegativeId > 0) {
	    alert.setNegativeButton(btnNegativeId, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    if (runIfCancel != null) {
			runIfCancel.run();
		    }
		}
	    });
	}

	if (btnPositiveId > 0) {
	    alert.setPositiveButton(btnPositiveId, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    if (runIfOk != null) {
			runIfOk.run();
		    }

		}
	    });
	}

	alert.create().show();
    }

    public static void popupAlert2Options(final Context context, final int title, final int message,

    final int btnNegativeId, final Runnable runIfCancel,

    final int btnPositiveId, final Runnable runIfOk) {
	// A message id of 0 means no message.
	popupAlert2Options(context, title, message == 0 ? null : context.getString(message), btnNegativeId, runIfCancel,
		btnPositiveId, runIfOk);
    }

    /**
     * Returns the width of the widest line. For example, "ab\nabcd" measures "abcd". Adding 0.5
     * before truncating rounds to the nearest pixel, so 12.4 becomes 12 and 12.5 becomes 13. An
     * empty string gives 0.
     */
    public static int getTextWidth(final TextView tv, final String string) {

	// widest line of the text, rounded to the nearest pixel
	int maxWidth = 0;

	String[] subStrings = string.split("\n");
	for (int i = 0; i < subStrings.length; i++) {
	    String asubString = subStrings[i];

	    int int_width = (int) (tv.getPaint().measureText(asubString) + 0.5f);

	    if (maxWidth < int_width) {
		maxWidth = int_width;
	    }
	}
	return maxWidth;
    }

    public static void popupAlertSingleChoice(Context context, CharSequence[] items, int defaultIndex,
	    DialogInterface.OnClickListener onOk) {

	// With a null item listener the list still tracks the checked item. onOk receives
	// BUTTON_POSITIVE as which, not the selected index.
	new AlertDialog.Builder(context)
		.setSingleChoiceItems(items, defaultIndex, null)
		.setPositiveButton(R.string.ok, onOk)
		.show();

    }
}
