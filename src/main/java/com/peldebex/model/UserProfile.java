/*
 * Extends the short profile with account, location, biography and notification data. It parcels
 * these after the fields the parent writes. Constructors build it from a Friend, a short profile,
 * a Parcel, or a bare id, name and images. Only the Parcel path restores email, access token,
 * activation and notifications. The age comes from the birthday string and feeds the name-and-age
 * label, while isUpdated lives only in memory.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.peldebex.helper.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UserProfile extends UserProfileShort {
    @SerializedName("email")
    private String email;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("from_location")
    private String fromLocation;

    @SerializedName("current_location")
    private UserLocation currentLocation;

    @SerializedName("activated")
    private boolean activated;

    @SerializedName("notifications")
    private Notifications notifications;

    @SerializedName("institution")
    private String institution;

    @SerializedName("description")
    private String description;

    @SerializedName("birthday")
    private String birthDay;

    /**
     * Not written to or read from the Parcel, so a profile rebuilt from a Parcel starts with
     * false.
     */
    private boolean isUpdated = false;

    public UserProfile(String name, String imageUrl) {
        super(name, imageUrl);
    }

    public UserProfile(Friend friend) {
        super(friend);
        // The parent constructor has already copied id, names and images. This copies the extended
        // fields, leaving email, access token, activation and notifications unset.
        this.birthDay = friend.getBirthday();
        this.fromLocation = friend.getFromLocation();
        this.institution = friend.getInstitution();
        this.currentLocation = friend.getCurrentLocation();
        this.description = friend.getDescription();
    }

    public UserProfile(UserProfileShort userProfileShort){
        super(userProfileShort);
    }

    public UserProfile() {
        super();
    }

    // Parcelable
    public UserProfile(Parcel in) {
        // The parent's fields come first in the Parcel, so super(in) must run before these reads.
        // The reads below follow writeToParcel's order exactly.
        super(in);
        birthDay = (String) in.readValue(String.class.getClassLoader());
        fromLocation = (String) in.readValue(String.class.getClassLoader());
        institution = (String) in.readValue(String.class.getClassLoader());
        currentLocation = in.readParcelable(UserLocation.class.getClassLoader());
        email = (String) in.readValue(String.class.getClassLoader());
        accessToken = (String) in.readValue(String.class.getClassLoader());
        description = (String) in.readValue(String.class.getClassLoader());
        // The boolean travels as an int, and any non-zero value reads back as true.
        activated = (in.readInt() != 0);
        notifications = in.readParcelable(Notifications.class.getClassLoader());
    }

    /**
     * Runs the parent's no-argument constructor and then fills the protected id, first name and
     * images directly. The last name stays null.
     */
    public UserProfile(String userId, String firstName, String[] profileImages) {
        this.id = userId;
        this.firstName = firstName;
        this.profileImages = profileImages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first, matching the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeValue(birthDay);
        dest.writeValue(fromLocation);
        dest.writeValue(institution);
        dest.writeParcelable(currentLocation, flags);
        dest.writeValue(email);
        dest.writeValue(accessToken);
        dest.writeValue(description);
        dest.writeInt(activated ? 1 : 0);
        dest.writeParcelable(notifications, flags);
    }

    public String parentToString() {
        return super.toString();
    }
    @Override
    public String toString() {
        // Delegates to the parent's text form, so none of the extra profile fields appear in it.
        return "" + parentToString();
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {

        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public boolean isSame(UserProfile userProfile) {
        // Compares ids alone with equals. This profile's id must be non-null, or the call throws.
        return this.getId().equals(userProfile.getId());
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(String fromLocation) {
        this.fromLocation = fromLocation;
    }

    @Override
    public void setProfileImages(String[] profileImages) {
        this.profileImages = profileImages;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public UserLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(UserLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The primitive field is boxed on return. setActivated unboxes its argument, so passing null
     * there throws a NullPointerException.
     */
    public Boolean isActivated() {
        return activated;
    }

    public void setActivated(Boolean activated) {
        this.activated = activated;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getAges(){
        // The age stays empty when the birthday is null or fails to parse, and getProfileNameAge
        // treats empty as no age.
        String age = "";
        if(birthDay != null) {
            Calendar cal = Calendar.getInstance();
            // Expects month/day/year, such as "03/01/2000", read as midnight UTC.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = format.parse(birthDay);
                // age in whole 365-day years
                long years = (cal.getTimeInMillis() - date.getTime()) / (365L * 24 * 60 * 60 * 1000);
                // For example, a birthday 7,305 days ago gives 7,305 / 365 = 20 after the long
                // division truncates.
                age = String.valueOf(years);
            } catch (ParseException e) {
                // A parse failure skips the assignment above, leaving the age empty.
                LogUtils.printStackTrace(e);
            }
        }
        return age;
    }

    /*
    Name of format: firstname lastname
     */
    @Override
    public String getFullName() {
        return getFullName(" ");
    }

    /*
    Name of format: firstname<splitter>lastname
    If haven't last name, return firstname
     */
    @Override
    public String getFullName(String splitter) {
        return TextUtils.isEmpty(lastName) ? firstName : firstName + splitter + lastName;
    }

    /*
    Name of format: firstname. first letter of lastname
     */
    @Override
    public String getShortName() {
        // A first name "Ana" with last name "Lopez" gives "Ana. L". substring(0, 1) cannot fail
        // here because TextUtils.isEmpty has already ruled out an empty last name.
        return TextUtils.isEmpty(lastName) ? firstName  : firstName + ". " + lastName.substring(0, 1);
    }

    public String getProfileNameAge(){
        String age = getAges();
        // Gives, for example, "Ana Lopez, 24". Without a usable birthday the result is just "Ana
        // Lopez".
        return TextUtils.isEmpty(age) ? getFullName() : getFullName() + ", " + age;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }
}
