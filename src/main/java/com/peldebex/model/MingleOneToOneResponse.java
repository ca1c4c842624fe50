/*
 * Gson model that adds a channel id to the success flag inherited from SuccessResponse; channelId
 * is null when absent.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the one-to-one channel request: success flag and the channel id.
 */
public class MingleOneToOneResponse extends SuccessResponse {

    @SerializedName("channelId")
    protected String channelId;

    public String getChannelId() {
        return channelId;
    }
}
