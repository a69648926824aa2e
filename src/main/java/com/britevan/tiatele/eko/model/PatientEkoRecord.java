/*
 * Holds one record entry (id, file path, location, creation time, batch number), mapped from JSON
 * by Gson, which can nest records of its own type under "steath_files". It is Parcelable so
 * Android components can pass it, with writeToParcel and the Parcel constructor handling fields in
 * one fixed order. The nested list is written and rebuilt recursively through CREATOR.
 */
package com.britevan.tiatele.eko.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PatientEkoRecord implements Parcelable {

    @SerializedName("batch_no")
    String batchNo;

    @SerializedName("created_at")
    String created_at;

    public String getCreated_at() {
        return created_at;
    }



    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    /**
     * A record may contain records of its own type, which can themselves contain more. A null list
     * is written as a null marker and read back as null.
     */
    @SerializedName("steath_files")
    ArrayList<PatientEkoRecord> ekoRecordArrayList;

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<PatientEkoRecord> CREATOR = new Creator<PatientEkoRecord>() {
        @Override
        public PatientEkoRecord createFromParcel(Parcel source) {
            return new PatientEkoRecord(source);
        }

        @Override
        public PatientEkoRecord[] newArray(int size) {
            return new PatientEkoRecord[size];
        }
    };

    public static Creator<PatientEkoRecord> getCREATOR() {
        return CREATOR;
    }

    /**
     * With no SerializedName, Gson maps this from the JSON key "id".
     */
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * These two are likewise read from the keys "filepath" and "location".
     */
    String filepath;
    String location;

    public ArrayList<PatientEkoRecord> getEkoRecordArrayList() {
        return ekoRecordArrayList;
    }

    public void setEkoRecordArrayList(ArrayList<PatientEkoRecord> ekoRecordArrayList) {
        this.ekoRecordArrayList = ekoRecordArrayList;
    }

    /**
     * The no-argument constructor lets Gson and other callers build an empty record and fill in
     * its fields.
     */
    public PatientEkoRecord() {

    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this exact order: id, filepath, location,
        // created_at, batchNo, then the list.
        dest.writeString(id);
        dest.writeString(filepath);
        dest.writeString(location);
        dest.writeString(created_at);
        dest.writeString(batchNo);
        dest.writeTypedList(ekoRecordArrayList);
    }

    protected PatientEkoRecord(Parcel in) {
        id = in.readString();
        filepath = in.readString();
        location = in.readString();
        created_at = in.readString();
        batchNo = in.readString();
        // Each nested element is rebuilt by this same CREATOR, so the recursion mirrors
        // writeTypedList.
        ekoRecordArrayList = in.createTypedArrayList(PatientEkoRecord.CREATOR);
    }

}
