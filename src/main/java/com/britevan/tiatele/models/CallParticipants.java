/*
 * Represents a call record that Gson parses from JSON, with start and end times, duration, the
 * user's id, name, speciality and profile image, and a nested participants list of the same type.
 * Getters and setters expose the fields, and the Parcelable methods let an instance travel between
 * Android components. writeToParcel and the Parcel constructor must handle the same eight fields
 * in the same order.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CallParticipants implements Parcelable {

    @SerializedName("call_start")
    private String callStart;
    @SerializedName("call_end")
    private String callEnd;
    /**
     * The field keeps the JSON key's spelling, while the accessors are named getUserId and
     * setUserId, so other code reaches it only through those names.
     */
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("name")
    private String name;
    /**
     * Times and duration are held as the strings received; this class does no parsing or
     * arithmetic on them.
     */
    @SerializedName("call_duration")
    private String callDuration;
    @SerializedName("speciality")
    private String speciality;
    @SerializedName("profile_img")
    private String profileImg;
    @SerializedName("participants")
    private ArrayList<CallParticipants> participants;


    /**
     * Public no-argument constructor for callers that build an instance by hand and then fill it
     * with the setters.
     */
    public CallParticipants() {
    }

    public String getCallStart() {
        return callStart;
    }

    public void setCallStart(String callStart) {
        this.callStart = callStart;
    }

    public String getCallEnd() {
        return callEnd;
    }

    public void setCallEnd(String callEnd) {
        this.callEnd = callEnd;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CallParticipants> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<CallParticipants> participants) {
        this.participants = participants;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public static Creator<CallParticipants> getCREATOR() {
        return CREATOR;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public static final Parcelable.Creator<CallParticipants> CREATOR = new Parcelable.Creator<CallParticipants>() {
        public CallParticipants createFromParcel(Parcel in) {
            return new CallParticipants(in);
        }

        public CallParticipants[] newArray(int size) {
            return new CallParticipants[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callStart);
        dest.writeString(this.callEnd);
        dest.writeString(this.user_id);
        dest.writeString(this.name);
        dest.writeString(this.callDuration);
        dest.writeString(this.speciality);
        dest.writeString(this.profileImg);
        // Each nested participant is written through its own writeToParcel, so participants that
        // hold further participants are written depth first; a null list round-trips as null.
        dest.writeTypedList(this.participants);
    }

    protected CallParticipants(Parcel in) {
        this.callStart = in.readString();
        this.callEnd = in.readString();
        this.user_id = in.readString();
        this.name = in.readString();
        this.callDuration = in.readString();
        this.speciality = in.readString();
        this.profileImg = in.readString();
        // Must stay the last read, to match writeTypedList being the last write in writeToParcel.
        this.participants = in.createTypedArrayList(CallParticipants.CREATOR);
    }


}
