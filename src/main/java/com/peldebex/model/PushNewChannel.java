/*
 * Push payload about a chat channel: the alert text from PushReceive plus a channel id read from
 * the JSON key "channel". The Parcel constructor reads the parent's alert first and then the id,
 * mirroring writeToParcel. CREATOR lets Android rebuild it from a Parcel.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushNewChannel extends PushReceive {

    @SerializedName("channel")
    protected String channelId;

    public PushNewChannel() {
    }

    public PushNewChannel(Parcel in) {
        super(in);
        // Order must match writeToParcel.
        channelId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(channelId);
    }

    public String getChannelId() {
        return channelId;
    }

    public static final Parcelable.Creator<PushNewChannel> CREATOR = new Parcelable.Creator<PushNewChannel>() {
        @Override
        public PushNewChannel createFromParcel(Parcel source) {
            return new PushNewChannel(source);
        }

        @Override
        public PushNewChannel[] newArray(int size) {
            return new PushNewChannel[size];
        }
    };
}
