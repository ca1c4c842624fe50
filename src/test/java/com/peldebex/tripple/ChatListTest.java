/*
 * Tests the chat list hosted in MainActivity. The tests cover merging the server's rooms on
 * refresh, unread counts and last-message rows, restoring rooms from files in the app's private
 * storage, and keeping messages that arrive while a room's file is being written. keepFile writes
 * a room's JSON under its id before startOnChatList runs, so the app loads it as a saved room.
 */
package com.peldebex.tripple;

import android.content.Context;

import com.peldebex.model.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatListTest extends MingleTestCase {

    @Test
    public void refreshMergesTheServersRoomsAndNewMessagesShowWithTimeAndUnreadCount() throws Exception {
        MainActivity main = startOnChatList();
        assertTrue(Screens.waitFor(() -> row(main, "Bob Lee") != null, 5000));
        // meanwhile Carol opens a chat with Alice, and Alice leaves her chat with Bob on another device
        String carol = tokenOf("fbtoken-carol-b70a26");
        String room = new JSONObject(api("POST", "/mingle/oneToOne", carol, new JSONObject().put("friend", "u1")))
                .getString("channelId");
        api("POST", "/mingle/chatrooms/leave", null, new JSONObject().put("channelId", "ch1"));

        // After the refresh, Carol's new room appears, Bob's room is gone, and exactly one room
        // remains.
        pullToRefresh(main);
        assertTrue(row(main, "Carol Tan") != null);
        assertNull(row(main, "Bob Lee"));
        assertEquals(1, main.getChannelList().size());

        // One message published to the new room raises the badge to 1. The row shows the just-now
        // time, the count 1 and the message text.
        publish(room, "u3", "Hi from Carol", System.currentTimeMillis());
        assertTrue(Screens.waitFor(() -> badge(main).equals("1"), 10000));
        assertTrue(texts(row(main, "Carol Tan")).containsAll(
                Arrays.asList(main.getString(R.string.just_now), "1", "Hi from Carol")));
    }

    @Test
    public void roomsKeptInFilesAreRestoredAndRefreshAsksOnlyForNewerMessagesCountingEachOnce() throws Exception {
        String group = makeParisGroup();
        publish("ch1", "u2", "Seen before", System.currentTimeMillis());
        // The server's timetoken is divided by 10000 to give milliseconds, the same unit as
        // createdAt.
        long last = Long.parseLong(pubnubHistory("ch1?include_token=true").getJSONObject(0).getString("timetoken")) / 10000;
        // Sleeping over a second gives the next message a later timetoken than last.
        Thread.sleep(1100);
        // from a phone whose clock is a minute behind
        publish("ch1", "u2", "While you were away", last - 60000);
        // the files of an earlier run: two unread in the chat with Bob, the group hidden
        keepFile("ch1", new JSONObject().put("id", "ch1").put("numberOfNewMessage", 2).put("visibleToUser", true)
                .put("lastComeMessageTime", last).put("history", new JSONArray().put(new JSONObject()
                        .put("senderId", "u2").put("content", "Old news").put("createdAt", last - 5000))));
        keepFile(group, new JSONObject().put("id", group).put("numberOfNewMessage", 0).put("visibleToUser", false)
                .put("lastComeMessageTime", -1));

        MainActivity main = startOnChatList();
        // The restored file alone gives two unread messages. The hidden group gets no row.
        assertEquals("2", badge(main));
        assertTrue(texts(row(main, "Bob Lee")).containsAll(Arrays.asList("Old news", "2")));
        assertNull(row(main, "Paris"));

        pullToRefresh(main);
        // The refresh asks only for messages after the saved time, so "While you were away"
        // arrives despite its older createdAt, and "Seen before" does not. That makes 2 + 1 = 3
        // unread.
        assertEquals("3", badge(main));
        assertTrue(texts(row(main, "Bob Lee")).containsAll(Arrays.asList("While you were away", "3")));
        // A second refresh finds nothing newer, so the count stays at 3 and no message is counted
        // twice.
        pullToRefresh(main);
        assertEquals("3", badge(main));
        List<?> history = main.getChannelList().get(0).getHistory();
        // The history holds "Old news" plus the one new message.
        assertEquals(2, history.size());
    }

    @Test
    public void messagesComingInTogetherAreKeptWhileTheRoomsFileIsWritten() throws Exception {
        long now = System.currentTimeMillis();
        JSONArray history = new JSONArray();
        // Ten thousand saved messages make the file write slow enough for new ones to arrive while
        // it runs.
        for (int i = 0; i < 10000; i++) {
            history.put(new JSONObject().put("senderId", "u2").put("content", "Old " + i).put("createdAt", now - 20000 + i));
        }
        keepFile("ch1", new JSONObject().put("id", "ch1").put("lastComeMessageTime", now).put("history", history));
        MainActivity main = startOnChatList();

        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Captures exceptions from any thread, including the one writing the file.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // PubNub's callback thread hands on messages that came in close together
            Thread pubnub = new Thread(() -> {
                for (int i = 0; i < 30; i++) {
                    try {
                        // Thirty messages arrive from one background thread. Each timetoken is its
                        // createdAt in milliseconds times 10000.
                        main.addMessageToChannel("ch1", ChatMessage.messageFromJSonObj(new JSONObject().put("senderId", "u2")
                                .put("content", "New " + i).put("createdAt", now + i)), (now + i) * 10000 + "", false);
                    } catch (Exception e) {
                        thrown.add(e);
                    }
                }
            });
            pubnub.start();
            pubnub.join();
            // The condition is never true, so this is a fixed two-second wait.
            Screens.waitFor(() -> false, 2000);   // the file writes
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), thrown);
        // Expects 10000 saved messages + 30 new ones, with none lost.
        assertEquals(10030, main.getChannelList().get(0).getHistory().size());
    }

    private static void keepFile(String name, JSONObject channel) throws Exception {
        // Writes the room as UTF-8 JSON into a private file named after the room id, replacing any
        // earlier file of that name.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(channel.toString().getBytes("UTF-8"));
        }
    }
}
