package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.peldebex.helper.UiHelper;
import com.peldebex.model.Channel;
import com.peldebex.model.UserProfileShort;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatSettingsTest extends MingleTestCase {
    private MainActivity main;
    private Intent chatIntent;
    private ActivityController<ChatActivity> chat;
    private Intent settingsIntent;
    private Activity settings;

    /** The room opened from the chat list, then its settings from the chat's right action. */
    private void openSettings(String room) throws Exception {
        main = startOnChatList();
        chatIntent = openRoom(main, room);
        chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        chat.get().findViewById(R.id.iv_right_actionbar).performClick();
        settingsIntent = shadowOf(chat.get()).getNextStartedActivity();
        chat.pause();
        settings = Robolectric.buildActivity(SubFragmentActivity.class, settingsIntent).setup().get();
    }

    /** The settings screen's result goes back through the chat screen to the chat list. */
    private void passResultBack(int code, Intent data) {
        shadowOf(chat.get()).receiveResult(settingsIntent, code, data);
        chat.get().finish();
        shadowOf(main).receiveResult(chatIntent, shadowOf(chat.get()).getResultCode(), shadowOf(chat.get()).getResultIntent());
    }

    @Test
    public void groupSettingsShowMembersAndSaveANewAvatarAndMute() throws Exception {
        String id = makeParisGroup();
        openSettings("Paris");
        assertTrue(Screens.texts(settings).containsAll(Arrays.asList("Paris", "2 members", "Alice Martin", "Bob Lee")));

        LinearLayout members = (LinearLayout) settings.findViewById(R.id.layout_members);
        members.getChildAt(1).performClick();
        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.peldebex.fragment.ProfileFragment", profile.getStringExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS));
        assertEquals("u2", ((UserProfileShort) profile.getParcelableExtra(UiHelper.DATA_BUNDLE)).getId());

        settings.findViewById(R.id.tv_chat_change_avatar).performClick();
        Intent takePhoto = shadowOf(settings).getNextStartedActivity();
        assertEquals(TakingPhotoActivity.class.getName(), takePhoto.getComponent().getClassName());
        File full = new File(settings.getCacheDir(), "group.jpg");
        File cropped = new File(settings.getCacheDir(), "IMG_crop.jpg");
        Files.write(full.toPath(), new byte[]{1, 2, 3});
        Files.write(cropped.toPath(), new byte[]{4, 5});
        shadowOf(settings).receiveResult(takePhoto, Activity.RESULT_OK, new Intent()
                .putExtra("profile_full_image_path", full.getPath())
                .putExtra("profile_cropped_image_path", cropped.getPath()));
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(settings.getString(R.string.uploaded), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.sw_chat_mute).performClick();

        settings.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(settings::isFinishing, 10000));
        JSONObject saved = serverRoom(id);
        assertEquals("https://travel-app-images.s3.amazonaws.com/trip-images/group_cropped.jpg", saved.getString("image"));
        assertTrue(saved.getBoolean("muted"));
        assertEquals("\u0004\u0005", new String(http("GET",
                "http://travel-app-images.s3.amazonaws.com/trip-images/group_cropped.jpg", null), StandardCharsets.UTF_8));

        passResultBack(shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Channel kept = main.getChannelList().get(main.getChannelList().indexOf(new Channel(id)));
        assertTrue(Screens.waitFor(kept::isMuted, 5000));
        assertEquals(saved.getString("image"), kept.getImage());
    }

    @Test
    public void leavingAGroupTakesTheRoomAndItsUnreadCountAway() throws Exception {
        String id = makeParisGroup();
        openSettings("Paris");
        publish(id, "u2", "Still coming?", System.currentTimeMillis());
        assertTrue(Screens.waitFor(() -> badge(main).equals("1"), 10000));

        settings.findViewById(R.id.tv_chat_leave_delete).performClick();
        Intent confirm = shadowOf(settings).getNextStartedActivity();
        assertEquals(settings.getString(R.string.chat_leave_group), confirm.getStringExtra("dialog_positive"));
        shadowOf(settings).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(settings::isFinishing, 10000));
        assertNull(serverRoom(id));

        passResultBack(shadowOf(settings).getResultCode(), null);
        assertTrue(chat.get().isFinishing());
        assertTrue(Screens.waitFor(() -> row(main, "Paris") == null, 5000));
        assertEquals("", badge(main));
        assertFalse(Arrays.asList(main.fileList()).contains(id));
    }

    @Test
    public void deletingAOneToOneConversationHidesItLocallyOnly() throws Exception {
        openSettings("Bob Lee");
        assertEquals(settings.getString(R.string.chat_delete),
                ((android.widget.TextView) settings.findViewById(R.id.tv_chat_leave_delete)).getText().toString());
        publish("ch1", "u2", "Bye?", System.currentTimeMillis());
        assertTrue(Screens.waitFor(() -> badge(main).equals("1"), 10000));

        settings.findViewById(R.id.tv_chat_leave_delete).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        passResultBack(shadowOf(settings).getResultCode(), null);

        assertTrue(Screens.waitFor(() -> row(main, "Bob Lee") == null, 5000));
        assertEquals("", badge(main));
        assertFalse(main.getChannelList().get(0).isVisibleToUser());
        assertEquals(0, main.getChannelList().get(0).getHistory().size());
        assertTrue(serverRoom("ch1") != null);
    }

    @Test
    public void aSavedRoomLeavesTheListAloneOnceAnotherTabIsShown() throws Exception {
        openSettings("Bob Lee");
        settings.findViewById(R.id.sw_chat_mute).performClick();
        settings.findViewById(R.id.tv_right_actionbar).performClick();
        assertTrue(Screens.waitFor(settings::isFinishing, 10000));
        passResultBack(shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        main.findViewById(R.id.btn_tab_profile).performClick();
        Screens.waitFor(() -> false, 500);
        assertTrue(main.findViewById(R.id.btn_tab_profile).isSelected());
    }

    @Test
    public void aDeletedConversationLeavesTheListAloneOnceAnotherTabIsShown() throws Exception {
        openSettings("Bob Lee");
        settings.findViewById(R.id.tv_chat_leave_delete).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, null);
        passResultBack(shadowOf(settings).getResultCode(), null);
        main.findViewById(R.id.btn_tab_profile).performClick();
        Screens.waitFor(() -> false, 500);
        assertTrue(main.findViewById(R.id.btn_tab_profile).isSelected());
    }
}
