/*
 * Push payload about a trip: the alert text from PushReceive plus a trip id read from the JSON key
 * "tripId". The Parcel constructor reads the parent's alert first and then the id, mirroring
 * writeToParcel. CREATOR lets Android rebuild it from a Parcel.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushTripReceive extends PushReceive {

    @SerializedName("tripId")
    protected String tripId;

    public PushTripReceive() {
    }

    public PushTripReceive(Parcel in) {
        super(in);
        // Order must match writeToParcel.
        tripId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tripId);
    }

    public String getTripId() {
        return tripId;
    }

    public static final Parcelable.Creator<PushTripReceive> CREATOR = new Parcelable.Creator<PushTripReceive>() {
        @Override
        public PushTripReceive createFromParcel(Parcel source) {
            return new PushTripReceive(source);
        }

        @Override
        public PushTripReceive[] newArray(int size) {
            return new PushTripReceive[size];
        }
    };
}
