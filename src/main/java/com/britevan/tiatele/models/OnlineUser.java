/*
 * Holds one entry of the online-user list: six profile strings from the server plus onlineStatus,
 * which setOnlineStatus can overwrite after loading. Gson fills it from JSON, and writeToParcel
 * and the Parcel constructor copy all seven strings in the same order so the list can be passed
 * between Android components.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor or cart of the socket's online-user list, handed on as a Parcelable list.
 * onlineStatus is refreshed locally from the presence map.
 */
public class OnlineUser implements Parcelable {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("speciality")
    private String speciality;
    @SerializedName("city")
    private String city;
    @SerializedName("profile_img")
    private String profileImg;
    @SerializedName("cart_id")
    private String cartId;
    /**
     * A status set through setOnlineStatus is parcelled too, so a copy rebuilt from a Parcel keeps
     * the local value rather than the server's.
     */
    @SerializedName("online_status")
    private String onlineStatus;

    public OnlineUser() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getCity() {
        return city;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getCartId() {
        return cartId;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Edits this instance in place, so any list holding the same object shows the new status.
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
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.speciality);
        dest.writeString(this.city);
        dest.writeString(this.profileImg);
        dest.writeString(this.cartId);
        dest.writeString(this.onlineStatus);
    }

    /**
     * Reads the seven strings in the order they were written; onlineStatus comes last, so a new
     * field must be added at the same position in both methods.
     */
    protected OnlineUser(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.speciality = in.readString();
        this.city = in.readString();
        this.profileImg = in.readString();
        this.cartId = in.readString();
        this.onlineStatus = in.readString();
    }

    public static final Parcelable.Creator<OnlineUser> CREATOR = new Parcelable.Creator<OnlineUser>() {
        @Override
        public OnlineUser createFromParcel(Parcel source) {
            return new OnlineUser(source);
        }

        @Override
        public OnlineUser[] newArray(int size) {
            return new OnlineUser[size];
        }
    };
}
