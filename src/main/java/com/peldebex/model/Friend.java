/*
 * Gson and Parcelable model of a friend that adds birthday, origin, current location, institution
 * and description to the short profile. Search matches the parent's keys or, if present, the
 * current location. Age is worked out by a UserProfile built from this friend. Parceling writes
 * the parent's fields first and then these five in a fixed order, and the Parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A friend of the current user: the short profile plus the profile details shown on the friend's page.
 */
public class Friend extends UserProfileShort {

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("from_location")
    private String fromLocation;

    @SerializedName("current_location")
    private UserLocation currentLocation;

    @SerializedName("institution")
    private String institution;

    @SerializedName("description")
    private String description;

    public Friend() {
    }

    @Override
    public boolean containsSearchKey(String searchKey) {
        // A null current location is skipped, so only the parent's match counts.
        return super.containsSearchKey(searchKey)
                || (currentLocation != null && currentLocation.containsSearchKey(searchKey));
    }

    public String getFullNameWithSpace() {
        return getFullName(" ");
    }

    public String getAges() {
        // Builds a new UserProfile from this friend on every call and takes its age text.
        return new UserProfile(this).getAges();
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public UserLocation getCurrentLocation() {
        return currentLocation;
    }

    public String getInstitution() {
        return institution;
    }

    public String getDescription() {
        return description;
    }

    public Friend(Parcel in) {
        // The parent's fields come first in the parcel, matching writeToParcel.
        super(in);
        birthday = in.readString();
        fromLocation = in.readString();
        // Needs UserLocation's class loader to rebuild the nested object; a null written by
        // writeParcelable reads back as null.
        currentLocation = in.readParcelable(UserLocation.class.getClassLoader());
        institution = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(birthday);
        dest.writeString(fromLocation);
        dest.writeParcelable(currentLocation, flags);
        dest.writeString(institution);
        dest.writeString(description);
    }

    /**
     * Android uses this to rebuild Friend objects from a Parcel, for example one passed in Intent
     * extras.
     */
    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
