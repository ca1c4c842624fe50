/*
 * Models a trip that Gson fills from JSON, carries it between Android components as a Parcelable,
 * and gives list adapters a section header and search matching. The tripType field says whether
 * the trip is shown in a feed or in the user's own list, and that choice decides whether headers
 * group by end date or by capitalised status. The status helpers compare the status string with
 * ApiHelper constants and combine that with whether the current user is tagged to decide editing
 * rights. writeToParcel and the Parcel constructor must keep the same field order and the same
 * presence bytes.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.peldebex.adapter.IBlackHeader;
import com.peldebex.helper.BaseFilter;
import com.peldebex.helper.IFilterModel;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.request.ApiHelper;
import com.peldebex.tripple.TrippleApplication;

import java.util.ArrayList;
import java.util.List;

public class Trip extends BaseIdModel implements Parcelable, IBlackHeader, IFilterModel {

    @SerializedName("id")
    private String id;

    @SerializedName("user")
    private UserProfileShort user;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("location")
    private UserLocation location;

    @SerializedName("start_date")
    private Long startDate;

    @SerializedName("end_date")
    private Long endDate;

    @SerializedName("certainty")
    private Integer certainty;

    @SerializedName("privacy")
    private String privacy;

    @SerializedName("status")
    private String status;

    @SerializedName("tagged_friends")
    private ArrayList<UserProfileShort> taggedFriends;

    @SerializedName("responders")
    private List<String> responders;

    @SerializedName("dateEditable")
    private boolean dateEditable;

    @SerializedName("createdAt")
    private Long createdAt;

    @SerializedName("activities")
    private int[] activities;

    @SerializedName("acceptingResponse")
    private boolean acceptingResponse;

    @SerializedName("overlap")
    private ArrayList<Long> overlap;

    @SerializedName("related_trip")
    private boolean relatedTrip;

    @SerializedName("suggestions")
    private List<TripSuggestion> suggestions;

    /**
     * Defaults to TRIP_FEED and is read by getHeaderName. Neither update nor the Parcel code
     * carries it, so a copy made either way starts as TRIP_FEED.
     */
    public TripType tripType = TripType.TRIP_FEED;

    public Trip() {
    }

    /**
     * Copies every field from model by reference except overlap, relatedTrip, suggestions and
     * tripType, which keep this object's values. The lists and arrays end up shared between the
     * two objects.
     */
    public void update(Trip model) {
        id = model.id;
        user = model.user;
        images = model.images;
        location = model.location;
        startDate = model.startDate;
        endDate = model.endDate;
        certainty = model.certainty;
        privacy = model.privacy;
        status = model.status;
        taggedFriends = model.taggedFriends;
        responders = model.responders;
        activities = model.activities;
        dateEditable = model.dateEditable;
        createdAt = model.createdAt;
        acceptingResponse = model.acceptingResponse;
    }

    @Override
    public boolean containsSearchKey(String searchKey) {
        // Matches on the location text or through BaseFilter on the tagged friends. location must
        // be non-null here, and taggedFriends is passed as stored rather than through its
        // null-safe getter.
        return getLocation().containsSearchKey(searchKey) ||
                BaseFilter.isMatchSearchKey(searchKey, taggedFriends);
    }

    @Override
    public String getHeaderName() {
        // Feed trips group under their end date, formatted by Utils. A feed trip with no end date
        // falls through to the later checks.
        if (tripType == TripType.TRIP_FEED && getEndDate() != null) {
            return Utils.convertEpochTimestampToDate(getEndDate());
        }
        // Own trips group by status with its first letter upper-cased, so "planning" becomes
        // "Planning". The isEmpty check keeps substring from failing on a null or empty status.
        if (tripType == TripType.MY_TRIP && !TextUtils.isEmpty(getStatus())) {
            return getStatus().substring(0, 1).toUpperCase() + getStatus().substring(1);
        }
        // Neither case applied, for example a feed trip without an end date or an own trip without
        // a status, so the trip goes under the empty header.
        return "";
    }

    @Override
    public long getHeaderId() {
        // The id is the hash of the header text, so trips with the same header text share one id
        // and therefore one section.
        return getHeaderName().hashCode();
    }

    public TripType getTripType() {
        return tripType;
    }

    public void setTripType(TripType tripType) {
        this.tripType = tripType;
    }

    public enum TripType {
        TRIP_FEED, // Trip feed
        MY_TRIP; // My trip
    }

    @Override
    public String toString() {
        return "location=" + location;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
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

    public Long getStartDate() {
        // A missing start date reads as 0 rather than null, unlike getEndDate, which returns the
        // stored value.
        return startDate == null ? 0 : startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Integer getCertainty() {
        return certainty;
    }

    public void setCertainty(Integer certainty) {
        this.certainty = certainty;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<UserProfileShort> getTaggedFriends() {
        // Creates and stores an empty list on first use, so callers can iterate over it or add to
        // it without a null check.
        if (taggedFriends == null) {
            taggedFriends = new ArrayList<>();
        }
        return taggedFriends;
    }

    public boolean isRelatedTrip() {
        return relatedTrip;
    }

    public void setRelatedTrip(boolean relatedTrip) {
        this.relatedTrip = relatedTrip;
    }

    public List<TripSuggestion> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<TripSuggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public void setTaggedFriends(ArrayList<UserProfileShort> taggedFriends) {
        this.taggedFriends = taggedFriends;
    }

    public List<String> getResponders() {
        return responders;
    }

    public void setResponders(List<String> responders) {
        this.responders = responders;
    }

    public int[] getActivities() {
        return activities;
    }

    public void setActivities(int[] activities) {
        this.activities = activities;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each nullable list, Long and
     * Integer is preceded by a byte, where 0x01 means a value follows. overlap is not read, so it
     * stays null.
     */
    protected Trip(Parcel in) {
        id = in.readString();
        user = (UserProfileShort) in.readValue(UserProfileShort.class.getClassLoader());
        if (in.readByte() == 0x01) {
            images = new ArrayList<>();
            in.readList(images, String.class.getClassLoader());
        } else {
            images = null;
        }
        location = (UserLocation) in.readValue(UserLocation.class.getClassLoader());
        startDate = in.readByte() == 0x00 ? null : in.readLong();
        endDate = in.readByte() == 0x00 ? null : in.readLong();
        certainty = in.readByte() == 0x00 ? null : in.readInt();
        privacy = in.readString();
        status = in.readString();
        if (in.readByte() == 0x01) {
            taggedFriends = new ArrayList<>();
            in.readList(taggedFriends, UserProfileShort.class.getClassLoader());
        } else {
            taggedFriends = null;
        }
        if (in.readByte() == 0x01) {
            responders = new ArrayList<>();
            in.readList(responders, String.class.getClassLoader());
        } else {
            responders = null;
        }
        dateEditable = (in.readByte() != 0x00);
        createdAt = in.readByte() == 0x00 ? null : in.readLong();
        // createIntArray returns null when writeIntArray was given null, so a null activities
        // array survives the round trip.
        activities = in.createIntArray();
        acceptingResponse = (in.readByte() != 0x00);
        relatedTrip = (in.readByte() != 0x00);
        if (in.readByte() == 0x01) {
            suggestions = new ArrayList<>();
            in.readList(suggestions, TripSuggestion.class.getClassLoader());
        } else {
            suggestions = null;
        }
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isDateEditable() {
        return dateEditable;
    }

    public void setDateEditable(boolean dateEditable) {
        this.dateEditable = dateEditable;
    }

    public boolean isAcceptingResponse() {
        return acceptingResponse;
    }

    public void setAcceptingResponse(boolean acceptingResponse) {
        this.acceptingResponse = acceptingResponse;
    }

    public ArrayList<Long> getOverlap() {
        return overlap;
    }

    public void setOverlap(ArrayList<Long> overlap) {
        this.overlap = overlap;
    }

    public String getUpdateTime() {
        // Turns the hours passed since createdAt into display text, using the application instance
        // as context.
        return UiHelper.getUpdateTimeString(TrippleApplication.getInstance(), Utils.getPassedHour(getCreatedAt()));
    }

    public boolean isPlanning() {
        // The isEmpty check guards the equals call against a null status.
        return !TextUtils.isEmpty(getStatus()) && getStatus().equals(ApiHelper.TRIP_STATUS_PLANNING);
    }

    public boolean isPast() {
        return !TextUtils.isEmpty(getStatus()) && getStatus().equals(ApiHelper.TRIP_STATUS_PAST);
    }

    public boolean isTripReadyToResponse() {
        // True only while responses are accepted, the status is planning and, as Utils judges it,
        // the end date has passed.
        return isAcceptingResponse() && isPlanning() && Utils.isEndDatePassed(getEndDate());
    }

    public boolean isUserInTaggedList() {
        // getTaggedFriends never returns null, so an absent list simply means the current user is
        // not tagged.
        for (UserProfileShort user : getTaggedFriends()) {
            if (TrippleApplication.isCurrentUser(user.getId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isUserCanEdit() {
        // A tagged user may edit the trip until it becomes ready for responses.
        return isUserInTaggedList() && !isTripReadyToResponse();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Trip) {
            Trip trip = (Trip) o;
            // Equality is by id alone, compared with compareTo, so this trip's id must not be null
            // and neither may the other trip's.
            if (this.getId().compareTo(trip.getId()) == 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(user);
        // For a nullable field, writes a presence byte first, 0x00 for null and 0x01 when a value
        // follows. Every nullable field below repeats this so the constructor can restore null.
        if (images == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(images);
        }
        dest.writeValue(location);
        if (startDate == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(startDate);
        }
        if (endDate == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(endDate);
        }
        if (certainty == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(certainty);
        }
        dest.writeString(privacy);
        dest.writeString(status);
        if (taggedFriends == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(taggedFriends);
        }
        if (responders == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(responders);
        }
        // A boolean goes as one byte, 0x01 for true, matching the constructor's check against
        // 0x00.
        dest.writeByte((byte) (dateEditable ? 0x01 : 0x00));
        if (createdAt == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(createdAt);
        }
        dest.writeIntArray(activities);
        dest.writeByte((byte) (acceptingResponse ? 0x01 : 0x00));
        dest.writeByte((byte) (relatedTrip ? 0x01 : 0x00));
        if (suggestions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(suggestions);
        }
    }

    /**
     * Android uses CREATOR to rebuild a Trip from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };
}
