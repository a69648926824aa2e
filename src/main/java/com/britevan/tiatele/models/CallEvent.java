package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * An incoming call from the web or mobile side, kept in TiaPerpheralApp while the call screen
 * rings and answered through SocketConnection.
 */
public class CallEvent {

    @SerializedName("broadcast_id")
    private String broadcastId;
    @SerializedName("sender_name")
    private String senderName;
    @SerializedName("org_name")
    private String orgName;

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getOrgName() {
        return orgName;
    }
}
