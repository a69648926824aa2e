/*
 * Models an appointment or booking as it arrives in JSON and as it is passed between Android
 * components. Gson fills each field from the key in its @SerializedName, or from the field name
 * where none is given. Every field is a String, a list of Strings or another MemberAppointment, so
 * one class serves both as a single booking and as a response wrapping lists of bookings.
 * writeToParcel writes all 45 fields in a fixed order and the Parcel constructor reads them back
 * in exactly that order, recursing through CREATOR for each nested record.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MemberAppointment implements Parcelable {
    @SerializedName("user_id")
    String userId;
    String name;
    /**
     * Filled from the key star_date exactly as spelled; the annotation string, not the field name,
     * must match the payload, and a mismatch leaves the field null without any error.
     */
    @SerializedName("star_date")
    String starDate;
    @SerializedName("doctor_name")
    String doctorName;
    String speciality;
    @SerializedName("booking_id")
    String bookingId;
    /**
     * A list of records of this same class, so a response object holds its bookings here while
     * each element is itself a full MemberAppointment whose own lists may be null.
     */
    @SerializedName("booking_data")
    ArrayList<MemberAppointment> appointmentArrayList;
    /**
     * A single nested record rather than a list; it is parcelled with writeParcelable instead of
     * writeTypedList, which is why its read side needs a class loader.
     */
    @SerializedName("booking_details")
    MemberAppointment bookingsDetails;

    @SerializedName("multiple_booking_details")
    ArrayList<MemberAppointment> multipleBookingsDetails;

    /**
     * Filled from failed_slots with one record per entry; null, not empty, when the key is absent.
     */
    @SerializedName("failed_slots")
    ArrayList<MemberAppointment> failedSlotsArray;

    @SerializedName("payment_status")
    String paymentStatus;
    @SerializedName("active_status")
    String activeStatus;
    @SerializedName("payment_link")
    String paymentLink;


    /**
     * Identifiers are kept as strings, so no numeric range or overflow applies here and any
     * comparison between ids is a string comparison.
     */
    @SerializedName("patient_id")
    String patientId;
    String id;
    @SerializedName("doctor_id")
    String doctorId;
    @SerializedName("doctor_user_id")
    String doctorUserId;

    @SerializedName("speciality_id")
    String specialityId;
    @SerializedName("broadcast_id")
    String broadcastId;


    /**
     * These three lists, history, upcoming and request, are separate keys of the same object; any
     * of them may be absent and therefore null while the others are filled.
     */
    @SerializedName("appointment_history")
    ArrayList<MemberAppointment> appointmentHistoryArrayList;

    @SerializedName("upcoming_appointment")
    ArrayList<MemberAppointment> upcomingAppointmentList;

    @SerializedName("appointment_request")
    ArrayList<MemberAppointment> appointmentRequest;

    /**
     * A count carried as text from old_total_count; callers must parse it themselves and handle
     * null or non-numeric values, since nothing here converts it.
     */
    @SerializedName("old_total_count")
    String totalHistoryCount;

    /**
     * This and the status keys below, cancel_status, repeat_status and iscancelled, arrive as
     * strings; no boolean conversion happens here, so callers compare text.
     */
    @SerializedName("reschedule_status")
    String rescheduleStatus;
    @SerializedName("cancel_status")
    String cancelStatus;

    @SerializedName("repeat_status")
    String repeatStatus;

    @SerializedName("iscancelled")
    String isCancelled;

    @SerializedName("reason_for_visit")
    String reasonVisit;

    String comments;

    @SerializedName("followup_status")
    String followUpStatus;

    @SerializedName("followup_duration")
    String followupDuration;
    /**
     * Plain strings under the key reasons; parcelled with writeStringList and
     * createStringArrayList, so a null list survives the round trip as null.
     */
    ArrayList<String> reasons;

    @SerializedName("end_date")
    String endDate;

    @SerializedName("start_time")
    String startTime;

    @SerializedName("end_time")
    String endTime;

    @SerializedName("doc_speciality")
    String docSpeciality;

    @SerializedName("doc_experience")
    String docExperience;

    @SerializedName("session_count")
    String sessionCount;

    @SerializedName("reminder_msg")
    String reminderMsg;

    /**
     * Bound to the key payement_expiry_time spelled exactly so; changing the spelling in the
     * annotation would stop Gson from filling this field.
     */
    @SerializedName("payement_expiry_time")
    String expiryTime;

    @SerializedName("payment_expiry_minutes")
    String expiryMinutes;

    @SerializedName("booking_status")
    String bookingStatus;


    @SerializedName("patient_name")
    String patientName;



    /**
     * The field itself is named getWaitingRoomStatus, so its accessors below carry a doubled get
     * prefix; the JSON key is waiting_room_status.
     */
    @SerializedName("waiting_room_status")
    String getWaitingRoomStatus;


    @SerializedName("booking_type")
    String bookingType;

    public String getGetWaitingRoomStatus() {
        return getWaitingRoomStatus;
    }

    public void setGetWaitingRoomStatus(String getWaitingRoomStatus) {
        this.getWaitingRoomStatus = getWaitingRoomStatus;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getExpiryMinutes() {
        return expiryMinutes;
    }

    public void setExpiryMinutes(String expiryMinutes) {
        this.expiryMinutes = expiryMinutes;
    }

    public String getReminderMsg() {
        return reminderMsg;
    }

    public void setReminderMsg(String reminderMsg) {
        this.reminderMsg = reminderMsg;
    }

    public ArrayList<MemberAppointment> getFailedSlotsArray() {
        return failedSlotsArray;
    }

    public void setFailedSlotsArray(ArrayList<MemberAppointment> failedSlotsArray) {
        this.failedSlotsArray = failedSlotsArray;
    }

    public String getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(String sessionCount) {
        this.sessionCount = sessionCount;
    }

    public String getDocSpeciality() {
        return docSpeciality;
    }

    public void setDocSpeciality(String docSpeciality) {
        this.docSpeciality = docSpeciality;
    }

    public String getDocExperience() {
        return docExperience;
    }

    public void setDocExperience(String docExperience) {
        this.docExperience = docExperience;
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

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public ArrayList<String> getReasons() {
        return reasons;
    }

    public void setReasons(ArrayList<String> reasons) {
        this.reasons = reasons;
    }

    public String getFollowupDuration() {
        return followupDuration;
    }

    public void setFollowupDuration(String followupDuration) {
        this.followupDuration = followupDuration;
    }

    public String getFollowUpStatus() {
        return followUpStatus;
    }

    public void setFollowUpStatus(String followUpStatus) {
        this.followUpStatus = followUpStatus;
    }

    public String getReasonVisit() {
        return reasonVisit;
    }

    public void setReasonVisit(String reasonVisit) {
        this.reasonVisit = reasonVisit;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public ArrayList<MemberAppointment> getMultipleBookingsDetails() {
        return multipleBookingsDetails;
    }

    public void setMultipleBookingsDetails(ArrayList<MemberAppointment> multipleBookingsDetails) {
        this.multipleBookingsDetails = multipleBookingsDetails;
    }

    public String getSpecialityId() {
        return specialityId;
    }

    public void setSpecialityId(String specialityId) {
        this.specialityId = specialityId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getRepeatStatus() {
        return repeatStatus;
    }

    public void setRepeatStatus(String repeatStatus) {
        this.repeatStatus = repeatStatus;
    }

    public String getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(String isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getRescheduleStatus() {
        return rescheduleStatus;
    }

    public void setRescheduleStatus(String rescheduleStatus) {
        this.rescheduleStatus = rescheduleStatus;
    }

    public String getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(String cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public String getTotalHistoryCount() {
        return totalHistoryCount;
    }

    public void setTotalHistoryCount(String totalHistoryCount) {
        this.totalHistoryCount = totalHistoryCount;
    }

    public ArrayList<MemberAppointment> getAppointmentHistoryArrayList() {
        return appointmentHistoryArrayList;
    }

    public void setAppointmentHistoryArrayList(ArrayList<MemberAppointment> appointmentHistoryArrayList) {
        this.appointmentHistoryArrayList = appointmentHistoryArrayList;
    }

    public ArrayList<MemberAppointment> getUpcomingAppointmentList() {
        return upcomingAppointmentList;
    }

    public void setUpcomingAppointmentList(ArrayList<MemberAppointment> upcomingAppointmentList) {
        this.upcomingAppointmentList = upcomingAppointmentList;
    }

    public ArrayList<MemberAppointment> getAppointmentRequest() {
        return appointmentRequest;
    }

    public void setAppointmentRequest(ArrayList<MemberAppointment> appointmentRequest) {
        this.appointmentRequest = appointmentRequest;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(String doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    /**
     * May return null when the payload had no booking_details key or the parcel held a null
     * record.
     */
    public MemberAppointment getBookingsDetails() {
        return bookingsDetails;
    }

    public void setBookingsDetails(MemberAppointment bookingsDetails) {
        this.bookingsDetails = bookingsDetails;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public ArrayList<MemberAppointment> getAppointmentArrayList() {
        return appointmentArrayList;
    }

    public void setAppointmentArrayList(ArrayList<MemberAppointment> appointmentArrayList) {
        this.appointmentArrayList = appointmentArrayList;
    }

    /**
     * Returns the same static CREATOR as the public field; the field is read at call time, so its
     * declaration further down causes no problem.
     */
    public static Creator<MemberAppointment> getCREATOR() {
        return CREATOR;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStarDate() {
        return starDate;
    }

    public void setStarDate(String starDate) {
        this.starDate = starDate;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    /**
     * Leaves every field null; Gson can build an instance through this no-argument constructor and
     * then set fields by reflection, and callers may fill it through the setters.
     */
    public MemberAppointment() {
    }

    /**
     * Reads in the exact order writeToParcel writes: Parcel data carries no field names, so
     * reading one item out of turn shifts every later value into the wrong field or misreads a
     * list count as a string.
     */
    protected MemberAppointment(Parcel in) {

        this.userId = in.readString();
        this.name = in.readString();
        this.starDate = in.readString();
        this.doctorName = in.readString();
        this.speciality = in.readString();
        this.bookingId = in.readString();
        // createTypedArrayList returns null when the writer recorded a null list, and otherwise
        // builds each element through CREATOR, recursing into that element's own nested fields.
        this.appointmentArrayList = in.createTypedArrayList(MemberAppointment.CREATOR);
        // Pairs with writeParcelable, which records the class name before the content; the class
        // loader lets Android find this class and its CREATOR, and a null value comes back as
        // null.
        this.bookingsDetails = in.readParcelable(MemberAppointment.class.getClassLoader());
        this.multipleBookingsDetails = in.createTypedArrayList(MemberAppointment.CREATOR);
        this.failedSlotsArray = in.createTypedArrayList(MemberAppointment.CREATOR);
        this.paymentStatus = in.readString();
        this.activeStatus = in.readString();
        this.paymentLink = in.readString();
        this.patientId = in.readString();
        this.id = in.readString();
        this.doctorId = in.readString();
        this.doctorUserId = in.readString();
        this.specialityId = in.readString();
        this.broadcastId = in.readString();
        this.appointmentHistoryArrayList = in.createTypedArrayList(MemberAppointment.CREATOR);
        this.upcomingAppointmentList = in.createTypedArrayList(MemberAppointment.CREATOR);
        this.appointmentRequest = in.createTypedArrayList(MemberAppointment.CREATOR);
        this.totalHistoryCount = in.readString();
        this.rescheduleStatus = in.readString();
        this.cancelStatus = in.readString();
        this.repeatStatus = in.readString();
        this.isCancelled = in.readString();
        this.reasonVisit = in.readString();
        this.comments = in.readString();
        this.followUpStatus = in.readString();
        this.followupDuration = in.readString();
        // Matches writeStringList and rebuilds the list as a new ArrayList holding the same
        // strings.
        this.reasons = in.createStringArrayList();
        this.endDate = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.docSpeciality = in.readString();
        this.docExperience = in.readString();
        this.sessionCount = in.readString();
        this.reminderMsg = in.readString();
        this.expiryTime = in.readString();
        this.expiryMinutes = in.readString();
        this.bookingStatus = in.readString();
        this.patientName = in.readString();
        this.getWaitingRoomStatus = in.readString();
        // Last value read; a new field must be appended at this same position here and in
        // writeToParcel, or parcels written by one and read by the other will disagree.
        this.bookingType = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to size arrays of them; the
     * nested list reads above pass it so that each element is built the same way.
     */
    public static final Creator<MemberAppointment> CREATOR = new Creator<MemberAppointment>() {
        @Override
        public MemberAppointment createFromParcel(Parcel source) {
            return new MemberAppointment(source);
        }

        @Override
        public MemberAppointment[] newArray(int size) {
            return new MemberAppointment[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor that needs special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * For example, a record whose only non-null list is upcomingAppointmentList, holding two
     * entries, writes its six leading strings, -1 for each null list, a count of 2 for that list,
     * and then both entries' full output in turn, so the parcel grows with the size and depth of
     * the nested data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.starDate);
        dest.writeString(this.doctorName);
        dest.writeString(this.speciality);
        dest.writeString(this.bookingId);
        dest.writeTypedList(this.appointmentArrayList);
        // flags pass through to the nested record; the typed lists get none, as writeTypedList
        // takes no flags argument.
        dest.writeParcelable(this.bookingsDetails, flags);
        dest.writeTypedList(this.multipleBookingsDetails);
        dest.writeTypedList(this.failedSlotsArray);
        dest.writeString(this.paymentStatus);
        dest.writeString(this.activeStatus);
        dest.writeString(this.paymentLink);
        dest.writeString(this.patientId);
        dest.writeString(this.id);
        dest.writeString(this.doctorId);
        dest.writeString(this.doctorUserId);
        dest.writeString(this.specialityId);
        dest.writeString(this.broadcastId);
        dest.writeTypedList(this.appointmentHistoryArrayList);
        dest.writeTypedList(this.upcomingAppointmentList);
        dest.writeTypedList(this.appointmentRequest);
        dest.writeString(this.totalHistoryCount);
        dest.writeString(this.rescheduleStatus);
        dest.writeString(this.cancelStatus);
        dest.writeString(this.repeatStatus);
        dest.writeString(this.isCancelled);
        dest.writeString(this.reasonVisit);
        dest.writeString(this.comments);
        dest.writeString(this.followUpStatus);
        dest.writeString(this.followupDuration);
        // Written in the slot createStringArrayList reads, between followupDuration and endDate.
        dest.writeStringList(this.reasons);
        dest.writeString(this.endDate);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.docSpeciality);
        dest.writeString(this.docExperience);
        dest.writeString(this.sessionCount);
        dest.writeString(this.reminderMsg);
        dest.writeString(this.expiryTime);
        dest.writeString(this.expiryMinutes);
        dest.writeString(this.bookingStatus);
        dest.writeString(this.patientName);
        dest.writeString(this.getWaitingRoomStatus);
        dest.writeString(this.bookingType);
    }
}
