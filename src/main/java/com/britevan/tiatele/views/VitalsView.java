/*
 * Vitals callbacks with empty defaults, so implementers override only the results they use.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.britevan.tiatele.eko.model.PatientEkoRecordMaster;
import com.britevan.tiatele.models.BMIResponse;
import com.britevan.tiatele.models.VitalResponse;
import com.britevan.tiatele.models.VitalType;

import java.util.ArrayList;

public interface VitalsView {

    /**
     * Two separate error callbacks exist here, so an implementer needs to override both to see
     * every failure.
     */
    default void showVitalErrorMessage(String errorMsg) {
    }

    default void onVitalsError(String errorStatus) {
    }

    /**
     * menuType is passed alongside the list unchanged, so one implementer can tell apart results
     * requested for different menus.
     */
    default void onfetchRelatedVitals(ArrayList<VitalType> vitalResponse, int menuType) {
    }

    default void onfetchMasterVitals(ArrayList<VitalResponse> vitalResponse) {
    }

    default void onFetchVitalForBMI(ArrayList<BMIResponse> vitalResponse) {
    }

    default void onVitalUploadSuccess(String id, boolean isCreateAppointment) {
    }

    default void onUploadProgress(int percentage) {
    }

    /**
     * Upload results arrive both as a percentage and as a finished record, in separate callbacks.
     */
    default void onUploadSuccess(PatientEkoRecord ekoSignUpResponse) {
    }

    default void onFetchEKoRecords(PatientEkoRecordMaster ekoSignUpResponse) {
    }

    default void onDeleteSuccess(String response) {
    }
}
