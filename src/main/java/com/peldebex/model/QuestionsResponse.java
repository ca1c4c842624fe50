/*
 * Page of questions, mapped from the "qns" key, with the Meta from "meta".
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionsResponse {

    @SerializedName("qns")
    protected List<Question> questions;

    @SerializedName("meta")
    protected Meta meta;

    public List<Question> getQuestions() {
        return questions;
    }

    public Meta getMeta() {
        return meta;
    }
}
