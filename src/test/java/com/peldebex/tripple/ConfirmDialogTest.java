/*
 * Tests the confirmation screen that chat settings open to delete a conversation. openChatSettings
 * signs in, waits for the channel list and builds the settings screen for channel ch1. askToDelete
 * taps the delete entry and builds the confirmation from the intent that the tap started. answer
 * hands the dialog's result back to settings. mSettings and mConfirmIntent carry state between
 * these helpers, so openChatSettings must run first and askToDelete must come before each answer.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;

import com.peldebex.fragment.ChatSettingsFragment;
import com.peldebex.fragment.MingleFragment;
import com.peldebex.helper.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The confirmation screen, as the chat settings of Alice's chat with Bob ask it to delete the conversation. */
public class ConfirmDialogTest extends AppTestCase {

    private Activity mSettings;
    private Intent mConfirmIntent;

    private void openChatSettings() throws Exception {
        PreferenceHelper.setAskTutoShown();
        MainActivity main = startLoggedIn(Screens.ALICE);
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null, 10000));
        HashMap<String, String> params = new HashMap<>();
        params.put("channelId", "ch1");
        // The settings fragment gets its channel only through the channelId entry of params; the
        // other arguments are passed exactly as shown.
        mSettings = Robolectric.buildActivity(SubFragmentActivity.class, SubFragmentActivity.newFragmentActivityIntent(
                main, ChatSettingsFragment.class, 1, null, params, -1, -1)).setup().get();
    }

    private Activity askToDelete() {
        mSettings.findViewById(R.id.tv_chat_leave_delete).performClick();
        mConfirmIntent = shadowOf(mSettings).getNextStartedActivity();
        // The started intent must name DialogConfirmationActivity; otherwise the next step would
        // build and test the wrong screen.
        assertEquals(DialogConfirmationActivity.class.getName(), mConfirmIntent.getComponent().getClassName());
        return Robolectric.buildActivity(DialogConfirmationActivity.class, mConfirmIntent).setup().get();
    }

    private void answer(Activity dialog) {
        // A result can only be read once the dialog has finished.
        assertTrue(dialog.isFinishing());
        // receiveResult replays onActivityResult on the settings screen with the dialog's code and
        // intent, as the platform does when the dialog closes.
        shadowOf(mSettings).receiveResult(mConfirmIntent, shadowOf(dialog).getResultCode(),
                shadowOf(dialog).getResultIntent());
    }

    @Test
    public void showsTheGivenTextsAndPositiveConfirms() throws Exception {
        openChatSettings();
        Activity dialog = askToDelete();
        assertTrue(Screens.texts(dialog).containsAll(Arrays.asList("Bob Lee", dialog.getString(R.string.delete))));

        dialog.findViewById(R.id.tv_trip_creation_dialog_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        answer(dialog);
        assertTrue(mSettings.isFinishing());
        // On a positive answer, settings finish and pass DELETE_CONVERSATION_RESULT_CODE on to
        // their own caller.
        assertEquals(MingleFragment.DELETE_CONVERSATION_RESULT_CODE, shadowOf(mSettings).getResultCode());
    }

    @Test
    public void negativeOrATapAboveTheDialogCancels() throws Exception {
        openChatSettings();
        // Both the negative button and view_top are tried against the same settings screen. Each
        // round asks again, and after each cancel the settings screen must still be open.
        for (int id : new int[]{R.id.tv_trip_creation_dialog_negative, R.id.view_top}) {
            Activity dialog = askToDelete();
            dialog.findViewById(id).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
            answer(dialog);
            assertFalse(mSettings.isFinishing());
        }
    }
}
