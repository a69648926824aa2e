/*
 * Holds a record with a title, doctor name, creator, list of file paths and upload date, read from
 * JSON by Gson through the @SerializedName keys and written to and rebuilt from an Android Parcel.
 * A record can hold further records of the same type under "other_documents", so both Gson parsing
 * and parceling recurse through that list. Fields a JSON object lacks stay null.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OtherRecord implements Parcelable {
    @SerializedName("title")
    private String title;

    @SerializedName("doctor_name")
    private String doctorName;

    @SerializedName("created_by")
    private String createdBy;

    /**
     * Unlike the other keys, this one is camel case, so the JSON must spell it exactly "filePath"
     * for Gson to fill the list.
     */
    @SerializedName("filePath")
    private ArrayList<String> filePath;

    @SerializedName("uploaded_date")
    private String uploadedDate;

    /**
     * Nested records use this same class, so Gson parses them, and writeToParcel writes them,
     * recursively to any depth present.
     */
    @SerializedName("other_documents")
    private ArrayList<OtherRecord> otherRecords;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public static Creator<OtherRecord> getCREATOR() {
        return CREATOR;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(ArrayList<String> filePath) {
        this.filePath = filePath;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public ArrayList<OtherRecord> getOtherRecords() {
        return otherRecords;
    }

    public void setOtherRecords(ArrayList<OtherRecord> otherRecords) {
        this.otherRecords = otherRecords;
    }

    public OtherRecord() {


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is title, doctorName, filePath, createdBy, uploadedDate, otherRecords,
        // which differs from the declaration order; the Parcel constructor must read in this
        // order.
        dest.writeString(this.title);
        dest.writeString(this.doctorName);
        dest.writeStringList(this.filePath);
        dest.writeString(this.createdBy);
        dest.writeString(this.uploadedDate);
        // writeList writes each element with its class name, which is why readList on the other
        // side is given a class loader to resolve it.
        dest.writeList(this.otherRecords);
    }

    protected OtherRecord(Parcel in) {
        this.title = in.readString();
        this.doctorName = in.readString();
        // createStringArrayList returns null when a null list was written, so filePath can still
        // be null after unparceling.
        this.filePath = in.createStringArrayList();
        this.createdBy = in.readString();
        this.uploadedDate = in.readString();
        // readList adds into an existing list instead of returning one, so an empty list is made
        // first; otherRecords therefore comes back as a list, not as null.
        this.otherRecords = new ArrayList<>();
        in.readList(this.otherRecords, OtherRecord.class.getClassLoader());
    }

    public static final Parcelable.Creator<OtherRecord> CREATOR = new Parcelable.Creator<OtherRecord>() {
        @Override
        public OtherRecord createFromParcel(Parcel source) {
            return new OtherRecord(source);
        }

        @Override
        public OtherRecord[] newArray(int size) {
            return new OtherRecord[size];
        }
    };
}
