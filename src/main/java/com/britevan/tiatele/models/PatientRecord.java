package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Upload history reply. The records key nests the uploaded records as items of this same type;
 * upload_date is "yyyy-MM-dd HH:mm:ss".
 */
public class PatientRecord {

    @SerializedName("records")
    private ArrayList<PatientRecord> recordArrayList;
    @SerializedName("record_id")
    private String recordId;
    @SerializedName("description")
    private String description;
    @SerializedName("record_url")
    private String recordUrl;
    @SerializedName("upload_date")
    private String uploadDate;

    public ArrayList<PatientRecord> getRecordArrayList() {
        return recordArrayList;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getDescription() {
        return description;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public String getUploadDate() {
        return uploadDate;
    }
}
