/*
 * Holds a user record that Gson maps from JSON: an id, names, a birthday, places, profile images,
 * a description, an email address, tokens, notification settings, an activation flag and trips.
 * All fields are protected, so subclasses and classes in this package can reach them directly.
 * Outside code reads them through getters, and only the trips have a setter.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class UpdateUserEmailResponse {
    @SerializedName("id")
    protected String id;
    @SerializedName("first_name")
    protected String firstName;
    @SerializedName("last_name")
    protected String lastName;
    @SerializedName("birthday")
    protected String birthDay;
    @SerializedName("from_location")
    protected String fromLocation;
    @SerializedName("profile_images")
    protected String[] profileImages;
    @SerializedName("institution")
    protected String institution;
    @SerializedName("current_location")
    protected UserLocation currentLocation;
    @SerializedName("description")
    protected String description;
    @SerializedName("email")
    protected String email;
    @SerializedName("access_token")
    protected String accessToken;
    @SerializedName("activation_token")
    protected String activationToken;
    @SerializedName("notifications")
    protected Notifications notifications;
    /**
     * A boxed Boolean, so it stays null when the JSON has no activated key, rather than defaulting
     * to false.
     */
    @SerializedName("activated")
    protected Boolean activated;
    /**
     * The JSON key trips maps to the field named trip, an array of full Trip objects that Gson
     * builds using Trip's own field mappings.
     */
    @SerializedName("trips")
    protected Trip[] trip;

    public String getId() {
        return id;
    }

    public Trip[] getTrip() {
        return trip;
    }

    public void setTrip(Trip[] trip) {
        this.trip = trip;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public String[] getProfileImages() {
        return profileImages;
    }

    public String getInstitution() {
        return institution;
    }

    public UserLocation getCurrentLocation() {
        return currentLocation;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getActivated() {
        return activated;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public String getActivationToken() {
        return activationToken;
    }
}
