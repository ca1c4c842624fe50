/*
 * Wraps the boolean under "success". toString prints just "true" or "false".
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("success")
    protected boolean success;

    @Override
    public String toString() {
        return "" + success;
    }

    public boolean isSuccess() {
        return success;
    }
}
