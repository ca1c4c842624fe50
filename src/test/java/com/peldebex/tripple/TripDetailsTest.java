/*
 * Tests the trip details screen, TripDetailsFragment, and the suggestion screen it opens,
 * TripSuggestionDetailFragment. Details are reached through openDetails or detailsFromFeed, and
 * rows of the suggestions list are read as text lists. Actions tap a view inside a row, and
 * changes made on the suggestion screen come back through its result and deliverResult. Every
 * change is checked against the test server through api, and whether the user is tagged on the
 * trip decides if tabs, edit and favourite show.
 */
package com.peldebex.tripple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.facebook.widget.WebDialog;
import com.peldebex.fragment.BaseFragment;
import com.peldebex.fragment.TripDetailsFragment;
import com.peldebex.fragment.TripSuggestionDetailFragment;
import com.peldebex.helper.ConstantHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripDetailsTest extends TripsTestCase {

    @Test
    public void detailsOfAnotherUsersTripShowItsSuggestionsWithoutTabs() throws Exception {
        SubFragmentActivity details = openDetails("t1");
        // the activities' names come with the catalogue, fetched on first use
        assertTrue(Screens.waitFor(() -> rows(suggestions(details)).get(0).containsAll(
                Arrays.asList("Bob", "Paris, France", "Sightseeing", "Food and drink")), 10000));
        // the to-do-only suggestion stays out of the suggestions
        assertEquals(Arrays.asList("Go early on a weekday."), contents(details));
        // t1 belongs to another user, so the tab bar and the edit button stay hidden.
        assertFalse(visible(details.findViewById(R.id.layout_trip_details_tabs)));
        assertFalse(visible(details.findViewById(R.id.iv_right_actionbar)));   // no edit
    }

    @Test
    public void detailsOpenedWithOnlyTheTripsIdLoadTheTripThenItsSuggestions() throws Exception {
        // Started with only the trip id in the params map and no trip object, so the screen must
        // fetch the trip, then its suggestions. The test waits up to 10 s for idleScreen before
        // reading the rows.
        mMain = startLoggedIn(Screens.ALICE);
        HashMap<String, String> params = new HashMap<>();
        params.put(ConstantHelper.ID, "t1");
        SubFragmentActivity details = Robolectric.buildActivity(SubFragmentActivity.class, SubFragmentActivity
                .newFragmentActivityIntent(mMain, TripDetailsFragment.class, 1, null, params, 0, 0)).setup().get();
        assertTrue(Screens.waitFor(() -> idleScreen((BaseFragment) hosted(details)), 10000));
        assertTrue(rows(suggestions(details)).get(0).containsAll(Arrays.asList("Bob", "Paris, France")));
        assertEquals(Arrays.asList("Go early on a weekday."), contents(details));
    }

    @Test
    public void taggedUserSwitchesBetweenSuggestionsAndTodoList() throws Exception {
        openTrips();
        api("POST", "/suggestions/s3/fav", null, "{\"fav_state\":true}");
        api("POST", "/trips/t2/suggestions", null, "{\"content\":\"Book the boat\",\"lat\":\"48.87\",\"lng\":\"2.36\","
                + "\"address\":\"Quai\",\"todoOnly\":true}");
        SubFragmentActivity details = detailsFromFeed("t2");
        assertTrue(visible(details.findViewById(R.id.layout_trip_details_tabs)));
        assertTrue(visible(details.findViewById(R.id.iv_right_actionbar)));   // edit
        assertEquals(Arrays.asList("Picnic by the canal."), contents(details));
        details.findViewById(R.id.btn_trips_to_do).performClick();
        assertEquals(Arrays.asList("Book the boat", "Picnic by the canal."), contents(details));
        details.findViewById(R.id.btn_trips_suggestions).performClick();
        assertEquals(Arrays.asList("Picnic by the canal."), contents(details));
    }

    @Test
    public void likeThenUnlikeASuggestion() throws Exception {
        SubFragmentActivity details = openDetails("t2");
        // Row 1 is the first suggestion, under header row 0. Its like count goes to 1 and back to
        // 0, and the server's like_state and likes follow.
        tap(suggestions(details), 1, R.id.tv_suggestion_like);
        assertTrue(Screens.waitFor(() -> rows(suggestions(details)).get(1).contains("1"), 10000));
        assertTrue(api("GET", "/suggestions/s3", null, null).contains("\"like_state\":true"));

        tap(suggestions(details), 1, R.id.tv_suggestion_like);
        assertTrue(Screens.waitFor(() -> rows(suggestions(details)).get(1).contains("0"), 10000));
        assertTrue(api("GET", "/suggestions/s3", null, null).contains("\"likes\":0"));
    }

    /** Opens the suggestion in row 1 of the details' list. */
    private static SubFragmentActivity openSuggestion(SubFragmentActivity details) {
        tap(suggestions(details), 1, R.id.v_item_bg_grey_blur);
        SubFragmentActivity suggestion = next(details, SubFragmentActivity.class);
        assertTrue(hosted(suggestion) instanceof TripSuggestionDetailFragment);
        return suggestion;
    }

    /** Taps a view of the suggestion's screen, then goes back to the details with the changed suggestion. */
    private static void onSuggestion(SubFragmentActivity details, int viewId) throws Exception {
        SubFragmentActivity suggestion = openSuggestion(details);
        suggestion.findViewById(viewId).performClick();
        assertTrue(Screens.waitFor(() -> idleScreen((com.peldebex.fragment.BaseFragment) hosted(suggestion)), 10000));
        suggestion.findViewById(R.id.iv_left_actionbar).performClick();
        assertEquals(6, shadowOf(suggestion).getResultCode());
        deliverResult(details, suggestion);
    }

    /**
     * Favourite is the suggestion screen's right action bar button, so one call adds and a second
     * removes.
     */
    private static void favourite(SubFragmentActivity details) throws Exception {
        onSuggestion(details, R.id.iv_right_actionbar);
    }

    @Test
    public void likeOnTheSuggestionsOwnScreenReachesTheTripsList() throws Exception {
        SubFragmentActivity details = openDetails("t1");   // not tagged: no favourite
        onSuggestion(details, R.id.tv_suggestion_like);
        assertTrue(rows(suggestions(details)).get(1).contains("2"));   // Bob's like and Alice's
    }

    @Test
    public void favouriteMovesASuggestionIntoTheTodoListAndUnfavouriteOut() throws Exception {
        SubFragmentActivity details = openDetails("t2");
        favourite(details);
        // The first favourite shows the added_to_do dialog and files s3 under t2's favourites. The
        // second empties them, leaving 2 items: the header and the empty row.
        assertEquals(string(R.string.added_to_do),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(api("GET", "/trips/t2/fav_suggestions", null, null).contains("s3"));
        details.findViewById(R.id.btn_trips_to_do).performClick();
        assertEquals(Arrays.asList("Picnic by the canal."), contents(details));

        favourite(details);
        assertEquals("[]", api("GET", "/trips/t2/fav_suggestions", null, null));
        assertEquals(2, suggestions(details).getAdapter().getItemCount());   // header and "no suggestion"
    }

    @Test
    public void ownSuggestionIsDeleted() throws Exception {
        SubFragmentActivity details = openDetails("t1");
        tap(suggestions(details), 1, R.id.btn_suggestion_delete);
        // The list is done when one content row is left and its text starts with "["; the server
        // must then have no s1 on t1.
        assertTrue(Screens.waitFor(() -> contents(details).size() == 1 && contents(details).get(0).startsWith("["), 10000));
        assertEquals(string(R.string.success), toast());
        assertFalse(api("GET", "/trips/t1/suggestions", null, null).contains("s1"));
    }

    /**
     * Taps the row's report button and confirms the AlertDialog with its positive button. idle(10)
     * before and after lets the dialog appear and the click's work run.
     */
    private static void report(SubFragmentActivity details) {
        tap(suggestions(details), 1, R.id.btn_suggestion_report);
        idle(10);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    @Test
    public void reportedSuggestionIsFlaggedAndRemoved() throws Exception {
        SubFragmentActivity details = openDetails("t2");
        report(details);
        assertTrue(Screens.waitFor(() -> contents(details).get(0).startsWith("["), 10000));
        assertEquals("[]", api("GET", "/trips/t2/suggestions", null, null));
    }

    @Test
    public void reportingTwiceIsRefused() throws Exception {
        openTrips();
        // Flagging s3 on the server first makes the app's report meet a refusal. The refusal must
        // show as a toast while both the row and the server copy stay.
        api("POST", "/suggestions/s3/flag", null, null);
        SubFragmentActivity details = detailsFromFeed("t2");
        report(details);
        assertTrue(Screens.waitFor(() -> "You've already flagged this suggestion".equals(toast()), 10000));
        assertEquals(Arrays.asList("Picnic by the canal."), contents(details));
        assertTrue(api("GET", "/trips/t2/suggestions", null, null).contains("s3"));
    }

    @Test
    public void suggestionDetailsShowThePlaceAndOpenItInAMapsApp() throws Exception {
        SubFragmentActivity suggestion = openSuggestion(openDetails("t1"));
        List<String> texts = Screens.texts(suggestion);
        assertTrue(texts.containsAll(Arrays.asList("Paris, France", "Louvre Museum, Paris", "Go early on a weekday.")));
        assertFalse(visible(suggestion.findViewById(R.id.iv_right_actionbar)));   // not tagged: no favourite

        suggestion.findViewById(R.id.suggestion_niv_map).performClick();
        Intent maps = shadowOf(suggestion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The geo URI carries the place's coordinates, the percent-encoded address as the query,
        // and zoom 17.
        assertEquals("geo:48.8606,2.3376?q=Louvre%20Museum%2C%20Paris&z=17", maps.getData().toString());
    }

    @Test
    public void emptyTripInvitesFacebookFriends() throws Exception {
        SubFragmentActivity details = openDetails("t4");
        // t4 has no suggestions, so row 1 is the no-suggestion item, and tapping it must show a
        // Facebook WebDialog.
        tap(suggestions(details), 1, R.id.layout_trip_details_no_suggestion);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
