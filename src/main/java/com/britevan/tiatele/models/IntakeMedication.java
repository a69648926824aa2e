/*
 * Carries one past medication parsed by Gson and moves it between screens as a Parcel.
 * writeToParcel writes the seven strings in declaration order, and the Parcel constructor reads
 * them back in the same order. A new field has to be added to both methods at the same position.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One past medication of the intake form, passed to the edit screen as a Parcelable.
 */
public class IntakeMedication implements Parcelable {

    private String id;
    @SerializedName("medicine_name")
    private String medicineName;
    private String form;
    private String strength;
    @SerializedName("route_name")
    private String routeName;
    /**
     * start_date has no annotation, so Gson matches it to the JSON key start_date by its field
     * name. endDate gets the matching key, end_date, through its annotation. Renaming start_date
     * in Java would break that match and leave the value null.
     */
    private String start_date;
    @SerializedName("end_date")
    private String endDate;

    public IntakeMedication() {
    }

    public String getId() {
        return id;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getForm() {
        return form;
    }

    public String getStrength() {
        return strength;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing or extra write shifts every later read. For example, dropping the form write
        // would put strength's value into form and routeName's value into strength.
        dest.writeString(this.id);
        dest.writeString(this.medicineName);
        dest.writeString(this.form);
        dest.writeString(this.strength);
        dest.writeString(this.routeName);
        dest.writeString(this.start_date);
        dest.writeString(this.endDate);
    }

    protected IntakeMedication(Parcel in) {
        this.id = in.readString();
        this.medicineName = in.readString();
        this.form = in.readString();
        this.strength = in.readString();
        this.routeName = in.readString();
        this.start_date = in.readString();
        this.endDate = in.readString();
    }

    public static final Parcelable.Creator<IntakeMedication> CREATOR = new Parcelable.Creator<IntakeMedication>() {
        @Override
        public IntakeMedication createFromParcel(Parcel source) {
            return new IntakeMedication(source);
        }

        @Override
        public IntakeMedication[] newArray(int size) {
            return new IntakeMedication[size];
        }
    };
}
