/*
 * Keeps the profile and the location list in static fields, loaded lazily from preferences and
 * replaced by login and settings replies. The main screen registers from creation until it
 * finishes, and the chat screen only while it is resumed. The PubNub client is set from outside,
 * and each subscription adds only new channel groups, all sharing one callback. That callback
 * hands each message to whichever registered screens exist at that moment. Web-service errors go
 * through one handler that either logs the user out on 401/403 or shows a toast.
 */
package com.peldebex.tripple;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.google.gson.Gson;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.ChatMessage;
import com.peldebex.model.LocationsResponse;
import com.peldebex.model.UserLocation;
import com.peldebex.model.UserProfile;
import com.peldebex.receiver.ParseHelper;
import com.peldebex.request.ApiHelper;
import com.peldebex.request.FacebookLoginRequest;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide state: the signed-in profile, cached locations, the running main and chat screens,
 * and the PubNub subscription that feeds them incoming chat messages.
 */
public class TrippleApplication extends Application {
    /**
     * false builds against the staging server.
     */
    public static final boolean IS_PRODUCTION_VERSION = false;

    /**
     * Tag of every queued Volley request.
     */
    public static final String TAG = "app_requests";

    /**
     * Assigned first in onCreate, before super, so static helpers such as handleWsError can fall
     * back to it.
     */
    private static TrippleApplication mInstance;
    private static UserProfile mUserProfile;
    /**
     * Held for the life of the process once decoded from the stored JSON.
     */
    private static List<UserLocation> mLocations;

    private MainActivity mMainAct;
    private ChatActivity mChatAct;
    private Pubnub mPubnub;
    private final Set<String> mSubscribedGroups = new HashSet<String>();

    @Override
    public void onCreate() {
        mInstance = this;
        super.onCreate();
        // Logging is on whenever the build is not the production one.
        LogUtils.setLoggable(!IS_PRODUCTION_VERSION);
        ParseHelper.initParsePush(this);
    }

    public static TrippleApplication getInstance() {
        return mInstance;
    }

    /**
     * Rebuilt from the stored login reply when not held in memory; null when logged out.
     */
    public static UserProfile getUserProfile() {
        if (mUserProfile == null) {
            String json = PreferenceHelper.getUserInfoJsonString();
            if (json != null) {
                // If nothing is stored, the field stays null and preferences are read again on the
                // next call.
                mUserProfile = new Gson().fromJson(json, UserProfile.class);
            }
        }
        return mUserProfile;
    }

