package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * An organization of the signed-in user (id and name), and the saveDoctorOrganization reply
 * (call flags, visit-subtype flag and executive mobile number).
 */
public class Organization {

    @SerializedName("organization_id")
    private String orgId;
    @SerializedName("organization_name")
    private String orgName;
    @SerializedName("is_enabled")
    private String isEnabled;
    @SerializedName("visit_subtypes")
    private String visitsubtypes;
    @SerializedName("mobile_no")
    private String mobileNo;
    @SerializedName("broadcast_call_enable")
    private String broadCastCallEnable;

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public String getVisitsubtypes() {
        return visitsubtypes;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getBroadCastCallEnable() {
        return broadCastCallEnable;
    }
}
