/*
 * Holds patient-history orders in one recursive type whose nested items are instances of the same
 * class. Gson builds the tree from JSON; writeToParcel walks it depth first, and the Parcel
 * constructor rebuilds it by calling this class's own CREATOR for nested orders and the CREATORs
 * of LabRadiology and MedicationItems for the leaves.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Orders of the patient history. The same type is the container (lab and radiology lists), each
 * order (date, doctor, investigations) and each medication entry (date, doctor, items).
 */
public class LabRadiologyMaster implements Parcelable {

    @SerializedName("lab")
    private ArrayList<LabRadiologyMaster> labArrayList;
    @SerializedName("radiology")
    private ArrayList<LabRadiologyMaster> radiologyArrayList;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("doctor_name")
    private String doctorName;
    @SerializedName("investigations")
    private ArrayList<LabRadiology> labRadiologyArrayList;
    @SerializedName("items")
    private ArrayList<MedicationItems> medicationItemsList;

    public LabRadiologyMaster() {
    }

    public ArrayList<LabRadiologyMaster> getLabArrayList() {
        return labArrayList;
    }

    public ArrayList<LabRadiologyMaster> getRadiologyArrayList() {
        return radiologyArrayList;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public ArrayList<LabRadiology> getLabRadiologyArrayList() {
        return labRadiologyArrayList;
    }

    public ArrayList<MedicationItems> getMedicationItemsList() {
        return medicationItemsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields unused at one level are null; writeTypedList marks a null list so that
        // createTypedArrayList returns null for it, keeping each level's unused lists unset.
        dest.writeTypedList(this.labArrayList);
        dest.writeTypedList(this.radiologyArrayList);
        dest.writeString(this.createdAt);
        dest.writeString(this.doctorName);
        dest.writeTypedList(this.labRadiologyArrayList);
        dest.writeTypedList(this.medicationItemsList);
    }

    protected LabRadiologyMaster(Parcel in) {
        // The read order must match writeToParcel field for field; the first two reads recurse
        // into this same constructor for every nested order.
        this.labArrayList = in.createTypedArrayList(LabRadiologyMaster.CREATOR);
        this.radiologyArrayList = in.createTypedArrayList(LabRadiologyMaster.CREATOR);
        this.createdAt = in.readString();
        this.doctorName = in.readString();
        this.labRadiologyArrayList = in.createTypedArrayList(LabRadiology.CREATOR);
        this.medicationItemsList = in.createTypedArrayList(MedicationItems.CREATOR);
    }

    /**
     * Referenced inside the constructor above; it is already set by then, because static fields
     * are initialized when the class loads, before any instance is read.
     */
    public static final Parcelable.Creator<LabRadiologyMaster> CREATOR = new Parcelable.Creator<LabRadiologyMaster>() {
        @Override
        public LabRadiologyMaster createFromParcel(Parcel source) {
            return new LabRadiologyMaster(source);
        }

        @Override
        public LabRadiologyMaster[] newArray(int size) {
            return new LabRadiologyMaster[size];
        }
    };
}
