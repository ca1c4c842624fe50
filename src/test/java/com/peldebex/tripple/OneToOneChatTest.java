package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneToOneChatTest extends MingleTestCase {

    /** From the Profile tab's Friends screen, the friend's chat icon; returns the chat screen that opens. */
    private Intent chatWithFriend(String friend) throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null, 10000));
        TrippleApplication.getInstance().getPubnub().setCacheBusting(false);
        main.findViewById(R.id.btn_tab_profile).performClick();
        Screens.waitFor(() -> false, 300);
        main.findViewById(R.id.iv_left_actionbar).performClick();
        Activity friends = Robolectric.buildActivity(SubFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
        assertTrue(Screens.waitFor(() -> listTexts(list).contains(friend), 10000));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(friend)) {
                list.getChildAt(i).findViewById(R.id.iv_chat_one).performClick();
            }
        }
        main.onNewIntent(shadowOf(friends).getNextStartedActivity());
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(main.findViewById(R.id.btn_tab_mingle).isSelected());
        return chat;
    }

    @Test
    public void chatIconOpensTheExistingRoomWithTheFriend() throws Exception {
        Intent chat = chatWithFriend("Bob Lee");
        assertEquals("ch1", chat.getStringExtra(ChatActivity.CHAT_CHANNEL_ID_KEY));
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(Screens.texts(room).contains("Bob Lee"));
    }

    @Test
    public void chatIconWithoutARoomMakesOneOnTheServerAndOpensIt() throws Exception {
        Intent chat = chatWithFriend("Carol Tan");
        JSONArray rooms = new JSONObject(api("GET", "/mingle/chatrooms", null, null)).getJSONArray("channels");
        assertEquals(2, rooms.length());
        JSONObject made = rooms.getJSONObject(1);
        assertEquals("Carol Tan", made.getString("name"));
        assertEquals(made.getString("id"), chat.getStringExtra(ChatActivity.CHAT_CHANNEL_ID_KEY));
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(Screens.texts(room).contains("Carol Tan"));
    }
}
