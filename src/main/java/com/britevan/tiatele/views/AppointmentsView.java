/*
 * Callback set for appointment-related results. Every method has an empty default body, so an
 * implementer overrides only the callbacks it needs, and any call it does not override is silently
 * ignored.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.AppointmentSlots;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.MemberAppointment;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.VisitType;

import java.util.ArrayList;

public interface AppointmentsView {

    default void onFetchAppointmentList(ArrayList<Appointment> appointmentList) {
    }

    /**
     * General error path; onReasonsError and onSaveError are separate methods, so overriding only
     * this one leaves those errors unhandled.
     */
    default void onError(String errorMsg) {
    }

    default void onFetchSpecialityList(ArrayList<SpinnerPreset> coordinatorArrayList) {
    }

    default void onFetchDoctorList(ArrayList<SpinnerPreset> coordinatorArrayList) {
    }

    default void onFetchTimeSlots(Appointment appointment) {
    }

    default void onSuccess(MemberAppointment memberAppointment) {
    }

    default void onSuccessUpdate(String response) {
    }

    default void onFetchAppointmentSlots(AppointmentSlots appointmentSlots) {
    }

    default void onFetchDoctorsCaseList(Appointment appointment) {
    }

    default void onFetchVisittypeSuccess(VisitType appointment) {
    }

    default void onFetchMemberAppointmentList(ArrayList<MemberAppointment> coordinatorArrayList) {
    }

    /**
     * The boolean travels with the result unchanged; how paged results are merged is left to the
     * implementer.
     */
    default void onFetchAppointmentsList(MemberAppointment coordinatorArrayList, boolean isPagination) {
    }

    default void onFetchReasonsList(SpinnerPreset spinnerPreset) {
    }

    default void onReasonsError(String error) {
    }

    default void ongettingBookingstatus(Doctor doctor) {
    }

    default void onSaveAppointmentRequest(Doctor doctor) {
    }

    default void onSaveError(String error) {
    }

}
