/*
 * Holds one encounter parsed by Gson: created under its own field name, and doctorName under the
 * doctor_name key. It carries the two strings across a Parcel.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One stroke-scale encounter of a patient history entry: its UTC creation time and the doctor.
 */
public class Encounter implements Parcelable {

    private String created;
    @SerializedName("doctor_name")
    private String doctorName;

    public Encounter() {
    }

    public String getCreated() {
        return created;
    }

    public String getDoctorName() {
        return doctorName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // created goes first and doctorName second. The Parcel constructor reads them in this
        // order, so swapping either side swaps the two values.
        dest.writeString(this.created);
        dest.writeString(this.doctorName);
    }

    protected Encounter(Parcel in) {
        this.created = in.readString();
        this.doctorName = in.readString();
    }

    public static final Parcelable.Creator<Encounter> CREATOR = new Parcelable.Creator<Encounter>() {
        @Override
        public Encounter createFromParcel(Parcel source) {
            return new Encounter(source);
        }

        @Override
        public Encounter[] newArray(int size) {
            return new Encounter[size];
        }
    };
}
