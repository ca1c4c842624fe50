/*
 * Tests the add-trip screen, TripCreationFragment hosted by SubFragmentActivity, opened from the
 * Trips tab or from main's createNewTripp. Each test fills in city, dates, activities, privacy and
 * friends with the pickers of TripsTestCase, then posts with the right action bar button. The
 * finished activity's result is handed back to main with deliverResult. The tests then check the
 * Trips lists and what the test server stored, read through api, and also cover the order of
 * validation and the dialog shown when leaving with changes.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.peldebex.fragment.TripCreationFragment;
import com.peldebex.model.Trip;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.FlightTimeViewFull;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripCreationTest extends TripsTestCase {

    /** Opens add-trip from the Trips tab's "+". */
    private SubFragmentActivity openCreation() throws Exception {
        openTrips();
        mMain.findViewById(R.id.iv_right_actionbar).performClick();
        SubFragmentActivity add = next(mMain, SubFragmentActivity.class);
        assertTrue(hosted(add) instanceof TripCreationFragment);
        return add;
    }

    /** Alice's own avatar first, then the tagged friends. */
    private static List<List<String>> tripplers(SubFragmentActivity add) {
        return rows((RecyclerView) add.findViewById(R.id.addTrip_rv_tripplers));
    }

    @Test
    public void newTripWithCityDatesActivitiesPrivacyAndFriendsShowsInFeedAndMyTrips() throws Exception {
        SubFragmentActivity add = openCreation();
        pickCity(add, 2);
        pickDate(add, true, 3);
        pickDate(add, false, 9);
        pickActivities(add, R.id.addTrip_view_activities, 0, 4);
        pickPrivacy(add, 1);
        tagFriend(add, 0);
        tagFriend(add, 1);
        assertEquals("Tokyo, Japan", ((Button) add.findViewById(R.id.addTrip_btn_select_city)).getText().toString());
        assertEquals("Friends", ((Button) add.findViewById(R.id.addTrip_btn_select_privacy)).getText().toString());
        List<List<String>> avatars = tripplers(add);
        assertEquals(3, avatars.size());
        assertTrue(avatars.get(1).contains("Bob") && avatars.get(2).contains("Carol"));

        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(add::isFinishing, 10000));
        // Posting is asynchronous, so finishing is awaited. The Trip parcel under DATA_BUNDLE
        // gives the id that both lists are matched by, as id:city.
        assertEquals(4, shadowOf(add).getResultCode());
        Trip trip = shadowOf(add).getResultIntent().getParcelableExtra("DATA_BUNDLE");
        deliverResult(mMain, add);

        // No wait follows deliverResult, so the new trip must already head the feed.
        assertEquals(trip.getId() + ":Tokyo", cities(mTrips).get(0));
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();   // loaded now, with the new trip
        assertTrue(Screens.waitFor(() -> cities(mTrips).contains(trip.getId() + ":Tokyo"), 10000));
        String stored = api("GET", "/trips/" + trip.getId(), null, null);
        // Activity positions 0 and 4 are stored as ids 1 and 5, privacy position 1 as friends, and
        // the two tagged friends as u2 and u3.
        assertTrue(stored.contains("\"privacy\":\"friends\"") && stored.contains("\"activities\":[1,5]"));
        assertTrue(stored.contains("\"id\":\"u2\"") && stored.contains("\"id\":\"u3\""));
    }

    @Test
    public void tripCreatedFromMingleReachesTheTripsList() throws Exception {
        openTrips();
        mMain.createNewTripp();   // what the Discover placeholder does
        SubFragmentActivity add = next(mMain, SubFragmentActivity.class);
        pickCity(add, 0);
        pickDate(add, true, 1);
        pickDate(add, false, 2);
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(add::isFinishing, 10000));
        Trip trip = shadowOf(add).getResultIntent().getParcelableExtra("DATA_BUNDLE");
        deliverResult(mMain, add);

        assertEquals(trip.getId() + ":Paris", cities(mTrips).get(0));
        // My Trips, not loaded before, shows the user's other trips too
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();
        // containsAll passes once the new trip and the seeded t4 and t2 are all listed, in any
        // order.
        assertTrue(Screens.waitFor(() -> cities(mTrips).containsAll(
                List.of(trip.getId() + ":Paris", "t4:London", "t2:Paris")), 10000));
    }

    @Test
    public void datesStartFromTodayAndEndNotBeforeStart() throws Exception {
        SubFragmentActivity add = openCreation();
        // Offsets count days from today. A start at -1 is refused; an end on day 5 refuses a start
        // on day 6; a start on day 5 refuses an end on day 4. Each refusal is read from the latest
        // toast.
        pickDate(add, true, -1);
        assertEquals(string(R.string.flight_time_prompt_select_start_date_not_sooner_than_today), toast());
        pickDate(add, false, 5);
        pickDate(add, true, 6);
        assertEquals(string(R.string.flight_time_prompt_select_start_date_unavailable), toast());
        pickDate(add, true, 5);
        pickDate(add, false, 4);
        assertEquals(string(R.string.flight_time_prompt_select_end_date_unavailable), toast());

        FlightTimeViewFull dates = (FlightTimeViewFull) add.findViewById(R.id.addTrip_view_flight_time);
        assertEquals(dates.getTimeFrom(), dates.getTimeTo());   // the same day, 23:59:59 UTC
        // Milliseconds over 1000, modulo 86400, give the second of the UTC day; 86399 is 24*3600 -
        // 1.
        assertEquals(86399L, dates.getTimeFrom() / 1000 % 86400);
    }

    @Test
    public void postNeedsCityThenBothDates() throws Exception {
        SubFragmentActivity add = openCreation();
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertEquals(string(R.string.addTrip_prompt_select_city), toast());
        pickCity(add, 0);
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertEquals(string(R.string.flight_time_prompt_select_start_date), toast());
        pickDate(add, true, 1);
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertEquals(string(R.string.flight_time_prompt_select_end_date), toast());
        assertFalse(add.isFinishing());
        // The refused posts must leave no trip t100 in the user's list.
        assertFalse(api("GET", "/users/me/trips", null, null).contains("t100"));
    }

    @Test
    public void atMostThreeActivitiesAndLeavingWithChangesAsksToSave() throws Exception {
        SubFragmentActivity add = openCreation();
        // Four picks, positions 0 to 3, keep only ids 1 to 3, because the fourth pick is ignored.
        pickActivities(add, R.id.addTrip_view_activities, 0, 1, 2, 3);
        ActivitiesView activities = (ActivitiesView) add.findViewById(R.id.addTrip_view_activities);
        assertArrayEquals(new int[]{1, 2, 3}, activities.getSelectedActivityIDs());

        // With a change made, leaving opens an AlertDialog instead of finishing. idle(10) lets it
        // appear, and its negative button then finishes with RESULT_CANCELED.
        add.findViewById(R.id.iv_left_actionbar).performClick();
        idle(10);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(add.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // leave without saving
        idle(10);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void leavingUntouchedClosesAtOnce() throws Exception {
        SubFragmentActivity add = openCreation();
        // With nothing changed, the click finishes at once, with no dialog and no idle needed.
        add.findViewById(R.id.iv_left_actionbar).performClick();
        assertTrue(add.isFinishing());
    }
}
