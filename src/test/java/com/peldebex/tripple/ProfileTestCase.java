/*
 * Shared helpers for the profile, footprints and friends tests. They give access to the shadowed
 * LocationManager, open the signed-in user's Profile tab, build the SubFragmentActivity a screen
 * starts, pick a date in a DatePickerDialog, and read the last activity started, with or without a
 * result. The builders consume the intent the previous screen started, so each must run right
 * after the click that started that screen.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.LocalDate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, footprints and friends screens: Alice logged in, the stand-in's state read with her token.
 */
public abstract class ProfileTestCase extends AppTestCase {

    /**
     * Shadow of the application's LocationManager, through which tests switch providers and feed
     * fixes.
     */
    protected static ShadowLocationManager device() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Alice logged in, on her Profile tab.
     */
    protected MainActivity openOwnProfile() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        main.findViewById(R.id.btn_tab_profile).performClick();
        idle(0);
        return main;
    }

    /** Builds the screen that the activity started last (UiHelper's SubFragmentActivity). */
    protected static SubFragmentActivity open(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so a second call on the same
        // activity builds the next screen started rather than this one again.
        return Robolectric.buildActivity(SubFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Picks a day in the date dialog that the date view opens. */
    protected static void pickDate(Activity activity, int dateLayoutId, LocalDate day) {
        activity.findViewById(dateLayoutId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero while LocalDate counts them 1 to 12, so March,
        // month 3, is passed as 2.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** The last screen started for a result (Robolectric's receiveResult matches intents without their extras). */
    protected static ShadowActivity.IntentForResult lastForResult(Activity activity) {
        // Keeps the first entry, then drains the rest of the queue so an older start cannot be
        // returned by a later call.
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // older starts, newest first
        }
        return last;
    }

    protected static Intent lastStarted(Activity activity) {
        // Unlike open, peek leaves the intent queued, so calling lastStarted before open still
        // lets open build the same screen.
        return shadowOf(activity).peekNextStartedActivity();
    }
}
