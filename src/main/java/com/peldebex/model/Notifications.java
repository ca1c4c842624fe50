/*
 * Notifications holds four on/off notification settings (ask, trips, friends, chat) that Gson maps
 * by key and that Android can parcel. Each flag is stored as a Boolean. Each is written to a
 * Parcel as an int, 1 or 0, and read back in the same order, with any nonzero int meaning true.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The Parcel constructor and writeToParcel must keep the same flag order.
 */
public class Notifications implements Parcelable {

    @SerializedName("ask")
    private Boolean ask;

    @SerializedName("trips")
    private Boolean trips;

    @SerializedName("friends")
    private Boolean friends;

    @SerializedName("chat")
    private Boolean chat;

    public Notifications(boolean ask, boolean trips, boolean friends, boolean chat) {
        this.ask = ask;
        this.trips = trips;
        this.friends = friends;
        this.chat = chat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ask ? 1 : 0);
        out.writeInt(trips ? 1 : 0);
        out.writeInt(friends ? 1 : 0);
        out.writeInt(chat ? 1 : 0);
    }

    /**
     * Reads the four ints in writeToParcel's order and turns each into true when it is not 0, so a
     * parcelled 1 comes back as true.
     */
    public Notifications(Parcel in) {
        ask = in.readInt() != 0;
        trips = in.readInt() != 0;
        friends = in.readInt() != 0;
        chat = in.readInt() != 0;
    }

    @Override
    public String toString() {
        return "ask=" + ask + ", trips=" + trips + ", friends=" + friends + ", chat=" + chat;
    }

    public Boolean getAsk() {
        return ask;
    }

    public void setAsk(Boolean ask) {
        this.ask = ask;
    }

    public Boolean getTrips() {
        return trips;
    }

    public void setTrips(Boolean trips) {
        this.trips = trips;
    }

    public Boolean getFriends() {
        return friends;
    }

    public void setFriends(Boolean friends) {
        this.friends = friends;
    }

    public Boolean getChat() {
        return chat;
    }

    public void setChat(Boolean chat) {
        this.chat = chat;
    }

    public static final Parcelable.Creator<Notifications> CREATOR = new Parcelable.Creator<Notifications>() {
        @Override
        public Notifications createFromParcel(Parcel in) {
            return new Notifications(in);
        }

        @Override
        public Notifications[] newArray(int size) {
            return new Notifications[size];
        }
    };
}
