/*
 * Loads doctor and coordinator lists and marks a patient assessment finished, reporting each
 * outcome to a DoctorListView. All three calls send the caller's map unchanged, and all errors go
 * to the same onError.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.models.Coordinator;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.DoctorListView;

import java.util.HashMap;

public class DoctorlistPresenter {
    private DoctorListView doctorListView;

    public DoctorlistPresenter(DoctorListView doctorListView) {
        this.doctorListView = doctorListView;
    }

    /**
     * fromPreferance is not sent to the server. It is carried into the callback and handed back
     * with the list, so the view learns which kind of request produced it.
     */
    public void fetchDoctorList(HashMap<String, String> Params,final boolean fromPreferance) {
        DataManager.getDataManager().fetchDoctorList(Params, new RetrofitCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor response) {
                doctorListView.onSuccess(response.getDoctorArrayList(),fromPreferance);
            }

            @Override
            public void onError(String errorMessage) {
                doctorListView.onError(errorMessage);
            }
        });
    }

    /**
     * Handles the flag the same way as fetchDoctorList, but the list comes from getCoordinators
     * and goes to onSuccessFetchCoordinator.
     */
    public void fetchCoordinatorList(HashMap<String, String> Params,final boolean fromPreferance) {
        DataManager.getDataManager().fetchCoordinatorList(Params, new RetrofitCallback<Coordinator>() {
            @Override
            public void onSuccess(Coordinator response) {
                doctorListView.onSuccessFetchCoordinator(response.getCoordinators(), fromPreferance);
            }

            @Override
            public void onError(String errorMessage) {
                doctorListView.onError(errorMessage);
            }
        });
    }

    /**
     * The String response body is ignored; success only triggers onfinishedAssesment, with no
     * data.
     */
    public void finishPatientAssesment(HashMap<String, String> params) {
        DataManager.getDataManager().finishPatientAssesment(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                doctorListView.onfinishedAssesment();
            }
            @Override
            public void onError(String errorMessage) {
                doctorListView.onError(errorMessage);
            }
        });
    }
}
