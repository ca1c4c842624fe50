/*
 * ReportResponse is the server's reply about a submitted report, giving the report id, type,
 * offender, reporter, message and parent item id. Gson maps each key to its field. Only type has a
 * setter.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class ReportResponse {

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

    @SerializedName("parentItemId")
    protected String parentItemId;

    /**
     * The literal goes first, so a null type gives false instead of throwing. Only the exact type
     * "ans" counts as an answer.
     */
    public boolean isAnswer() {
        return "ans".equals(type);
    }

    @Override
    public String toString() {
        return "id=" + id + ", type=" + type + ", offenderId=" + offenderId + ", reporterId=" + reporterId + ", message=" + message + ", parentItemId=" + parentItemId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOffenderId() {
        return offenderId;
    }

    public String getReporterId() {
        return reporterId;
    }

    public String getMessage() {
        return message;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public String getId() {
        return id;
    }
}
