/*
 * Models a trip whose user is held only as an id string. Gson fills it, it travels as a
 * Parcelable, and it gives list adapters start-date headers and search on the location. Two
 * instances are equal when their locations give the same city and country text, and hashCode uses
 * that same text, so a hashed collection keeps one entry per place. The Parcel form has no
 * presence bytes: null dates and a null certainty are written as 0 and come back as 0, not null.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.peldebex.adapter.IBlackHeader;
import com.peldebex.helper.IFilterModel;
import com.peldebex.helper.LogUtils;
import com.peldebex.helper.Utils;

import java.util.List;

public class TripUserId extends BaseIdModel implements Parcelable, IBlackHeader, IFilterModel {

    @SerializedName("id")
    private String id;

    @SerializedName("user")
    private String userId;

    @SerializedName("location")
    private UserLocation location;

    @SerializedName("start_date")
    private Long startDate;

    @SerializedName("end_date")
    private Long endDate;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("certainty")
    private Integer certainty;

    @SerializedName("privacy")
    private String privacy;

    @SerializedName("status")
    private String status;

    @SerializedName("activities")
    private String[] activities;

    public TripUserId() {

    }

    public void update(TripUserId model) {

    }

    @Override
    public boolean containsSearchKey(String searchKey) {
        // Search looks only at the location, which must be non-null.
        return getLocation().containsSearchKey(searchKey);
    }

    @Override
    public String toString() {
        return "id=" + id + ", userId=" + userId + ", location=" + location + ", ";
    }

    @Override
    public String getHeaderName() {
        // Headers group by formatted start date. Every trip with no start date falls under the
        // single empty header.
        return getStartDate() != null ? Utils.convertEpochTimestampToDate(getStartDate()) : "";
    }

    @Override
    public long getHeaderId() {
        // Hashes the same text getHeaderName returns, so the header id and the header name stay in
        // step.
        return getStartDate() != null ? Utils.convertEpochTimestampToDate(getStartDate()).hashCode() : "".hashCode();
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        LogUtils.i("setUserId: " + userId);
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }

    public Long getStartDate() {
        return startDate;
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

    public String[] getActivities() {
        return activities;
    }

    public void setActivities(String[] activities) {
        this.activities = activities;
    }

    public TripUserId getRecentTrip(TripUserId lhs, TripUserId rhs) {
        // Returns the trip with the later start date, and rhs on a tie. Both start dates are
        // unboxed, so neither may be null. For example, starts of 100 for lhs and 200 for rhs give
        // 100 <= 200, which returns rhs.
        return lhs.getStartDate() <= rhs.getStartDate() ? rhs : lhs;
    }

    /**
     * Must read in writeToParcel's order. Dates and certainty are read as primitives, so they are
     * never null after a round trip.
     */
    public TripUserId(Parcel in) {
        id = in.readString();
        userId = in.readString();
        location = (UserLocation) in.readValue(UserLocation.class.getClassLoader());
        startDate = in.readLong();
        endDate = in.readLong();
        images = in.createStringArrayList();
        certainty = in.readInt();
        privacy = in.readString();
        status = in.readString();
        activities = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(userId);
        out.writeValue(location);
        // A null date becomes 0 here because this Parcel form keeps no presence marker.
        out.writeLong(startDate == null ? 0 : startDate);
        out.writeLong(endDate == null ? 0 : endDate);
        out.writeStringList(images);
        out.writeInt(certainty == null ? 0 : certainty);
        out.writeString(privacy);
        out.writeString(status);
        out.writeStringArray(activities);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof TripUserId) {
            TripUserId trip = (TripUserId) o;
            // Both locations must be non-null. Trips in the same city and country are equal
            // whatever their ids or dates.
            String thisCityCountry = this.getLocation().getCityCountryNameWithSpace();
            String compareToCityCountry = trip.getLocation().getCityCountryNameWithSpace();
            if (thisCityCountry.compareTo(compareToCityCountry) == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Hashes the same city and country text equals compares, so equal trips share a bucket.
     */
    @Override
    public int hashCode() {
        return getLocation().getCityCountryNameWithSpace().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TripUserId> CREATOR = new Creator<TripUserId>() {
        @Override
        public TripUserId createFromParcel(Parcel in) {
            return new TripUserId(in);
        }

        @Override
        public TripUserId[] newArray(int size) {
            return new TripUserId[size];
        }
    };

}
