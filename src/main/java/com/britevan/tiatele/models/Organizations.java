package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Organization list reply. The organization_list key nests the organizations as items of this
 * same type; alert_count is a number as text.
 */
public class Organizations {

    @SerializedName("organization_list")
    private ArrayList<Organizations> organizationList;
    @SerializedName("organization_id")
    private String organizationId;
    @SerializedName("organization_name")
    private String organizationName;
    @SerializedName("alert_count")
    private String alertCount;

    public ArrayList<Organizations> getOrganizationList() {
        return organizationList;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getAlertCount() {
        return alertCount;
    }
}
