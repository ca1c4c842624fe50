/*
 * Holds the list under the "locations" key of a response.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationsResponse {

    @SerializedName("locations")
    protected List<UserLocation> locations;

    public List<UserLocation> getLocations() {
        return locations;
    }
}
