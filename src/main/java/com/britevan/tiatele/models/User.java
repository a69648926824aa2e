package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The signed-in user of the login reply, with its organizations; the QR-code scan and ID
 * verification replies fill id.
 */
public class User {

    @SerializedName("id")
    private String id;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("location")
    private String location;
    @SerializedName("doctor_id")
    private String doctorId;
    @SerializedName("organizations")
    private ArrayList<Organization> organizations;

    public String getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLocation() {
        return location;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public ArrayList<Organization> getOrganizations() {
        return organizations;
    }
}
