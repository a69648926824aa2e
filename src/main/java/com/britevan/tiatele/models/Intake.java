/*
 * Holds one intake form entry parsed by Gson and moves its three strings across a Parcel in a
 * fixed order.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One filled intake form of the patient history: its UTC creation time, form name and file URL.
 */
public class Intake implements Parcelable {

    @SerializedName("created_at")
    private String createdat;
    /**
     * filepath has no annotation, so its JSON key is the field name itself. The other two fields
     * use the snake_case keys created_at and form_name.
     */
    private String filepath;
    @SerializedName("form_name")
    private String formname;

    public Intake() {
    }

    public String getCreatedat() {
        return createdat;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFormname() {
        return formname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (creation time, path, form name) must match the read order in the Parcel
        // constructor; if the two differ, the values swap places on the receiving side.
        dest.writeString(this.createdat);
        dest.writeString(this.filepath);
        dest.writeString(this.formname);
    }

    protected Intake(Parcel in) {
        this.createdat = in.readString();
        this.filepath = in.readString();
        this.formname = in.readString();
    }

    public static final Parcelable.Creator<Intake> CREATOR = new Parcelable.Creator<Intake>() {
        @Override
        public Intake createFromParcel(Parcel source) {
            return new Intake(source);
        }

        @Override
        public Intake[] newArray(int size) {
            return new Intake[size];
        }
    };
}
