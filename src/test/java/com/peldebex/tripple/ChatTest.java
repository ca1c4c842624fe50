/*
 * Robolectric tests of a chat room opened from the chat list. Each test starts the main screen
 * through startOnChatList, gets the room intent from openRoom, and builds ChatActivity from that
 * intent. Messages from other members arrive through publish. Results are checked on screen with
 * listTexts, badge, row and texts, and on the server side with pubnubHistory and serverRoom.
 */
package com.peldebex.tripple;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends MingleTestCase {

    @Test
    public void sentMessageIsPublishedComesBackIntoTheRoomAndBecomesTheServersLastMessage() throws Exception {
        MainActivity main = startOnChatList();
        Intent chat = openRoom(main, "Bob Lee");
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        // The condition is always false, so this only lets background work run for the full 500
        // ms. That gives the room time to connect before anything is sent.
        Screens.waitFor(() -> false, 500);

        ((EditText) room.findViewById(R.id.et_chat_input)).setText("See you at the Louvre");
        room.findViewById(R.id.btn_chat_send).performClick();

        assertTrue(Screens.waitFor(() -> listTexts(room.findViewById(R.id.rv_message_list)).contains("See you at the Louvre"), 10000));
        assertFalse(listTexts(room.findViewById(R.id.rv_message_list)).contains("Alice Martin"));
        // The input field is cleared once the message has been sent.
        assertEquals("", ((EditText) room.findViewById(R.id.et_chat_input)).getText().toString());
        // The earlier wait already saw the message come back, so the published history can be read
        // at once and must hold it first.
        assertEquals("See you at the Louvre", pubnubHistory("ch1").getJSONObject(0).getString("content"));
        // The server's lastMessage updates in the background. Any exception, such as a lastMessage
        // that is not there yet, counts as "not yet", so polling goes on for up to 10 s.
        assertTrue(Screens.waitFor(() -> {
            try {
                return serverRoom("ch1").getJSONObject("lastMessage").getString("content").equals("See you at the Louvre");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void anotherMembersMessageShowsInTheOpenRoomOrCountsUnreadUntilTheRoomIsOpened() throws Exception {
        MainActivity main = startOnChatList();
        // The controller is kept instead of the activity so that the room can be paused later in
        // the test.
        ActivityController<ChatActivity> room = Robolectric.buildActivity(ChatActivity.class, openRoom(main, "Bob Lee")).setup();
        Screens.waitFor(() -> false, 500);

        publish("ch1", "u2", "Hello Alice", System.currentTimeMillis());
        assertTrue(Screens.waitFor(() -> listTexts(room.get().findViewById(R.id.rv_message_list)).contains("Hello Alice"), 10000));
        assertEquals("", badge(main));

        // Once paused, the room no longer counts as open. The next message must raise the unread
        // badge to "1" instead of only appearing in the room.
        room.pause();
        publish("ch1", "u2", "Are you there?", System.currentTimeMillis());
        assertTrue(Screens.waitFor(() -> badge(main).equals("1"), 10000));
        assertTrue(texts(row(main, "Bob Lee")).containsAll(Arrays.asList("Are you there?", "1")));

        // Reopening the room clears the badge at once; the row's own "1" goes away in the
        // background, so it is polled.
        Intent again = openRoom(main, "Bob Lee");
        assertEquals("", badge(main));
        assertTrue(Screens.waitFor(() -> !texts(row(main, "Bob Lee")).contains("1"), 5000));
        // The new room intent carries both messages: the one seen live and the one counted as
        // unread.
        assertEquals(2, again.getParcelableArrayListExtra(ChatActivity.CHAT_MESSAGES).size());
    }

    @Test
    public void roomAndItsSettingsOpenedOnceTheMainScreenIsGoneTakeMessagesAndCloseWithoutCrashing() throws Exception {
        MainActivity main = startOnChatList();
        Intent chat = openRoom(main, "Bob Lee");
        // The main screen is finished and destroyed before the room is built, so the room and its
        // settings must run without it.
        main.finish();
        main.onDestroy();
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        publish("ch1", "u2", "Hello Alice", System.currentTimeMillis());
        // Gives the published message 1.5 s to reach the room before the settings icon is tapped.
        Screens.waitFor(() -> false, 1500);

        room.findViewById(R.id.iv_right_actionbar).performClick();
        android.app.Activity settings = Robolectric.buildActivity(SubFragmentActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.iv_left_actionbar).performClick();
        assertTrue(settings.isFinishing());
    }
}
