/*
 * Wraps the boolean under "like_state". toString prints just "true" or "false".
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class LikeStateResponse {

    @SerializedName("like_state")
    protected boolean likeState;

    @Override
    public String toString() {
        return "" + likeState;
    }

    public boolean isLikeState() {
        return likeState;
    }
}
