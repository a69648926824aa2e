/*
 * Holds a response that Gson fills from JSON. It has five lists of PatientDashBoard entries under
 * the patientList, Appointments, IpList, OpList and RoundingList keys, a list of MemberAppointment
 * requests under Requests, and four string values. Parcelable support lets the whole response pass
 * between Android components, with each list element rebuilt through its own class's CREATOR. The
 * getters and setters store and return fields without checks, so any list is null when its key was
 * missing from the JSON.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TeleAppointment implements Parcelable {

    @SerializedName("patientList")
    ArrayList<PatientDashBoard> patientListArray;

    @SerializedName("Appointments")
    ArrayList<PatientDashBoard> appointmentsArray;

    @SerializedName("IpList")
    ArrayList<PatientDashBoard> ipListArray;

    @SerializedName("OpList")
    ArrayList<PatientDashBoard> opListArray;

    @SerializedName("RoundingList")
    ArrayList<PatientDashBoard> roundingListArray;

    /**
     * Kept as the String that arrives in the JSON; it is not derived from the sizes of the lists
     * in this object.
     */
    @SerializedName("total_count")
    String totalCount;

    @SerializedName("patient_category")
    private String patient_category;

    /**
     * The only list holding MemberAppointment rather than PatientDashBoard, so it is read back
     * with MemberAppointment.CREATOR.
     */
    @SerializedName("Requests")
    ArrayList<MemberAppointment> appointmentRequest;
    /**
     * A String rather than a boolean, so whatever value the JSON carries is kept as text and no
     * true/false conversion happens here.
     */
    @SerializedName("broadcast_call_enable")
    private String broadCastCallEnable;

    @SerializedName("patient_record_security_flag")
    private String patient_record_security_flag;

    public String getPatient_category() {
        return patient_category;
    }

    public void setPatient_category(String patient_category) {
        this.patient_category = patient_category;
    }

    public String getPatient_record_security_flag() {
        return patient_record_security_flag;
    }

    public void setPatient_record_security_flag(String patient_record_security_flag) {
        this.patient_record_security_flag = patient_record_security_flag;
    }

    public String getBroadCastCallEnable() {
        return broadCastCallEnable;
    }

    public void setBroadCastCallEnable(String broadCastCallEnable) {
        this.broadCastCallEnable = broadCastCallEnable;
    }

    public ArrayList<MemberAppointment> getAppointmentRequest() {
        return appointmentRequest;
    }

    public void setAppointmentRequest(ArrayList<MemberAppointment> appointmentRequest) {
        this.appointmentRequest = appointmentRequest;
    }


    public ArrayList<PatientDashBoard> getOpListArray() {
        return opListArray;
    }

    public void setOpListArray(ArrayList<PatientDashBoard> opListArray) {
        this.opListArray = opListArray;
    }

    public static Creator<TeleAppointment> getCREATOR() {
        return CREATOR;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<PatientDashBoard> getPatientListArray() {
        return patientListArray;
    }

    public void setPatientListArray(ArrayList<PatientDashBoard> patientListArray) {
        this.patientListArray = patientListArray;
    }

    public ArrayList<PatientDashBoard> getAppointmentsArray() {
        return appointmentsArray;
    }

    public void setAppointmentsArray(ArrayList<PatientDashBoard> appointmentsArray) {
        this.appointmentsArray = appointmentsArray;
    }

    public ArrayList<PatientDashBoard> getIpListArray() {
        return ipListArray;
    }

    public void setIpListArray(ArrayList<PatientDashBoard> ipListArray) {
        this.ipListArray = ipListArray;
    }

    public ArrayList<PatientDashBoard> getRoundingListArray() {
        return roundingListArray;
    }

    public void setRoundingListArray(ArrayList<PatientDashBoard> roundingListArray) {
        this.roundingListArray = roundingListArray;
    }

    /**
     * Used by Gson; every field starts null until the JSON sets it.
     */
    public TeleAppointment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel format is five PatientDashBoard lists, four strings, then the MemberAppointment
     * list. The Parcel constructor reads these ten items in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing a null list writes -1, and createTypedArrayList returns null for it. A list
        // absent from the JSON therefore stays null across a parcel round trip rather than
        // becoming empty.
        dest.writeTypedList(this.patientListArray);
        dest.writeTypedList(this.appointmentsArray);
        dest.writeTypedList(this.ipListArray);
        dest.writeTypedList(this.opListArray);
        dest.writeTypedList(this.roundingListArray);
        // A String written as null is read back as null by readString, so these four values keep
        // their null state too.
        dest.writeString(this.totalCount);
        dest.writeString(this.patient_category);
        dest.writeString(this.broadCastCallEnable);
        dest.writeString(this.patient_record_security_flag);
        dest.writeTypedList(this.appointmentRequest);
    }

    protected TeleAppointment(Parcel in) {
        // Each read must use the CREATOR of the element type written at that position; reading the
        // last list with PatientDashBoard.CREATOR would misread the MemberAppointment data.
        this.patientListArray = in.createTypedArrayList(PatientDashBoard.CREATOR);
        this.appointmentsArray = in.createTypedArrayList(PatientDashBoard.CREATOR);
        this.ipListArray = in.createTypedArrayList(PatientDashBoard.CREATOR);
        this.opListArray = in.createTypedArrayList(PatientDashBoard.CREATOR);
        this.roundingListArray = in.createTypedArrayList(PatientDashBoard.CREATOR);
        this.totalCount = in.readString();
        this.patient_category = in.readString();
        this.broadCastCallEnable = in.readString();
        this.patient_record_security_flag = in.readString();
        this.appointmentRequest = in.createTypedArrayList(MemberAppointment.CREATOR);
    }

    public static final Parcelable.Creator<TeleAppointment> CREATOR = new Parcelable.Creator<TeleAppointment>() {
        @Override
        public TeleAppointment createFromParcel(Parcel source) {
            return new TeleAppointment(source);
        }

        @Override
        public TeleAppointment[] newArray(int size) {
            return new TeleAppointment[size];
        }
    };
}
