/*
 * Models a discharge-summary record that Gson reads from JSON and that is passed between Android
 * components as a Parcel. The class serves both as an entry (date, doctor, file paths, title, ids)
 * and as a container, because three fields hold nested lists of itself under different JSON keys.
 * writeToParcel writes the fields in one fixed order and the Parcel constructor reads them back in
 * that exact order, so a field added to one must be added at the same position in the other.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DischargeSummary implements Parcelable {
    /**
     * Field names differ from their JSON keys: dichargeDate comes from "uploaded_date", uploadedBy
     * from "doctor_name" and note from "title", so the getters return those keys' values.
     */
    @SerializedName("uploaded_date")
    private String dichargeDate;
    @SerializedName("doctor_name")
    private String uploadedBy;
    @SerializedName("filePath")
    private ArrayList<String> filePath;
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("is_patient")
    private String isPatient;
    @SerializedName("title")
    private String note;
    @SerializedName("discharge_summary")
    private ArrayList<DischargeSummary> dischargeSummaries;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("form_id")
    private String formId;

    private String id;
    @SerializedName("discharge_summary_documents")
    private ArrayList<DischargeSummary> dischargeSummaryDocuments;
    @SerializedName("clinical_assessment")
    private ArrayList<DischargeSummary> clinicalSummary;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Static accessor that returns the same CREATOR instance the framework finds by field name.
     */
    public static Parcelable.Creator<DischargeSummary> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android unparcels through this public static CREATOR, which calls the Parcel constructor.
     */
    public static final Parcelable.Creator<DischargeSummary> CREATOR = new Parcelable.Creator<DischargeSummary>() {
        @Override
        public DischargeSummary createFromParcel(Parcel source) {
            return new DischargeSummary(source);
        }

        @Override
        public DischargeSummary[] newArray(int size) {
            return new DischargeSummary[size];
        }
    };

    public String getDichargeDate() {
        return dichargeDate;
    }

    public void setDichargeDate(String dichargeDate) {
        this.dichargeDate = dichargeDate;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(ArrayList<String> filePath) {
        this.filePath = filePath;
    }

    public String getIsPatient() {
        return isPatient;
    }

    public void setIsPatient(String isPatient) {
        this.isPatient = isPatient;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ArrayList<DischargeSummary> getDischargeSummaries() {
        return dischargeSummaries;
    }

    public void setDischargeSummaries(ArrayList<DischargeSummary> dischargeSummaries) {
        this.dischargeSummaries = dischargeSummaries;
    }

    public ArrayList<DischargeSummary> getDischargeSummaryDocuments() {
        return dischargeSummaryDocuments;
    }

    public void setDischargeSummaryDocuments(ArrayList<DischargeSummary> dischargeSummaryDocuments) {
        this.dischargeSummaryDocuments = dischargeSummaryDocuments;
    }

    public ArrayList<DischargeSummary> getClinicalSummary() {
        return clinicalSummary;
    }

    public void setClinicalSummary(ArrayList<DischargeSummary> clinicalSummary) {
        this.clinicalSummary = clinicalSummary;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * No-argument constructor used for objects built by hand or by Gson; all fields start null.
     */
    public DischargeSummary() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dichargeDate);
        dest.writeString(this.uploadedBy);
        // The string list uses writeStringList, and the nested lists use writeTypedList, so each
        // nested entry is written recursively through this same method.
        dest.writeStringList(this.filePath);
        dest.writeString(this.fileName);
        dest.writeString(this.isPatient);
        dest.writeString(this.note);
        dest.writeTypedList(this.dischargeSummaries);
        dest.writeString(this.createdBy);
        dest.writeString(this.formId);
        dest.writeString(this.id);
        dest.writeTypedList(this.dischargeSummaryDocuments);
        dest.writeTypedList(this.clinicalSummary);
    }

    /**
     * Reads in the order writeToParcel wrote; a null list written there comes back as null here,
     * not as an empty list.
     */
    protected DischargeSummary(Parcel in) {
        this.dichargeDate = in.readString();
        this.uploadedBy = in.readString();
        this.filePath = in.createStringArrayList();
        this.fileName = in.readString();
        this.isPatient = in.readString();
        this.note = in.readString();
        this.dischargeSummaries = in.createTypedArrayList(DischargeSummary.CREATOR);
        this.createdBy = in.readString();
        this.formId = in.readString();
        this.id = in.readString();
        this.dischargeSummaryDocuments = in.createTypedArrayList(DischargeSummary.CREATOR);
        this.clinicalSummary = in.createTypedArrayList(DischargeSummary.CREATOR);
    }

}
