package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A doctor of the fetchDoctorsList list, and the reply of getDoctorBookingStatus and
 * appointmentRequest (the booked doctor under doc_details). Spinners show it through toString.
 * bookingAllowed is "true"/"false", bookingRqstFormat "type1"/"type2" and allowedBookingType
 * "1" (tele), "2" (in person) or "3" (both).
 */
public class Doctor {

    @SerializedName("doctor_list")
    private ArrayList<Doctor> doctorArrayList;
    @SerializedName("doctor_id")
    private String doctorId;
    @SerializedName("doctor_name")
    private String name;
    @SerializedName("doc_experience")
    private String docExperience;
    @SerializedName("doc_speciality")
    private String docSpeciality;
    @SerializedName("booking_allowed")
    private String bookingAllowed;
    @SerializedName("booking_rqst_format")
    private String bookingRqstFormat;
    @SerializedName("allowed_booking_type")
    private String allowedBookingType;
    @SerializedName("doc_details")
    private Doctor docDetails;

    public ArrayList<Doctor> getDoctorArrayList() {
        return doctorArrayList;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getName() {
        return name;
    }

    public String getDocExperience() {
        return docExperience;
    }

    public String getDocSpeciality() {
        return docSpeciality;
    }

    public String getBookingAllowed() {
        return bookingAllowed;
    }

    public String getBookingRqstFormat() {
        return bookingRqstFormat;
    }

    public String getAllowedBookingType() {
        return allowedBookingType;
    }

    public Doctor getDocDetails() {
        return docDetails;
    }

    @Override
    public String toString() {
        return name;
    }
}
