package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the card registration; already_registered is "0" for a new patient.
 */
public class RegisterPatient {

    @SerializedName("already_registered")
    private String alreadyRegistered;
    @SerializedName("patient_id")
    private String patientId;

    public String getAlreadyRegistered() {
        return alreadyRegistered;
    }

    public String getPatientId() {
        return patientId;
    }
}
