/*
 * Holds one history entry for a patient encounter, filled by Gson from JSON and movable through an
 * Android Parcel. Besides a few String fields, it holds nested objects and lists: vitals, uploads,
 * orders, medications, stroke-scale encounters, intake records and further PatientHistory entries,
 * so both parsing and parceling recurse through these types. writeToParcel and the Parcel
 * constructor must handle the fourteen fields in the same order and with matching write and read
 * calls. Each element type used with createTypedArrayList must expose a CREATOR.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PatientHistory implements Parcelable {
    @SerializedName("doctor_name")
    String doctorName;

    @SerializedName("encounter_date_time")
    String encounterDate;

    @SerializedName("encounter_id")
    String encounterId;

    @SerializedName("visit_id")
    String visitId;

    @SerializedName("speciality")
    String speciality;

    /**
     * Entries of this same type nest here, so Gson and writeToParcel both recurse. The data must
     * form a tree, because each child is written out again in full.
     */
    @SerializedName("patient_history")
    ArrayList<PatientHistory> historyArrayList;

    /**
     * With alternate, Gson fills this from either "vitals" or "vital_history", and writes it back
     * under "vitals".
     */
    @SerializedName(value = "vitals", alternate = "vital_history")
    PatientVitalHead patientVitalHead;

    /**
     * This is filled from "uploads" or "upload_history"; the list order follows the JSON array.
     */
    @SerializedName(value = "uploads", alternate = "upload_history")
    ArrayList<UploadRecord> uploadHistory;

    /**
     * A single object, not a list, read from "orders" or "order_history".
     */
    @SerializedName(value = "orders", alternate = "order_history")
    LabRadiologyMaster labRadiologyMaster;

    /**
     * Medications are held as LabRadiologyMaster items too, so they share that type's fields and
     * its CREATOR when parceled.
     */
    @SerializedName("medications")
    ArrayList<LabRadiologyMaster> medicationArrayList;

    @SerializedName("strokescales")
    ArrayList<Encounter> strokescalesEncounterArray;

    /**
     * The JSON key is "path", kept here as a plain String.
     */
    @SerializedName("path")
    String visitPdfPath;

    /**
     * A String flag, not a boolean, so readers compare its text.
     */
    @SerializedName("is_refered")
    String isRefered;

    @SerializedName("intake_history")
    ArrayList<Intake> intakehistory;

    public ArrayList<Encounter> getStrokescalesEncounterArray() {
        return strokescalesEncounterArray;
    }

    public void setStrokescalesEncounterArray(ArrayList<Encounter> strokescalesEncounterArray) {
        this.strokescalesEncounterArray = strokescalesEncounterArray;
    }

    public String getIsRefered() {
        return isRefered;
    }

    public void setIsRefered(String isRefered) {
        this.isRefered = isRefered;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitPdfPath() {
        return visitPdfPath;
    }

    public void setVisitPdfPath(String visitPdfPath) {
        this.visitPdfPath = visitPdfPath;
    }

    public ArrayList<LabRadiologyMaster> getMedicationArrayList() {
        return medicationArrayList;
    }

    public void setMedicationArrayList(ArrayList<LabRadiologyMaster> medicationArrayList) {
        this.medicationArrayList = medicationArrayList;
    }

    public LabRadiologyMaster getLabRadiologyMaster() {
        return labRadiologyMaster;
    }

    public void setLabRadiologyMaster(LabRadiologyMaster labRadiologyMaster) {
        this.labRadiologyMaster = labRadiologyMaster;
    }

    public ArrayList<UploadRecord> getUploadHistory() {
        return uploadHistory;
    }

    public void setUploadHistory(ArrayList<UploadRecord> uploadHistory) {
        this.uploadHistory = uploadHistory;
    }

    public PatientVitalHead getPatientVitalHead() {
        return patientVitalHead;
    }

    public void setPatientVitalHead(PatientVitalHead patientVitalHead) {
        this.patientVitalHead = patientVitalHead;
    }

    public ArrayList<PatientHistory> getHistoryArrayList() {
        return historyArrayList;
    }

    public void setHistoryArrayList(ArrayList<PatientHistory> historyArrayList) {
        this.historyArrayList = historyArrayList;
    }

    public static Creator<PatientHistory> getCREATOR() {
        return CREATOR;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getEncounterDate() {
        return encounterDate;
    }

    public void setEncounterDate(String encounterDate) {
        this.encounterDate = encounterDate;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
    }

    public void setIntakehistory(ArrayList<Intake> intakehistory) {
        this.intakehistory = intakehistory;
    }

    public ArrayList<Intake> getIntakehistory() {
        return intakehistory;
    }

    public PatientHistory() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.doctorName);
        dest.writeString(this.encounterDate);
        dest.writeString(this.encounterId);
        dest.writeString(this.visitId);
        dest.writeString(this.speciality);
        // writeTypedList writes no class name per element, so the CREATOR the reader passes
        // decides the element type. A null list comes back as null from createTypedArrayList.
        dest.writeTypedList(this.historyArrayList);
        // writeParcelable writes the class name before the contents, so the reader needs a class
        // loader that can resolve PatientVitalHead. A null object comes back as null.
        dest.writeParcelable(this.patientVitalHead, flags);
        dest.writeTypedList(this.uploadHistory);
        dest.writeParcelable(this.labRadiologyMaster, flags);
        dest.writeTypedList(this.medicationArrayList);
        dest.writeTypedList(this.strokescalesEncounterArray);
        dest.writeString(this.visitPdfPath);
        dest.writeString(this.isRefered);
        dest.writeTypedList(this.intakehistory);
    }

    protected PatientHistory(Parcel in) {
        this.doctorName = in.readString();
        this.encounterDate = in.readString();
        this.encounterId = in.readString();
        this.visitId = in.readString();
        this.speciality = in.readString();
        // Rebuilds the nested history through this class's own CREATOR, which calls this
        // constructor again for each child.
        this.historyArrayList = in.createTypedArrayList(PatientHistory.CREATOR);
        // The class loader passed here must be able to load whatever class name writeParcelable
        // recorded, so the loader of the expected type is used.
        this.patientVitalHead = in.readParcelable(PatientVitalHead.class.getClassLoader());
        this.uploadHistory = in.createTypedArrayList(UploadRecord.CREATOR);
        this.labRadiologyMaster = in.readParcelable(LabRadiologyMaster.class.getClassLoader());
        this.medicationArrayList = in.createTypedArrayList(LabRadiologyMaster.CREATOR);
        this.strokescalesEncounterArray = in.createTypedArrayList(Encounter.CREATOR);
        this.visitPdfPath = in.readString();
        this.isRefered = in.readString();
        this.intakehistory = in.createTypedArrayList(Intake.CREATOR);
    }

    /**
     * The Android runtime locates this by its exact name, and nested lists above also use it
     * through PatientHistory.CREATOR.
     */
    public static final Parcelable.Creator<PatientHistory> CREATOR = new Parcelable.Creator<PatientHistory>() {
        @Override
        public PatientHistory createFromParcel(Parcel source) {
            return new PatientHistory(source);
        }

        @Override
        public PatientHistory[] newArray(int size) {
            return new PatientHistory[size];
        }
    };
}