    /**
     * Marks the profile as updated so that the profile screen redraws it.
     */
    public static void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
        // userProfile must not be null, since the flag is set on it.
        userProfile.setUpdated(true);
    }

    public static boolean isCurrentUser(String userId) {
        UserProfile userProfile = getUserProfile();
        // False when logged out or when userId is null.
        return userProfile != null && userId != null && userId.equals(userProfile.getId());
    }

    public static List<UserLocation> getLocations() {
        if (mLocations == null) {
            String json = PreferenceHelper.getLocations();
            if (json != null) {
                // Preferences hold the whole locations reply, and only its list is kept.
                mLocations = new Gson().fromJson(json, LocationsResponse.class).getLocations();
            }
        }
        return mLocations;
    }

    public static void setLocations(List<UserLocation> locations) {
        mLocations = locations;
    }

    /**
     * Signs in on the server with the Facebook token. Returns whether the request was queued; once
     * the reply is in, onLoading runs while the session is stored, then onLoggedIn.
     */
    public static <T extends Context & Response.ErrorListener> boolean login(String fbAccessToken, T act, final Runnable onLoading, final Runnable onLoggedIn) {
        return MyVolleySingleton.addToRequestQueue(act, new FacebookLoginRequest(act, act, new Response.Listener<UserProfile>() {
            @Override
            public void onResponse(UserProfile userProfile) {
                // onLoading runs before the profile and token are stored, and onLoggedIn runs
                // after.
                onLoading.run();
                setUserProfile(userProfile);
                PreferenceHelper.saveAccessToken(userProfile.getAccessToken());
                // Links push notifications to the signed-in user's id.
                ParseHelper.initParseInstallation(userProfile.getId(), 0);
                onLoggedIn.run();
            }
        }, fbAccessToken));
    }

    /**
     * Shows the server's error. A 401 or 403 means the session is no longer valid: the user is
     * logged out and sent back to the login screen.
     */
    public static void handleWsError(Context ctx, VolleyError error) {
        if (ctx == null) {
            // Falls back to the application instance when no context is given.
            ctx = mInstance;
        }
        NetworkResponse response = error.networkResponse;
        if (response != null && (response.statusCode == 401 || response.statusCode == 403)) {
            // Clears the stored info, the push user id, the Facebook session and the in-memory
            // profile, so the next getUserProfile call goes back to preferences.
            PreferenceHelper.clearInfo(ctx);
            ParseHelper.clearUserId();
            Session session = Session.getActiveSession();
            if (session == null) {
                // With no active Facebook session, a new one is created just to clear any cached
                // token.
                session = new Session(ctx);
            }
            session.closeAndClearTokenInformation();
            mUserProfile = null;
            Intent intent = new Intent(ctx, OnBoardingActivity.class);
            intent.putExtra(UiHelper.IS_LOGOUT, true);
            // NEW_TASK is required when ctx is the application, and CLEAR_TASK drops every screen
            // so Back cannot return into the logged-out app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        } else {
            String message = null;
            if (response != null && response.data != null) {
                // The body is decoded with the platform default charset and parsed for the
                // server's message; an empty result falls back to the generic error text.
                message = ApiHelper.getErrorMessage(new String(response.data));
            }
            UiHelper.makeShortToast(ctx, TextUtils.isEmpty(message) ? ctx.getString(R.string.error) : message);
        }
    }

    /**
     * Null while the main screen is not running.
     */
    public MainActivity getMainAct() {
        return mMainAct;
    }

    public void onMainActivityCreated(MainActivity mainActivity) {
        mMainAct = mainActivity;
    }

    /**
     * A newer MainActivity may already have replaced the one being destroyed; only a finishing
     * instance is let go.
     */
    public void onMainActivityDestroyed() {
        if (mMainAct != null && mMainAct.isFinishing()) {
            mMainAct = null;
        }
    }

    public void onChatActivityResumed(ChatActivity chatActivity) {
        // Only a resumed chat screen receives messages directly, and pausing clears it.
        mChatAct = chatActivity;
    }

    public void onChatActivityPaused() {
        mChatAct = null;
    }

    public Pubnub getPubnub() {
        return mPubnub;
    }

    public void setPubnub(Pubnub pubnub) {
        mPubnub = pubnub;
    }

    /**
     * Subscribes to the channel groups not yet subscribed; called on every chat-room load.
     */
    public void subscribeToMessagingChannel(String[] channelGroups) {
        List<String> newGroups = new ArrayList<String>();
        // channelGroups must not be null.
        for (String group : channelGroups) {
            if (!mSubscribedGroups.contains(group)) {
                newGroups.add(group);
            }
        }
        if (newGroups.isEmpty()) {
            return;
        }
        try {
            // mPubnub must already be set through setPubnub. Groups are recorded only after the
            // call succeeds, so a failed subscribe is tried again on the next load.
            mPubnub.channelGroupSubscribe(newGroups.toArray(new String[newGroups.size()]), mMessageCallback);
            mSubscribedGroups.addAll(newGroups);
        } catch (PubnubException e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Runs on a PubNub thread. The open chat shows the message at once; the main screen stores it
     * and counts it unread unless it was shown. A group subscription passes the group's name as the
     * first argument: the room's channel and the timetoken are read from the envelope.
     */
    private final Callback mMessageCallback = new Callback() {
        @Override
        public void successCallbackV2(String group, Object message, JSONObject envelope) {
            // Both screens are copied into locals once, so a pause or destroy during this callback
            // cannot null them midway.
            ChatActivity chatAct = mChatAct;
            MainActivity mainAct = mMainAct;
            try {
                String channel = envelope.getString("channel");
                // A missing key throws JSONException, and the message is dropped after logging.
                String timetoken = envelope.getJSONObject("publish_timetoken").getString("timetoken");
                ChatMessage chatMessage = ChatMessage.messageFromJSonObj((JSONObject) message);
                // A message counts as shown only when the resumed chat screen has this channel
                // open.
                boolean isShown = chatAct != null && chatAct.isCurrentOpenedChannel(channel);
                if (isShown) {
                    chatAct.addAnMessage(chatMessage);
                }
                // The main screen records the message only after its channel list has loaded.
                if (mainAct != null && mainAct.getChannelList() != null) {
                    mainAct.addMessageToChannel(channel, chatMessage, timetoken, isShown);
                }
            } catch (JSONException e) {
                LogUtils.printStackTrace(e);
            }
        }
    };
}
