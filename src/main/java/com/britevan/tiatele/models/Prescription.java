package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Prescription list reply. The prescriptions key nests the prescriptions themselves as items of
 * this same type. filePath holds the URLs of the prescription's files.
 */
public class Prescription {

    @SerializedName("prescriptions")
    private ArrayList<Prescription> prescriptions;
    @SerializedName("note")
    private String note;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("doctor_name")
    private String doctorName;
    @SerializedName("added_by")
    private String addedBy;
    @SerializedName("prescription_date")
    private String prescriptionDate;
    @SerializedName("filePath")
    private ArrayList<String> filePath;

    public ArrayList<Prescription> getPrescriptions() {
        return prescriptions;
    }

    public String getNote() {
        return note;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public String getPrescriptionDate() {
        return prescriptionDate;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }
}
