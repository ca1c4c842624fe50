package com.peldebex.tripple;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatTest extends MingleTestCase {

    @Test
    public void sentMessageIsPublishedComesBackIntoTheRoomAndBecomesTheServersLastMessage() throws Exception {
        MainActivity main = startOnChatList();
        Intent chat = openRoom(main, "Bob Lee");
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        Screens.waitFor(() -> false, 500);

        ((EditText) room.findViewById(R.id.et_chat_input)).setText("See you at the Louvre");
        room.findViewById(R.id.btn_chat_send).performClick();

        assertTrue(Screens.waitFor(() -> listTexts(room.findViewById(R.id.rv_message_list)).contains("See you at the Louvre"), 10000));
        assertEquals("", ((EditText) room.findViewById(R.id.et_chat_input)).getText().toString());
        assertEquals("See you at the Louvre", pubnubHistory("ch1").getJSONObject(0).getString("content"));
        assertTrue(Screens.waitFor(() -> {
            try {
                return serverRoom("ch1").getJSONObject("lastMessage").getString("content").equals("See you at the Louvre");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }
}
