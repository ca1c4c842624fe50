/*
 * Tests editing a trip. The ALICE seed user's t2 is opened from My Trips, and the details' edit
 * button opens TripCreationFragment on it. Saving finishes the edit with RESULT_OK, which is
 * handed to the details held in mDetails; they reload and set result 3, which is later delivered
 * to main. Removing a tagged friend and leaving the trip go through DialogConfirmationActivity,
 * whose result confirm hands back.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.peldebex.fragment.TripCreationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripEditTest extends TripsTestCase {

    /** Alice's Paris trip (t2), with Bob tagged too when asked, opened from My Trips, then its edit screen. */
    private SubFragmentActivity openEdit(boolean withBob) throws Exception {
        openTrips();
        if (withBob) {
            api("PUT", "/trips/t2", null, "{\"add_tag\":[\"u2\"]}");
        }
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 2, 10000));
        mDetails = detailsFromFeed("t2");
        mDetails.findViewById(R.id.iv_right_actionbar).performClick();
        SubFragmentActivity edit = next(mDetails, SubFragmentActivity.class);
        assertTrue(hosted(edit) instanceof TripCreationFragment);
        return edit;
    }

    /**
     * Set by openEdit and read by saved, so saved can only follow openEdit in the same test.
     */
    private SubFragmentActivity mDetails;

    private static List<List<String>> tripplers(SubFragmentActivity edit) {
        return rows((RecyclerView) edit.findViewById(R.id.addTrip_rv_tripplers));
    }

    /** Taps a confirmation's button (DialogConfirmationActivity) and hands its result back. */
    private static void confirm(SubFragmentActivity edit, boolean yes) {
        DialogConfirmationActivity dialog = next(edit, DialogConfirmationActivity.class);
        dialog.findViewById(yes ? R.id.tv_trip_creation_dialog_positive : R.id.tv_trip_creation_dialog_negative)
                .performClick();
        deliverResult(edit, dialog);
    }

    private static String stored() throws Exception {
        return api("GET", "/trips/t2", null, null);
    }

    /** Saves and hands the edit's result back to the details, which reload the trip. */
    private void save(SubFragmentActivity edit) throws Exception {
        edit.findViewById(R.id.tv_right_actionbar).performClick();
        saved(edit);
    }

    /**
     * Also called on its own where the edit finishes by another path than the save button, as
     * after leaving the trip.
     */
    private void saved(SubFragmentActivity edit) throws Exception {
        assertTrue(Screens.waitFor(edit::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        deliverResult(mDetails, edit);
        assertTrue(Screens.waitFor(() -> idleScreen((com.peldebex.fragment.BaseFragment) hosted(mDetails)), 10000));
        assertEquals(3, shadowOf(mDetails).getResultCode());   // the Trips lists reload on return
    }

    @Test
    public void editChangesDatesActivitiesPrivacyAndAddsAFriend() throws Exception {
        SubFragmentActivity edit = openEdit(false);
        assertEquals("Paris, France", ((android.widget.Button) edit.findViewById(R.id.addTrip_btn_select_city)).getText());
        assertFalse(edit.findViewById(R.id.addTrip_btn_select_city).isEnabled());
        // Position 0 adds id 1 after the trip's stored ids, giving [4,8,1]. The end date moves to
        // day 30, and privacy position 0 is stored as public.
        pickActivities(edit, R.id.addTrip_view_activities, 0);
        pickDate(edit, false, 30);
        pickPrivacy(edit, 0);
        tagFriend(edit, 0);
        assertEquals(2, tripplers(edit).size());

        save(edit);
        String trip = stored();
        assertTrue(trip, trip.contains("\"privacy\":\"public\"") && trip.contains("\"activities\":[4,8,1]"));
        long end = com.google.gson.JsonParser.parseString(trip).getAsJsonObject().get("end_date").getAsLong();
        // Both sides are whole UTC days since the epoch, so the end must fall 30 days after today.
        assertEquals(System.currentTimeMillis() / 86400000L + 30, end / 86400000L);
        assertTrue(trip.contains("\"id\":\"u2\""));
        assertTrue(Screens.waitFor(() -> rows(suggestions(mDetails)).get(0).contains("Sightseeing"), 10000));

        mDetails.findViewById(R.id.iv_left_actionbar).performClick();   // back to My Trips, which reload
        deliverResult(mMain, mDetails);
        // After delivery to main, My Trips must list t2 with two tagged friends.
        assertTrue(Screens.waitFor(() -> list(mTrips).stream().anyMatch(
                t -> t.getId().equals("t2") && t.getTaggedFriends().size() == 2), 10000));
    }

    @Test
    public void removingATaggedFriendWaitsForTheConfirmation() throws Exception {
        SubFragmentActivity edit = openEdit(true);
        RecyclerView tripplers = (RecyclerView) edit.findViewById(R.id.addTrip_rv_tripplers);
        assertEquals(2, tripplers(edit).size());
        // Row 1 is the tagged friend, after the user's own row. Declining keeps both rows and
        // confirming drops one, but only the save removes u2 on the server.
        tap(tripplers, 1, R.id.iv_del);
        confirm(edit, false);
        assertEquals(2, tripplers(edit).size());

        tap(tripplers, 1, R.id.iv_del);
        confirm(edit, true);
        assertEquals(1, tripplers(edit).size());
        save(edit);
        assertFalse(stored().contains("\"id\":\"u2\""));
    }

    @Test
    public void leavingTheTripUntagsTheUserAndHidesTheTabs() throws Exception {
        SubFragmentActivity edit = openEdit(true);
        edit.findViewById(R.id.addTrip_btn_leave).performClick();
        confirm(edit, true);   // saves at once
        saved(edit);
        String trip = stored();
        // Leaving keeps u2's tag but stores related_trip false for the user. The details then hide
        // tabs and edit, as for an untagged user.
        assertTrue(trip.contains("\"id\":\"u2\""));
        assertTrue(trip.contains("\"related_trip\":false"));
        assertFalse(visible(mDetails.findViewById(R.id.layout_trip_details_tabs)));
        assertFalse(visible(mDetails.findViewById(R.id.iv_right_actionbar)));   // no edit
    }

    @Test
    public void savedFromTheTodoTabEachTabShowsItsOwnItemsOnce() throws Exception {
        api("POST", "/trips/t2/suggestions", tokenOf(Screens.ALICE), "{\"content\":\"Book the boat\",\"lat\":\"48.87\",\"lng\":\"2.36\","
                + "\"address\":\"Quai\",\"todoOnly\":true}");
        SubFragmentActivity edit = openEdit(false);
        mDetails.findViewById(R.id.btn_trips_to_do).performClick();
        pickDate(edit, false, 30);
        save(edit);
        assertTrue(Screens.waitFor(() -> contents(mDetails).equals(List.of("Book the boat")), 10000));
        mDetails.findViewById(R.id.btn_trips_to_do).performClick();
        assertEquals(List.of("Book the boat"), contents(mDetails));
        mDetails.findViewById(R.id.btn_trips_suggestions).performClick();
        assertEquals(List.of("Picnic by the canal."), contents(mDetails));
    }

    @Test
    public void privacyChangeAsksToSaveBeforeLeaving() throws Exception {
        SubFragmentActivity edit = openEdit(false);
        // Privacy position 2 is stored as tagged_friends. The leave dialog's positive button saves
        // before the edit finishes.
        pickPrivacy(edit, 2);

        edit.findViewById(R.id.iv_left_actionbar).performClick();
        idle(10);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // save
        idle(10);
        assertTrue(Screens.waitFor(edit::isFinishing, 10000));
        assertTrue(stored().contains("\"privacy\":\"tagged_friends\""));
    }
}
