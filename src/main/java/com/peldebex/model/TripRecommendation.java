/*
 * Pairs one trip under ownTrip with a list of trips under recommendations, as Gson maps them from
 * JSON. The class has only accessors and no logic.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TripRecommendation {

    @SerializedName("ownTrip")
    private Trip ownTrip;

    @SerializedName("recommendations")
    private ArrayList<Trip> recommendations;

    public Trip getOwnTrip() {
        return ownTrip;
    }

    public void setOwnTrip(Trip ownTrip) {
        this.ownTrip = ownTrip;
    }

    public ArrayList<Trip> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(ArrayList<Trip> recommendations) {
        this.recommendations = recommendations;
    }
}
