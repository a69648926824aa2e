/*
 * Only onError is abstract and must be implemented; every other callback defaults to an empty
 * body.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.models.User;

public interface PatientHistoryView {
    void onError(String errorMsg);

    default void onFetchHistorySuccess(PatientHistory patientHistory) {
    }

    default void onFetchEncouterHistorySuccess(PatientHistory patientHistory) {
    }

    default void onFetchVisitPdfSuccess(PatientHistory patientHistory) {
    }

    default void onFetchReferralSuccess(PatientHistory patientHistory) {
    }

    /**
     * Unlike the other history callbacks here, which carry a PatientHistory, this one carries a
     * Screening.
     */
    default void onFetchScreeningHistorySuccess(Screening patientHistory) {
    }


    /**
     * Login results also arrive through this interface, so a history screen can receive them
     * without implementing LoginView.
     */
    default void onSuccessLogin(User user) {
    }

    default void onSuccessLoginFailed(User user) {
    }
}
