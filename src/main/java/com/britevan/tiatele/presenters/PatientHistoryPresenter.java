/*
 * Loads a patient's history, encounter history and screening records, and checks an OTP,
 * forwarding each reply to the matching PatientHistoryView method. The two history fetches build
 * identical params from the user and patient ids in Session, so both follow whichever patient is
 * current when they are called. The OTP and screening calls take their params from the caller as
 * given. Every error goes to the shared onError.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.PatientHistoryView;

import java.util.HashMap;

public class PatientHistoryPresenter {

    private PatientHistoryView patientHistoryView;

    public PatientHistoryPresenter(PatientHistoryView patientHistoryView) {
        this.patientHistoryView = patientHistoryView;
    }

    /**
     * Differs from fetchPatientEncounterHistory only in the DataManager call and the view
     * callback; both deliver a PatientHistory.
     */
    public void fetchPatientHistory() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", Session.getPatientId());

        DataManager.getDataManager().fetchPatientHistory(map, new RetrofitCallback<PatientHistory>() {
            @Override
            public void onSuccess(PatientHistory response) {
                patientHistoryView.onFetchHistorySuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientHistoryView.onError(errorMessage);
            }
        });
    }

    public void fetchPatientEncounterHistory() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", Session.getPatientId());

        DataManager.getDataManager().fetchPatientEncounterHistory(map, new RetrofitCallback<PatientHistory>() {
            @Override
            public void onSuccess(PatientHistory response) {
                patientHistoryView.onFetchEncouterHistorySuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientHistoryView.onError(errorMessage);
            }
        });
    }

    //Not implemented
    public void downloadVisitDetails(HashMap<String, String> map) {
    }

    //Not implemented
    public void downloadReferralDetails(HashMap<String, String> map) {
    }

    /**
     * Also overrides onSuccessFailed, so a User delivered through that callback reaches
     * onSuccessLoginFailed instead of onError; the other two callbacks follow the pattern used
     * throughout this file.
     */
    public void verifyOTP(HashMap<String, String> params) {
        DataManager.getDataManager().verifyOTP(params, new RetrofitCallback<User>() {
            @Override
            public void onSuccess(User response) {
                patientHistoryView.onSuccessLogin(response);
            }

            @Override
            public void onSuccessFailed(User user) {
                patientHistoryView.onSuccessLoginFailed(user);
            }

            @Override
            public void onError(String errorMessage) {
                patientHistoryView.onError(errorMessage);
            }
        });
    }

    /**
     * The map is passed straight through, so the caller must supply every id the request needs,
     * including any taken from Session.
     */
    public void fetchPatientScreeningRecords(HashMap<String, String> map) {

        DataManager.getDataManager().fetchPatientScreeningRecords(map, new RetrofitCallback<Screening>() {
            @Override
            public void onSuccess(Screening response) {
                patientHistoryView.onFetchScreeningHistorySuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientHistoryView.onError(errorMessage);
            }
        });
    }
}
