/*
 * Holds a group of records sharing a batch number, mapped from JSON by Gson. It carries a doctor
 * name and creation time, PatientEkoRecord attachments, and nested groups of this same type under
 * "steath_files". It is Parcelable so a whole tree can pass between Android components. Three
 * strings and then two typed lists go out in writeToParcel, and the Parcel constructor reads them
 * back in the same order.
 */
package com.britevan.tiatele.eko.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PatientEkoRecordMaster implements Parcelable {

    @SerializedName("batch_no")
    String batchNo;

    /**
     * Attachments are parceled with PatientEkoRecord.CREATOR, so each attachment's own nested
     * records travel with it.
     */
    @SerializedName("attachments")
    ArrayList<PatientEkoRecord> attachmentsArray;

    @SerializedName("created_at")
    String createdAt;

    /**
     * This uses the same JSON key as PatientEkoRecord's nested list, but the elements here are
     * groups rather than single records.
     */
    @SerializedName("steath_files")
    ArrayList<PatientEkoRecordMaster> patientEkoRecordMastersArray;

    public ArrayList<PatientEkoRecordMaster> getPatientEkoRecordMastersArray() {
        return patientEkoRecordMastersArray;
    }

    public void setPatientEkoRecordMastersArray(ArrayList<PatientEkoRecordMaster> patientEkoRecordMastersArray) {
        this.patientEkoRecordMastersArray = patientEkoRecordMastersArray;
    }

    public ArrayList<PatientEkoRecord> getAttachmentsArray() {
        return attachmentsArray;
    }

    public void setAttachmentsArray(ArrayList<PatientEkoRecord> attachmentsArray) {
        this.attachmentsArray = attachmentsArray;
    }

    public static final Creator<PatientEkoRecordMaster> CREATOR = new Creator<PatientEkoRecordMaster>() {
        @Override
        public PatientEkoRecordMaster createFromParcel(Parcel source) {
            return new PatientEkoRecordMaster(source);
        }

        @Override
        public PatientEkoRecordMaster[] newArray(int size) {
            return new PatientEkoRecordMaster[size];
        }
    };

    public static Creator<PatientEkoRecordMaster> getCREATOR() {
        return CREATOR;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The field is declared after its accessors, but it is still mapped from "doctor_name" and is
     * the second string written to the parcel.
     */
    @SerializedName("doctor_name")
    String doctorName;


    /**
     * The no-argument constructor lets Gson build an empty group and fill in its fields.
     */
    public PatientEkoRecordMaster() {

    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is batchNo, doctorName, createdAt, then the two lists; the Parcel constructor
        // below depends on it.
        dest.writeString(batchNo);
        dest.writeString(doctorName);
        dest.writeString(createdAt);
        dest.writeTypedList(attachmentsArray);
        dest.writeTypedList(patientEkoRecordMastersArray);
    }

    protected PatientEkoRecordMaster(Parcel in) {
        batchNo = in.readString();
        doctorName = in.readString();
        createdAt = in.readString();
        // Each typed list starts with its own size, which is how the reader knows where the
        // attachments end and the nested groups begin.
        attachmentsArray = in.createTypedArrayList(PatientEkoRecord.CREATOR);
        patientEkoRecordMastersArray = in.createTypedArrayList(PatientEkoRecordMaster.CREATOR);
    }
}
