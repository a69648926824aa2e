/*
 * Holds one patient, or a reply that wraps a list of them, as one flat type: Gson fills whichever
 * keys a reply carries and leaves the rest null. The nested patients list makes the type
 * recursive, and writeToParcel and the Parcel constructor copy twenty-one strings, that list and
 * the selected flag in one fixed order so instances can pass between Android components.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A patient. The search reply lists them under patients, the socket list carries first_name,
 * last_name and total_count, and the encounter reply fills encounterId.
 */
public class Patient implements Parcelable {

    @SerializedName("patient_id")
    private String id;
    /**
     * Two name pairs exist: first_name and last_name fill fName and lName, while patient_name and
     * patient_last_name fill patientName and lastName; a reader must use the pair its reply
     * carries.
     */
    @SerializedName("first_name")
    private String fName;
    @SerializedName("last_name")
    private String lName;
    @SerializedName("patient_name")
    private String patientName;
    @SerializedName("patient_last_name")
    private String lastName;
    /**
     * age and ageMonths are kept as text; nothing here parses or combines them.
     */
    @SerializedName("age")
    private String age;
    @SerializedName("age_months")
    private String ageMonths;
    /**
     * mobile_no and phone are separate keys and are never merged here.
     */
    @SerializedName("mobile_no")
    private String mobileNo;
    @SerializedName("phone")
    private String phone;
    @SerializedName("comments")
    private String comments;
    @SerializedName("patient_location")
    private String patientLocation;
    @SerializedName("fin")
    private String fin;
    @SerializedName("mrn")
    private String mrn;
    @SerializedName("dob")
    private String dob;
    @SerializedName("nationality")
    private String nationality;
    @SerializedName("nationality_id")
    private String nationalityId;
    @SerializedName("profile_img")
    private String profileImg;
    @SerializedName("gender")
    private String gender;
    @SerializedName("belt_size")
    private String beltSize;
    @SerializedName("encounter_id")
    private String encounterId;
    /**
     * Items of this list are Patient objects too, so a parcelled reply carries every listed
     * patient's fields inside it.
     */
    @SerializedName("patients")
    private ArrayList<Patient> patients;
    @SerializedName("total_count")
    private String totalCount;
    private boolean selected;

    public Patient() {
    }

    public String getId() {
        return id;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAge() {
        return age;
    }

    public String getAgeMonths() {
        return ageMonths;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getComments() {
        return comments;
    }

    public String getPatientLocation() {
        return patientLocation;
    }

    public String getFin() {
        return fin;
    }

    public String getMrn() {
        return mrn;
    }

    public String getDob() {
        return dob;
    }

    public String getNationality() {
        return nationality;
    }

    public String getNationalityId() {
        return nationalityId;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getGender() {
        return gender;
    }

    public String getBeltSize() {
        return beltSize;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public ArrayList<Patient> getPatients() {
        return patients;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.fName);
        dest.writeString(this.lName);
        dest.writeString(this.patientName);
        dest.writeString(this.lastName);
        dest.writeString(this.age);
        dest.writeString(this.ageMonths);
        dest.writeString(this.mobileNo);
        dest.writeString(this.phone);
        dest.writeString(this.comments);
        dest.writeString(this.patientLocation);
        dest.writeString(this.fin);
        dest.writeString(this.mrn);
        dest.writeString(this.dob);
        dest.writeString(this.nationality);
        dest.writeString(this.nationalityId);
        dest.writeString(this.profileImg);
        dest.writeString(this.gender);
        dest.writeString(this.beltSize);
        dest.writeString(this.encounterId);
        // The list sits between encounterId and totalCount; writeTypedList recurses into each
        // item, and a null list is read back as null.
        dest.writeTypedList(this.patients);
        dest.writeString(this.totalCount);
        // The flag is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Must mirror writeToParcel exactly; with twenty-one strings in a row, a shifted read would
     * not fail but would, for example, put the mrn into fin.
     */
    protected Patient(Parcel in) {
        this.id = in.readString();
        this.fName = in.readString();
        this.lName = in.readString();
        this.patientName = in.readString();
        this.lastName = in.readString();
        this.age = in.readString();
        this.ageMonths = in.readString();
        this.mobileNo = in.readString();
        this.phone = in.readString();
        this.comments = in.readString();
        this.patientLocation = in.readString();
        this.fin = in.readString();
        this.mrn = in.readString();
        this.dob = in.readString();
        this.nationality = in.readString();
        this.nationalityId = in.readString();
        this.profileImg = in.readString();
        this.gender = in.readString();
        this.beltSize = in.readString();
        this.encounterId = in.readString();
        this.patients = in.createTypedArrayList(Patient.CREATOR);
        this.totalCount = in.readString();
        // Any nonzero byte counts as true, so the 1 written above reads back as selected.
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel source) {
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}
