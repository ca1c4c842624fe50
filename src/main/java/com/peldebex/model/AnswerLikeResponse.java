/*
 * Gson-mapped reply with an id and the boolean like_state, read only through its getters.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class AnswerLikeResponse {

    @SerializedName("id")
    protected String id;

    @SerializedName("like_state")
    protected boolean likeState;

    public String getId() {
        return id;
    }

    public boolean isLikeState() {
        return likeState;
    }
}
