/*
 * Receives Parse push broadcasts and works out the payload kind from its raw JSON text. It then
 * posts a system notification that opens MainActivity on the matching tab. Question, trip and
 * channel payloads are mapped to model classes with Gson and go through makePushNotification,
 * which also hands the item to the activity. Chat payloads are read by hand and only notified when
 * the application has no main activity registered.
 */
package com.peldebex.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.parse.ParsePushBroadcastReceiver;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.PushNewChannel;
import com.peldebex.model.PushQuestionReceive;
import com.peldebex.model.PushReceive;
import com.peldebex.model.PushTripReceive;
import com.peldebex.tripple.MainActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushReceiver extends ParsePushBroadcastReceiver {
    private static final String QUESTION_ID_KEY = "qnsId";
    private static final String TRIP_ID_KEY = "tripId";
    private static final String CHANNEL_KEY = "channel";
    private static final String USER_KEY = "user";

    public ParsePushReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The payload arrives as a JSON string in the Parse data extra. The base class's own
        // onReceive handling is not invoked.
        String message = intent.getExtras().getString("com.parse.Data");
        parseMessage(context, message);
    }

    public void parseMessage(Context context, String message) {
        LogUtils.w("push", "got/parse push message: " + message);

        if (!TextUtils.isEmpty(message)) {
            // The checks look for the key names anywhere in the raw text, in this order. So a
            // payload holding both "qnsId" and "tripId" counts as a question, and one holding both
            // "user" and "channel" counts as chat.
            if (message.contains(QUESTION_ID_KEY)) {
                // question
                PushQuestionReceive item = new Gson().fromJson(message, PushQuestionReceive.class);
                makePushNotification(context, item);
            } else if (message.contains(TRIP_ID_KEY)) {
                // trip
                PushTripReceive item = new Gson().fromJson(message, PushTripReceive.class);
                makePushNotification(context, item);
            } else if(message.contains(USER_KEY)){

                // Chat message
                // only notify when the main activity is not running
                if(TrippleApplication.getInstance().getMainAct() == null) {
                    try {
                        JSONObject messageObject = new JSONObject(message);
                        // Expects {"user":{"first_name":...},"content":...}. A missing key throws
                        // JSONException, which is printed, and the message is dropped.
                        JSONObject userObject = messageObject.getJSONObject("user");
                        String userName = userObject.getString("first_name");
                        String messageContent = messageObject.getString("content");
                        makeChatMessageNotification(context, userName, messageContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }else if(message.contains(CHANNEL_KEY)){
                // new channel
                PushNewChannel item = new Gson().fromJson(message, PushNewChannel.class);
                makePushNotification(context, item);
            }
        }
    }

    private void makeChatMessageNotification(Context context, String username, String chatMessage){
        Intent notifyIntent = new Intent(context, MainActivity.class);
        Bundle tabBundle = new Bundle();
        // Opens the app on the chat tab without passing the message itself.
        tabBundle.putInt("TAB_INDEX", MainActivity.MINGLE_TAB);
        notifyIntent.putExtras(tabBundle);

        String title = "Message from : " + username;
        UiHelper.makeSimpleNotification(context, R.drawable.ic_launcher, title,
                chatMessage, notifyIntent, true, true, true);
    }

    public static void makePushNotification(Context context, PushReceive item) {
        // go to main activity
        Intent intent = new Intent(context, MainActivity.class);
        // Reuses a MainActivity already at the top of the task instead of stacking a new one. It
        // also clears any activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // bundle for varieties tabs
        Bundle bundle = new Bundle();
        // A value of -1 marks an unrecognised subtype, and such items produce no notification.
        int tab = -1;
        int action = -1;
        if(item instanceof PushQuestionReceive){
            tab = MainActivity.ASK_TAB;
            action = UiHelper.ACTION_TAG_PUSH_NOTIFY_NEW_ANSWER;
        }
        else if(item instanceof PushTripReceive){
            tab = MainActivity.TRIPS_TAB;
            action = UiHelper.ACTION_TAG_PUSH_NOTIFY_NEW_TRIP;
        }
        else if(item instanceof PushNewChannel){
            tab = MainActivity.MINGLE_TAB;
            action = UiHelper.ACTION_TAG_PUSH_NOTIFY_NEW_CHANNEL;
        }

        if (tab != -1) {
            bundle.putInt("TAB_INDEX", tab);
            bundle.putInt("ACTION_TAG", action);
            // Sends the item itself so the activity can act on it. The tab index and action tag
            // tell the activity where to open and what to do.
            bundle.putParcelable("DATA_BUNDLE", item);

            intent.putExtras(bundle);
            UiHelper.makeSimpleNotification(context, R.drawable.ic_launcher, context.getString(R.string.app_name),
                    item.getAlert(), intent, true, false, false);
        }
    }
}
