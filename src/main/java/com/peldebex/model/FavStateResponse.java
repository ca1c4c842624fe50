/*
 * Gson model of a reply carrying one favourite flag, which is false when the key is absent.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class FavStateResponse {

    @SerializedName("fav_state")
    protected boolean favState;

    public boolean isFavState() {
        return favState;
    }
}
