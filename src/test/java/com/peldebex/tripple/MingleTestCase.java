/*
 * Base for Mingle tests. It logs the test user in through AppTestCase, opens the Mingle tab's Chat
 * list, and offers helpers that read that list as texts, open a room, pull to refresh and read the
 * unread badge. Other members' actions go straight to the services the app uses, over http and
 * api: publishing PubNub messages, reading PubNub history, fetching rooms and answering
 * recommendations with tokenOf. Every test ends with a fixed wait so that late replies land before
 * the next test starts.
 */
package com.peldebex.tripple;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import org.json.JSONArray;
import org.junit.After;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mingle tests: the app on the Mingle tab, and the other members' part played against the stand-ins.
 */
public abstract class MingleTestCase extends AppTestCase {
    /** Replies still on their way are handled by this test's app, not the next one's. */
    @After
    public void settle() throws InterruptedException {
        // The condition never holds, so this is a plain 1500 ms pause.
        Screens.waitFor(() -> false, 1500);
    }

    /** Alice logged in, her rooms loaded and the Mingle tab showing its Chat list. */
    protected MainActivity startOnChatList() throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        // getChannelList turns non-null once the rooms have loaded, and only then is the tab
        // opened.
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null, 10000));
        // the client moves to a random origin after an unsubscribe or a timeout, which no hosts file lists
        TrippleApplication.getInstance().getPubnub().setCacheBusting(false);
        main.findViewById(R.id.layout_tab_mingle).performClick();
        // The Mingle tab first shows Discover, so that state is awaited before switching to Chat.
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.btn_mingle_chat) != null
                && main.findViewById(R.id.btn_mingle_discover).isSelected(), 10000));
        main.findViewById(R.id.btn_mingle_chat).performClick();
        // Fixed 300 ms pause so the Chat list can switch in.
        Screens.waitFor(() -> false, 300);
        return main;
    }

    /** The chat list's row whose texts include the given one, or null. */
    protected static View row(MainActivity main, String text) {
        // Every lookup lays the list out again, so rows reflect the latest adapter data.
        RecyclerView list = laidOut(main.findViewById(R.id.rv_list_chat_room));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Any visible text in the row may match, and the first matching child in layout order
            // is returned.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts shown in a list. */
    protected static java.util.List<String> listTexts(View list) {
        return texts(laidOut(list));
    }

    private static RecyclerView laidOut(View view) {
        // A forced 480 by 4000 px layout gives the RecyclerView room to create many rows, since a
        // list that has not been laid out has no child views. The cast fails with
        // ClassCastException for any other view.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return (RecyclerView) view;
    }

    protected static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Visible TextViews count, including subclasses such as buttons. Children are visited
        // depth-first, so texts come out in child order.
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the room's row and returns the chat screen it starts. */
    protected static Intent openRoom(MainActivity main, String name) throws InterruptedException {
        assertTrue(Screens.waitFor(() -> row(main, name) != null, 10000));
        // The row is looked up again because the list is laid out anew, rather than reusing the
        // row found while waiting.
        row(main, name).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        // get removes the intent, so a later call sees the next activity started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The pull-to-refresh gesture on the chat list. */
    protected static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_container);
        // The inherited overload performs the gesture, and this one then waits for refreshing to
        // end.
        pullToRefresh(swipe);
        assertTrue(Screens.waitFor(() -> !swipe.isRefreshing(), 10000));
        Screens.waitFor(() -> false, 1500); // the rooms' history replies
    }

    /** The tab's unread badge, "" when hidden. */
    protected static String badge(MainActivity main) {
        View badge = main.findViewById(R.id.tv_unread_message);
        return badge.getVisibility() == View.VISIBLE ? ((android.widget.TextView) badge).getText().toString() : "";
    }

    /** Another member's message, published to the PubNub stand-in as the client does. */
    protected static void publish(String channel, String senderId, String content, long createdAt) throws Exception {
        // Built as a JSON object with the fields senderId, content and createdAt.
        JSONObject message = new JSONObject().put("senderId", senderId).put("content", content).put("createdAt", createdAt);
        // The JSON sits in the URL path, where URLEncoder's "+" would not mean a space, so "hi
        // there" becomes "hi%20there" and not "hi+there". store=1 keeps the message in history for
        // pubnubHistory.
        http("GET", "http://pubsub.pubnub.com/publish/pub/sub/0/" + channel + "/0/"
                + URLEncoder.encode(message.toString(), "UTF-8").replace("+", "%20") + "?store=1", null);
    }

    /** The messages the PubNub stand-in stores for a channel. */
    protected static JSONArray pubnubHistory(String channel) throws Exception {
        // The history reply is a JSON array whose element 0 is the array of stored messages.
        return new JSONArray(new String(http("GET", "http://pubsub.pubnub.com/v2/history/sub-key/sub/channel/"
                + channel, null), StandardCharsets.UTF_8)).getJSONArray(0);
    }

    /** A room of Alice's as the stand-in serves it to her. */
    protected static JSONObject serverRoom(String id) throws Exception {
        // Rooms are fetched with a null token argument and matched on "id". The result is null
        // when no room matches.
        JSONArray rooms = new JSONObject(api("GET", "/mingle/chatrooms", null, null)).getJSONArray("channels");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("id").equals(id)) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    /** Bob and Alice both say yes to their Paris match: the stand-in makes them a group room. Returns its id. */
    protected static String makeParisGroup() throws Exception {
        // The first yes, sent with the token for "fbtoken-bob-83d1e4" on t1, only records an
        // answer. The second, sent with Screens.ALICE's token on t2, completes the match, and its
        // reply carries the new room's channelId.
        api("POST", "/mingle/recommendations", tokenOf("fbtoken-bob-83d1e4"), new JSONObject()
                .put("ownTrip", "t1").put("recommendedTrip", "t2").put("response_state", true));
        return new JSONObject(api("POST", "/mingle/recommendations", tokenOf(Screens.ALICE), new JSONObject()
                .put("ownTrip", "t2").put("recommendedTrip", "t1").put("response_state", true))).getString("channelId");
    }
}
