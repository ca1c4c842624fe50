package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leave/delete confirmation screen, as its callers start it. */
public class ConfirmDialogTest extends AppTestCase {

    private static Activity confirm(String content, String positive) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogConfirmationActivity.class);
        intent.putExtra("dialog_content", content);
        intent.putExtra("dialog_positive", positive);
        return Robolectric.buildActivity(DialogConfirmationActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenTextsAndPositiveConfirms() {
        Activity dialog = confirm("Leave this trip?", "Leave trip");
        assertTrue(Screens.texts(dialog).containsAll(java.util.Arrays.asList("Leave this trip?", "Leave trip")));

        dialog.findViewById(R.id.tv_trip_creation_dialog_positive).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void negativeOrATapAboveTheDialogCancels() {
        for (int id : new int[]{R.id.tv_trip_creation_dialog_negative, R.id.view_top}) {
            Activity dialog = confirm("Delete this conversation?", "Delete");
            dialog.findViewById(id).performClick();
            assertTrue(dialog.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        }
    }
}
