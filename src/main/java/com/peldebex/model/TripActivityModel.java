/*
 * Gson model of one catalogue activity: an int id, a name and an image string.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the activity catalogue; its id is the int used in every activities array.
 */
public class TripActivityModel {

    /**
     * Set to 0 when the JSON lacks an id, since Gson keeps the primitive default.
     */
    @SerializedName("id")
    protected int id;

    @SerializedName("name")
    protected String name;

    @SerializedName("image")
    protected String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
