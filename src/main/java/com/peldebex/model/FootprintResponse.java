/*
 * Raw footprint as returned by the server, searchable by location. Unlike Footprint, the user is
 * held as a plain string under the "user" key and images as an array. The long dates are returned
 * boxed.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;
import com.peldebex.helper.IFilterModel;

public class FootprintResponse implements IFilterModel {

    @SerializedName("id")
    protected String id;

    @SerializedName("user")
    protected String userId;

    @SerializedName("location")
    protected UserLocation location;

    @SerializedName("images")
    protected String[] images;

    @SerializedName("start_date")
    protected long startDate;

    @SerializedName("end_date")
    protected long endDate;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public UserLocation getLocation() {
        return location;
    }

    public String[] getImages() {
        return images;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    @Override
    public boolean containsSearchKey(String searchKey) {
        return getLocation().containsSearchKey(searchKey);
    }
}
