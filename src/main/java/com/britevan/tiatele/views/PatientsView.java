/*
 * Only showErrorMessage is abstract; all other patient callbacks default to empty bodies, so an
 * implementer overrides the ones its screen uses.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.RegisterPatient;

import java.util.ArrayList;

public interface PatientsView {
    void showErrorMessage(String errorMsg);

    default void onPatientSearchSuccess(ArrayList<Patient> patientArrayList) {
    }

    default void onVitalUploadSuccess(String id, boolean isCreateAppointment) {
    }

    default void onUploadRecordSuccess(String isSuccess) {
    }

    /**
     * The ECG result and its error both pass a single String, so an implementer tells them apart
     * only by which method is called.
     */
    default void onFetchEcgList(String id) {
    }

    default void onFetchEcgError(String id) {
    }

    default void onRegisterSuccess(RegisterPatient registerPatient) {
    }

    /**
     * The registration form result and the booking result both carry an Appointment, so the method
     * called again marks which operation finished.
     */
    default void onRegisterFormSuccess(Appointment registerPatient) {
    }

    default void onFetchPatientRegForm(ArrayList<FormModel> registerPatient) {
    }

    default void onCreateBookingSuccess(Appointment registerPatient) {
    }

    default void onPatientLocationUpdate(String response) {
    }
}
