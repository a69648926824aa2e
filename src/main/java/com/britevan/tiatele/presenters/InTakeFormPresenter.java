package com.britevan.tiatele.presenters;

import com.britevan.tiatele.models.CovidSymptoms;
import com.britevan.tiatele.models.ICDCode;
import com.britevan.tiatele.models.MedicationSigResponse;
import com.britevan.tiatele.models.Medicine;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.models.SearchOtherPastResponse;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.InTakeFormView;

import java.util.HashMap;

/**
 * Runs the intake form, problem list and viral screening requests with caller-built parameters.
 * Every failure goes to InTakeFormView.showError; every status-only reply goes to showSuccess with
 * the action that was performed ("save", "add" or "delete").
 */
public class InTakeFormPresenter {
    private InTakeFormView inTakeFormView;

    public InTakeFormPresenter(InTakeFormView inTakeFormView) {
        this.inTakeFormView = inTakeFormView;
    }

    public void fetchIntakeCurrentProblemsSearch(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchIntakeCurrentProblemsSearch(hashMap, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                inTakeFormView.onCurrentProblemResponse(response.getIcdCodes());
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    public void saveIntakeCurrentProblems(HashMap<String, String> hashMap) {
        DataManager.getDataManager().saveIntakeCurrentProblems(hashMap, statusCallback("save"));
    }

    public void fetchProblem(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchProblem(hashMap, new RetrofitCallback<ICDCode>() {
            @Override
            public void onSuccess(ICDCode response) {
                inTakeFormView.onCurrentProblemResponse(response.getIcdCodes());
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    public void deleteProblem(HashMap<String, String> hashMap) {
        DataManager.getDataManager().deleteProblem(hashMap, statusCallback("delete"));
    }

    public void saveProblem(HashMap<String, String> hashMap) {
        DataManager.getDataManager().saveProblem(hashMap, statusCallback("save"));
    }

    public void fetchRaceFields(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchRaceFields(hashMap, intakeFormCallback());
    }

    public void savePatientRaceInformation(HashMap<String, String> hashMap) {
        DataManager.getDataManager().savePatientRaceInformation(hashMap, statusCallback("save"));
    }

    public void fetchCompensationFields(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchCompensationFields(hashMap, intakeFormCallback());
    }

    public void saveWorkerCompensationInformation(HashMap<String, String> hashMap) {
        DataManager.getDataManager().saveWorkerInformation(hashMap, statusCallback("save"));
    }

    public void fetchPastMedications(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchPastMedications(hashMap, intakeFormCallback());
    }

    public void fetchPastSurgicalHistoryFields(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchPastSurgicalHistoryFields(hashMap, intakeFormCallback());
    }

    public void savePastSurgicalHistory(HashMap<String, String> hashMap) {
        DataManager.getDataManager().savePastSurgicalHistory(hashMap, statusCallback("save"));
    }

    public void searchPastMedicalHistory(HashMap<String, String> hashMap) {
        DataManager.getDataManager().searchPastMedicalHistory(hashMap, new RetrofitCallback<SearchOtherPastResponse>() {
            @Override
            public void onSuccess(SearchOtherPastResponse response) {
                inTakeFormView.onIntakeSearchPastResponse(response);
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    /**
     * The "add" action tells the surgical history screen to reload instead of moving on.
     */
    public void addOtherSurgicalHistory(HashMap<String, String> hashMap) {
        DataManager.getDataManager().addOtherSurgicalHistory(hashMap, statusCallback("add"));
    }

    public void deleteOtherSurgicalHistory(HashMap<String, String> hashMap) {
        DataManager.getDataManager().deleteOtherSurgicalHistory(hashMap, statusCallback("delete"));
    }

    public void getPatientRelationship(HashMap<String, String> hashMap) {
        DataManager.getDataManager().getPatientRelationship(hashMap, intakeFormCallback());
    }

    public void getRelationshipDetails(HashMap<String, String> hashMap) {
        DataManager.getDataManager().getRelationshipDetails(hashMap, new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                inTakeFormView.onFetchIntakeRelationShipDetails(response);
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    public void saveRelationshipDetails(HashMap<String, String> hashMap) {
        DataManager.getDataManager().saveRelationshipDetails(hashMap, statusCallback("save"));
    }

    public void getMedicineList(HashMap<String, String> hashMap) {
        DataManager.getDataManager().getMedicineList(hashMap, new RetrofitCallback<Medicine>() {
            @Override
            public void onSuccess(Medicine response) {
                inTakeFormView.onMedicationResultResponse(response.getMedicineList());
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    public void fetchActiveMedicationPreList(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchActiveMedicationPreList(hashMap, new RetrofitCallback<MedicationSigResponse>() {
            @Override
            public void onSuccess(MedicationSigResponse response) {
                inTakeFormView.onMedicationSigResponse(response);
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    public void saveIntakeMedications(HashMap<String, String> hashMap) {
        DataManager.getDataManager().saveIntakeMedications(hashMap, statusCallback("save"));
    }

    public void fetchCovidSymptoms() {
        DataManager.getDataManager().fetchCovidSymptoms(new RetrofitCallback<CovidSymptoms>() {
            @Override
            public void onSuccess(CovidSymptoms response) {
                inTakeFormView.onFetchCovidSymptoms(response);
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    /**
     * The flag comes back unchanged in onSaveSuccess, so the screen knows where to go next.
     */
    public void saveCovidDetails(HashMap<String, String> hashMap, boolean isNavigate) {
        DataManager.getDataManager().saveCovidDetails(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                inTakeFormView.onSaveSuccess(response, isNavigate);
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        });
    }

    private RetrofitCallback<PatientIntakeResponse> intakeFormCallback() {
        return new RetrofitCallback<PatientIntakeResponse>() {
            @Override
            public void onSuccess(PatientIntakeResponse response) {
                inTakeFormView.onFetchIntakeForm(response);
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        };
    }

    private RetrofitCallback<String> statusCallback(String action) {
        return new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                inTakeFormView.showSuccess(response, action);
            }

            @Override
            public void onError(String errorMessage) {
                inTakeFormView.showError(errorMessage);
            }
        };
    }
}
