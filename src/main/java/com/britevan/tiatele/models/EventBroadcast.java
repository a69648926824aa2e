/*
 * Extends Alert with the routing, location, doctor and patient details of a broadcast event. Gson
 * fills the fields from JSON, and the object is passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor move the thirteen String fields declared in this class
 * in the same fixed order, so a field added to one must be added at the same position in the
 * other.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventBroadcast extends Alert implements Parcelable {

    private String receiver;
    @SerializedName("location_name")
    private String locationName;
    /**
     * edDoctorPhone, edDoctorDob, consultingDoctorName and consultingDoctorDob have no getters or
     * setters; only Gson or the Parcel constructor sets them, and only writeToParcel reads them.
     */
    @SerializedName("ed_doc_phone")
    private String edDoctorPhone;
    @SerializedName("ed_doc_name")
    private String edDoctorName;
    @SerializedName("ed_doc_dob")
    private String edDoctorDob;
    @SerializedName("consulting_doc_name")
    private String consultingDoctorName;
    @SerializedName("consulting_doc_dob")
    private String consultingDoctorDob;
    @SerializedName("patient_id")
    private String patientId;
    @SerializedName("patient_name")
    private String patientName;
    private String gender;
    private String mrn;
    private String fin;
    private String orgName;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getEdDoctorName() {
        return edDoctorName;
    }

    public void setEdDoctorName(String edDoctorName) {
        this.edDoctorName = edDoctorName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMrn() {
        return mrn;
    }

    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    public String getFin() {
        return fin;
    }

    public void setFin(String fin) {
        this.fin = fin;
    }

    /**
     * Android finds this CREATOR by name to rebuild an EventBroadcast from a Parcel through the
     * protected constructor.
     */
    public static final Creator<EventBroadcast> CREATOR = new Creator<EventBroadcast>() {
        @Override
        public EventBroadcast createFromParcel(Parcel source) {
            return new EventBroadcast(source);
        }

        @Override
        public EventBroadcast[] newArray(int size) {
            return new EventBroadcast[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.receiver);
        dest.writeString(this.locationName);
        dest.writeString(this.edDoctorPhone);
        dest.writeString(this.edDoctorName);
        dest.writeString(this.edDoctorDob);
        dest.writeString(this.consultingDoctorName);
        dest.writeString(this.consultingDoctorDob);
        dest.writeString(this.patientId);
        dest.writeString(this.patientName);
        dest.writeString(this.gender);
        dest.writeString(this.mrn);
        dest.writeString(this.fin);
        dest.writeString(this.orgName);
    }

    /**
     * No-argument constructor for Gson and manual creation; every field declared here starts null.
     */
    public EventBroadcast() {
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; reordering either side shifts
     * values into the wrong fields, so swapping mrn and fin would put each value into the other
     * field.
     */
    protected EventBroadcast(Parcel in) {
        this.receiver = in.readString();
        this.locationName = in.readString();
        this.edDoctorPhone = in.readString();
        this.edDoctorName = in.readString();
        this.edDoctorDob = in.readString();
        this.consultingDoctorName = in.readString();
        this.consultingDoctorDob = in.readString();
        this.patientId = in.readString();
        this.patientName = in.readString();
        this.gender = in.readString();
        this.mrn = in.readString();
        this.fin = in.readString();
        this.orgName = in.readString();
    }



}
