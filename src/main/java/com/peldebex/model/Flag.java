/*
 * Plain Gson model of a report about an item: JSON keys map one-to-one onto these fields, which
 * have no accessors.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class Flag {

    @SerializedName("id")
    protected String id;

    @SerializedName("type")
    protected String type;

    @SerializedName("offenderId")
    protected String offenderId;

    @SerializedName("reporterId")
    protected String reporterId;

    @SerializedName("message")
    protected String message;

    @SerializedName("itemId")
    protected String itemId;

    @SerializedName("parentItemId")
    protected String parentItemId;
}
