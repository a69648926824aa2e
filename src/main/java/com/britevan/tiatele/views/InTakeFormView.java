/*
 * Intake form callbacks, every one defaulting to an empty body, so implementers override just the
 * results they handle.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.CovidSymptoms;
import com.britevan.tiatele.models.ICDCode;
import com.britevan.tiatele.models.IntakeInsurance;
import com.britevan.tiatele.models.MedicationSigResponse;
import com.britevan.tiatele.models.Medicine;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.models.SearchOtherPastResponse;

import java.util.ArrayList;

public interface InTakeFormView {


    /**
     * The second string is passed through unchanged; what it triggers is decided by the
     * implementer.
     */
    default void showSuccess(String msg, String ActionToPerform) {
    }

    default void showError(String errorMsg) {
    }

    default void onFetchIntakeForm(PatientIntakeResponse response) {
    }

    default void onCurrentProblemResponse(ArrayList<ICDCode> response) {
    }

    default void onMedicationResultResponse(ArrayList<Medicine> response) {
    }

    default void onMedicationSigResponse(MedicationSigResponse response) {
    }

    /**
     * Several callbacks here carry the same PatientIntakeResponse type, so which data arrived is
     * known only from which method is called, not from the argument's type.
     */
    default void onFetchIntakeRelationShipDetails(PatientIntakeResponse response) {
    }

    default void onIntakeSearchPastResponse(SearchOtherPastResponse response) {
    }

    default void onIntakeRelationAndCountry(PatientIntakeResponse response) {
    }

    default void onIntakeStateList(PatientIntakeResponse response) {
    }

    default void onIntakeCityList(PatientIntakeResponse response) {
    }

    default void onFetchIntakeInsuranceForm(IntakeInsurance response) {
    }

    /**
     * The boolean comes with the saved response so the implementer can pick its next step.
     */
    default void onSaveSuccess(String response, boolean isNavigateWaitingRoom) {
    }

    default void onFetchCovidSymptoms(CovidSymptoms response) {
    }
}
