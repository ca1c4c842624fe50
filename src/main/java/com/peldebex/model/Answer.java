/*
 * Gson fills the fields from the server's JSON keys. update copies a fresh AnswerResponse into an
 * existing instance field by field, so references held elsewhere see the new values. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order, so both change
 * together whenever a field is added.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.peldebex.helper.Utils;

/**
 * An answer to a question, mapped by Gson and passed back from the add-answer screen as a Parcelable.
 */
public class Answer extends BaseIdModel implements Parcelable {

    @SerializedName("id")
    protected String id;

    @SerializedName("user")
    protected UserProfileShort user;

    @SerializedName("question")
    protected String questionId;

    @SerializedName("content")
    protected String content;

    @SerializedName("activities")
    protected int[] activities;

    @SerializedName("likes")
    protected int likes;

    @SerializedName("like_state")
    protected boolean likeState;

    @SerializedName("createdAt")
    protected long createdAt;

    public Answer() {
    }

    /**
     * Every field is replaced, likes and likeState included, so a like change made locally is
     * overwritten by the server's values.
     */
    public void update(AnswerResponse model) {
        id = model.id;
        user = model.user;
        questionId = model.questionId;
        content = model.content;
        activities = model.activities;
        likes = model.likes;
        likeState = model.likeState;
        createdAt = model.createdAt;
    }

    @Override
    public String toString() {
        return "id=" + id + ", user=" + user + ", content=" + content + ", likes=" + likes;
    }

    @Override
    public String getId() {
        return id;
    }

    public UserProfileShort getUser() {
        return user;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int[] getActivities() {
        return activities;
    }

    public void setActivities(int[] activities) {
        this.activities = activities;
    }

    public int getLikes() {
        return likes;
    }

    public boolean isLikeState() {
        return likeState;
    }

    /**
     * A change of state also moves the like count by one, so the row shows the new count at once.
     */
    public void setLikeState(boolean likeState) {
        if (this.likeState != likeState) {
            // Example: with likes 4 and likeState false, setting true gives 5. Setting true again
            // leaves 5, since only a change of state moves the count.
            likes += likeState ? 1 : -1;
        }
        this.likeState = likeState;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getRecentTimeInHour() {
        // Whole hours since createdAt, which getPassedHour treats as milliseconds since the epoch.
        return Utils.getPassedHour(createdAt);
    }

    public Answer(Parcel in) {
        id = in.readString();
        // The class loader is passed so the parcel can find UserProfileShort's creator for the
        // nested object.
        user = in.readParcelable(UserProfileShort.class.getClassLoader());
        questionId = in.readString();
        content = in.readString();
        // createIntArray returns null when writeIntArray was given null, so a missing array stays
        // null.
        activities = in.createIntArray();
        likes = in.readInt();
        // The flag travels as the int 1 or 0, matching writeToParcel.
        likeState = in.readInt() == 1;
        createdAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(user, flags);
        dest.writeString(questionId);
        dest.writeString(content);
        dest.writeIntArray(activities);
        dest.writeInt(likes);
        dest.writeInt(likeState ? 1 : 0);
        dest.writeLong(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
