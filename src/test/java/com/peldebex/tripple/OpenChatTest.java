/*
 * Exercises the ways a chat room gets opened: the chat icon on a row of the Profile tab's friends
 * list, a Parse push announcing a new channel, and a friend passed to MainActivity in an intent.
 * Every path ends with MainActivity starting a ChatActivity intent, and the tests check its
 * channel id, room name and messages. Some tests also build that ChatActivity to see what it
 * shows. Messages reach PubNub channels through publish, and server state is changed or read
 * through api, both inherited from the base classes.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.ChatMessage;
import com.peldebex.model.UserProfileShort;
import com.peldebex.receiver.PubNubHelper;
import com.pubnub.api.Pubnub;
import com.peldebex.receiver.ParsePushReceiver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenChatTest extends MingleTestCase {

    /** From the Profile tab's Friends screen, the friend's chat icon; returns the chat screen that opens. */
    private Intent chatWithFriend(String friend) throws Exception {
        MainActivity main = startLoggedIn(Screens.ALICE);
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null, 10000));
        // Switched off on the application's shared client once the channel list has loaded, so the
        // PubNub requests made from here on go out without the cache-busting parameter.
        TrippleApplication.getInstance().getPubnub().setCacheBusting(false);
        main.findViewById(R.id.btn_tab_profile).performClick();
        // A waitFor whose condition is always false serves as a plain 300 ms pause, letting the
        // Profile tab settle before its action-bar icon is clicked; the false result is ignored.
        Screens.waitFor(() -> false, 300);
        main.findViewById(R.id.iv_left_actionbar).performClick();
        Activity friends = Robolectric.buildActivity(SubFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.search_box_recycler_view);
        // Rows load asynchronously, so the loop below runs only once the friend's name is listed;
        // every row whose texts contain the name gets its chat icon clicked.
        assertTrue(Screens.waitFor(() -> listTexts(list).contains(friend), 10000));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(friend)) {
                list.getChildAt(i).findViewById(R.id.iv_chat_one).performClick();
            }
        }
        // The intent the friends screen started is handed back to the main screen through
        // onNewIntent, as for an already running main screen. From there main finds or creates the
        // room and starts ChatActivity.
        main.onNewIntent(shadowOf(friends).getNextStartedActivity());
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Opening a chat this way also switches the main screen to the Mingle tab.
        assertTrue(main.findViewById(R.id.btn_tab_mingle).isSelected());
        return chat;
    }

    @Test
    public void chatIconOpensTheExistingRoomWithItsEarlierMessages() throws Exception {
        // Published before the flow starts, so room ch1 already has history, which must arrive in
        // the intent's message list.
        publish("ch1", "u2", "Earlier", System.currentTimeMillis());
        Intent chat = chatWithFriend("Bob Lee");
        assertEquals("ch1", chat.getStringExtra(ChatActivity.CHAT_CHANNEL_ID_KEY));
        // with no time known for the selected room, its latest messages are asked for
        List<ChatMessage> messages = chat.getParcelableArrayListExtra(ChatActivity.CHAT_MESSAGES);
        assertEquals("Earlier", messages.get(0).getContent());
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(Screens.texts(room).contains("Bob Lee"));
    }

    @Test
    public void chatIconWithoutARoomMakesOneOnTheServerAndOpensIt() throws Exception {
        // This friend has no room yet, so the server's room list grows from one to two, and the
        // new room at index 1 is named after the friend.
        Intent chat = chatWithFriend("Carol Tan");
        JSONArray rooms = new JSONObject(api("GET", "/mingle/chatrooms", null, null)).getJSONArray("channels");
        assertEquals(2, rooms.length());
        JSONObject made = rooms.getJSONObject(1);
        assertEquals("Carol Tan", made.getString("name"));
        assertEquals(made.getString("id"), chat.getStringExtra(ChatActivity.CHAT_CHANNEL_ID_KEY));
        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(Screens.texts(room).contains("Carol Tan"));
    }

    @Test
    public void roomOpensWithItsTitleOverlapDatesAndTheHistoryKeptByTheApp() throws Exception {
        makeParisGroup();
        MainActivity main = startOnChatList();
        // Index 1 is taken to be the group just made; waiting for its row to show the message
        // makes sure main has received it before the room opens.
        publish(main.getChannelList().get(1).getId(), "u2", "Croissants at nine?", System.currentTimeMillis());
        assertTrue(Screens.waitFor(() -> row(main, "Croissants at nine?") != null, 10000));

        ChatActivity room = Robolectric.buildActivity(ChatActivity.class, openRoom(main, "Paris")).setup().get();
        List<String> shown = Screens.texts(room);
        assertTrue(shown.contains("Paris"));
        // The overlap dates are matched by their shape only: two dates written as two digits, a
        // month word and a year beginning 20, joined by " - ".
        assertTrue(shown.stream().anyMatch(t -> t.matches("\\d\\d \\w+ 20\\d\\d - \\d\\d \\w+ 20\\d\\d")));
        // The room's list holds both the join notice and the message published above.
        assertTrue(listTexts(room.findViewById(R.id.rv_message_list))
                .containsAll(Arrays.asList("Bob has joined this chat", "Croissants at nine?")));
    }

    @Test
    public void newChannelPushSelectsReloadsAndOpensTheRoom() throws Exception {
        MainActivity main = startOnChatList();
        String id = makeParisGroup();
        // The group is made after main reached the chat list, so only the push tells main about
        // it.
        pushNewChannel(main, id);

        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(id, chat.getStringExtra(ChatActivity.CHAT_CHANNEL_ID_KEY));
        assertEquals("Paris", chat.getStringExtra(ChatActivity.CHAT_ROOM_NAME));
        // Besides opening the room, main reloads its list, so the new group's row and the existing
        // friend's row both show.
        assertTrue(Screens.waitFor(() -> row(main, "Paris") != null && row(main, "Bob Lee") != null, 5000));
    }

    /**
     * Delivers a Parse push the way the Parse broadcast would, reads the notification posted under
     * id 0, and taps it by handing its saved content intent to onNewIntent. The payload's channel
     * field carries the room id.
     */
    private void pushNewChannel(MainActivity main, String id) throws Exception {
        PreferenceHelper.setMingleTutoShown(); // swiped out
        Intent receive = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
                new JSONObject().put("alert", "You have a new group").put("channel", id).toString());
        new ParsePushReceiver().onReceive(main, receive);
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        main.onNewIntent(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void pushForARoomLeftMeanwhileOnlyReloadsTheRooms() throws Exception {
        MainActivity main = startOnChatList();
        String id = makeParisGroup();
        // Leaving the group on the server before the push arrives means the push names a channel
        // that is no longer among the user's rooms.
        api("POST", "/mingle/chatrooms/leave", null, new JSONObject().put("channelId", id));
        pushNewChannel(main, id);
        // The test waits until the list has reloaded and the latest dialog is closed; after that
        // one room remains and no chat screen has started.
        assertTrue(Screens.waitFor(() -> main.getChannelList() != null && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(1, main.getChannelList().size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushWhenTheSessionHasExpiredLeadsBackToLogin() throws Exception {
        MainActivity main = startOnChatList();
        Screens.resetStubs(); // the server forgets the session
        pushNewChannel(main, "ch999");
        // With the session gone the push cannot be followed, so main starts OnBoardingActivity
        // flagged as a logout instead of a chat, and no dialog is left showing.
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(UiHelper.IS_LOGOUT, false));
    }

    @Test
    public void chatIconStartingANewMainScreenOpensTheRoom() throws Exception {
        // A logged-in main screen is started and finished first. The one built next then begins
        // signed in and gets the friend in its launch intent rather than through onNewIntent.
        startLoggedIn(Screens.ALICE).finish();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("friend", bob()))
                .setup().get();
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals("ch1", shadowOf(main).getNextStartedActivity().getStringExtra(ChatActivity.CHAT_CHANNEL_ID_KEY));
        // The friend's room ch1 already exists, so none is made and the list still holds one room.
        assertEquals(1, main.getChannelList().size());
    }

    @Test
    public void chatIconOpensTheRoomWhenItsHistoryCannotBeFetched() throws Exception {
        MainActivity main = startOnChatList();
        // A fresh client replaces main's private pubnub field by reflection, so only this screen's
        // history fetch fails.
        Pubnub offline = PubNubHelper.initialisePubNub();
        offline.setOrigin("offline"); // a host no hosts file lists: PubNub is out of reach
        Field client = MainActivity.class.getDeclaredField("pubnub");
        client.setAccessible(true);
        client.set(main, offline);
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("friend", bob()));
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals("ch1", shadowOf(main).getNextStartedActivity().getStringExtra(ChatActivity.CHAT_CHANNEL_ID_KEY));
        // The room opens even though its history could not be fetched, and no dialog is left
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Short profile with id u2, the friend whose room in these tests is ch1; the last name is set
     * separately from the constructor.
     */
    private static UserProfileShort bob() {
        UserProfileShort bob = new UserProfileShort("Bob", null);
        bob.setId("u2");
        bob.setLastName("Lee");
        return bob;
    }
}
