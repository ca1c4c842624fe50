package com.peldebex.tripple;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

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

    private static final long DAY = 86400000L;

    private static String newTrip(String city, long endDay) throws Exception {
        long now = System.currentTimeMillis();
        return api("POST", "/trips", null, "{\"location\":{\"country\":\"Italy\",\"city\":\"" + city + "\"},"
                + "\"start_date\":" + (now + DAY) + ",\"end_date\":" + (now + endDay * DAY) + "}");
    }

    @Test
    public void feedIsSortedByEndDatePagesOnScrollAndRefreshesOnPull() throws Exception {
        openTrips();
        assertEquals(Arrays.asList("t6:Barcelona", "t4:London", "t1:Paris", "t2:Paris", "t3:Paris"), cities(mTrips));
        for (int i = 0; i < 6; i++) {
            newTrip("Rome", 30 + i);
        }

        pullToRefresh((SwipeRefreshLayout) mTrips.getView().findViewById(R.id.swipe_refresh_container));
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 10, 10000));
        assertFalse(cities(mTrips).contains("t6:Barcelona"));   // oldest, on page 2

        listView(mTrips).setSelection(9);
        listView(mTrips).layout(0, 0, 480, 800);
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 11, 10000));
        assertEquals("t6:Barcelona", cities(mTrips).get(0));
    }

    @Test
    public void myTripsGroupPlanningBeforePastAndAnEndedTripIsAnsweredIntoPast() throws Exception {
        openTrips();
        mTrips.getView().findViewById(R.id.btn_my_trips).performClick();
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 2, 10000));
        assertEquals(Arrays.asList("t4:London", "t2:Paris"), cities(mTrips));
        assertEquals(Arrays.asList("Planning", "Planning"), headers());
        // only the ended trip asks "did this trip happen?"
        assertTrue(visible(row(0).findViewById(R.id.layout_is_trip_completed_yes_no)));
        assertFalse(visible(row(1).findViewById(R.id.layout_is_trip_completed_yes_no)));

        row(0).findViewById(R.id.iv_yes).performClick();
        assertTrue(Screens.waitFor(() -> "Past".equals(headers().get(1)), 10000));
        assertEquals(Arrays.asList("t2:Paris", "t4:London"), cities(mTrips));
        assertFalse(visible(row(1).findViewById(R.id.layout_is_trip_completed_yes_no)));
        assertTrue(api("GET", "/trips/t4", null, null).contains("\"status\":\"past\""));
    }

    @Test
    public void searchKeepsTripsMatchingCityOrTaggedFriendUntilLeft() throws Exception {
        openTrips();
        mTrips.getView().findViewById(R.id.view_search_overlay).performClick();
        EditText input = (EditText) mTrips.getView().findViewById(R.id.txt_search_input);
        input.setText("LOND");
        assertTrue(Screens.waitFor(() -> list(mTrips).size() == 1, 5000));
        assertEquals("t4:London", cities(mTrips).get(0));
        input.setText("carol");
        assertTrue(Screens.waitFor(() -> cities(mTrips).equals(Arrays.asList("t6:Barcelona", "t3:Paris")), 5000));

        mTrips.getView().findViewById(R.id.iv_cancel_search).performClick();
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
        Intent push = new Intent().putExtra("com.parse.Data", "{\"alert\":\"Bob tagged you\",\"tripId\":\"t4\"}");
        new ParsePushReceiver().onReceive(context, push);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        mMain.onNewIntent(open);   // single top: the running MainActivity gets it
        assertTrue(Screens.waitFor(() -> shadowOf(mMain).peekNextStartedActivity() != null, 10000));
        assertTrue(mTrips.isMyTrips());
        Intent detail = shadowOf(mMain).getNextStartedActivity();
        assertEquals(TripDetailsFragment.class.getName(), detail.getStringExtra("ACTIVITY_FRAGMENT_CLASS"));
        assertEquals("London", ((Trip) detail.getParcelableExtra("DATA_BUNDLE")).getLocation().getCity());
    }

    private android.view.View row(int position) {
        return listView(mTrips).getAdapter().getView(position, null, listView(mTrips).getWrappedList());
    }

    private java.util.List<String> headers() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Trip trip : list(mTrips)) {
            out.add(trip.getHeaderName());
        }
        return out;
    }

}
