/*
 * Models appointment time slots that Gson parses from JSON and that pass between Android
 * components as a Parcelable. The same type can stand for one slot (time, blocked, endTime,
 * late-consultation fields) or hold a nested list of slots under the slots key, so instances can
 * contain others of their own type. writeToParcel and the Parcel constructor keep one matching
 * field order.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppointmentSlots implements Parcelable {
    /**
     * These two have no annotations, so Gson maps them from JSON keys named time and blocked;
     * blocked is kept as a string, so its values are the server's text as sent.
     */
    String time;
    String blocked;

    @SerializedName("end_time")
    String endTime;

    @SerializedName("slots")
    ArrayList<AppointmentSlots> slotsArrayList;

    @SerializedName("late_consultation")
    String lateConsultation;

    @SerializedName("late_consultation_msg")
    String lateConsultationMessage;

    public String getLateConsultation() {
        return lateConsultation;
    }

    public void setLateConsultation(String lateConsultation) {
        this.lateConsultation = lateConsultation;
    }

    public String getLateConsultationMessage() {
        return lateConsultationMessage;
    }

    public void setLateConsultationMessage(String lateConsultationMessage) {
        this.lateConsultationMessage = lateConsultationMessage;
    }

    public static Creator<AppointmentSlots> getCREATOR() {
        return CREATOR;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ArrayList<AppointmentSlots> getSlotsArrayList() {
        return slotsArrayList;
    }

    public void setSlotsArrayList(ArrayList<AppointmentSlots> slotsArrayList) {
        this.slotsArrayList = slotsArrayList;
    }

    public static final Parcelable.Creator<AppointmentSlots> CREATOR = new Parcelable.Creator<AppointmentSlots>() {
        public AppointmentSlots createFromParcel(Parcel in) {
            return new AppointmentSlots(in);
        }

        public AppointmentSlots[] newArray(int size) {
            return new AppointmentSlots[size];
        }
    };


    public AppointmentSlots() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.blocked);
        dest.writeString(this.endTime);
        // writeTypedList writes each nested slot through its own writeToParcel, so nesting is
        // flattened recursively; a null list is written as a marker and read back as null.
        dest.writeTypedList(this.slotsArrayList);
        dest.writeString(this.lateConsultation);
        dest.writeString(this.lateConsultationMessage);
    }

    protected AppointmentSlots(Parcel in) {
        this.time = in.readString();
        this.blocked = in.readString();
        this.endTime = in.readString();
        // Reads the nested slots with this class's own CREATOR, matching the writeTypedList call
        // at the same position in writeToParcel.
        this.slotsArrayList = in.createTypedArrayList(AppointmentSlots.CREATOR);
        this.lateConsultation = in.readString();
        this.lateConsultationMessage = in.readString();
    }



}
