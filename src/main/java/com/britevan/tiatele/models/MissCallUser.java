package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * One caller waiting in a doctor's call queue.
 */
public class MissCallUser {

    @SerializedName("sender_name")
    private String senderName;

    public String getSenderName() {
        return senderName;
    }
}
