package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * A contact (doctor with phone, marked scheduled or not and tied to a group) or a contact group.
 * The group list is shown by a plain ArrayAdapter, so toString gives the group name.
 */
public class Contact {

    private String id;
    @SerializedName("doctor_name")
    private String doctorName;
    private String phone;
    private String scheduled;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("group_name")
    private String groupName;

    public String getId() {
        return id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPhone() {
        return phone;
    }

    public String getScheduled() {
        return scheduled;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        return groupName;
    }
}
