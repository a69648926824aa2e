package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Result files of one order. The resultdata key nests the files as items of this same type;
 * uploadeddate is a UTC "yyyy-MM-dd HH:mm:ss" timestamp.
 */
public class LabOrderUpload {

    @SerializedName("resultdata")
    private ArrayList<LabOrderUpload> resultdata;
    @SerializedName("file_id")
    private String fileId;
    @SerializedName("filename")
    private String filename;
    @SerializedName("filepath")
    private String filepath;
    @SerializedName("createdby")
    private String createdby;
    @SerializedName("uploadeddate")
    private String uploadeddate;

    public ArrayList<LabOrderUpload> getResultdata() {
        return resultdata;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getCreatedby() {
        return createdby;
    }

    public String getUploadeddate() {
        return uploadeddate;
    }
}
