/*
 * Footprint is a user's visit to a location over a time span, parcelable so it can be passed
 * between Android components. Gson fills it from JSON, and the copy constructor and Parcel
 * constructor rebuild it. Identity for equals is the id alone. Its header name and id group
 * footprints in a list by their formatted start date.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.peldebex.adapter.IBlackHeader;
import com.peldebex.helper.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Header name and header id come from the start date. Search and parceling read every stored
 * field.
 */
public class Footprint extends BaseIdModel implements Parcelable, IBlackHeader {

    @SerializedName("id")
    private String id;

    @SerializedName("user")
    private UserProfileShort user;

    @SerializedName("location")
    private UserLocation location;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("start_date")
    private long startDate;

    @SerializedName("end_date")
    private long endDate;

    public Footprint() {
    }

    //Copy constructor
    public Footprint(Footprint footprint) {
        if (footprint != null) {
            id = footprint.id;
            user = footprint.user;
            location = footprint.location;
            images = (List<String>) ((ArrayList<String>) footprint.getImages()).clone();
            startDate = footprint.startDate;
            endDate = footprint.endDate;
        }
    }

    @Override
    public boolean equals(Object another) {
        boolean equal = false;
        if (another instanceof Footprint) {
            Footprint t = (Footprint) another;
            equal = TextUtils.equals(t.getId(), getId());
        }
        return equal;

    }

    @Override
    public String toString() {
        return Utils.convertEpochTimestampToDate(startDate) + " - " + Utils.convertEpochTimestampToDate(endDate);
    }

    @Override
    public String getHeaderName() {
        return Utils.convertEpochTimestampToDate(getStartDate());
    }

    @Override
    public long getHeaderId() {
        return getHeaderName().hashCode();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserProfileShort getUser() {
        return user;
    }

    public void setUser(UserProfileShort user) {
        this.user = user;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }

    /**
     * Lazily replaces a null list with an empty ArrayList and keeps it, so callers never get null
     * and later edits to the returned list are stored.
     */
    public List<String> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }

        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    /**
     * Uses only its arguments, not this instance. A tie goes to item2: with both start dates at
     * 100, item1 <= item2 holds and item2 is returned. Both arguments must be non-null.
     */
    public Footprint getRecent(Footprint item1, Footprint item2) {
        Footprint recent = item1;
        if (item1.getStartDate() <= item2.getStartDate()) {
            recent = item2;
        }

        return recent;
    }

    /**
     * True only when every field is unset: no id, both dates 0, no user or location, and no
     * images.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(id) && startDate == 0 && endDate == 0 && user == null && location == null && Utils.isEmpty(images);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing either order without
     * the other mixes up the values.
     */
    public Footprint(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        user = (UserProfileShort) in.readValue(UserProfileShort.class.getClassLoader());
        location = (UserLocation) in.readValue(UserLocation.class.getClassLoader());
        images = in.createStringArrayList();
        startDate = in.readLong();
        endDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(id);
        out.writeValue(user);
        out.writeValue(location);
        out.writeStringList(images);
        out.writeLong(startDate);
        out.writeLong(endDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Footprint> CREATOR = new Parcelable.Creator<Footprint>() {
        @Override
        public Footprint createFromParcel(Parcel in) {
            return new Footprint(in);
        }

        @Override
        public Footprint[] newArray(int size) {
            return new Footprint[size];
        }
    };
}
