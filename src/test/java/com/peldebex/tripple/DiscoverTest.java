/*
 * Tests the discover tab of the mingle section, where other travellers' recommended trips are
 * accepted or declined. startOnDiscover signs in, waits for the channel list, switches to the
 * mingle tab and waits until the discover button is selected. Each test then acts on the shown
 * card and checks both the screen and the server state it reads back through api. An accepted
 * match creates a group room that joins the chat list. A declined one is removed until only the
 * placeholder is left.
 */
package com.peldebex.tripple;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends MingleTestCase {

    private MainActivity startOnDiscover() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null, 10000));
        TrippleApplication.getInstance().getPubnub().setCacheBusting(false);
        main.findViewById(R.id.layout_tab_mingle).performClick();
        // The button is looked up on every poll because it may not exist until the tab has been
        // inflated. The null check comes first so that isSelected is never called on null.
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.btn_mingle_discover) != null
                && main.findViewById(R.id.btn_mingle_discover).isSelected(), 10000));
        return main;
    }

    @Test
    public void acceptedMatchCreatesAGroupRoomThatJoinsTheChatList() throws Exception {
        // Bob has already said yes to Alice's Paris trip
        api("POST", "/mingle/recommendations", tokenOf("fbtoken-bob-83d1e4"), new JSONObject()
                .put("ownTrip", "t1").put("recommendedTrip", "t2").put("response_state", true));
        MainActivity main = startOnDiscover();
        List<String> shown = Screens.texts(main);
        assertTrue(shown.containsAll(List.of("Paris, France", "Alice", "Bob", "1/1")));
        // Exactly two shown texts must have the form two-digit day, a word, then a year starting
        // with 20; these are the trip's start and end.
        assertEquals(2, shown.stream().filter(t -> t.matches("\\d\\d \\w+ 20\\d\\d")).count());

        main.findViewById(R.id.iv_discover_accept).performClick();
        String created = main.getString(R.string.mingle_chat_group_created);
        // The dialog's message is polled because the accept reply arrives in the background.
        assertTrue(Screens.waitFor(() -> created.equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the next recommendation: Carol's trip
        assertTrue(Screens.texts(main).contains("Carol"));

        // The server lists the new group second among its channels, while the app is expected to
        // put it first in its own channel list.
        JSONObject group = new JSONObject(api("GET", "/mingle/chatrooms", null, null)).getJSONArray("channels")
                .getJSONObject(1);
        assertEquals("Paris", group.getString("name"));
        // The dialog is dismissed before the chat tab is tapped.
        dialog.dismiss();
        main.findViewById(R.id.btn_mingle_chat).performClick();
        assertTrue(Screens.waitFor(() -> row(main, "Paris") != null && row(main, "Bob Lee") != null, 5000));
        assertTrue(main.getChannelList().get(0).getId().equals(group.getString("id")));
    }

    @Test
    public void declinedMatchIsRecordedAndTheLastOneLeavesThePlaceholder() throws Exception {
        MainActivity main = startOnDiscover();
        main.findViewById(R.id.iv_discover_cancel).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("Carol"), 10000));
        // After one decline the server keeps a single recommendation, t3, so the declined one was
        // recorded.
        JSONArray left = new JSONArray(api("GET", "/mingle/recommendations", null, null));
        assertEquals(1, left.getJSONObject(0).getJSONArray("recommendations").length());
        assertEquals("t3", left.getJSONObject(0).getJSONArray("recommendations").getJSONObject(0).getString("id"));

        // Declining the last recommendation leaves the activate_mingle placeholder and no card.
        main.findViewById(R.id.iv_discover_cancel).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains(main.getString(R.string.activate_mingle)), 10000));
        assertFalse(Screens.texts(main).contains("Carol"));
    }

    @Test
    public void backFromAMatchedTravellersProfileStaysOnDiscover() throws Exception {
        MainActivity main = startOnDiscover();
        View page = main.findViewById(R.id.tv_trippler_order);
        // Climbs from the order text to the page view that sits directly in the ViewPager, since
        // the page is what gets tapped to open the profile.
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        page.performClick();
        SubFragmentActivity profile = next(main, SubFragmentActivity.class);
        assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains("Always hungry."), 10000));
        profile.findViewById(R.id.iv_left_actionbar).performClick();
        // deliverResult hands the closed profile's result to the main screen; the discover button
        // must still be selected afterwards.
        deliverResult(main, profile);   // the Trips tab was never opened
        assertTrue(main.findViewById(R.id.btn_mingle_discover).isSelected());
    }

    @Test
    public void theEmptyChatsPlaceholderGoesWhenDiscoverShowsAMatch() throws Exception {
        // Leaving ch1 before start-up empties the chat list, so the no_mingle_match placeholder
        // shows on the chat tab.
        api("POST", "/mingle/chatrooms/leave", tokenOf(Screens.ALICE), new JSONObject().put("channelId", "ch1"));
        MainActivity main = startOnDiscover();
        main.findViewById(R.id.btn_mingle_chat).performClick();
        assertTrue(Screens.texts(main).contains(main.getString(R.string.no_mingle_match)));
        main.findViewById(R.id.btn_mingle_discover).performClick();
        assertFalse(Screens.texts(main).contains(main.getString(R.string.no_mingle_match)));
        assertTrue(Screens.texts(main).contains("Paris, France"));
    }
}
