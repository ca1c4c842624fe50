/*
 * Drives the add-suggestion screen end to end, starting from a trip's details screen. Each test
 * opens the screen, fills the place, activities and description through the real views, and posts.
 * It then checks the toast, the result handed back to the details screen and what the server
 * stores. Helpers share mDetails so results can be delivered to the screen that started the add
 * screen. The cases cover a full post, posting offline or with an unreachable image host, the
 * order of the missing-field prompts, and posting from the to-do tab.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldebex.fragment.AddSuggestionFragment;
import com.peldebex.fragment.BaseFragment;
import com.peldebex.model.TripSuggestion;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddSuggestionTest extends TripsTestCase {

    /**
     * The details screen the add screen was started from; deliverResult needs it to hand the
     * result back.
     */
    private SubFragmentActivity mDetails;

    /** Alice's Paris trip's add-suggestion screen, its map centred on the city. */
    private SubFragmentActivity openAdd() throws Exception {
        mDetails = openDetails("t2");
        mDetails.findViewById(R.id.btn_trip_details_add_suggestion).performClick();
        SubFragmentActivity add = next(mDetails, SubFragmentActivity.class);
        assertTrue(hosted(add) instanceof AddSuggestionFragment);
        // Waits up to 10 s for the fragment's private lat field to be set, the sign that the map
        // has its position.
        assertTrue(Screens.waitFor(() -> field(hosted(add), "lat") != 0.0, 10000));
        return add;
    }

    /**
     * Reads a private double field of AddSuggestionFragment by reflection; a missing field fails
     * the test with IllegalStateException.
     */
    private static double field(Object fragment, String name) {
        try {
            java.lang.reflect.Field field = AddSuggestionFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getDouble(fragment);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types in the place search and picks the first place the list offers. */
    private static void pickPlace(SubFragmentActivity add, String typed) throws Exception {
        add.findViewById(R.id.layout_search_place_holder).performClick();
        AutoCompleteTextView search = (AutoCompleteTextView) add.findViewById(R.id.actv_search_box);
        search.setText(typed);
        // The search adapter fills asynchronously, hence the wait before picking.
        assertTrue(Screens.waitFor(() -> search.getAdapter().getCount() > 0, 10000));
        // the drop-down list's tap
        ListView dropDown = new ListView(add);
        dropDown.setAdapter(search.getAdapter());
        // Calls the listener directly with position 0 and a list backed by the search adapter, as
        // a tap on the first entry would.
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        TextView place = (TextView) add.findViewById(R.id.tv_add_suggestion_name_address);
        // The pick counts as done once the name and address text appears.
        assertTrue(Screens.waitFor(() -> place.getText().length() > 0, 10000));
    }

    private static void describe(SubFragmentActivity add, String text) {
        ((EditText) add.findViewById(R.id.view_add_suggestion_description).findViewById(R.id.txt_input)).setText(text);
    }

    @Test
    public void suggestionWithPlaceActivityAndDescriptionIsPostedWithTheMapSnapshot() throws Exception {
        SubFragmentActivity add = openAdd();
        pickPlace(add, "Lond");
        // The name and the address are both London, United Kingdom, joined by a space.
        assertEquals("London, United Kingdom London, United Kingdom",
                ((TextView) add.findViewById(R.id.tv_add_suggestion_name_address)).getText().toString());
        assertTrue(Screens.texts(add).contains("London, United Kingdom"));   // the marker's info window
        pickActivities(add, R.id.view_activities, 2);
        describe(add, "Day trip by train");

        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(add::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Suggestion added successfully!", toast());
        // Read before deliverResult, which passes a parcelled copy to the details screen.
        TripSuggestion posted = shadowOf(add).getResultIntent().getParcelableExtra("DATA_BUNDLE");
        deliverResult(mDetails, add);

        // Row 1 is expected to hold the new suggestion, with its author, description and activity.
        List<String> first = rows(suggestions(mDetails)).get(1);
        assertTrue(first.containsAll(Arrays.asList("Alice", "Day trip by train", "Nightlife")));
        String stored = api("GET", "/trips/t2/suggestions", null, null);
        assertTrue(stored, stored.contains("\"lat\":51.5074,\"lng\":-0.1278"));   // the picked place, not the city
        assertTrue(stored.contains("\"image\":\"" + posted.getImage() + "\""));
        // The image URL must point at the trip-images store and answer 200, so the map snapshot
        // was really uploaded.
        assertTrue(posted.getImage().contains("s3.amazonaws.com/trip-images/"));
        HttpURLConnection image = (HttpURLConnection) new URL(posted.getImage()).openConnection();
        assertEquals(200, image.getResponseCode());   // the map snapshot, in the S3 stand-in
    }

    @Test
    public void postOfflineOrWithAFailedUploadPostsNothingAndFreesTheScreen() throws Exception {
        SubFragmentActivity add = openAdd();
        pickPlace(add, "Lond");
        pickActivities(add, R.id.view_activities, 2);
        describe(add, "Day trip by train");
        ConnectivityManager connectivity = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertEquals(string(R.string.prompt_no_internet_connection), toast());
        assertTrue(idleScreen((BaseFragment) hosted(add)));   // the uploading dialog is down

        // online again, but S3 cannot be reached
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A TLS context with an empty trust manager array accepts no server certificate, so every
        // HTTPS connection, the image upload included, fails. setUpHost restores the default
        // factory for the next test.
        SSLContext untrusted = SSLContext.getInstance("TLS");
        untrusted.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusted.getSocketFactory());
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(() -> string(R.string.upload_failure_title).equals(toast()), 10000));
        assertTrue(idleScreen((BaseFragment) hosted(add)));
        // The screen stays open and the server holds no new suggestion.
        assertFalse(add.isFinishing());
        assertFalse(api("GET", "/trips/t2/suggestions", null, null).contains("Day trip"));
    }

    /**
     * Taps post, runs the looper work that is due and returns the newest dialog's message, which
     * is the prompt for the first missing field.
     */
    private static String prompt(SubFragmentActivity add) {
        add.findViewById(R.id.tv_right_actionbar).performClick();
        idle(10);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void postAsksForPlaceThenActivityThenDescription() throws Exception {
        SubFragmentActivity add = openAdd();
        // Each prompt appears only after the fields before it are filled: place, then activity,
        // then description.
        assertEquals(string(R.string.choose_place), prompt(add));
        pickPlace(add, "Berlin");
        assertEquals(string(R.string.choose_activity), prompt(add));
        pickActivities(add, R.id.view_activities, 0);
        assertEquals(string(R.string.enter_desc), prompt(add));
        assertFalse(add.isFinishing());
        // None of the refused posts reached the server.
        assertFalse(api("GET", "/trips/t2/suggestions", null, null).contains("Berlin"));
    }

    @Test
    public void suggestionAddedOnTheTodoTabIsTodoOnly() throws Exception {
        mDetails = openDetails("t2");
        // Switching to the to-do tab first makes the new suggestion a to-do item.
        mDetails.findViewById(R.id.btn_trips_to_do).performClick();
        mDetails.findViewById(R.id.btn_trip_details_add_suggestion).performClick();
        SubFragmentActivity add = next(mDetails, SubFragmentActivity.class);
        assertTrue(Screens.waitFor(() -> field(hosted(add), "lat") != 0.0, 10000));
        pickPlace(add, "Paris");
        pickActivities(add, R.id.view_activities, 1);
        describe(add, "Buy bread");
        add.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(add::isFinishing, 20000));
        deliverResult(mDetails, add);

        assertTrue(rows(suggestions(mDetails)).get(1).contains("Buy bread"));   // on the to-do list
        // The suggestion is stored in fav_suggestions and is absent from suggestions.
        assertTrue(api("GET", "/trips/t2/fav_suggestions", null, null).contains("Buy bread"));
        assertFalse(api("GET", "/trips/t2/suggestions", null, null).contains("Buy bread"));
    }
}
