/*
 * First checks the active Facebook session and shows a toast instead of a dialog when it is
 * missing or closed. Otherwise it builds the requests web dialog, with the app name as title.
 */
package com.peldebex.helper;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.peldebex.tripple.R;

/**
 * Facebook dialogs.
 */
public class FbHelper {

    /**
     * Opens the Facebook app-request dialog for inviting friends; needs an open session.
     */
    public static void sendFbInvitationRequestDialog(Activity activity) {
        // Uses the SDK's process-wide active session rather than one passed in, so it must already
        // have been opened.
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            UiUtils.makeShortToast(activity, R.string.prompt_session_expire);
            return;
        }
        new WebDialog.RequestsDialogBuilder(activity, session)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.more_merrier))
                // The dialog closes itself after a sent request only when it has a listener.
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    // The dialog's results and errors are ignored here.
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                    }
                })
                .build()
                .show();
    }
}
