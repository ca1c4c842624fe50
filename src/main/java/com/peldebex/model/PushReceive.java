/*
 * Base of the push payloads. It holds the alert text and parcels it first, so each subclass calls
 * super before it writes or reads its own id field.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A Parse push payload; subclasses add the id of the item the push is about.
 */
public abstract class PushReceive implements Parcelable {

    @SerializedName("alert")
    protected String alert;

    public PushReceive() {
    }

    protected PushReceive(Parcel in) {
        alert = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alert);
    }

    /**
     * No file descriptors are parcelled, so the flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlert() {
        return alert;
    }
}
