/*
 * Messages are built either locally with newInstance, stamped with the device clock, or from
 * received JSON with messageFromJSonObj. toJsonObj writes the same three keys for sending. The
 * same key constants serve Gson and the org.json methods, so renaming one changes both formats.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.peldebex.tripple.TrippleApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message as published to PubNub, kept in a channel's history and passed to the chat screen.
 */
public class ChatMessage implements Parcelable {

    private static final String SENDER_ID = "senderId";
    private static final String CONTENT = "content";
    private static final String CREATED_AT = "createdAt";

    @SerializedName(SENDER_ID)
    private String senderId;

    @SerializedName(CONTENT)
    private String content;

    @SerializedName(CREATED_AT)
    private long createdAt;

    public ChatMessage() {
    }

    public static ChatMessage newInstance(String senderId, String content) {
        ChatMessage message = new ChatMessage();
        message.senderId = senderId;
        message.content = content;
        // Device clock time in ms; together with sender and content, it is what Channel compares
        // to spot duplicates.
        message.createdAt = System.currentTimeMillis();
        return message;
    }

    public static ChatMessage messageFromJSonObj(JSONObject obj) throws JSONException {
        ChatMessage message = new ChatMessage();
        // getString and getLong throw JSONException when a key is missing, so a partial message is
        // rejected rather than built.
        message.senderId = obj.getString(SENDER_ID);
        message.content = obj.getString(CONTENT);
        message.createdAt = obj.getLong(CREATED_AT);
        return message;
    }

    public JSONObject toJsonObj() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(SENDER_ID, senderId);
            obj.put(CONTENT, content);
            obj.put(CREATED_AT, createdAt);
            return obj;
        } catch (JSONException e) {
            // The keys are non-null constants, so this branch is not expected to run; if it does,
            // callers get null.
            return null;
        }
    }

    public String getSenderId() {
        return senderId;
    }

    public String getContent() {
        return content;
    }

    public long getTimeSentInMillis() {
        return createdAt;
    }

    public boolean isMine() {
        // Compares with the id of the profile held by TrippleApplication; a null senderId throws
        // NullPointerException.
        return senderId.equals(TrippleApplication.getUserProfile().getId());
    }

    public ChatMessage(Parcel in) {
        // The read order must mirror writeToParcel: sender, content, then time.
        senderId = in.readString();
        content = in.readString();
        createdAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(senderId);
        dest.writeString(content);
        dest.writeLong(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
