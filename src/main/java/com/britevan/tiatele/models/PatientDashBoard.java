/*
 * Carries one dashboard row about a patient booking or visit as flat Strings. Gson fills each
 * field from the JSON key in its @SerializedName or, where a field has none, from the field name
 * itself. As a Parcelable, a row can be written to a Parcel and rebuilt from it. writeToParcel and
 * the Parcel constructor move all 39 fields as Strings in one fixed sequence, and that sequence is
 * the only contract between the two sides. The other methods are plain getters and setters with no
 * checks, so any field is null when the JSON lacks its key.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientDashBoard implements Parcelable {

    /**
     * Although these six fields, from organization_name to payment_link, are declared first, they
     * are the last ones but enrolled_on in the Parcel order, so declaration order is no guide to
     * the Parcel layout.
     */
    @SerializedName("organization_name")
    String organizationName;

    @SerializedName("doctor_user_id")
    String doctorUserId;

    @SerializedName("call_selection")
    String callSelection;

    @SerializedName("active_status")
    String activeStatus;

    @SerializedName("payment_status")
    String paymentStatus;

    @SerializedName("payment_link")
    String paymentLink;

    String enrolled_on;

    /**
     * Unlike its package-private neighbours, this field is private, so other classes in the
     * package must go through the getter and setter.
     */
    @SerializedName("patient_category")
    private String patient_category;

    public String getPatient_category() {
        return patient_category;
    }

    public void setPatient_category(String patient_category) {
        this.patient_category = patient_category;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    /**
     * Declared between methods but otherwise like the others: it has no annotation, so Gson reads
     * the key "speciality", and it is parceled as the 31st String.
     */
    String speciality;

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(String doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public String getCallSelection() {
        return callSelection;
    }

    public void setCallSelection(String callSelection) {
        this.callSelection = callSelection;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    /**
     * Every value here is a String, even ids and numbers. Gson's String adapter also accepts a
     * JSON number or boolean and stores its text, so an id sent as 42 arrives as "42".
     */
    @SerializedName("patient_name")
    String patientName;
    @SerializedName("patient_id")
    String patientId;
    @SerializedName("doctor_id")
    String doctorId;
    @SerializedName("cart_user_id")
    String cartUserId;
    @SerializedName("cart_user_name")
    String cartUserName;
    @SerializedName("booking_id")
    String bookingId;
    @SerializedName("visit_status")
    String visitStatus;

    @SerializedName("visit_status_id")
    String visitStatusId;

    /**
     * The JSON key "status" lands in cancelledStatus; no field is named status. Both
     * getCancelledStatus and isCancelledStatus return it.
     */
    @SerializedName("status")
    String cancelledStatus;

    @SerializedName("appointment_type_name")
    String appointmentTypeName;

    @SerializedName("approval_status")
    String approvalStatus;

    @SerializedName("patient_room_no")
    String patientRoomNo;

    @SerializedName("doctor_name")
    String doctorName;

    /**
     * phone, mrn and age carry no annotation, so Gson uses the field names as the JSON keys.
     */
    String phone;

    String mrn;


    String age;

    @SerializedName("reason_for_visit")
    String reason;

    @SerializedName("room_no")
    String roomNo;

    @SerializedName("appointment_no")
    String appointmentNo;

    String gender;

    @SerializedName("start_time")
    String startTime;

    @SerializedName("end_time")
    String endTime;

    /**
     * The key "dob" fills patientDob; the value is kept as the raw String, with no date parsing.
     */
    @SerializedName("dob")
    String patientDob;

    @SerializedName("start_datetime")
    String startDateTime;

    @SerializedName("pat_user_id")
    String patientUserId;

    @SerializedName("image_path")
    String imagePath;

    @SerializedName("cart_name")
    String cartName;

    /**
     * address, email and mobile_no are unannotated too; mobile_no keeps its underscore because the
     * field name is the JSON key.
     */
    String address;

    String email;

    String mobile_no;


    public void setEnrolled_on(String enrolled_on) {
        this.enrolled_on = enrolled_on;
    }

    public String getEnrolled_on() {
        return enrolled_on;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getCartName() {
        return cartName;
    }

    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    public String getPatientUserId() {

        return patientUserId;
    }

    public void setPatientUserId(String patientUserId) {
        this.patientUserId = patientUserId;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getPatientDob() {
        return patientDob;
    }

    public void setPatientDob(String patientDob) {
        this.patientDob = patientDob;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCartUserName() {
        return cartUserName;
    }

    public void setCartUserName(String cartUserName) {
        this.cartUserName = cartUserName;
    }

    public String getCancelledStatus() {
        return cancelledStatus;
    }

    public String getMrn() {
        return mrn;
    }

    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCartUserId() {
        return cartUserId;
    }

    public void setCartUserId(String cartUserId) {
        this.cartUserId = cartUserId;
    }

    /**
     * Despite the "is" prefix, this returns the same String as getCancelledStatus, not a boolean,
     * so callers must compare its text.
     */
    public String isCancelledStatus() {
        return cancelledStatus;
    }

    public void setCancelledStatus(String cancelledStatus) {
        this.cancelledStatus = cancelledStatus;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(String visitStatus) {
        this.visitStatus = visitStatus;
    }

    public String getVisitStatusId() {
        return visitStatusId;
    }

    public void setVisitStatusId(String visitStatusId) {
        this.visitStatusId = visitStatusId;
    }

    public String getAppointmentTypeName() {
        return appointmentTypeName;
    }

    public void setAppointmentTypeName(String appointmentTypeName) {
        this.appointmentTypeName = appointmentTypeName;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getPatientRoomNo() {
        return patientRoomNo;
    }

    public void setPatientRoomNo(String patientRoomNo) {
        this.patientRoomNo = patientRoomNo;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public void setAppointmentNo(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns the same CREATOR instance that the Android runtime finds by reflection under that
     * exact field name.
     */
    public static Creator<PatientDashBoard> getCREATOR() {
        return CREATOR;
    }

    /**
     * Gson builds instances through this no-argument constructor. Only keys present in the JSON
     * are then assigned, so every other field stays null.
     */
    public PatientDashBoard() {

    }

    /**
     * Returns 0 because the parceled content is only Strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are positional. These 39 strings are written in this exact order and read back
        // in the same order by the Parcel constructor. Every entry is a String, so a mismatch
        // throws nothing and quietly moves values into the wrong fields. A new field must go at
        // the same position in both methods. writeString accepts null, and readString returns null
        // for it.
        dest.writeString(this.patientName);
        dest.writeString(this.patientId);
        dest.writeString(this.doctorId);
        dest.writeString(this.cartUserId);
        dest.writeString(this.cartUserName);
        dest.writeString(this.bookingId);
        dest.writeString(this.visitStatus);
        dest.writeString(this.visitStatusId);
        dest.writeString(this.cancelledStatus);
        dest.writeString(this.appointmentTypeName);
        dest.writeString(this.approvalStatus);
        dest.writeString(this.patientRoomNo);
        dest.writeString(this.doctorName);
        dest.writeString(this.phone);
        dest.writeString(this.mrn);
        dest.writeString(this.age);
        dest.writeString(this.reason);
        dest.writeString(this.roomNo);
        dest.writeString(this.appointmentNo);
        dest.writeString(this.gender);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.patientDob);
        dest.writeString(this.startDateTime);
        dest.writeString(this.patientUserId);
        dest.writeString(this.imagePath);
        dest.writeString(this.cartName);
        dest.writeString(this.address);
        dest.writeString(this.email);
        dest.writeString(this.mobile_no);
        dest.writeString(this.speciality);
        dest.writeString(this.patient_category);
        dest.writeString(this.organizationName);
        dest.writeString(this.doctorUserId);
        dest.writeString(this.callSelection);
        dest.writeString(this.activeStatus);
        dest.writeString(this.paymentStatus);
        dest.writeString(this.paymentLink);
        dest.writeString(this.enrolled_on);
    }

    /**
     * Reads the 39 Strings back in the exact order writeToParcel wrote them. The first read goes
     * to patientName and the last to enrolled_on. If one line is moved here but not in
     * writeToParcel, the affected fields swap values with no error.
     */
    protected PatientDashBoard(Parcel in) {
        this.patientName = in.readString();
        this.patientId = in.readString();
        this.doctorId = in.readString();
        this.cartUserId = in.readString();
        this.cartUserName = in.readString();
        this.bookingId = in.readString();
        this.visitStatus = in.readString();
        this.visitStatusId = in.readString();
        this.cancelledStatus = in.readString();
        this.appointmentTypeName = in.readString();
        this.approvalStatus = in.readString();
        this.patientRoomNo = in.readString();
        this.doctorName = in.readString();
        this.phone = in.readString();
        this.mrn = in.readString();
        this.age = in.readString();
        this.reason = in.readString();
        this.roomNo = in.readString();
        this.appointmentNo = in.readString();
        this.gender = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.patientDob = in.readString();
        this.startDateTime = in.readString();
        this.patientUserId = in.readString();
        this.imagePath = in.readString();
        this.cartName = in.readString();
        this.address = in.readString();
        this.email = in.readString();
        this.mobile_no = in.readString();
        this.speciality = in.readString();
        this.patient_category = in.readString();
        this.organizationName = in.readString();
        this.doctorUserId = in.readString();
        this.callSelection = in.readString();
        this.activeStatus = in.readString();
        this.paymentStatus = in.readString();
        this.paymentLink = in.readString();
        this.enrolled_on = in.readString();
    }

    /**
     * Used by readParcelable, createTypedArrayList and similar Parcel methods to rebuild rows.
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PatientDashBoard> CREATOR = new Parcelable.Creator<PatientDashBoard>() {
        @Override
        public PatientDashBoard createFromParcel(Parcel source) {
            return new PatientDashBoard(source);
        }

        @Override
        public PatientDashBoard[] newArray(int size) {
            return new PatientDashBoard[size];
        }
    };
}
