/*
 * Carries the identity and display data common to user profiles: id, first and last name, and
 * profile image URLs. Equality and isSame both go by id alone, while search and name formatting
 * use the two names. Fields are parcelled as first name, last name, image count, images, then id.
 * Subclasses extend this by writing their own fields afterwards.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.peldebex.helper.IFilterModel;
import com.peldebex.helper.LogUtils;

public class UserProfileShort extends BaseIdModel implements Parcelable, IFilterModel, Cloneable {

    @SerializedName("id")
    protected String id;

    @SerializedName("first_name")
    protected String firstName;

    @SerializedName("last_name")
    protected String lastName;

    @SerializedName("profile_images")
    protected String[] profileImages;

    public UserProfileShort() {
    }

    public UserProfileShort(UserProfileShort userProfileShort){
        this.firstName = userProfileShort.firstName;
        this.lastName = userProfileShort.lastName;
        this.profileImages = userProfileShort.profileImages;
        // The image array reference is shared with the source rather than copied, so changing its
        // elements affects both profiles.
        this.id = userProfileShort.id;
    }

    public UserProfileShort(Friend friend) {
        this.id = friend.getId();
        this.firstName = friend.getFirstName();
        this.lastName = friend.getLastName();
        this.profileImages = friend.getProfileImages();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserProfileShort){
            UserProfileShort userProfileShort = (UserProfileShort) obj;
            // Only ids are compared, so a UserProfile and a UserProfileShort with the same id are
            // equal. This object's id must be non-null.
            return id.compareTo(userProfileShort.getId()) == 0;
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean containsSearchKey(String searchKey) {
        // Names are lower-cased but the key is used as given, so only a lower-case key can match
        // letters in either name. A null name never matches.
        return (firstName != null && firstName.toLowerCase().contains(searchKey)) ||
                (lastName != null && lastName.toLowerCase().contains(searchKey));
    }

    // Parcelable
    public UserProfileShort(Parcel in) {
        this.firstName = (String) in.readValue(String.class.getClassLoader());
        this.lastName = (String) in.readValue(String.class.getClassLoader());
        // Consumes the count that writeToParcel wrote, keeping the read position in line.
        // createStringArray then rebuilds the array from its own length prefix and gives back null
        // when null was written.
        this.profileImages = new String[in.readInt()];
        this.profileImages = in.createStringArray();
        this.id = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        // A null image list writes a count of 0 here. writeStringArray records the null
        // separately, so it reads back as null.
        dest.writeInt(profileImages == null ? 0 : profileImages.length);
        dest.writeStringArray(profileImages);
        // The id goes last, after the image array, and the Parcel constructor reads it last.
        dest.writeValue(id);
    }

    public static final Parcelable.Creator<UserProfileShort> CREATOR = new Parcelable.Creator<UserProfileShort>() {

        @Override
        public UserProfileShort createFromParcel(Parcel source) {
            return new UserProfileShort(source);
        }

        @Override
        public UserProfileShort[] newArray(int size) {
            return new UserProfileShort[size];
        }
    };

    public UserProfileShort(String firstName, String imageUrl) {
        this.firstName = firstName;
        // Wraps the single URL in a one-element array. The id and last name stay null.
        this.profileImages = new String[]{imageUrl};
    }

    @Override
    public String toString() {
        return "" + LogUtils.toString(firstName);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSame(UserProfileShort upf) {
        return this.getId().equals(upf.getId());
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String[] getProfileImages() {
        return profileImages;
    }

    public String getProfileImage() {
        // Returns the first image URL, or null when the array is null or empty.
        return (profileImages == null || profileImages.length == 0) ? null : profileImages[0];
    }

    public void setProfileImages(String[] profileImages) {
        this.profileImages = profileImages;
    }

    /*
    Name of format: firstname lastname
     */
    public String getFullName() {
        return getFullName(" ");
    }

    public String getFullName(String splitter) {
        return TextUtils.isEmpty(lastName) ? firstName : firstName + splitter + lastName;
    }

    /*
Name of format: firstname. first letter of lastname
 */
    public String getShortName() {
        return TextUtils.isEmpty(lastName) ? firstName  : firstName + ". " + lastName.substring(0, 1);
    }

    public String getName() {
        return firstName;
    }
}
