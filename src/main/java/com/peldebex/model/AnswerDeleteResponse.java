/*
 * Gson-mapped reply holding one id string from the JSON key "id".
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class AnswerDeleteResponse {

    @SerializedName("id")
    protected String id;

    public String getId() {
        return id;
    }
}
