package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Radiology order list reply. The radiology_orders key nests the orders themselves as items of
 * this same type. filePath holds the URLs of the order's result files; a status of "0" marks it
 * pending.
 */
public class RadiologyOrder {

    @SerializedName("radiology_orders")
    private ArrayList<RadiologyOrder> radiologyOrders;
    @SerializedName("name")
    private String name;
    @SerializedName("note")
    private String note;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("doctor_name")
    private String doctorName;
    @SerializedName("order_date")
    private String radiologyOrderDate;
    @SerializedName("status")
    private String status;
    @SerializedName("filePath")
    private ArrayList<String> filePath;

    public ArrayList<RadiologyOrder> getRadiologyOrders() {
        return radiologyOrders;
    }

    public String getName() {
        return name;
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

    public String getRadiologyOrderDate() {
        return radiologyOrderDate;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }
}
