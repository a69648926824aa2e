/*
 * Callbacks for patient creation and the lists it needs, all defaulting to no-ops, so an
 * implementer overrides only what it consumes.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.EmergencyPatient;
import com.britevan.tiatele.models.PracticeLocation;
import com.britevan.tiatele.models.SpinnerPreset;

import java.util.ArrayList;

public interface EmergencyPatientView {
    default void showErrorMessage(String errorMsg) {
    }

    /**
     * The id arrives together with a boolean status, so an implementer needs to read both.
     */
    default void onCreatePatientSuccess(String patientId, boolean successStatus) {
    }

    default void onFetchLanguageList(EmergencyPatient emergencyPatient) {
    }

    default void onFetchNationalList(ArrayList<SpinnerPreset> coordinatorArrayList) {
    }

    default void onFetchPatientCategories(ArrayList<SpinnerPreset> coordinatorArrayList) {
    }

    default void onFetchPracticeLocationList(ArrayList<PracticeLocation> locationArrayList) {
    }


}
