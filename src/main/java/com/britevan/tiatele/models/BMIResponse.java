/*
 * Holds a vital-sign group that Gson parses from JSON: a heading, its unit entries as VitalType
 * objects, and a nested list of entries of this same type under patient_vitals. It passes between
 * Android components as a Parcelable.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BMIResponse implements Parcelable {
    @SerializedName("vital_head")
    private String vitalHead;

    @SerializedName("vital_units")
    private ArrayList<VitalType> vitalTypes;

    @SerializedName("patient_vitals")
    private ArrayList<BMIResponse>bmiResponses;

    public String getVitalHead() {
        return vitalHead;
    }

    public void setVitalHead(String vitalHead) {
        this.vitalHead = vitalHead;
    }

    public ArrayList<VitalType> getVitalTypes() {
        return vitalTypes;
    }

    public void setVitalTypes(ArrayList<VitalType> vitalTypes) {
        this.vitalTypes = vitalTypes;
    }

    public ArrayList<BMIResponse> getBmiResponses() {
        return bmiResponses;
    }

    public void setBmiResponses(ArrayList<BMIResponse> bmiResponses) {
        this.bmiResponses = bmiResponses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vitalHead);
        dest.writeTypedList(this.vitalTypes);
        // Unlike the typed list above, this list is written with writeList, so each element is
        // stored with its class information and read back through the class loader given in the
        // constructor.
        dest.writeList(this.bmiResponses);
    }

    protected BMIResponse(Parcel in) {
        this.vitalHead = in.readString();
        this.vitalTypes = in.createTypedArrayList(VitalType.CREATOR);
        // The list is created before readList fills it, so after unparceling it is never null,
        // even if the written list was empty.
        this.bmiResponses = new ArrayList<BMIResponse>();
        in.readList(this.bmiResponses, BMIResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<BMIResponse> CREATOR = new Parcelable.Creator<BMIResponse>() {
        @Override
        public BMIResponse createFromParcel(Parcel source) {
            return new BMIResponse(source);
        }

        @Override
        public BMIResponse[] newArray(int size) {
            return new BMIResponse[size];
        }
    };
}
