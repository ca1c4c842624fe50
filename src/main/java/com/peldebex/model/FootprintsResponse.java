/*
 * Page of footprints from one server response, together with its Meta object from the "meta" key.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FootprintsResponse {

    @SerializedName("footprints")
    protected List<Footprint> footprints;

    @SerializedName("meta")
    protected Meta meta;

    public List<Footprint> getFootprints() {
        return footprints;
    }

    public Meta getMeta() {
        return meta;
    }
}
