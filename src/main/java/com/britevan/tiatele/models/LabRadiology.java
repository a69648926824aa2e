/*
 * Holds one investigation line as three strings, read by Gson and parcelled so the history can be
 * passed between Android components.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One investigation of a lab or radiology order in the patient history.
 */
public class LabRadiology implements Parcelable {

    @SerializedName("encounter_date")
    private String encounterDate;
    @SerializedName("service_desc")
    private String serviceDesc;
    @SerializedName("order_id")
    private String orderid;

    public LabRadiology() {
    }

    public String getEncounterDate() {
        return encounterDate;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getOrderid() {
        return orderid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three strings go out in declaration order, and the Parcel constructor must read them in
     * that same order; a reorder would silently swap dates, descriptions and ids.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.encounterDate);
        dest.writeString(this.serviceDesc);
        dest.writeString(this.orderid);
    }

    protected LabRadiology(Parcel in) {
        this.encounterDate = in.readString();
        this.serviceDesc = in.readString();
        this.orderid = in.readString();
    }

    /**
     * The framework uses this public static CREATOR to rebuild instances, and LabRadiologyMaster
     * relies on it for its investigations list.
     */
    public static final Parcelable.Creator<LabRadiology> CREATOR = new Parcelable.Creator<LabRadiology>() {
        @Override
        public LabRadiology createFromParcel(Parcel source) {
            return new LabRadiology(source);
        }

        @Override
        public LabRadiology[] newArray(int size) {
            return new LabRadiology[size];
        }
    };
}
