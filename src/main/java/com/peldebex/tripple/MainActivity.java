/*
 * Hosts four tabs (profile, ask, trips, mingle) in one content frame and keeps the chat channel
 * list that the Mingle tab shows. On start it either sends the user to onboarding to sync app data
 * or handles the launch intent, which may ask for a one-to-one chat with a friend or for a tab
 * chosen by a push notification. The channel list arrives through a Volley room request and is
 * merged in setChannelList. Stored history comes from one private JSON file per channel id, and
 * newer messages come from PubNub history calls. The fields count and checkSum track how many
 * history replies have arrived and how many are awaited; when they match, the loading dialog
 * closes and either the selected chat opens or the Mingle list refreshes. The unread total is
 * changed from several threads and always reaches the badge through runOnUiThread.
 */
package com.peldebex.tripple;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.peldebex.fragment.AskFragment;
import com.peldebex.fragment.BaseFragment;
import com.peldebex.fragment.MingleFragment;
import com.peldebex.fragment.ProfileFragment;
import com.peldebex.fragment.TripsFragment;
import com.peldebex.fragment.TutorialOverlayFragment;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.Channel;
import com.peldebex.model.ChatMessage;
import com.peldebex.model.ChatRooms;
import com.peldebex.model.MingleOneToOneResponse;
import com.peldebex.model.PushNewChannel;
import com.peldebex.model.UserProfileShort;
import com.peldebex.receiver.PubNubHelper;
import com.peldebex.request.GetChatRoomsRequest;
import com.peldebex.request.MingleOneToOneRequest;
import com.peldebex.view.CustomTextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the four tab controls and routes each to switchToTab.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts on the Ask tab, so a launch with no extras shows Ask. Intents change it, and the room
     * and history listeners read it later to know which tab to show once loading ends.
     */
    private int tabIndex = ASK_TAB;
    /**
     * The fragment last passed to switchContent. It is compared by reference to choose between
     * replacing the frame and handing over a bundle, and the instanceof MingleFragment checks
     * below act only while Mingle is shown.
     */
    private BaseFragment mCurrentFragment;
    /**
     * The Ask, Trips and Mingle fragments are built once and reused on every switch, so their
     * state survives tab changes; the profile fragment is built anew each time.
     */
    private MingleFragment mMingleFragment;
    private AskFragment mAskFragment;
    /**
     * Also receives the request-code 1 results forwarded from onActivityResult.
     */
    private TripsFragment mTripFragment;

    /**
     * Shared with the application object: reused if it already exists, otherwise created in
     * initData and stored there.
     */
    private Pubnub pubnub;

    /**
     * Tab indices used by switchToTab and carried in the TAB_INDEX extra of notification intents.
     */
    public static final int PROFILE_TAB = 0;
    public static final int ASK_TAB = 1;
    public static final int TRIPS_TAB = 2;
    public static final int MINGLE_TAB = 3;
    public static final String TAB_INDEX = "TAB_INDEX";

    Button btnTabAsk;
    Button btnTabMingle;
    Button btnTabProfile;
    Button btnTabTrips;
    RelativeLayout layoutTabMingle;
    CustomTextView tvUnreadMessages;

    /**
     * Each overlay is built in initData only while its tutorial has not been shown, and
     * switchToTab shows it under the same preference check.
     */
    private TutorialOverlayFragment overlayProfile;
    private TutorialOverlayFragment overlayAsk;
    private TutorialOverlayFragment overlayTrips;
    private TutorialOverlayFragment overlayMingle;
    /**
     * Built before the server has answered, with an empty id; mOneToOneChatListener fills in the
     * id the server returns.
     */
    private Channel newOneOneChannel;

    private Gson mGson;

    /**
     * count is the number of history replies received in the current round and checkSum the number
     * awaited. Both are reset before each round, and the round is finished when they are equal.
     */
    private int count = 0;
    private int checkSum;
    /**
     * Null means no room list is held yet; handleIncommingIntent requests one only in that case.
     * An empty list counts as loaded.
     */
    private ArrayList<Channel> mChannels;
    /**
     * The channel to open once its history has arrived. It is cleared after opening, or when the
     * server no longer lists it.
     */
    private String mSelectedChannelId;
    /**
     * Total unread messages over all channels, kept as the sum of the per-channel counts and shown
     * on the Mingle badge.
     */
    private int numberOfNewMessage;

    private Channel channelBeingUpdated;

    /**
     * -1 until a notification intent sets it. Only ACTION_TAG_NOTIFICATION_PRESSED makes the room
     * listener refresh every visible channel from the cloud.
     */
    private int actionTag;
    /**
     * In milliseconds; added to the last message time before it is turned into timetoken units.
     */
    private static final long ONE_SECOND = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are bound before initData because initData may reach switchToTab, which uses the
        // tab buttons.
        initView();
        initData();

        // Registers with the application only after setup; onDestroy undoes this.
        TrippleApplication.getInstance().onMainActivityCreated(this);
    }

    private void initView() {
        btnTabProfile = (Button) findViewById(R.id.btn_tab_profile);
        btnTabAsk = (Button) findViewById(R.id.btn_tab_ask);
        btnTabTrips = (Button) findViewById(R.id.btn_tab_trips);
        btnTabMingle = (Button) findViewById(R.id.btn_tab_mingle);
        layoutTabMingle = (RelativeLayout) findViewById(R.id.layout_tab_mingle);
        tvUnreadMessages = (CustomTextView) findViewById(R.id.tv_unread_message);

        // The Mingle tab listens on its layout rather than its button, so onClick matches on the
        // layout id.
        layoutTabMingle.setOnClickListener(this);
        btnTabProfile.setOnClickListener(this);
        btnTabTrips.setOnClickListener(this);
        btnTabAsk.setOnClickListener(this);
    }

    private void initData() {
        actionTag = -1;
        mGson = new Gson();
        // Reuses the application's PubNub client so that recreating the activity does not open a
        // second client.
        pubnub = TrippleApplication.getInstance().getPubnub();
        numberOfNewMessage = 0;
        if (pubnub == null) {
            pubnub = PubNubHelper.initialisePubNub();
            TrippleApplication.getInstance().setPubnub(pubnub);
        }

        if (!PreferenceHelper.hasProfileTutoShown()) {
            overlayProfile = TutorialOverlayFragment
                    .newInstance(TutorialOverlayFragment.OVERLAY_SCREEN.PROFILE);
        }
        if (!PreferenceHelper.hasAskTutoShown()) {
            overlayAsk = TutorialOverlayFragment
                    .newInstance(TutorialOverlayFragment.OVERLAY_SCREEN.ASK);
        }

        if (!PreferenceHelper.hasTripsTutoShown()) {
            overlayTrips = TutorialOverlayFragment
                    .newInstance(TutorialOverlayFragment.OVERLAY_SCREEN.TRIPS);
        }

        if (!PreferenceHelper.hasMingleTutoShown()) {
            overlayMingle = TutorialOverlayFragment
                    .newInstance(TutorialOverlayFragment.OVERLAY_SCREEN.MINGLE);
        }

        // Without a stored profile, intent handling waits for onboarding to sync; onActivityResult
        // resumes it only on RESULT_OK.
        if (TrippleApplication.getUserProfile() == null) {
            Intent intent = new Intent(this, OnBoardingActivity.class);
            intent.putExtra("SYNC_APP_DATA", true);
            startActivityForResult(intent, UiHelper.REQUEST_CODE_SYNC_APP_DATA);
        } else {
            handleIncommingIntent(getIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UiHelper.REQUEST_CODE_SYNC_APP_DATA && resultCode == RESULT_OK) {
            // Handles the intent that launched the activity, deferred until the sync finished.
            handleIncommingIntent(getIntent());
        } else if (requestCode == 1 && mTripFragment != null) {
            // Add-trip started by createNewTripp: its result belongs to the Trips list. A traveller's
            // profile opened from Discover also comes back under 1, cancelled, and may come before
            // the Trips tab exists.
            mTripFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed on directly, because getIntent() still returns the launch
        // intent.
        handleIncommingIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrippleApplication.getInstance().onMainActivityDestroyed();
        // Clears the stored no-network prompt flag so the next start can prompt again.
        PreferenceHelper.removeNoNetworkPrompt();
    }

    /**
     * Reads one of two extras: "friend" opens a one-to-one chat, while TAB_INDEX picks the tab for
     * a push notification. With neither, the current tabIndex is shown. In every case the room
     * list is requested afterwards if none is held.
     */
    private void handleIncommingIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        boolean isChatRoomExisted = false;
        if (bundle != null) {
            // chat from user profile
            if (bundle.containsKey("friend")) {
                // receive a userFriend object from another UserProfile
                UserProfileShort userFriend = bundle.getParcelable("friend");
                // Create a one-one channel
                UserProfileShort userMe = new UserProfileShort(TrippleApplication.getUserProfile());
                // The friend and the current user become the members of the new one-to-one channel
                // if the server has to create it.
                ArrayList<UserProfileShort> userList = new ArrayList<UserProfileShort>();
                userList.add(userFriend);
                userList.add(userMe);

                tabIndex = MINGLE_TAB;
                // Before any room list has loaded, the room is asked for as a new one.
                for (Channel channel : mChannels != null ? mChannels : new ArrayList<Channel>()) {
                    // The friend is found through List.contains, so the match depends on
                    // UserProfileShort.equals.
                    if (channel.isOneToOne() && channel.getUsers() != null
                            && channel.getUsers().contains(userFriend)) {
                        // channel existed
                        isChatRoomExisted = true;
                        mSelectedChannelId = channel.getId();
                        channel.setVisibleToUser(true);
                        showLoadingDialog();
                        // Only this channel's history is awaited, so checkSum is 1; because
                        // mSelectedChannelId is set, the completion callback opens this chat.
                        count = 0;
                        checkSum = 1;
                        // The Mingle tab is put in place before the history callback opens the chat.
                        switchToTab(tabIndex, new Bundle());
                        getCloudMessageForChannel(channel);
                        break;
                    }
                }

                // With no held room, the server is asked for the one-to-one channel. The loading
                // dialog shows only if the request was queued, and the reply goes to
                // mOneToOneChatListener.
                if (!isChatRoomExisted) {
                    newOneOneChannel = new Channel(userFriend.getFullName(),
                            userFriend.getProfileImage(), "", true, userList);
                    Log.i("*************", "create new One-One rooom");
                    boolean isLoading = MyVolleySingleton.addToRequestQueue(
                            this,
                            new MingleOneToOneRequest(this, mErrorListener,
                                    mOneToOneChatListener, userFriend.getId()));
                    if (isLoading) {
                        showLoadingDialog();
                    }
                }
            } // chat from Push Notification
            else if (bundle.containsKey(TAB_INDEX)) {
                // A missing index gives -1, which matches no case in switchToTab: the tab buttons
                // are deselected and the content is left unchanged.
                tabIndex = bundle.getInt(TAB_INDEX, -1);
                actionTag = bundle.getInt("ACTION_TAG", UiHelper.ACTION_TAG_NOTIFICATION_PRESSED);

                if (actionTag == UiHelper.ACTION_TAG_PUSH_NOTIFY_NEW_CHANNEL) {
                    PushNewChannel newChannel = bundle
                            .getParcelable("DATA_BUNDLE");
                    // When the pushed channel is not held, it is selected and the list is dropped,
                    // so the null check below fetches a fresh room list that should contain it.
                    if (mChannels == null || !mChannels.contains(newChannel)) {
                        mSelectedChannelId = newChannel.getChannelId();
                        mChannels = null;
                    }
                }
            }
        }

        // The Mingle tab is not shown here. It is switched to once the channel list has loaded,
        // in the chat-room or one-to-one listener, or in the history callback.
        if (tabIndex != MINGLE_TAB) {
            // Other tabs get the intent's extras as fragment arguments.
            switchToTab(tabIndex, bundle);
        }

        if (mChannels == null) {
            boolean isLoading = MyVolleySingleton.addToRequestQueue(this,
                    new GetChatRoomsRequest(this, mErrorListener,
                            mChatRoomsRequestListener));
            if (isLoading) {
                showLoadingDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks pass a null bundle, so a reused fragment keeps its arguments; only Mingle has
        // them cleared in switchContent.
        int id = v.getId();
        switch (id) {
            case R.id.btn_tab_ask:
                switchToTab(ASK_TAB, null);
                break;
            case R.id.btn_tab_trips:
                switchToTab(TRIPS_TAB, null);
                break;
            case R.id.layout_tab_mingle:
                switchToTab(MINGLE_TAB, null);
                break;
            case R.id.btn_tab_profile:
                switchToTab(PROFILE_TAB, null);
                break;
        }
    }

    /**
     * Deselects every tab, then selects and shows only the one asked for. An index outside 0 to 3
     * just leaves every tab deselected.
     */
    private void switchToTab(int index, Bundle bundle) {
        releaseTabSelected();
        tabIndex = index;

        switch (tabIndex) {
            case PROFILE_TAB:
                btnTabProfile.setSelected(true);
                // A fresh ProfileFragment never equals mCurrentFragment, so switchContent always
                // replaces the frame for this tab.
                switchContent(new ProfileFragment(),
                        "profile_fragment_tag", bundle);
                // The overlay appears only while its tutorial flag is unset, and isAdded stops it
                // from being shown twice.
                if (!PreferenceHelper.hasProfileTutoShown() && !overlayProfile.isAdded())
                    overlayProfile.show(getSupportFragmentManager(), null);
                break;
            case ASK_TAB:
                btnTabAsk.setSelected(true);
                if (mAskFragment == null) {
                    mAskFragment = new AskFragment();
                }
                switchContent(mAskFragment,
                        "ask_fragment_tag", bundle);
                if (!PreferenceHelper.hasAskTutoShown() && !overlayAsk.isAdded())
                    overlayAsk.show(getSupportFragmentManager(), null);
                break;
            case TRIPS_TAB:
                btnTabTrips.setSelected(true);
                if (mTripFragment == null) {
                    mTripFragment = new TripsFragment();
                }
                switchContent(mTripFragment,
                        "ask_fragment_tag", bundle);
                if (!PreferenceHelper.hasTripsTutoShown() && !overlayTrips.isAdded())
                    overlayTrips.show(getSupportFragmentManager(), null);
                break;
            case MINGLE_TAB:
                btnTabMingle.setSelected(true);
                if (mMingleFragment == null) {
                    mMingleFragment = new MingleFragment();
                }
                switchContent(mMingleFragment,
                        "mingle_fragment_tag", bundle);
                if (!PreferenceHelper.hasMingleTutoShown() && !overlayMingle.isAdded())
                    overlayMingle.show(getSupportFragmentManager(), null);
                Log.i("switch tab ", "To Mingle");

                break;
        }
    }

    private void releaseTabSelected() {
        btnTabProfile.setSelected(false);
        btnTabAsk.setSelected(false);
        btnTabTrips.setSelected(false);
        btnTabMingle.setSelected(false);
    }

    /**
     * When the fragment differs, it receives the bundle as arguments and replaces the frame. When
     * it is already shown, a non-null bundle goes to handleDataBundle and the frame is left alone.
     * For example, tapping Mingle while Mingle is shown passes null and does nothing, while a
     * listener that passes new Bundle() makes the shown Mingle fragment handle an empty bundle.
     */
    private void switchContent(BaseFragment fragment, String tag, Bundle bundle) {

        if (mCurrentFragment != fragment) {
            mCurrentFragment = fragment;
            if (bundle != null) {
                mCurrentFragment.setArguments(bundle);
            } else if (tabIndex == MINGLE_TAB) {
                mCurrentFragment.setArguments(null);
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_main_content_frame, mCurrentFragment, tag)
                    .commit();
        } else {
            if (bundle != null) {
                mCurrentFragment.handleDataBundle(bundle);
            }
        }
    }

    public void createNewTripp() {
        // Shows Trips first so that mTripFragment exists when the add-trip result returns under
        // request code 1.
        switchToTab(TRIPS_TAB, null);
        UiHelper.startAddTripFragmentActivity(this, 1, null);
    }


    /**
     * Returns the held list itself, or null before the first room list has loaded.
     */
    public ArrayList<Channel> getChannelList() {
        return mChannels;
    }

    /**
     * The first call copies the server list and fills it from the local files. Later calls merge:
     * new channels go in front, removed ones are dropped, and every visible channel is refreshed
     * from the cloud.
     */
    public void setChannelList(ArrayList<Channel> channelList) {
        count = 0;
        // checkSum is recounted only in the merge branch. After a first load it stays 0 until the
        // room listener sets it.
        checkSum = 0;
        if (mChannels == null) {
            Log.i("SCL*************", "set new list");
            mChannels = new ArrayList<Channel>();
            mChannels.addAll(channelList);

            // Reset because getMessageHistoryFromLocal builds the total again from the stored
            // per-channel counts.
            numberOfNewMessage = 0;

            getMessageHistoryFromLocal();
        } else {
            // check for distinct elements
            for (Channel channel : channelList) {
                // A channel new to this device goes in front, visible and with no unread messages.
                if (!mChannels.contains(channel)) {
                    channel.setVisibleToUser(true);
                    channel.setNumberOfNewMessage(0);
                    mChannels.add(0, channel);
                } else {
                    // A held channel takes only its image and mute state from the server; its
                    // history and counts stay as they are.
                    int idx = mChannels.indexOf(channel);
                    mChannels.get(idx).setImage(channel.getImage());
                    mChannels.get(idx).setMuted(channel.isMuted());
                }
            }

            // check for non-existing channels at current device
            ArrayList<Channel> toRemove = new ArrayList<Channel>();
            // Example: held are A (visible), B (hidden) and C (visible), and the server sends A, B
            // and D. D has already been put in front as visible, so D and A are counted (checkSum
            // 2), C is removed, and two history requests follow.
            synchronized (mChannels) {
                for (Channel channel : mChannels) {
                    if (!channelList.contains(channel)) {
                        toRemove.add(channel);
                    } else {
                        if (channel.isVisibleToUser()) {
                            checkSum++;
                        }
                    }
                }

                mChannels.removeAll(toRemove);

                // Sends one request per visible channel, the same channels counted into checkSum
                // above.
                for (Channel channel : mChannels) {
                    if (channel.isVisibleToUser()) {
                        getCloudMessageForChannel(channel);
                    }
                }

                notifyToMingleFragment();
            }
        }
    }

    /**
     * A new group goes in front. The list is created if none has loaded, and no history is fetched
     * for the group.
     */
    public void addGroupChannel(Channel channel) {
        if (mChannels == null) {
            mChannels = new ArrayList<Channel>();
            mChannels.add(channel);
        } else {
            mChannels.add(0, channel);
        }
        notifyToMingleFragment();
    }

    /**
     * Looks a channel up by member id using a probe user that holds only that id, so the match
     * rests on UserProfileShort.equals. On a match it selects the channel, awaits only its
     * history, and switches to tabIndex. With no match it returns null and changes nothing.
     * mChannels must be non-null.
     */
    private Channel getOneToOneChannel(String userId) {
        for (Channel channel : mChannels) {
            if (channel.isOneToOne()) {
                UserProfileShort user = new UserProfileShort();
                user.setId(userId);
                if (channel.getUsers().contains(user)) {
                    mSelectedChannelId = channel.getId();
                    channel.setVisibleToUser(true);
                    showLoadingDialog();
                    count = 0;
                    checkSum = 1;
                    getCloudMessageForChannel(channel);

                    switchToTab(tabIndex, new Bundle());
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * Messages for a channel that is not held are dropped. For a held channel the message is
     * added, the channel moves to the front, the badge and list are refreshed, and the channel is
     * saved on a background thread.
     */
    public void addMessageToChannel(String channelId, ChatMessage message,
                                    String timeToken, boolean isShownImmediately) {
        Channel channel = new Channel(channelId);
        if (mChannels.contains(channel)) {
            Channel storedChannel = mChannels.get(mChannels.indexOf(channel));
            storedChannel.addChatMessage(message);
            // Turns the PubNub timetoken into milliseconds, for example 14000000000000000 / 10000
            // = 1400000000000.
            storedChannel.setLastComeMessageTime(Math.round(Double
                    .valueOf(timeToken) / 10000));
            // A message the user is not looking at makes the channel visible and adds one unread
            // to both the channel count and the total.
            if (!isShownImmediately) {
                storedChannel.setVisibleToUser(true);
                storedChannel.setNumberOfNewMessage(storedChannel
                        .getNumberOfNewMessage() + 1);
                numberOfNewMessage += 1;
            }
            updateUIUnreadMessages();
            // update Channel List
            channelBeingUpdated = storedChannel;
            // Moves the channel to index 0 so the most recently active conversation is listed
            // first.
            mChannels.remove(channelBeingUpdated);
            mChannels.add(0, channelBeingUpdated);

            notifyToMingleFragment();
            // The JSON is made here, from a history that the next message cannot change under it.
            final String jsonStr = mGson.toJson(channelBeingUpdated);
            final String fileName = channelBeingUpdated.getId();
            // The file write runs off the calling thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    writeToFile(fileName, jsonStr);
                }
            }).start();
        }
    }

    /**
     * Each channel's file, named by its id, gives back its history, unread count, visibility and
     * last message time. A channel with no file is kept as the server gave it. Any unread messages
     * make a channel visible whatever its stored flag says.
     */
    private void getMessageHistoryFromLocal() {
        for (Channel channel : mChannels) {
            String jsonStr = readFromFile(channel.getId());
            if (!TextUtils.isEmpty(jsonStr)) {
                Channel historyChannel = mGson.fromJson(jsonStr, Channel.class);
                channel.setHistory(historyChannel.getHistory());
                channel.setNumberOfNewMessage(historyChannel
                        .getNumberOfNewMessage());
                if (historyChannel.getNumberOfNewMessage() > 0) {
                    channel.setVisibleToUser(true);
                } else {
                    channel.setVisibleToUser(historyChannel.isVisibleToUser());
                }
                channel.setLastComeMessageTime(historyChannel
                        .getLastComeMessageTime());
                numberOfNewMessage += channel.getNumberOfNewMessage();
            }
        }
        // The selected channel is forced visible; indexOf assumes it is held, which the room
        // listener makes sure of by clearing ids the server does not list.
        if (!TextUtils.isEmpty(mSelectedChannelId)) {
            Channel tempChannel = new Channel(mSelectedChannelId);
            mChannels.get(mChannels.indexOf(tempChannel)).setVisibleToUser(true);
        }
        updateUIUnreadMessages();
        // Loading from files ends here, and cloud refreshes show their own dialog.
        dismissLoadingDialog();
    }

    /**
     * Starts a round that fetches cloud history for every visible channel.
     */
    private void updateMessageHistoryFromCloud() {
        showLoadingDialog();

        // Made visible first, so the selected channel is counted and fetched too.
        if (!TextUtils.isEmpty(mSelectedChannelId)) {
            Channel tempChannel = new Channel(mSelectedChannelId);
            mChannels.get(mChannels.indexOf(tempChannel)).setVisibleToUser(true);
        }

        // All visible channels are counted before any request is sent, so a reply that arrives
        // early is compared against the final total and cannot end the round too soon.
        count = 0;
        checkSum = 0;
        {
            for (Channel channel : mChannels) {
                if (channel.isVisibleToUser()) {
                    checkSum++;
                }
            }
        }
        for (Channel channel : mChannels) {
            if (channel.isVisibleToUser()) {
                getCloudMessageForChannel(channel);
            }
        }
    }

    /**
     * Picks how far back to ask PubNub. A channel with history, or with a known last message time,
     * asks from one second past that time; a channel never seen asks without a bound when a
     * channel is selected, and from the current time otherwise. Replies go to
     * mCloudHistoryMessage.
     */
    private void getCloudMessageForChannel(Channel channel) {
        if (channel.getHistory() != null && channel.getHistory().size() > 0) {
            // Turns the stored millisecond time back into timetoken units, one second past the
            // last known message. For example, 1400000000000 ms becomes (1400000001000) * 10000 =
            // 14000000010000000.
            pubnub.history(channel.getId(), -1, (channel.getLastComeMessageTime()
                    + ONE_SECOND) * 10000, mCloudHistoryMessage);
        } else if (channel.getLastComeMessageTime() != -1) {
            // Covers a channel with no messages but a set time, such as one whose conversation was
            // deleted, so older messages are not fetched again.
            pubnub.history(channel.getId(), -1, (channel.getLastComeMessageTime()
                    + ONE_SECOND) * 10000, mCloudHistoryMessage);
        } else {
            if (!TextUtils.isEmpty(mSelectedChannelId)) {
                pubnub.history(channel.getId(), false, mCloudHistoryMessage);
            } else {
                // The current time in timetoken units, for example 1400000000000 ms gives
                // 14000000000000000.
                pubnub.history(channel.getId(), -1, System
                        .currentTimeMillis() * 10000, mCloudHistoryMessage);
            }
        }
    }

    private void saveCloudMessagesToLocal(Channel channel, JSONArray history)
            throws JSONException {
        // The first element of a PubNub history reply is the array of messages. Every fetched
        // message not already held counts as unread, both for the channel and for the total.
        JSONArray cloudMessages = history.getJSONArray(0);
        // An empty reply leaves the channel, its visibility and its file unchanged.
        if (cloudMessages.length() > 0) {
            channel.setVisibleToUser(true);
            for (int i = 0; i < cloudMessages.length(); i++) {
                JSONObject obj = cloudMessages.getJSONObject(i);
                ChatMessage chatMessage = ChatMessage.messageFromJSonObj(obj);
                if (channel.addChatMessage(chatMessage)) {
                    channel.setNumberOfNewMessage(channel.getNumberOfNewMessage() + 1);
                    numberOfNewMessage += 1;
                }
            }
            updateUIUnreadMessages();
            // Saves on whatever thread delivered the reply.
            writeToFile(channel);
        }
    }

    /**
     * Can be called from any thread; the badge is hidden when the total is 0 and otherwise shows
     * the number.
     */
    private void updateUIUnreadMessages() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (numberOfNewMessage == 0) {
                    tvUnreadMessages.setVisibility(View.GONE);
                } else {
                    tvUnreadMessages.setVisibility(View.VISIBLE);
                    tvUnreadMessages.setText(String.valueOf(numberOfNewMessage));
                }
            }
        });
    }

    /**
     * Refreshes the channel list only while Mingle is the shown fragment; otherwise nothing
     * happens.
     */
    private void notifyToMingleFragment() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCurrentFragment instanceof MingleFragment) {
                    MingleFragment mingleFragment = (MingleFragment)
                            mCurrentFragment;
                    mingleFragment.onChannelMessageUpdated();
                }
            }
        });
    }

    /**
     * Opens the chat screen through the Mingle fragment, and does nothing on other tabs.
     */
    private void startChatActivity() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mCurrentFragment instanceof MingleFragment) {
                    MingleFragment mingleFragment = (MingleFragment)
                            mCurrentFragment;
                    mingleFragment.startChatActivity();
                }
            }
        });
    }

    /**
     * Runs on a new thread. For a held channel it removes that channel's unread count from the
     * total, zeros it, saves the channel, then posts the badge, list refresh and chat start. An
     * unknown id changes nothing.
     */
    public void onChannelSelected(final String channelId) {
        Thread runnable = new Thread(new Runnable() {

            @Override
            public void run() {
                Channel channel = new Channel(channelId);
                if (mChannels.contains(channel)) {
                    Channel storedChannel = mChannels.get(mChannels
                            .indexOf(channel));
                    numberOfNewMessage -= storedChannel.getNumberOfNewMessage();
                    storedChannel.setNumberOfNewMessage(0);
                    writeToFile(storedChannel);
                    updateUIUnreadMessages();
                    notifyToMingleFragment();
                    startChatActivity();
                }
            }
        });
        runnable.start();
    }

    public void onChannelDeleteConversation(final String channelId) {
        Thread runnable = new Thread(new Runnable() {

            @Override
            public void run() {
                // Everything below depends on the channel's file having been deleted; if deletion
                // fails, memory and the list are left as they were.
                boolean success = getActivity().deleteFile(channelId);
                if (success) {
                    if (mCurrentFragment instanceof MingleFragment) {
                        Channel channel = new Channel(channelId);
                        if (mChannels.contains(channel)) {
                            Channel storedChannel = mChannels.get(mChannels
                                    .indexOf(channel));
                            numberOfNewMessage -= storedChannel.getNumberOfNewMessage();
                            updateUIUnreadMessages();
                            storedChannel.setNumberOfNewMessage(0);
                            if (storedChannel.getHistory() != null) {
                                storedChannel.getHistory().clear();
                            }
                            // Setting the last time to now makes later history requests start
                            // after the deletion, so the cleared messages are not fetched again.
                            storedChannel.setLastComeMessageTime(System
                                    .currentTimeMillis());
                            // Hidden, so this channel is left out of later refresh rounds until a
                            // new message makes it visible.
                            storedChannel.setVisibleToUser(false);
                            // Writes the emptied state back under the name just deleted, so the
                            // next start reads an empty history.
                            writeToFile(storedChannel);
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mCurrentFragment instanceof MingleFragment) {
                                ((MingleFragment) mCurrentFragment)
                                        .onChannelMessageUpdated();
                            }
                        }
                    });
                }
            }
        });
        runnable.start();
    }

    /**
     * Runs on a new thread. Image and mute state are changed and saved only while Mingle is shown,
     * but a list refresh is posted in every case.
     */
    public void onChannelUpdateInfo(final String channelId, final String updatedImageUrl,
                                    final boolean isMuted) {
        Thread runnable = new Thread(new Runnable() {

            @Override
            public void run() {
                if (mCurrentFragment instanceof MingleFragment) {
                    Channel channel = new Channel(channelId);
                    if (mChannels.contains(channel)) {
                        Channel storedChannel = mChannels.get(mChannels
                                .indexOf(channel));
                        storedChannel.setImage(updatedImageUrl);
                        storedChannel.setMuted(isMuted);
                        writeToFile(storedChannel);
                    }
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mCurrentFragment instanceof MingleFragment) {
                            ((MingleFragment) mCurrentFragment)
                                    .onChannelMessageUpdated();
                        }
                    }
                });
            }
        });
        runnable.start();
    }

    /**
     * Runs on the calling thread. When the channel's file is deleted, the channel leaves the list
     * and its unread count leaves the total; if deleteFile returns false, for example because no
     * file exists, nothing changes.
     */
    public void onChannelLeaveGroup(final String channelId) {
        boolean success = getActivity().deleteFile(channelId);
        if (success) {
            Channel channel = new Channel(channelId);
            if (mChannels.contains(channel)) {
                Channel storedChannel = mChannels.get(mChannels
                        .indexOf(channel));
                mChannels.remove(storedChannel);
                numberOfNewMessage -= storedChannel.getNumberOfNewMessage();
                updateUIUnreadMessages();
                if (mCurrentFragment instanceof MingleFragment) {
                    ((MingleFragment) mCurrentFragment)
                            .onChannelMessageUpdated();
                }
            }
        }
    }

    private void writeToFile(Channel channel) {
        // Stores the whole channel, including its history and counts, as Gson JSON.
        writeToFile(channel.getId(), mGson.toJson(channel));
    }

    /**
     * Overwrites the private file named after the channel id. An IO error is only printed, so the
     * previous save may stay or the file may be partly written.
     */
    private void writeToFile(String fileName, String jsonStr) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    openFileOutput(fileName, MODE_PRIVATE));
            outputStreamWriter.write(jsonStr);
            // Closing flushes the writer, so the JSON reaches the file only here.
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's lines joined without line breaks, which is fine for single-object JSON,
     * or null when the file cannot be opened or read.
     */
    private String readFromFile(String fileName) {
        String ret = null;

        try {
            InputStream inputStream = openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Shared by the room and one-to-one requests: closes the dialog and passes the error to the
     * application handler.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoadingDialog();
            TrippleApplication.handleWsError(getActivity(), error);
        }
    };

    Response.Listener<MingleOneToOneResponse> mOneToOneChatListener = new Response.Listener<MingleOneToOneResponse>() {

        @Override
        public void onResponse(MingleOneToOneResponse response) {
            if (response.isSuccess()) {
                // The server supplies the id of the new one-to-one channel. It becomes the
                // selected channel, is put first in the list unless held, and is the only history
                // awaited. While the room list still loads, its listener opens the selected channel.
                mSelectedChannelId = response.getChannelId();
                newOneOneChannel.setId(response.getChannelId());
                if (mChannels == null) {
                    return;
                }
                // Added only when not already held, so a repeated reply cannot list the channel
                // twice.
                if (!mChannels.contains(newOneOneChannel)) mChannels.add(0, newOneOneChannel);

                count = 0;
                checkSum = 1;
                // Mingle is shown before the history is requested, so the completion callback
                // finds it as the current fragment and can open the chat.
                switchToTab(MINGLE_TAB, new Bundle());
                getCloudMessageForChannel(newOneOneChannel);
            }
        }
    };

    private Response.Listener<ChatRooms> mChatRoomsRequestListener = new Response.Listener<ChatRooms>() {

        @Override
        public void onResponse(ChatRooms response) {
            // Subscribes to the returned channel groups so live messages can arrive.
            TrippleApplication.getInstance().subscribeToMessagingChannel(response.getChannelGroups());
            // A selected room the server no longer lists (e.g. left meanwhile) is not opened.
            if (!response.getChannels().contains(new Channel(mSelectedChannelId))) {
                mSelectedChannelId = null;
            }
            Log.i("ChatRoomsListener === ", "Get local history");
            if (response.getChannels().size() > 0) {
                // Side effect: setChannelList may start a history round for visible channels.
                count = 0; // reset counter value
                setChannelList(response.getChannels());

                // open the chat box of the selected channel directly
                if (mSelectedChannelId != null) {
                    Channel newChannel = new Channel(mSelectedChannelId);

                    // The history is fetched for the server's object, while the callback finds the
                    // held one by channel name.
                    Channel existingChannel = response.getChannels().get(response.getChannels().indexOf(newChannel));
                    // Only the selected channel is awaited, which replaces any count
                    // setChannelList made.
                    checkSum = 1;
                    switchToTab(tabIndex, new Bundle());
                    getCloudMessageForChannel(existingChannel);
                }
                // refresh the message history of visible channels from the cloud
                else if (actionTag == UiHelper.ACTION_TAG_NOTIFICATION_PRESSED) {
                    updateMessageHistoryFromCloud();
                }
            } else {
                // An empty server list leaves an empty, non-null list, so handleIncommingIntent
                // does not request it again.
                if (mChannels != null) {
                    mChannels.clear();
                } else {
                    mChannels = new ArrayList<Channel>();
                }
                dismissLoadingDialog();
            }
        }
    };

    com.pubnub.api.Callback mCloudHistoryMessage = new com.pubnub.api.Callback() {
        @Override
        public void successCallback(String channelName, Object message) {
            Log.i("bbbbb", message.toString());

            if (message instanceof JSONArray) {
                // Counts every reply, including the empty ones sent by errorCallback.
                count++;
                JSONArray history = (JSONArray) message;
                try {
                    Channel callbackChannel = new Channel(channelName);
                    Channel storedChannel = mChannels.get(mChannels
                            .indexOf(callbackChannel));

                    saveCloudMessagesToLocal(storedChannel, history);
                    // Only the last awaited reply finishes the round; the UI work is posted to the
                    // main thread.
                    if (count == checkSum) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // With a selection, its chat opens through onItemClick with no
                                // view and position -1, then the selection is cleared so a later
                                // round does not open it again.
                                if (!TextUtils.isEmpty(mSelectedChannelId)) {
                                    Channel tempChannel = new Channel(
                                            mSelectedChannelId);
                                    Channel selectedChannel = mChannels
                                            .get(mChannels
                                                    .indexOf(tempChannel));
                                    dismissLoadingDialog();
                                    if (mCurrentFragment instanceof MingleFragment) {
                                        ((MingleFragment) mCurrentFragment)
                                                .onItemClick(null,
                                                        selectedChannel, -1);
                                    }
                                    mSelectedChannelId = null;

                                } else {
                                    dismissLoadingDialog();
                                    notifyToMingleFragment();
                                    // This is where a Mingle switch deferred by
                                    // handleIncommingIntent finally happens, if Mingle is not yet
                                    // the shown fragment.
                                    if (tabIndex == MINGLE_TAB
                                            && !(mCurrentFragment instanceof MingleFragment)) {
                                        switchToTab(tabIndex, new Bundle());
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            // The reply built here is an array holding one empty message array, which
            // saveCloudMessagesToLocal treats as no messages.
            super.errorCallback(channel, error);
            // A failed reply counts as one with no messages toward checkSum, so one failed channel
            // does not stall completion.
            successCallback(channel, new JSONArray().put(new JSONArray()));
        }
    };
}
