/*
 * Drives Alice's Trips tab through the TripsTestCase setup and checks the feed and My Trips lists
 * by reading the adapter back as "id:city" strings and header names. Trips are added or changed
 * with api calls to the server before or during a test. The screen is then made to reload by
 * pull-to-refresh, the My Trips button or a search. Each check waits with Screens.waitFor because
 * the lists fill asynchronously. Every test calls openTrips first, because mTrips, mMain and the
 * row helpers here depend on it.
 */
package com.peldebex.tripple;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.peldebex.fragment.TripDetailsFragment;
import com.peldebex.fragment.TripsFragment;
import com.peldebex.model.Trip;
import com.peldebex.receiver.ParsePushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripsListTest extends TripsTestCase {

    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), used both to floor the clock to a day boundary
     * and to step whole days.
     */
    private static final long DAY = 86400000L;

    /** A trip of the logged-in user's; trips given the same end day end at the same time. */
    private static String newTrip(String city, long endDay) throws Exception {
        // Integer division then multiplication floors the clock to the last midnight UTC, e.g. 1.5
        // days of milliseconds floors to 86400000. The trip starts the next day and ends endDay
        // days after that base, so a negative endDay gives an end already past. The server's reply
        // body is returned for id() or for JSON parsing.
        long now = System.currentTimeMillis() / DAY * DAY;
        return api("POST", "/trips", null, "{\"location\":{\"country\":\"Italy\",\"city\":\"" + city + "\"},"
                + "\"start_date\":" + (now + DAY) + ",\"end_date\":" + (now + endDay * DAY) + "}");
    }

    @Test
    public void feedIsSortedByEndDatePagesOnScrollAndRefreshesOnPull() throws Exception {
        openTrips();
        assertEquals(Arrays.asList("t6:Barcelona", "t4:London", "t1:Paris", "t2:Paris", "t3:Paris"), cities(mTrips));
        // Six trips ending 30 to 35 days ahead make eleven in all, one more than the first page of
        // ten that the next wait expects after the refresh.
        for (int i = 0; i < 6; i++) {
            newTrip("Rome", 30 + i);
        }

        pullToRefresh((SwipeRefreshLayout) mTrips.getView().findViewById(R.id.swipe_refresh_container));
        // Only ten rows come back after the refresh, so the feed is paged by ten and one of the
        // eleven trips is left for the next page.
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 10, 10000));
        assertFalse(cities(mTrips).contains("t6:Barcelona"));   // oldest, on page 2

        // Selecting the last of the ten loaded rows and laying the list out brings the end of the
        // list into view, which the test expects to load page 2.
        listView(mTrips).setSelection(9);
        listView(mTrips).layout(0, 0, 480, 800);
        // Eleven rows means page 2 added only the one remaining trip; Barcelona then sits first,
        // so the test expects the merged list to be sorted again as a whole rather than page 2
        // being appended.
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 11, 10000));
        assertEquals("t6:Barcelona", cities(mTrips).get(0));
    }

    @Test
    public void myTripsGroupPlanningBeforePastAndAnEndedTripIsAnsweredIntoPast() throws Exception {
        openTrips();
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();
        // My Trips holds only Alice's two trips, both still under the Planning header.
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 2, 10000));
        assertEquals(Arrays.asList("t4:London", "t2:Paris"), cities(mTrips));
        assertEquals(Arrays.asList("Planning", "Planning"), headers());
        // only the ended trip asks "did this trip happen?"
        assertTrue(visible(row(0).findViewById(R.id.layout_is_trip_completed_yes_no)));
        assertFalse(visible(row(1).findViewById(R.id.layout_is_trip_completed_yes_no)));

        // Answering yes on London should move it under Past, after the Planning trip, and the last
        // assert checks that the server stored the past status too.
        row(0).findViewById(R.id.iv_yes).performClick();
        assertTrue(Screens.waitFor(() -> "Past".equals(headers().get(1)), 10000));
        assertEquals(Arrays.asList("t2:Paris", "t4:London"), cities(mTrips));
        assertFalse(visible(row(1).findViewById(R.id.layout_is_trip_completed_yes_no)));
        assertTrue(api("GET", "/trips/t4", null, null).contains("\"status\":\"past\""));
    }

    @Test
    public void tripsEndingTheSameDayKeepTheirOrderWhenAnotherMovesToPast() throws Exception {
        openTrips();
        // The Rome reply is parsed whole because its createdAt stamp is needed for the wait below.
        JsonObject romeTrip = JsonParser.parseString(newTrip("Rome", 30)).getAsJsonObject();
        String rome = romeTrip.get("id").getAsString() + ":Rome";
        // Spins until the clock has passed Rome's creation stamp, so the two trips cannot share a
        // stamp even when both requests run within one millisecond.
        while (System.currentTimeMillis() <= romeTrip.get("createdAt").getAsLong()) {
            Thread.yield();   // Milan is to be stamped later than Rome
        }
        String milan = id(newTrip("Milan", 30)) + ":Milan";   // newer, so the server lists it first
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 4, 10000));
        // Rome and Milan have identical end dates, so only their creation order separates them in
        // this list.
        assertEquals(Arrays.asList("t4:London", "t2:Paris", milan, rome), cities(mTrips));

        row(0).findViewById(R.id.iv_yes).performClick();
        assertTrue(Screens.waitFor(() -> "Past".equals(headers().get(3)), 10000));
        // London, now at header index 3, goes to the end under Past while Milan stays ahead of
        // Rome: the regrouping must not swap trips with equal end dates.
        assertEquals(Arrays.asList("t2:Paris", milan, rome, "t4:London"), cities(mTrips));
    }

    @Test
    public void anEndedTripAnsweredDuringASearchLeavesTheOtherTripsListed() throws Exception {
        openTrips();
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 2, 10000));
        // Tapping the overlay opens the search box, and "lond" should leave only London.
        mTrips.getView().findViewById(R.id.view_search_overlay).performClick();
        ((EditText) mTrips.getView().findViewById(R.id.txt_search_input)).setText("lond");
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 1, 5000));
        row(0).findViewById(R.id.iv_yes).performClick();
        // The single row switches to Past while the search is still on, so its header is at index
        // 0.
        assertTrue(Screens.waitFor(() -> "Past".equals(headers().get(0)), 10000));

        mTrips.getView().findViewById(R.id.iv_cancel_search).performClick();
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 2, 5000));
        // Closing the search brings Paris back, and London stays answered and sorted after it
        // rather than the search result replacing the list.
        assertEquals(Arrays.asList("t2:Paris", "t4:London"), cities(mTrips));
    }

    @Test
    public void aRefusedAnswerLeavesTheOtherEndedTripsAnswerable() throws Exception {
        openTrips();
        // An end date two days back makes Rome a second ended trip, so it also shows the yes/no
        // row.
        String rome = id(newTrip("Rome", -2)) + ":Rome";   // ended two days ago
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 3, 10000));
        // Alice answered London elsewhere meanwhile, so the server refuses this answer
        api("POST", "/trips/t4/respond", null, "{\"success\":true}");
        // Rows are found by their "id:city" string because the added trip shifts positions.
        // Waiting for the loading dialog to close makes sure the refused reply was handled before
        // the toast is read.
        row(cities(mTrips).indexOf("t4:London")).findViewById(R.id.iv_yes).performClick();
        assertTrue(Screens.waitFor(() -> idleScreen(mTrips), 10000));
        assertEquals("This trip was already answered", toast());

        // After the refusal Rome must still take an answer; its id is the part of "id:Rome" before
        // the colon.
        row(cities(mTrips).indexOf(rome)).findViewById(R.id.iv_yes).performClick();
        assertTrue(Screens.waitFor(() -> headers().contains("Past"), 10000));
        assertTrue(api("GET", "/trips/" + rome.split(":")[0], null, null).contains("\"status\":\"past\""));
    }

    @Test
    public void aRowReusedForATripWithoutTaggedFriendsShowsNone() throws Exception {
        // Carol leaves her own Paris trip, which then has no tagged traveller
        api("PUT", "/trips/t3", tokenOf("fbtoken-carol-b70a26"), "{\"remove_tag\":[\"u3\"]}");
        openTrips();
        android.view.View row = row(cities(mTrips).indexOf("t6:Barcelona"));
        TextView tagged = (TextView) row.findViewById(R.id.tv_trip_item_tagged_friends);
        assertEquals("@Carol", tagged.getText().toString());
        // Barcelona's row is built first while it shows "@Carol". The same view is then passed as
        // convertView for the t3 Paris trip, so the check sees whether the adapter clears the
        // tagged-friends text when a reused row has none.
        listView(mTrips).getAdapter().getView(cities(mTrips).indexOf("t3:Paris"), row, listView(mTrips).getWrappedList());
        assertEquals("", tagged.getText().toString());
    }

    @Test
    public void searchKeepsTripsMatchingCityOrTaggedFriendUntilLeft() throws Exception {
        openTrips();
        mTrips.getView().findViewById(R.id.view_search_overlay).performClick();
        EditText input = (EditText) mTrips.getView().findViewById(R.id.txt_search_input);
        // Upper-case input still finds London, so matching ignores case; "carol" then matches
        // trips by a tagged friend's name, not by city.
        input.setText("LOND");
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 1, 5000));
        assertEquals("t4:London", cities(mTrips).get(0));
        input.setText("carol");
        assertTrue(Screens.waitFor(() -> cities(mTrips).equals(Arrays.asList("t6:Barcelona", "t3:Paris")), 5000));

        mTrips.getView().findViewById(R.id.iv_cancel_search).performClick();
        // Leaving the search restores all five feed trips.
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 5, 5000));
    }

    @Test
    public void tappingTheGreyOverlayClosesTheSearch() throws Exception {
        openTrips();
        mTrips.getView().findViewById(R.id.view_search_overlay).performClick();
        android.view.View grey = mTrips.getView().findViewById(R.id.search_box_grey_overlay);
        assertTrue(grey.isShown());
        grey.performClick();
        assertFalse(grey.isShown());
        assertFalse(mTrips.getView().findViewById(R.id.txt_search_input).isShown());
    }

    @Test
    public void tripPushOpensMyTripsAndThatTripsDetails() throws Exception {
        openTrips();
        Context context = RuntimeEnvironment.getApplication();
        // The push payload sits under the "com.parse.Data" extra as a JSON string with the alert
        // text and the trip id.
        Intent push = new Intent().putExtra("com.parse.Data", "{\"alert\":\"Bob tagged you\",\"tripId\":\"t4\"}");
        new ParsePushReceiver().onReceive(context, push);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's notification is read back from Robolectric's notification manager, and
        // its content PendingIntent yields the Intent it would fire.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        mMain.onNewIntent(open);   // single top: the running MainActivity gets it
        // Waits for any activity start. It then expects the tab to be switched to My Trips and the
        // started intent to carry TripDetailsFragment and the London trip named in the push.
        assertTrue(Screens.waitFor(() -> shadowOf(mMain).peekNextStartedActivity() != null, 10000));
        assertTrue(mTrips.isMyTrips());
        Intent detail = shadowOf(mMain).getNextStartedActivity();
        assertEquals(TripDetailsFragment.class.getName(), detail.getStringExtra("ACTIVITY_FRAGMENT_CLASS"));
        assertEquals("London", ((Trip) detail.getParcelableExtra("DATA_BUNDLE")).getLocation().getCity());
    }

    /**
     * Builds a new row view on each call, with no convertView, so clicks go to a view freshly
     * bound to that position. Views from earlier calls are not updated when the list changes.
     */
    private android.view.View row(int position) {
        return listView(mTrips).getAdapter().getView(position, null, listView(mTrips).getWrappedList());
    }

    /**
     * Reads the id from a trip's JSON reply, such as the one newTrip returns.
     */
    private static String id(String trip) {
        return JsonParser.parseString(trip).getAsJsonObject().get("id").getAsString();
    }

    /**
     * One header name per listed trip, not one per section, so index i is the header of row i.
     */
    private java.util.List<String> headers() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Trip trip : list(mTrips)) {
            out.add(trip.getHeaderName());
        }
        return out;
    }

}
