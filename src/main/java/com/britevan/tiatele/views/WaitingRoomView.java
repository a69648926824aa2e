/*
 * Declares callbacks that deliver results to an implementer: ID type presets, patient ID upload
 * outcomes and progress, general errors and successes, a physician, appointment status and intake
 * data. Every method has an empty default body, so an implementer overrides only the callbacks it
 * needs.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.WaitingIntakeFormData;
import com.britevan.tiatele.models.WaitingRoomIntakeHead;

import java.util.ArrayList;

public interface WaitingRoomView {

    default void onIdTypesSuccess(ArrayList<SpinnerPreset> idTypes) {
    }

    default void onPatientIdUploadSuccess(String responseMessage) {
    }

    default void onUploadError(String errorMessage) {
    }

    /**
     * The progress value is passed through as given; this interface enforces no range on it.
     */
    default void onUploadProgressData(int progressData) {

    }

    default void onError(String errorMessage) {

    }

    default void onSuccess(String successMessage) {

    }

    default void onPhysicianSuccess(Doctor doctor){

    }

    default void onAppointmentStatus( String message){

    }

    default void onFetchIntakeHeadDatas(ArrayList<WaitingRoomIntakeHead> intakeHeads){

    }

    default void onFetchIntakeFormDatas(WaitingIntakeFormData intakeFormData){

    }
}
