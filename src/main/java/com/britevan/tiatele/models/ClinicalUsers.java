/*
 * Represents one directory user that Gson parses from the keys shown. onlineStatus is the only
 * field that can change. writeToParcel and the Parcel constructor move the five strings in the
 * same order. Because onlineStatus is written from its current value, a status changed through
 * setOnlineStatus travels with the object.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A staff member of the directory (clinical or non-clinical list), delivered by the socket as a
 * Parcelable list. onlineStatus is "online", "idle" or "offline" and is refreshed locally.
 */
public class ClinicalUsers implements Parcelable {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_roles")
    private String userRoles;
    @SerializedName("profile_img")
    private String profileImg;
    @SerializedName("online_status")
    private String onlineStatus;

    public ClinicalUsers() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserRoles() {
        return userRoles;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * This is the only setter. It replaces the status on this instance, so any list that holds the
     * same instance sees the new value the next time it reads it.
     */
    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order. The Parcel constructor reads in this same order, so the two
        // must change together.
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userRoles);
        dest.writeString(this.profileImg);
        dest.writeString(this.onlineStatus);
    }

    protected ClinicalUsers(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.userRoles = in.readString();
        this.profileImg = in.readString();
        this.onlineStatus = in.readString();
    }

    public static final Parcelable.Creator<ClinicalUsers> CREATOR = new Parcelable.Creator<ClinicalUsers>() {
        @Override
        public ClinicalUsers createFromParcel(Parcel source) {
            return new ClinicalUsers(source);
        }

        @Override
        public ClinicalUsers[] newArray(int size) {
            return new ClinicalUsers[size];
        }
    };
}
