/*
 * Question is a user's question tied to a location, with its poster, content, favourite state,
 * timestamps and answers. It sorts into one of two header groups in a list and can be filtered by
 * a search key. Gson fills it from JSON. Parceling carries every field except answers and
 * dataType, so both are lost when a Question passes through a Parcel. update merges only the
 * favourite state and answer time from a fresher copy.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.peldebex.adapter.IBlackHeader;
import com.peldebex.helper.IFilterModel;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;

import java.util.List;

public class Question extends BaseIdModel implements Parcelable, IBlackHeader, IFilterModel {

    @SerializedName("poster")
    private UserProfileShort poster;

    @SerializedName("content")
    private String content;

    @SerializedName("location")
    private UserLocation location;

    @SerializedName("id")
    private String id;

    @SerializedName("fav_state")
    private boolean favState;

    @SerializedName("createdAt")
    private long createdAt;

    @SerializedName("answeredAt")
    private long answeredAt;

    /**
     * With no annotation, Gson maps this field by its own name "answers". It is never written to
     * the Parcel.
     */
    private List<Answer> answers;

    public Question() {
    }

    /**
     * Copies only favState and answeredAt from model. Poster, content, location, id, createdAt and
     * answers stay as they are. model must be non-null.
     */
    public void update(Question model) {
        setFavState(model.favState);
        setAnsweredAt(model.answeredAt);
    }

    //For Header item
    public final static byte DATA_QUESTION = 1;
    public final static byte DATA_FAV_QUESTION = 2;
    /**
     * Picks the header group. It is not parcelled, so it resets to 0 after a round trip.
     */
    public byte dataType;

    @Override
    public long getHeaderId() {
        // Only DATA_QUESTION gives header id 1. Every other value, including the default 0, gives
        // 2 and the favourites group.
        return dataType == DATA_QUESTION ? DATA_QUESTION : DATA_FAV_QUESTION;
    }

    @Override
    public String getHeaderName() {
        // Uses the same test as getHeaderId, so the name and id always agree: 1 gets the
        // my-questions string and anything else the favourites string.
        return dataType == DATA_QUESTION ? TrippleApplication.getInstance().getString(R.string.ask_section_my_questions) : TrippleApplication.getInstance().getString(R.string.ask_section_my_favourites);
    }

    public byte getDataType() {
        return dataType;
    }

    public void setDataType(byte dataType) {
        this.dataType = dataType;
    }

    @Override
    public boolean containsSearchKey(String searchKey) {
        return (getPoster() != null && getPoster().containsSearchKey(searchKey))
                || (getContent() != null && getContent().toLowerCase().contains(searchKey))
                || (getLocation() != null && getLocation().containsSearchKey(searchKey));
    }

    @Override
    public String toString() {
        return "poster=" + poster + ", location=" + location + ", content=" + content +  ", updateTime=" + getUpdateTime();
    }

    public UserProfileShort getPoster() {
        return poster;
    }

    public void setPoster(UserProfileShort poster) {
        this.poster = poster;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFavState() {
        return favState;
    }

    public void setFavState(boolean favState) {
        this.favState = favState;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getAnsweredAt() {
        return answeredAt;
    }

    public void setAnsweredAt(long answeredAt) {
        this.answeredAt = answeredAt;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public String getUpdateTime() {
        // Passes Utils.getPassedHour(createdAt) to UiHelper.getUpdateTimeString along with the
        // application context, so the text depends on createdAt alone, not on answeredAt.
        return UiHelper.getUpdateTimeString(TrippleApplication.getInstance(), Utils.getPassedHour(createdAt));
    }

    /**
     * Returning right after the remove stops the for-each loop from taking another step over the
     * changed list, which would throw ConcurrentModificationException. Only the first answer with
     * a matching id is removed. answers must be set, and each answer before the match must have a
     * non-null id.
     */
    public boolean removeAnswerById(String id) {
        for (Answer answer : answers) {
            if (answer.getId().equals(id)) {
                answers.remove(answer);
                return true;
            }
        }

        return false;
    }

    /**
     * Reads in writeToParcel's order: poster, content, location, id, favState as an int, then
     * createdAt and answeredAt. Answers and dataType are not read, so they stay null and 0.
     */
    public Question(Parcel in) {
        poster = in.readParcelable(UserProfileShort.class.getClassLoader());
        content = (String) in.readValue(String.class.getClassLoader());
        location = in.readParcelable(UserLocation.class.getClassLoader());
        id = (String) in.readValue(String.class.getClassLoader());
        favState = in.readInt() != 0;
        createdAt = in.readLong();
        answeredAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(poster, flags);
        out.writeValue(content);
        out.writeParcelable(location, flags);
        out.writeValue(id);
        // favState goes out as 1 or 0, and the Parcel constructor reads any nonzero int back as
        // true.
        out.writeInt(favState ? 1 : 0);
        out.writeLong(createdAt);
        out.writeLong(answeredAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }

        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }
    };
}
