/*
 * Gson model of one page of trips: the trip list plus the Meta block with its current, next and
 * total page numbers.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripsResponse {

    @SerializedName("trips")
    protected List<Trip> trips;

    @SerializedName("meta")
    protected Meta meta;

    public List<Trip> getTrips() {
        return trips;
    }

    public Meta getMeta() {
        return meta;
    }
}
