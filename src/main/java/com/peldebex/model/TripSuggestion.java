/*
 * Models a suggestion tied to a trip by its id: a place with coordinates, an image, text, an
 * author, a like count and like, favourite and to-do flags. Gson fills it from JSON and it travels
 * between Android components as a Parcelable. update merges another copy into this one by filling
 * only the values that are still empty. The Parcel constructor reads fields in the same order
 * writeToParcel writes them. Equality is by id.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.tripple.TrippleApplication;

public class TripSuggestion extends BaseIdModel implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("activities")
    private int[] activities;

    @SerializedName("address")
    private String address;

    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    @SerializedName("image")
    private String image;

    @SerializedName("content")
    private String content;

    @SerializedName("user")
    private UserProfileShort user;

    @SerializedName("trip")
    private String tripId;

    @SerializedName("likes")
    private int likes;

    @SerializedName("createdAt")
    private long createdAt;

    @SerializedName("like_state")
    private boolean likeState;

    @SerializedName("fav_state")
    private boolean favState;

    @SerializedName("todoOnly")
    private boolean todoOnly;

    public TripSuggestion() {
    }

    public void update(TripSuggestion model) {
        if (TextUtils.isEmpty(id)) {
            id = model.id;
        }
        if (Utils.isEmpty(activities)) {
            activities = model.activities;
        }
        if (TextUtils.isEmpty(address)) {
            address = model.address;
        }
        // A coordinate of exactly 0 counts as missing, the same value writeToParcel writes for a
        // null coordinate.
        if (lat == null || lat == 0) {
            lat = model.lat;
        }
        if (lng == null || lng == 0) {
            lng = model.lng;
        }
        if (TextUtils.isEmpty(image)) {
            image = model.image;
        }
        if (TextUtils.isEmpty(content)) {
            content = model.content;
        }
        if (user == null) {
            user = model.user;
        }
        if (TextUtils.isEmpty(tripId)) {
            tripId = model.tripId;
        }
        if (likes == 0) {
            likes = model.likes;
        }
        if (createdAt == 0) {
            createdAt = model.createdAt;
        }
        // A false flag is treated as unset, so a merge can turn likeState or favState on but never
        // off.
        if (!likeState) {
            likeState = model.likeState;
        }
        if (!favState) {
            favState = model.favState;
        }
    }

    @Override
    public String toString() {
        return "id=" + id + ", content=" + content + ", favState=" + favState + ", ";
    }

    @Override
    public boolean equals(Object other) {
        // Compares ids with compareTo, so this suggestion's id must not be null.
        return other instanceof TripSuggestion &&
                getId().compareTo(((TripSuggestion) other).getId()) == 0;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int[] getActivities() {
        return activities;
    }

    public void setActivities(int[] activities) {
        this.activities = activities;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserProfileShort getUser() {
        return user;
    }

    public void setUser(UserProfileShort user) {
        this.user = user;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        // Negative counts are stored as zero
        this.likes = likes < 0 ? 0 : likes;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isLikeState() {
        return likeState;
    }

    public void setLikeState(boolean likeState) {
        this.likeState = likeState;
    }

    public boolean isFavState() {
        return favState;
    }

    public void setFavState(boolean favState) {
        this.favState = favState;
    }

    public boolean isTodoOnly() {
        return todoOnly;
    }

    public void setTodoOnly(boolean todoOnly) {
        this.todoOnly = todoOnly;
    }

    public String getUpdateTime() {
        // Turns the hours passed since createdAt into display text, using the application instance
        // as context.
        return UiHelper.getUpdateTimeString(TrippleApplication.getInstance(), Utils.getPassedHour(getCreatedAt()));
    }

    /**
     * Reads in writeToParcel's order. lat and lng come back as 0.0 when they were null at writing
     * time, and each flag is an int where 1 means true.
     */
    public TripSuggestion(Parcel in) {
        id = in.readString();
        activities = in.createIntArray();
        address = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        image = in.readString();
        content = in.readString();
        user = (UserProfileShort) in.readValue(UserProfileShort.class.getClassLoader());
        tripId = in.readString();
        likes = in.readInt();
        createdAt = in.readLong();
        likeState = in.readInt() == 1;
        favState = in.readInt() == 1;
        todoOnly = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeIntArray(activities);
        dest.writeString(address);
        // A Double cannot be written as null here, so a null coordinate is written as 0, which
        // update later treats as missing.
        dest.writeDouble(lat == null ? 0 : lat);
        dest.writeDouble(lng == null ? 0 : lng);
        dest.writeString(image);
        dest.writeString(content);
        dest.writeValue(user);
        dest.writeString(tripId);
        dest.writeInt(likes);
        dest.writeLong(createdAt);
        // Flags go as ints, 1 for true, to match the constructor's == 1 checks.
        dest.writeInt(likeState ? 1 : 0);
        dest.writeInt(favState ? 1 : 0);
        dest.writeInt(todoOnly ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TripSuggestion> CREATOR = new Creator<TripSuggestion>() {
        @Override
        public TripSuggestion createFromParcel(Parcel in) {
            return new TripSuggestion(in);
        }

        @Override
        public TripSuggestion[] newArray(int size) {
            return new TripSuggestion[size];
        }
    };
}
