/*
 * Gson-mapped page of answers: the list sits under the JSON key "ans" beside a Meta object, and
 * either one stays null when its key is missing.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswersResponse {

    @SerializedName("ans")
    protected List<Answer> answers;

    @SerializedName("meta")
    protected Meta meta;

    public List<Answer> getAnswers() {
        return answers;
    }

    public Meta getMeta() {
        return meta;
    }
}
