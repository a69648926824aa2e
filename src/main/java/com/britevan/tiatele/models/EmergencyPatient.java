package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of createPatientDetails (the new patient's id) and of fetchLanguagelist (the language
 * names).
 */
public class EmergencyPatient {

    @SerializedName("patient_id")
    private String patientId;
    @SerializedName("language_list")
    private ArrayList<String> languageList;

    public String getPatientId() {
        return patientId;
    }

    public ArrayList<String> getLanguageList() {
        return languageList;
    }
}
