/*
 * Push payload about a question: the alert text from PushReceive plus the qnsId string. Both
 * parcel reading and writing handle the parent's alert before qnsId, and the two orders must stay
 * matched. CREATOR lets Android rebuild instances from a Parcel.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushQuestionReceive extends PushReceive {

    @SerializedName("qnsId")
    protected String qnsId;

    public PushQuestionReceive() {
    }

    public PushQuestionReceive(Parcel in) {
        super(in);
        qnsId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(qnsId);
    }

    public static final Parcelable.Creator<PushQuestionReceive> CREATOR = new Parcelable.Creator<PushQuestionReceive>() {
        @Override
        public PushQuestionReceive createFromParcel(Parcel source) {
            return new PushQuestionReceive(source);
        }

        @Override
        public PushQuestionReceive[] newArray(int size) {
            return new PushQuestionReceive[size];
        }
    };
}
