package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * An incoming group (conference) call invitation, kept in TiaPerpheralApp while the call screen
 * rings.
 */
public class GroupEvent {

    @SerializedName("caller_name")
    private String callerName;
    @SerializedName("org_name")
    private String orgName;

    public String getCallerName() {
        return callerName;
    }

    public String getOrgName() {
        return orgName;
    }
}
