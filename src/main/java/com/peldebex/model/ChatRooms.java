/*
 * Gson model of the chat-room reply: the user's channels, plus the channel group names as a String
 * array, the form subscribeToMessagingChannel accepts.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's chat channels and the PubNub channel groups to subscribe to.
 */
public class ChatRooms {

    @SerializedName("channels")
    protected ArrayList<Channel> channels;

    /**
     * Null when the reply lacks the key, since Gson leaves absent object fields unset.
     */
    @SerializedName("channelGroups")
    protected String[] channelGroups;

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public String[] getChannelGroups() {
        return channelGroups;
    }
}
