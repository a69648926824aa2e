/*
 * Plain holder that serves both as one appointment and as the reply of several appointment calls,
 * so any one instance usually has only some fields set. Gson fills it from JSON through the
 * @SerializedName keys. Only uid, patientName, sex, address and dob have setters; every other
 * field is set only by Gson or by reading a Parcel. It is Parcelable so it can travel in Intents
 * and Bundles. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, because a Parcel carries no field names.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Appointment record and the reply of the appointment and registration calls: the patient fields
 * (also filled from a scanned ID in QrCodeScannerActivity.xmlParser) and the lists that
 * fetchAppointmentList, fetchspeciality, fetchdoctorsCaseList and fetchAvailableTimeSlots return.
 */
public class Appointment implements Parcelable {

    private String uid;
    @SerializedName("patient_name")
    private String patientName;
    private String sex;
    private String address;
    private String dob;
    @SerializedName("patient_id")
    private String patientId;
    @SerializedName("appointment_no")
    private String appointmentNo;
    private String date;
    private String latitude;
    private String longitude;
    private String contact;
    @SerializedName("technician_status")
    private String technicianStatus;
    /**
     * Nested appointments of the same type; each is parcelled in full through this class's own
     * CREATOR.
     */
    private ArrayList<Appointment> appointments;
    @SerializedName("speciality_data")
    private ArrayList<SpinnerPreset> specialityData;
    /**
     * Kept as a string, like every scalar here; callers parse it.
     */
    @SerializedName("case_exist")
    private String caseExist;
    @SerializedName("case_list")
    private ArrayList<SpinnerPreset> caseList;
    @SerializedName("physician_charge")
    private String physicianCharge;
    @SerializedName("time_slots")
    private ArrayList<String> timeSlots;
    @SerializedName("late_consultation")
    private String lateConsultation;
    @SerializedName("late_consultation_msg")
    private String lateConsultationMessage;

    /**
     * The public empty constructor lets an instance be built and filled through the setters.
     */
    public Appointment() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public String getDate() {
        return date;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getContact() {
        return contact;
    }

    public String getTechnicianStatus() {
        return technicianStatus;
    }

    public ArrayList<Appointment> getAppointments() {
        return appointments;
    }

    public ArrayList<SpinnerPreset> getSpecialityData() {
        return specialityData;
    }

    public String getCaseExist() {
        return caseExist;
    }

    public ArrayList<SpinnerPreset> getCaseList() {
        return caseList;
    }

    public String getPhysicianCharge() {
        return physicianCharge;
    }

    public ArrayList<String> getTimeSlots() {
        return timeSlots;
    }

    public String getLateConsultation() {
        return lateConsultation;
    }

    public String getLateConsultationMessage() {
        return lateConsultationMessage;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format; adding a field means adding it at the same position
        // in the Parcel constructor.
        dest.writeString(this.uid);
        dest.writeString(this.patientName);
        dest.writeString(this.sex);
        dest.writeString(this.address);
        dest.writeString(this.dob);
        dest.writeString(this.patientId);
        dest.writeString(this.appointmentNo);
        dest.writeString(this.date);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.contact);
        dest.writeString(this.technicianStatus);
        // writeTypedList marks a null list as absent, so createTypedArrayList gives null back
        // rather than an empty list.
        dest.writeTypedList(this.appointments);
        dest.writeTypedList(this.specialityData);
        dest.writeString(this.caseExist);
        dest.writeTypedList(this.caseList);
        dest.writeString(this.physicianCharge);
        // writeStringList, paired with createStringArrayList, likewise keeps a null list null.
        dest.writeStringList(this.timeSlots);
        dest.writeString(this.lateConsultation);
        dest.writeString(this.lateConsultationMessage);
    }

    /**
     * Reads back in exactly the order written above; a field out of place shifts every later value
     * into the wrong field.
     */
    protected Appointment(Parcel in) {
        this.uid = in.readString();
        this.patientName = in.readString();
        this.sex = in.readString();
        this.address = in.readString();
        this.dob = in.readString();
        this.patientId = in.readString();
        this.appointmentNo = in.readString();
        this.date = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.contact = in.readString();
        this.technicianStatus = in.readString();
        // Reading a nested Appointment re-enters this constructor, once per list element.
        this.appointments = in.createTypedArrayList(Appointment.CREATOR);
        this.specialityData = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.caseExist = in.readString();
        this.caseList = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.physicianCharge = in.readString();
        this.timeSlots = in.createStringArrayList();
        this.lateConsultation = in.readString();
        this.lateConsultationMessage = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild the object from an Intent or Bundle.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            // Array of null slots of the given size, as Parcelable.Creator requires.
            return new Appointment[size];
        }
    };
}
