package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * Registration form settings. The registration_fields key nests the flags, one per field, "1"
 * for shown and "0" for hidden.
 */
public class RegistrationFields {

    @SerializedName("registration_fields")
    private RegistrationFields registrationFields;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("fin")
    private String fin;
    @SerializedName("mrn")
    private String mrn;
    @SerializedName("patient_type")
    private String patient_type;
    @SerializedName("gender")
    private String gender;
    @SerializedName("dob")
    private String dob;
    @SerializedName("email")
    private String email;
    @SerializedName("reason_for_visit")
    private String reason_for_visit;
    @SerializedName("phone")
    private String phone;
    @SerializedName("nationality")
    private String nationality;
    @SerializedName("practice_location")
    private String practice_location;
    @SerializedName("location")
    private String location;
    @SerializedName("preferred_language")
    private String preferred_language;
    @SerializedName("patient_category")
    private String patient_category;

    public RegistrationFields getRegistrationFields() {
        return registrationFields;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFin() {
        return fin;
    }

    public String getMrn() {
        return mrn;
    }

    public String getPatient_type() {
        return patient_type;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getReason_for_visit() {
        return reason_for_visit;
    }

    public String getPhone() {
        return phone;
    }

    public String getNationality() {
        return nationality;
    }

    public String getPractice_location() {
        return practice_location;
    }

    public String getLocation() {
        return location;
    }

    public String getPreferred_language() {
        return preferred_language;
    }

    public String getPatient_category() {
        return patient_category;
    }
}
