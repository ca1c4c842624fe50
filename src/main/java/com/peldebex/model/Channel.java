/*
 * Besides the server's fields, it keeps the message history and the time of the newest message.
 * addChatMessage updates both together and drops duplicates. Equality and hashing use only the id,
 * so two instances with the same id match in lists and sets whatever their other fields hold.
 */
package com.peldebex.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A chat channel: the server's fields plus the local history and unread state, all saved whole with Gson.
 */
public class Channel {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    @SerializedName("oneToOne")
    private boolean oneToOne;

    /**
     * Members, searched by getLastUserSpoke to turn a sender id into a first name.
     */
    @SerializedName("users")
    private ArrayList<UserProfileShort> users;

    @SerializedName("overlap")
    private ArrayList<Long> overlap;

    @SerializedName("muted")
    private boolean muted;

    @SerializedName("history")
    private ArrayList<ChatMessage> history;

    /**
     * Unread count; nothing in this class changes it except its setter.
     */
    @SerializedName("numberOfNewMessage")
    private int numberOfNewMessage;

    /**
     * A stored JSON without this key keeps the default of true, since Gson builds the object
     * through the no-argument constructor.
     */
    @SerializedName("visibleToUser")
    private boolean visibleToUser = true;

    /**
     * Time of the newest known message in ms; -1 when none is known.
     */
    @SerializedName("lastComeMessageTime")
    private long lastComeMessageTime = -1;

    public Channel() {
    }

    public Channel(String id) {
        this.id = id;
    }

    public Channel(String name, String image, String id, boolean oneToOne, ArrayList<UserProfileShort> users) {
        this.name = name;
        this.image = image;
        this.id = id;
        this.oneToOne = oneToOne;
        this.users = users;
    }

    /**
     * Appends the message unless the history already holds one with the same sender, time and
     * content, and moves the last message time up to it. Returns whether it was appended.
     */
    public boolean addChatMessage(ChatMessage message) {
        // The history is created on first use, so a channel loaded without one can still take
        // messages.
        if (history == null) {
            history = new ArrayList<ChatMessage>();
        }
        // The scan is linear, so each add costs time in proportion to the history length. A
        // message delivered again with the same sender, time and content returns false and leaves
        // the history and last time unchanged.
        for (ChatMessage held : history) {
            if (held.getTimeSentInMillis() == message.getTimeSentInMillis()
                    && TextUtils.equals(held.getSenderId(), message.getSenderId())
                    && TextUtils.equals(held.getContent(), message.getContent())) {
                return false;
            }
        }
        history.add(message);
        // A late message is still appended at the end but does not move the time back: with a last
        // time of 2000, a message at 1500 leaves 2000.
        if (message.getTimeSentInMillis() > lastComeMessageTime) {
            lastComeMessageTime = message.getTimeSentInMillis();
        }
        return true;
    }

    /**
     * First name of the member with the given id, or "" when no member has it.
     */
    public String getLastUserSpoke(String senderId) {
        if (users != null) {
            for (UserProfileShort user : users) {
                if (TextUtils.equals(user.getId(), senderId)) {
                    return user.getFirstName();
                }
            }
        }
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        // Two channels with null ids are equal, because TextUtils.equals treats two nulls as
        // equal.
        return obj instanceof Channel && TextUtils.equals(id, ((Channel) obj).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isOneToOne() {
        return oneToOne;
    }

    public ArrayList<UserProfileShort> getUsers() {
        return users;
    }

    public ArrayList<Long> getOverlap() {
        return overlap;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public ArrayList<ChatMessage> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<ChatMessage> history) {
        this.history = history;
    }

    public int getNumberOfNewMessage() {
        return numberOfNewMessage;
    }

    public void setNumberOfNewMessage(int numberOfNewMessage) {
        this.numberOfNewMessage = numberOfNewMessage;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    public long getLastComeMessageTime() {
        return lastComeMessageTime;
    }

    public void setLastComeMessageTime(long lastComeMessageTime) {
        this.lastComeMessageTime = lastComeMessageTime;
    }
}
