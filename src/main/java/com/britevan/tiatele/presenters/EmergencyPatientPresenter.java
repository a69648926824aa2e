/*
 * Loads the lookup data for an emergency-patient form (countries, practice locations, patient
 * categories and languages) and creates the patient, reporting to an EmergencyPatientView. Each
 * lookup unwraps its response to the list or object the view method takes. Failures of the
 * country, location, creation and category calls go to showErrorMessage. The language search
 * builds its own map from Session and the search text, while the other calls send the caller's map
 * unchanged.
 */
package com.britevan.tiatele.presenters;

import android.util.Log;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Country;
import com.britevan.tiatele.models.EmergencyPatient;
import com.britevan.tiatele.models.PracticeLocation;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.EmergencyPatientView;

import java.util.HashMap;

public class EmergencyPatientPresenter {
    private EmergencyPatientView emergencyPatientView;

    public EmergencyPatientPresenter(EmergencyPatientView emergencyPatientView) {
        this.emergencyPatientView = emergencyPatientView;
    }

    /**
     * Takes no parameters. The view receives only getSpinnerPresets() from the Country response,
     * through onFetchNationalList.
     */
    public void fetchCountryList() {
        DataManager.getDataManager().fetchCountryList(new RetrofitCallback<Country>() {
            @Override
            public void onSuccess(Country list) {
                emergencyPatientView.onFetchNationalList(list.getSpinnerPresets());
            }

            @Override
            public void onError(String errorMessage) {
                emergencyPatientView.showErrorMessage(errorMessage);
            }
        });
    }

    public void fetchPracticeLocations(HashMap<String, String> params) {
        DataManager.getDataManager().fetchPracticeLocations(params, new RetrofitCallback<PracticeLocation>() {
            @Override
            public void onSuccess(PracticeLocation locations) {
                emergencyPatientView.onFetchPracticeLocationList(locations.getPracticeLocations());
            }

            @Override
            public void onError(String errorMessage) {
                emergencyPatientView.showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * Only the new patient's id is passed on, together with the bookPresenter flag, which is
     * echoed back unchanged and never added to the request.
     */
    public void createEmergencyPatient(HashMap<String, String> params, final boolean bookPresenter) {
        DataManager.getDataManager().createEmergencyPatient(params, new RetrofitCallback<EmergencyPatient>() {
            @Override
            public void onSuccess(EmergencyPatient emergencyPatient) {
                emergencyPatientView.onCreatePatientSuccess(emergencyPatient.getPatientId(), bookPresenter);
            }

            @Override
            public void onError(String errorMessage) {
                emergencyPatientView.showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * The categories come from getCategory_list on the SpinnerPreset response.
     */
    public void fetchPatientCategories(HashMap<String, String> params) {
        DataManager.getDataManager().fetchPatientCategories(params, new RetrofitCallback<SpinnerPreset>() {
            @Override
            public void onSuccess(SpinnerPreset categories) {
                emergencyPatientView.onFetchPatientCategories(categories.getCategory_list());
            }

            @Override
            public void onError(String errorMessage) {
                emergencyPatientView.showErrorMessage(errorMessage);
            }
        });
    }

//fetch the language list
    public void fetchLanguageList(String s,Boolean b){
        // Sends user_id and organization_id from Session plus s as search_key. s is added without
        // the emptiness check the optional filters elsewhere use.
        HashMap<String,String>params=new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("search_key",s);
        params.put("organization_id",Session.getOrganizationId());
        DataManager.getDataManager().fetchLanguagelist(params, new RetrofitCallback<EmergencyPatient>() {
            @Override
            public void onSuccess(EmergencyPatient languageData) {
                emergencyPatientView.onFetchLanguageList(languageData);
            }

            @Override
            public void onError(String errorMessage) {
                // Errors are only written to the debug log under tag TEST, and the view is not
                // told of a failed search.
                Log.d("TEST","onError: "+errorMessage);
            }
        });

    }


}
