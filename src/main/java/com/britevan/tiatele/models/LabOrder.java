package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Lab order list reply. The lab_orders key nests the orders themselves as items of this same
 * type. filePath holds the URLs of the order's result files; a status of "0" marks it pending.
 */
public class LabOrder {

    @SerializedName("lab_orders")
    private ArrayList<LabOrder> labOrders;
    @SerializedName("order_type")
    private String orderType;
    @SerializedName("order_name")
    private String orderName;
    @SerializedName("note")
    private String note;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("doctor_name")
    private String doctorName;
    @SerializedName("order_date")
    private String labOrderDate;
    @SerializedName("filePath")
    private ArrayList<String> filePath;
    @SerializedName("status")
    private String status;

    public ArrayList<LabOrder> getLabOrders() {
        return labOrders;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderName() {
        return orderName;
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

    public String getLabOrderDate() {
        return labOrderDate;
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public String getStatus() {
        return status;
    }
}
