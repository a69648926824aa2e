package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server reply: code tells success or failure, status is the server's message
 * and data the payload. ispasstrue is set only by a login reply that asks for a password change.
 */
public class ResponseResult<T> {

    @SerializedName("code")
    private String code;
    @SerializedName("status")
    public String status;
    @SerializedName("data")
    private T data;
    @SerializedName("ispasstrue")
    public String ispasstrue;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
