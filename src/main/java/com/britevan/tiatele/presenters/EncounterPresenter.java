/*
 * Fetches encounter data for a caller-supplied parameter map and passes the Patient result or the
 * error message to an EncounterView.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.EncounterView;

import java.util.HashMap;

public class EncounterPresenter {
    private EncounterView encounterView;

    public EncounterPresenter(EncounterView encounterView) {
        this.encounterView = encounterView;

    }
    /**
     * The map is sent unchanged. Success and failure use the view's onSuccessData and onErrorData
     * rather than the onSuccess and onError names other views use.
     */
    public void getEncounter(HashMap<String, String> params) {
        DataManager.getDataManager().fetchEncounterData(params, new RetrofitCallback<Patient>() {
            @Override
            public void onSuccess(Patient userData) {
                encounterView.onSuccessData(userData);
            }

            @Override
            public void onError(String errorMessage) {
                encounterView.onErrorData(errorMessage);
            }
        });
    }

}
