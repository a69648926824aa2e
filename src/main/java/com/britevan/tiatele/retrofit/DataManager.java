/*
 * Wraps the app's Retrofit endpoints behind one shared instance. Each public method gets a Call
 * from an API interface, enqueues it, and reports the outcome asynchronously to the caller's
 * RetrofitCallback. Most methods use the static apiInterface built by init and pass the Call to
 * callForData or callForStatus, which treat envelope code "200" as success. Methods built on
 * getClient("node") or getClient("resource") use "100" as success, through callForDataNode,
 * callForStatusNode or inline handlers. Data variants hand getData() to onSuccess, while status
 * variants hand over the status text. Transport failures go through handleHttpErrors everywhere
 * except callForDataPhpSession, and getDataManager must run before any method that reads
 * apiInterface.
 */
package com.britevan.tiatele.retrofit;

import android.util.Log;

import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.britevan.tiatele.eko.model.PatientEkoRecordMaster;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.BMIResponse;
import com.britevan.tiatele.models.CallRating;
import com.britevan.tiatele.models.ChatMessage;
import com.britevan.tiatele.models.Concern;
import com.britevan.tiatele.models.Coordinator;
import com.britevan.tiatele.models.Country;
import com.britevan.tiatele.models.CovidSymptoms;
import com.britevan.tiatele.models.DashBoardHeader;
import com.britevan.tiatele.models.DischargeSummary;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.Document;
import com.britevan.tiatele.models.EmergencyPatient;
import com.britevan.tiatele.models.Encounter;
import com.britevan.tiatele.models.FinMrnData;
import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.models.ICDCode;
import com.britevan.tiatele.models.IntakeInsurance;
import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.models.LabOrderUpload;
import com.britevan.tiatele.models.MarkedImage;
import com.britevan.tiatele.models.MedicationSigResponse;
import com.britevan.tiatele.models.Medicine;
import com.britevan.tiatele.models.MemberAppointment;
import com.britevan.tiatele.models.Organization;
import com.britevan.tiatele.models.Organizations;
import com.britevan.tiatele.models.OtherRecord;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.models.PatientRecord;
import com.britevan.tiatele.models.PracticeLocation;
import com.britevan.tiatele.models.Prescription;
import com.britevan.tiatele.models.RadiologyOrder;
import com.britevan.tiatele.models.RegisterPatient;
import com.britevan.tiatele.models.RegistrationFields;
import com.britevan.tiatele.models.ResponseResult;
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.models.SearchOtherPastResponse;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.models.TeleAppointment;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.models.VisitType;
import com.britevan.tiatele.models.VitalResponse;
import com.britevan.tiatele.models.VitalType;
import com.britevan.tiatele.models.WaitingIntakeFormData;
import com.britevan.tiatele.models.WaitingRoomIntakeHead;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataManager extends BaseActivity {

    /**
     * Plain strings held on the singleton and empty until set. setUrl and setNodeUrl write them,
     * and the getters read them. Both are public, so callers can also assign them directly without
     * going through the setters.
     */
    public String BASE_URL = "";
    public String BASE_URL_NODE = "";

    private static DataManager dataManager = null;

    /**
     * Default API proxy used by most request methods. It is static and null until init runs.
     * getDataManager calls init when the field is still null, but getResourceDataManager does not.
     */
    private static TiaPerpheralAPIInterface apiInterface;

    /**
     * Returns the singleton without building apiInterface. Methods that read apiInterface still
     * need init to have run, either through getDataManager or a direct init call. The methods that
     * create their own proxy from getClient("node") or getClient("resource") do not read that
     * field.
     */
    public static DataManager getResourceDataManager() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }
    /**
     * The two null checks are independent. A DataManager first created by getResourceDataManager
     * still gets its apiInterface here on the next call.
     */
    public static DataManager getDataManager() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        if (apiInterface == null) {
            init();
        }
        return dataManager;
    }


    /**
     * Builds the default proxy from the client keyed by the empty string and overwrites
     * apiInterface. Calls created earlier keep the proxy that made them, while every later wrapper
     * call uses the new one.
     */
    public static void init() {
        apiInterface = TiaPerpheralAPIClient.getClient("").create(TiaPerpheralAPIInterface.class);
    }

    /**
     * Only stores the string. It does not call init or rebuild any proxy, so apiInterface is
     * unchanged by this call.
     */
    public void setUrl(String BASE_URL) {
        this.BASE_URL = BASE_URL;
    }

    public String getBASE_URL() {
        return BASE_URL;
    }

    /**
     * Writes BASE_URL_NODE; the BASE_URL field is left untouched.
     */
    public void setNodeUrl(String BASE_URL_NODE) {
        this.BASE_URL_NODE = BASE_URL_NODE;
    }

    public String getNodeBASE_URL() {
        return BASE_URL_NODE;
    }

    /**
     * Data path through callForData. On code "200" the callback receives the Patient decoded from
     * the envelope's data. Any other code, including "401", reaches onError with the server's
     * status text.
     */
    public void searchPatient(HashMap<String, String> hashMap, RetrofitCallback<Patient> callBack) {
        Call<ResponseResult<Patient>> call = apiInterface.searchPatient(hashMap);
        callForData(call, callBack);
    }

    /**
     * Same data path as searchPatient. Success hands the RegisterPatient object from data to
     * onSuccess rather than a status message.
     */
    public void registerPatient(HashMap<String, String> hashMap, RetrofitCallback<RegisterPatient> callBack) {
        Call<ResponseResult<RegisterPatient>> call = apiInterface.registerPatient(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only request. callForStatus gives onSuccess the envelope's status string, so the
     * caller sees the server's message and no saved object.
     */
    public void saveVital(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveVitals(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Same status handling as saveVital, but sent to the addPatientVitals endpoint with the
     * caller's map unchanged.
     */
    public void addPatientVitals(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.addPatientVitals(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Takes no parameters, because the interface method takes none. On code "200" the Country
     * object from data goes to onSuccess.
     */
    public void fetchCountryList(RetrofitCallback<Country> callBack) {
        Call<ResponseResult<Country>> call = apiInterface.fetchCountryList();
        callForData(call, callBack);
    }

    /**
     * The caller's map is passed straight to the interface. The PracticeLocation result comes from
     * data only when the code is "200".
     */
    public void fetchPracticeLocations(HashMap<String, String> hashMap, RetrofitCallback<PracticeLocation> callBack) {
        Call<ResponseResult<PracticeLocation>> call = apiInterface.fetchPracticeLocations(hashMap);
        callForData(call, callBack);
    }

    /**
     * Data path. On "200" the EmergencyPatient decoded from data goes to onSuccess; anything else
     * becomes onError with status.
     */
    public void createEmergencyPatient(HashMap<String, String> hashMap, RetrofitCallback<EmergencyPatient> callBack) {
        Call<ResponseResult<EmergencyPatient>> call = apiInterface.createEmergencyPatient(hashMap);
        callForData(call, callBack);
    }

    /**
     * The type argument ArrayList<Concern> passes through callForData unchanged, so onSuccess
     * receives the list exactly as decoded from data.
     */
    public void fetchConcernTypes(RetrofitCallback<ArrayList<Concern>> callBack) {
        Call<ResponseResult<ArrayList<Concern>>> call = apiInterface.fetchConcernTypes();
        callForData(call, callBack);
    }

    /**
     * Status-only counterpart to fetchConcernTypes. The caller gets the server's status text on
     * "200" and the same text through onError otherwise.
     */
    public void saveConcernTypes(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveConcernTypes(hashMap);
        callForStatus(call, callBack);
    }


    /**
     * Data path returning FinMrnData on code "200". It shares the default error handling of
     * callForData.
     */
    public void fetchFinMrnData(HashMap<String, String> hashMap, RetrofitCallback<FinMrnData> callBack) {
        Call<ResponseResult<FinMrnData>> call = apiInterface.fetchFinMrnData(hashMap);
        callForData(call, callBack);
    }


    /**
     * Builds a fresh proxy from the "node" client on every call rather than reusing apiInterface.
     * The request is sent only when apiInterface is already non-null, so init must have run first.
     * Otherwise the method returns without enqueuing anything and the callback is never invoked.
     */
    public void login(HashMap<String, String> hashMap, RetrofitCallback<User> callBack) {
        if (apiInterface != null) {
            Call<ResponseResult<User>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).login(hashMap);
            call.enqueue(new Callback<ResponseResult<User>>() {
                @Override
                public void onResponse(Call<ResponseResult<User>> call, Response<ResponseResult<User>> response) {
                    if (response.isSuccessful()) {
                        // Code "100" is success on this path, unlike the "200" that callForData
                        // expects.
                        if (response.body().getCode().equals("100")) {
                            callBack.onSuccess(response.body().getData());
                        } else if (response.body().getCode().equals("200") && response.body().ispasstrue != null) {
                            // Code "200" with a non-null ispasstrue hands both ispasstrue and the
                            // status field to onPascheck. A "200" without ispasstrue falls through
                            // to onError, like any other code.
                            callBack.onPascheck(response.body().ispasstrue, response.body().status);
                        }
                        else {
                            callBack.onError(response.body().getStatus());
                        }
                    } else {
                        // For a non-2xx HTTP status the body is not read, and the HTTP reason
                        // phrase goes to onError.
                        callBack.onError(response.message());
                    }
                }

                @Override
                public void onFailure(Call<ResponseResult<User>> call, Throwable t) {
                    handleHttpErrors(t, callBack);

                }
            });

        }

    }

    /**
     * Multipart upload in which map supplies the named text parts and part supplies the file
     * parts. The outcome is status-only through callForStatus.
     */
    public void uploadRecords(HashMap<String, RequestBody> map, MultipartBody.Part[] part, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.uploadPatientRecords(map, part);
        callForStatus(call, callBack);
    }
    /**
     * Inline handler on a per-call "node" proxy. Code "100" sends the status text to onSuccess,
     * and every other code sends it to onError. It does not check apiInterface, unlike login.
     */
    public void logOut(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).logOut(hashMap);
        call.enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("100")) {
                        callBack.onSuccess(response.body().getStatus());
                    } else {
                        callBack.onError(response.body().getStatus());
                    }
                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                handleHttpErrors(t, callBack);
            }
        });
    }
    /**
     * Same "node" client and "100" rule as logOut, sent to the passwordChange endpoint. Both
     * outcomes carry the server's status text.
     */
    public void changePassWord(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).passwordChange(hashMap);
        call.enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("100")) {
                        callBack.onSuccess(response.body().getStatus());
                    } else {
                        callBack.onError(response.body().getStatus());
                    }
                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                handleHttpErrors(t, callBack);
            }
        });
    }
    /**
     * Same shape as changePassWord, on the forgotPassWord endpoint of the "node" client. Code
     * "100" reports the status text as success.
     */
    public void forgotPassWord(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).forgotPassWord(hashMap);
        call.enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("100")) {
                        callBack.onSuccess(response.body().getStatus());
                    } else {
                        callBack.onError(response.body().getStatus());
                    }
                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                handleHttpErrors(t, callBack);
            }
        });
    }
    /**
     * Unlike the other "node" status calls, success here delivers the ChatMessage decoded from
     * data. The map holds text parts and the array holds the file parts.
     */
    public void uploadMediaFile(HashMap<String, RequestBody> map, MultipartBody.Part[] part, RetrofitCallback<ChatMessage> callBack) {
        Call<ResponseResult<ChatMessage>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).uploadMediaFile(map, part);
        call.enqueue(new Callback<ResponseResult<ChatMessage>>() {
            @Override
            public void onResponse(Call<ResponseResult<ChatMessage>> call, Response<ResponseResult<ChatMessage>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("100")) {
                        callBack.onSuccess(response.body().getData());
                    } else {
                        callBack.onError(response.body().getStatus());
                    }
                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<ChatMessage>> call, Throwable t) {
                handleHttpErrors(t, callBack);
            }
        });
    }
    /**
     * Although it is a fetch, it goes through callForStatus. onSuccess therefore receives only the
     * status string, and any list in data is not passed on.
     */
    public void fetchEcgList(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.fetchEcgLists(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Data path returning Appointment on "200". Other codes reach onError with the server status.
     */
    public void fetchAppointmentList(HashMap<String, String> hashMap, RetrofitCallback<Appointment> callBack) {
        Call<ResponseResult<Appointment>> call = apiInterface.fetchAppointmentList(hashMap);
        callForData(call, callBack);
    }

    /**
     * Data path returning Doctor on "200", using the same map-in, object-out pattern as the other
     * fetches.
     */
    public void fetchDoctorList(HashMap<String, String> hashMap, RetrofitCallback<Doctor> callBack) {
        Call<ResponseResult<Doctor>> call = apiInterface.fetchDoctorList(hashMap);
        callForData(call, callBack);
    }

    /**
     * PatientRecord is decoded from data and delivered only when the code is "200".
     */
    public void fetchPatientRecords(HashMap<String, String> hashMap, RetrofitCallback<PatientRecord> callBack) {
        Call<ResponseResult<PatientRecord>> call = apiInterface.fetchPatientRecords(hashMap);
        callForData(call, callBack);
    }

    /**
     * This and the intake field fetches that follow decode into the shared PatientIntakeResponse
     * type through callForData. The save and delete methods among them use callForStatus and
     * return only status text.
     */
    public void fetchPatientInformation(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPatientInformation(hashMap);
        callForData(call, callBack);
    }

    public void fetchCountryRelationship(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchCountryRelationship(hashMap);
        callForData(call, callBack);
    }

    public void fetchIntakeStateList(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeStateList(hashMap);
        callForData(call, callBack);
    }

    public void fetchIntakeCityList(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeCityList(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save. On "200" the caller gets the server's status message; on any other code it
     * gets the same field through onError.
     */
    public void saveIntakePatientInformation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveIntakePatientInformation(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchRaceFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchRaceFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchRaceFields above. Both use apiInterface and the "200"
     * rule.
     */
    public void savePatientRaceInformation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.savePatientRaceInformation(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchEthnicityFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchEthnicityFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchEthnicityFields.
     */
    public void saveEthnicityFields(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveEthnicityFields(hashMap);
        callForStatus(call, callBack);
    }
    public void fetchEmploymentFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchEmploymentFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchEmploymentFields.
     */
    public void saveEmploymentInformation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveEmploymentInformation(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Decodes into IntakeInsurance rather than PatientIntakeResponse. The delete and save
     * insurance methods are status-only.
     */
    public void fetchPatientInsuranceList(HashMap<String, String> hashMap, RetrofitCallback<IntakeInsurance> callBack) {
        Call<ResponseResult<IntakeInsurance>> call = apiInterface.fetchPatientInsuranceList(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only delete. The caller learns the outcome only from the code and the status text.
     */
    public void deleteIntakeInsurance(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteIntakeInsurance(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchAutoFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchAutoFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchAutoFields.
     */
    public void saveAutoInformation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveAutoInformation(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchCompensationFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchCompensationFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchCompensationFields.
     */
    public void saveWorkerInformation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveWorkerInformation(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchIntakeCurrentProblems(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeCurrentProblems(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only delete for an intake current problem. Success and failure both carry the
     * server's status text.
     */
    public void deleteIntakeCurrentProblems(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteIntakeCurrentProblems(hashMap);
        callForStatus(call, callBack);
    }


    public void fetchContraIndicationFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchContraIndicationFields(hashMap);
        callForData(call, callBack);
    }

    public void saveContraIndicationInformation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveContraIndicationInformation(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Takes a single file part, unlike the arrays taken by uploadRecords and saveMarkedImages,
     * alongside text parts in hashMap. The result is status-only.
     */
    public void saveIntakeInsurance(HashMap<String, RequestBody> hashMap, MultipartBody.Part part, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveIntakeInsurance(hashMap, part);
        callForStatus(call, callBack);
    }

    /**
     * Returns IntakeInsurance on "200". It shares the type with fetchPatientInsuranceList but
     * calls a separate endpoint.
     */
    public void fetchIntakeInsurancePresetData(HashMap<String, String> hashMap, RetrofitCallback<IntakeInsurance> callBack) {
        Call<ResponseResult<IntakeInsurance>> call = apiInterface.fetchIntakeInsurancePresetData(hashMap);
        callForData(call, callBack);
    }

    public void fetchPastMedicalHistoryFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPastMedicalHistoryFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Decodes into SearchOtherPastResponse. Any code other than "200" sends the status text to
     * onError.
     */
    public void searchPastMedicalHistory(HashMap<String, String> hashMap, RetrofitCallback<SearchOtherPastResponse> callBack) {
        Call<ResponseResult<SearchOtherPastResponse>> call = apiInterface.searchPastMedicalHistory(hashMap);
        callForData(call, callBack);
    }

    /**
     * These add and delete history entries. All four use callForStatus, so none returns the
     * created or removed record.
     */
    public void addOtherPastHistory(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.addOtherPastHistory(hashMap);
        callForStatus(call, callBack);
    }

    public void addOtherSurgicalHistory(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.addOtherSurgicalHistory(hashMap);
        callForStatus(call, callBack);
    }

    public void deleteOtherPastHistory(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteOtherPastHistory(hashMap);
        callForStatus(call, callBack);
    }

    public void deleteOtherSurgicalHistory(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteOtherSurgicalHistory(hashMap);
        callForStatus(call, callBack);
    }


    /**
     * Status-only save paired with fetchPastMedicalHistoryFields.
     */
    public void savePastMedicalHistory(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.savePastMedicalHistory(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchPastSurgicalHistoryFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPastSurgicalHistoryFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchPastSurgicalHistoryFields.
     */
    public void savePastSurgicalHistory(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.savePastSurgicalHistory(hashMap);
        callForStatus(call, callBack);
    }

    public void getPatientRelationship(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.getPatientRelationship(hashMap);
        callForData(call, callBack);
    }

    public void getRelationshipDetails(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.getRelationshipDetails(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save. getPatientRelationship and getRelationshipDetails above return
     * PatientIntakeResponse.
     */
    public void saveRelationshipDetails(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveRelationshipDetails(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchSocialHistoryFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchSocialHistoryFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchSocialHistoryFields.
     */
    public void saveSocialHistory(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveSocialHistory(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchIntakeActiveMedications(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeActiveMedications(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only delete of an active medication. The caller gets the status text either way.
     */
    public void deleteActiveMedication(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteActiveMedication(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Decodes into MedicationSigResponse rather than the intake response type used by the
     * neighbouring fetches.
     */
    public void fetchActiveMedicationPreList(HashMap<String, String> hashMap, RetrofitCallback<MedicationSigResponse> callBack) {
        Call<ResponseResult<MedicationSigResponse>> call = apiInterface.fetchActiveMedicationPreList(hashMap);
        callForData(call, callBack);
    }

    public void fetchReviewFields(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchReviewFields(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only save paired with fetchReviewFields.
     */
    public void saveReviewInformation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveReviewInformation(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchIntakeCurrentProblemsSearch(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchIntakeCurrentProblemsSearch(hashMap);
        callForData(call, callBack);
    }

    /**
     * Returns an ICDCode on "200". deleteProblem and saveProblem below are status-only.
     */
    public void fetchProblem(HashMap<String, String> hashMap, RetrofitCallback<ICDCode> callBack) {
        Call<ResponseResult<ICDCode>> call = apiInterface.fetchProblem(hashMap);
        callForData(call, callBack);
    }

    public void deleteProblem(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteProblem(hashMap);
        callForStatus(call, callBack);
    }

    public void saveProblem(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveProblem(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * The parameter name differs from the other wrappers, but the map still goes straight to the
     * interface and the result is status-only.
     */
    public void saveIntakeCurrentProblems(HashMap<String, String> problemParams, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveIntakeCurrentProblems(problemParams);
        callForStatus(call, callBack);
    }

    /**
     * Status-only save of intake medications through callForStatus.
     */
    public void saveIntakeMedications(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveIntakeMedications(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchPastMedications(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchPastMedications(hashMap);
        callForData(call, callBack);
    }

    public void fetchMedicationAllergies(HashMap<String, String> hashMap, RetrofitCallback<PatientIntakeResponse> callBack) {
        Call<ResponseResult<PatientIntakeResponse>> call = apiInterface.fetchMedicationAllergies(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only delete. Like the other deletes, it passes no data back on success.
     */
    public void deleteallergies(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteallergies(hashMap);
        callForStatus(call, callBack);
    }


    /**
     * Data path returning Medicine on "200".
     */
    public void getMedicineList(HashMap<String, String> hashMap, RetrofitCallback<Medicine> callBack) {
        Call<ResponseResult<Medicine>> call = apiInterface.getMedicineList(hashMap);
        callForData(call, callBack);
    }

    /**
     * This and fetchPatientEncounterHistory both decode into PatientHistory but call different
     * endpoints.
     */
    public void fetchPatientHistory(HashMap<String, String> hashMap, RetrofitCallback<PatientHistory> callBack) {
        Call<ResponseResult<PatientHistory>> call = apiInterface.fetchPatientHistory(hashMap);
        callForData(call, callBack);
    }

    public void fetchPatientEncounterHistory(HashMap<String, String> hashMap, RetrofitCallback<PatientHistory> callBack) {
        Call<ResponseResult<PatientHistory>> call = apiInterface.fetchPatientEncounterHistory(hashMap);
        callForData(call, callBack);
    }


    /**
     * Calls patientRegistrationForm on the interface; the wrapper and endpoint names differ. The
     * FormModel from data is delivered on "200".
     */
    public void fetchPatientRegistrationForm(HashMap<String, String> hashMap, RetrofitCallback<FormModel> callBack) {
        Call<ResponseResult<FormModel>> call = apiInterface.patientRegistrationForm(hashMap);
        callForData(call, callBack);
    }

    /**
     * Calls registerPatientWithForm. On code "200" it returns an Appointment rather than a patient
     * object.
     */
    public void registerPAtientWithForm(HashMap<String, String> hashMap, RetrofitCallback<Appointment> callBack) {
        Call<ResponseResult<Appointment>> call = apiInterface.registerPatientWithForm(hashMap);
        callForData(call, callBack);
    }

    /**
     * Returns the Appointment decoded from data on "200", the same type as
     * registerPAtientWithForm.
     */
    public void createBooking(HashMap<String, String> hashMap, RetrofitCallback<Appointment> callBack) {
        Call<ResponseResult<Appointment>> call = apiInterface.createBooking(hashMap);
        callForData(call, callBack);
    }

    /**
     * This and verifyUserId use callForData with the "200" rule and deliver a User. verifyOTP, by
     * contrast, uses its own handler.
     */
    public void qrCodeScanData(HashMap<String, String> hashMap, RetrofitCallback<User> callBack) {
        Call<ResponseResult<User>> call = apiInterface.qrCodeScanData(hashMap);
        callForData(call, callBack);
    }

    public void verifyUserId(HashMap<String, String> hashMap, RetrofitCallback<User> callBack) {
        Call<ResponseResult<User>> call = apiInterface.verifyUserId(hashMap);
        callForData(call, callBack);
    }

    /**
     * Multipart save of marked images. The text parts are in hashMap and the image files are in
     * the part array; the result is status-only.
     */
    public void saveMarkedImages(HashMap<String, RequestBody> hashMap, MultipartBody.Part[] part, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveMarkedImages(hashMap, part);
        callForStatus(call, callBack);
    }

    /**
     * Returns MarkedImage on "200", the read counterpart of saveMarkedImages.
     */
    public void fetchMarkedImages(HashMap<String, String> hashMap, RetrofitCallback<MarkedImage> callBack) {
        Call<ResponseResult<MarkedImage>> call = apiInterface.fetchMarkedImages(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only request. The caller receives the server's status text and no assessment data.
     */
    public void finishPatientAssesment(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.finishPatientAssesment(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchCoordinatorList(HashMap<String, String> hashMap, RetrofitCallback<Coordinator> callBack) {
        Call<ResponseResult<Coordinator>> call = apiInterface.fetchCoordinatorList(hashMap);
        callForData(call, callBack);
    }

    /**
     * Status-only update. It follows the same "200" rule as the other apiInterface saves.
     */
    public void updatePatientLocation(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.updatePatientLocation(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Returns VitalType on "200". fetchVital below returns VitalResponse.
     */
    public void getRelatedVitals(HashMap<String, String> hashMap, RetrofitCallback<VitalType> callBack) {
        Call<ResponseResult<VitalType>> call = apiInterface.getRelatedVitals(hashMap);
        callForData(call, callBack);
    }

    public void fetchVital(HashMap<String, String> hashMap, RetrofitCallback<VitalResponse> callBack) {
        Call<ResponseResult<VitalResponse>> call = apiInterface.fetchVital(hashMap);
        callForData(call, callBack);
    }
    /**
     * Passes sessionId and patientId as separate arguments to fetchVitalsBMI instead of inside a
     * map. The BMIResponse comes from data on "200".
     */
    public void fetchVitalsForBMI(String sessionId, String patientId, RetrofitCallback<BMIResponse> callBack) {
        Call<ResponseResult<BMIResponse>> call = apiInterface.fetchVitalsBMI(sessionId, patientId);
        callForData(call, callBack);
    }

    /**
     * The prescription, radiology and lab order fetches each decode into their own type through
     * callForData.
     */
    public void fetchPatientPrescriptions(HashMap<String, String> hashMap, RetrofitCallback<Prescription> callBack) {
        Call<ResponseResult<Prescription>> call = apiInterface.fetchPatientPrescriptions(hashMap);
        callForData(call, callBack);
    }

    public void fetchPatientRadiology(HashMap<String, String> hashMap, RetrofitCallback<RadiologyOrder> callBack) {
        Call<ResponseResult<RadiologyOrder>> call = apiInterface.fetchPatientRadiology(hashMap);
        callForData(call, callBack);
    }

    public void fetchPatientLabOrder(HashMap<String, String> hashMap, RetrofitCallback<LabOrder> callBack) {
        Call<ResponseResult<LabOrder>> call = apiInterface.fetchPatientLabOrder(hashMap);
        callForData(call, callBack);
    }


    /**
     * Multipart upload with a file part array. Only the status text comes back.
     */
    public void uploadResult(HashMap<String, RequestBody> map, MultipartBody.Part[] part, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.uploadResult(map, part);
        callForStatus(call, callBack);
    }

    /**
     * Calls addPatientDischargeSummary on the interface. The multipart parts go through unchanged
     * and the result is status-only.
     */
    public void uploadDischargeSummary(HashMap<String, RequestBody> map, MultipartBody.Part[] part, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.addPatientDischargeSummary(map, part);
        callForStatus(call, callBack);
    }

    /**
     * Returns DischargeSummary on "200", the read counterpart of uploadDischargeSummary.
     */
    public void fetchPatientDischargeSummary(HashMap<String, String> hashMap, RetrofitCallback<DischargeSummary> callBack) {
        Call<ResponseResult<DischargeSummary>> call = apiInterface.fetchPatientDischargeSummary(hashMap);
        callForData(call, callBack);
    }


    /**
     * Takes no parameters. The Document object from data goes to onSuccess on "200".
     */
    public void fetchDocumentTypes(RetrofitCallback<Document> callBack) {
        Call<ResponseResult<Document>> call = apiInterface.fetchDocumentTypes();
        callForData(call, callBack);
    }

    public void fetchAllDocuments(HashMap<String, String> hashMap, RetrofitCallback<Document> callBack) {
        Call<ResponseResult<Document>> call = apiInterface.fetchAllDocuments(hashMap);
        callForData(call, callBack);
    }

    /**
     * Decodes into OtherRecord, while fetchAllDocuments above uses Document.
     */
    public void fetchOtherDocuments(HashMap<String, String> hashMap, RetrofitCallback<OtherRecord> callBack) {
        Call<ResponseResult<OtherRecord>> call = apiInterface.fetchOtherDocuments(hashMap);
        callForData(call, callBack);
    }

    /**
     * Takes no parameters and returns CovidSymptoms. saveCovidDetails below is status-only.
     */
    public void fetchCovidSymptoms(RetrofitCallback<CovidSymptoms> callBack) {
        Call<ResponseResult<CovidSymptoms>> call = apiInterface.fetchCovidSymptoms();
        callForData(call, callBack);
    }

    public void saveCovidDetails(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveCovidDetails(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Status-only save. The server's status text is the only result passed back.
     */
    public void savePatientIntakeForm(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.savePatientIntakeForm(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * A multipart upload whose result is data rather than status. onSuccess receives the
     * PatientEkoRecord decoded from the response.
     */
    public void uploadsteathreadings(HashMap<String, RequestBody> map, MultipartBody.Part[] part, RetrofitCallback<PatientEkoRecord> callBack) {
        Call<ResponseResult<PatientEkoRecord>> call = apiInterface.uploadsteathreadings(map, part);
        callForData(call, callBack);
    }

    /**
     * Returns PatientEkoRecordMaster on "200". deleteSteathFiles below is status-only.
     */
    public void fetchSteathFiles(HashMap<String, String> hashMap, RetrofitCallback<PatientEkoRecordMaster> callBack) {
        Call<ResponseResult<PatientEkoRecordMaster>> call = apiInterface.fetchSteathFiles(hashMap);
        callForData(call, callBack);
    }

    public void deleteSteathFiles(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.deleteSteathFiles(hashMap);
        callForStatus(call, callBack);
    }

    /**
     * Takes no parameters and passes the ArrayList<SpinnerPreset> from data straight to onSuccess.
     */
    public void fetchPatientTemplates( RetrofitCallback<ArrayList<SpinnerPreset>> callBack) {
        Call<ResponseResult<ArrayList<SpinnerPreset>>> call = apiInterface.fetchPatientTemplates();
        callForData(call, callBack);
    }

    /**
     * Returns Organizations on "200". saveDoctorOrganization below returns a single Organization.
     */
    public void fetchOrganizationList(HashMap<String,String>hashMap,RetrofitCallback<Organizations> callBack){
        Call<ResponseResult<Organizations>> call=apiInterface.fetchOrganizationList(hashMap);
        callForData(call,callBack);
    }

    /**
     * A save that returns data. On "200" the caller gets the Organization object from data, not a
     * status string.
     */
    public void saveDoctorOrganization(HashMap<String,String>hashMap,RetrofitCallback<Organization> callBack){
        Call<ResponseResult<Organization>> call=apiInterface.saveDoctorOrganization(hashMap);
        callForData(call,callBack);
    }

    /**
     * A save whose success result is a Doctor object decoded from data.
     */
    public void saveAppointmentRequest(HashMap<String,String>hashMap,RetrofitCallback<Doctor> callBack){
        Call<ResponseResult<Doctor>> call=apiInterface.saveAppointmentRequest(hashMap);
        callForData(call,callBack);
    }

    /**
     * Uses a per-call "resource" proxy and never touches apiInterface, so it works on an instance
     * from getResourceDataManager before init. It sends appCode, version and the fixed platform
     * string "android". Code "100" yields the AppData from data.
     */
    public void fetchResources(String appCode, String version, RetrofitCallback<AppData> callBack) {
        Call<ResponseResult<AppData>> call = TiaPerpheralAPIClient.getClient("resource").create(TiaPerpheralAPIInterface.class).fetchResources(appCode, version, "android");
        call.enqueue(new Callback<ResponseResult<AppData>>() {
            @Override
            public void onResponse(Call<ResponseResult<AppData>> call, Response<ResponseResult<AppData>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("100")) {
                        callBack.onSuccess(response.body().getData());
                    } else {
                        callBack.onError(response.body().getStatus());
                    }
                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<AppData>> call, Throwable t) {
                handleHttpErrors(t, callBack);
            }
        });
    }

    /**
     * Same "resource" client and "100" rule as fetchResources, but the parameters go in a map.
     */
    public void fetchLocationResources(HashMap<String, String> hashMap, RetrofitCallback<AppData> callBack) {
        Call<ResponseResult<AppData>> call = TiaPerpheralAPIClient.getClient("resource").create(TiaPerpheralAPIInterface.class).fetchLocationResources(hashMap);
        call.enqueue(new Callback<ResponseResult<AppData>>() {
            @Override
            public void onResponse(Call<ResponseResult<AppData>> call, Response<ResponseResult<AppData>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("100")) {
                        callBack.onSuccess(response.body().getData());
                    } else {
                        callBack.onError(response.body().getStatus());
                    }
                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<AppData>> call, Throwable t) {
                handleHttpErrors(t, callBack);
            }
        });
    }
    /**
     * Third "resource" call with the same inline handling. It also decodes into AppData.
     */
    public void fetchResourceCountryList(HashMap<String, String> hashMap, RetrofitCallback<AppData> callBack) {
        Call<ResponseResult<AppData>> call = TiaPerpheralAPIClient.getClient("resource").create(TiaPerpheralAPIInterface.class).fetchResourceCountryList(hashMap);
        call.enqueue(new Callback<ResponseResult<AppData>>() {
            @Override
            public void onResponse(Call<ResponseResult<AppData>> call, Response<ResponseResult<AppData>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("100")) {
                        callBack.onSuccess(response.body().getData());
                    } else {
                        callBack.onError(response.body().getStatus());
                    }
                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<AppData>> call, Throwable t) {
                handleHttpErrors(t, callBack);
            }
        });
    }
//Stroke Scale
    public void fetchScaleTypes( RetrofitCallback<ArrayList<SpinnerPreset>> callBack) {
        // The stroke scale calls build a "node" proxy per call and use callForDataNode or
        // callForStatusNode, where "100" is success.
        Call<ResponseResult<ArrayList<SpinnerPreset>>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).getfetchScaleTypes();
        callForDataNode(call, callBack);
    }
    public void fetchStrokeScaleData( HashMap<String, String> hashMap,RetrofitCallback<StrokeScale> callBack) {
        Call<ResponseResult<StrokeScale>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).getfetchStrokeScale(hashMap);
        callForDataNode(call, callBack);
    }
    public void fetchSavedStrokeDetails( HashMap<String, String> hashMap,RetrofitCallback<ArrayList<StrokeDetails>> callBack) {
        Call<ResponseResult<ArrayList<StrokeDetails>>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).fetchSavedStrokeDetails(hashMap);
        callForDataNode(call, callBack);
    }
    public void fetchSavedStrokeScore( HashMap<String, String> hashMap,RetrofitCallback<StrokeScale> callBack) {
        Call<ResponseResult<StrokeScale>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).fetchSavedStrokeScore(hashMap);
        callForDataNode(call, callBack);
    }
    /**
     * A save that returns data. On "100" onSuccess receives the StrokeDetails decoded from data.
     */
    public void saveStrokeDetails( HashMap<String, String> hashMap,RetrofitCallback<StrokeDetails> callBack) {
        Call<ResponseResult<StrokeDetails>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).saveStrokeScale(hashMap);
        callForDataNode(call, callBack);
    }

    /**
     * The only stroke call that goes through callForStatusNode. Success hands the status text to
     * onSuccess.
     */
    public void saveStrokeScaleDatas(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).saveStrokeScaleDatas(hashMap);
        callForStatusNode(call, callBack);
    }

    public void fetchStrokeDetails(  RetrofitCallback<StrokeDetails> callBack) {
        // Takes no parameters. It uses the "node" proxy and the "100" rule.
        Call<ResponseResult<StrokeDetails>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).fetchStrokeDetails();
        callForDataNode(call, callBack);
    }
    
    //EHR Data PatientList 
    public void fetchEncounterData(HashMap<String, String> hashMap, RetrofitCallback<Patient> callBack) {
        // Goes to the "node" client with "100" as success. fetchPatientEncounters below uses
        // apiInterface and "200" instead.
        Call<ResponseResult<Patient>> call = TiaPerpheralAPIClient.getClient("node").create(TiaPerpheralAPIInterface.class).fetchEncounterData(hashMap);
        callForDataNode(call, callBack);
    }
    public void fetchPatientEncounters(HashMap<String, String> hashMap, RetrofitCallback<Encounter> callBack) {
        // Default data path returning Encounter on "200".
        Call<ResponseResult<Encounter>> call = apiInterface.fetchPatientEncounters(hashMap);
        callForData(call, callBack);
    }

    public void fetchQuestions(HashMap<String, String> hashMap,RetrofitCallback<CallRating>callBack){
        // Returns CallRating on "200". saveCallFeedback below is status-only.
        Call<ResponseResult<CallRating>>call=apiInterface.fetchQuestions(hashMap);
        callForData(call,callBack);
    }

    public void saveCallFeedback(HashMap<String, String> hashMap,RetrofitCallback<String>callBack){
        Call<ResponseResult>call=apiInterface.saveCallFeedback(hashMap);
        callForStatus(call,callBack);
    }
    //TeleTia
    public void getTeleDashboard(HashMap<String, String> hashMap, RetrofitCallbackSession<TeleAppointment> callBack) {
        // TeleTia dashboard calls take a RetrofitCallbackSession, so a "401" surfaces as
        // onSessionExpired instead of onError.
        Call<ResponseResult<TeleAppointment>> call = apiInterface.getTeleDashboard(hashMap);
        callForDataPhpSession(call, callBack);
    }
    public void getApiSpinner(HashMap<String, String> hashMap, RetrofitCallbackSession<DashBoardHeader> callBack) {
        // Same session-aware path as getTeleDashboard, decoding into DashBoardHeader.
        Call<ResponseResult<DashBoardHeader>> call = apiInterface.getApiSpinner(hashMap);
        callForDataPhpSession(call, callBack);
    }
    public void setFavouriteTeleDashBoard(HashMap<String, String> hashMap, RetrofitCallback callBack) {
        // Takes a raw RetrofitCallback, so onSuccess receives the status String with no
        // compile-time check on the callback's type.
        Call<ResponseResult> call = apiInterface.setFavouriteTeleDashBoard(hashMap);
        callForStatus(call, callBack);
    }

    public void saveAppointment(HashMap<String, String> hashMap,RetrofitCallback<MemberAppointment> callBack){
        // A save returning data. On "200" the MemberAppointment from data is delivered.
        Call<ResponseResult<MemberAppointment>> call=apiInterface.saveAppointment(hashMap);
        callForData(call,callBack);
    }

    public void fetchSpeciality(HashMap<String, String> hashMap, RetrofitCallback<Appointment> callBack) {
        // The speciality, doctor list and time slot fetches all decode into Appointment through
        // callForData.
        Call<ResponseResult<Appointment>> call = apiInterface.fetchSpeciality(hashMap);
        callForData(call, callBack);
    }

    public void fetchDoctorsList(HashMap<String, String> hashMap, RetrofitCallback<Appointment> callBack) {
        Call<ResponseResult<Appointment>> call = apiInterface.fetchDoctorsList(hashMap);
        callForData(call, callBack);
    }

    public void fetchTimeSlots(HashMap<String, String> hashMap, RetrofitCallback<Appointment> callBack) {
        Call<ResponseResult<Appointment>> call = apiInterface.fetchTimeSlots(hashMap);
        callForData(call, callBack);
    }

    public void fetchReasonsForVisit(RetrofitCallback<SpinnerPreset> callBack) {
        // Takes no parameters and returns SpinnerPreset on "200".
        Call<ResponseResult<SpinnerPreset>> call = apiInterface.fetchReasonsForVisit();
        callForData(call, callBack);
    }

    public void getDoctorBookingStatus(HashMap<String, String> hashMap, RetrofitCallback<Doctor> callBack) {
        // Returns Doctor on "200", using the same default error handling.
        Call<ResponseResult<Doctor>> call = apiInterface.getDoctorBookingStatus(hashMap);
        callForData(call, callBack);
    }

    //TELE INTAKE FORM
    public void fetchIntakeHeadDatas(HashMap<String, String> hashMap,RetrofitCallback<ArrayList<WaitingRoomIntakeHead>>callBack){
        // The tele intake calls use apiInterface. Heads decode as a list, form details as
        // WaitingIntakeFormData, and saveFormDatas is status-only.
        Call<ResponseResult<ArrayList<WaitingRoomIntakeHead>>> call = apiInterface.fetchIntakeHeadDatas(hashMap);
        callForData(call, callBack);
    }

    public void fetchFormDetails(HashMap<String, String> hashMap,RetrofitCallback<WaitingIntakeFormData>callBack){
        Call<ResponseResult<WaitingIntakeFormData>> call = apiInterface.fetchFormDetails(hashMap);
        callForData(call, callBack);
    }
    public void saveFormDatas(HashMap<String, String> hashMap,RetrofitCallback<String>callBack){
        Call<ResponseResult> call = apiInterface.saveFormDatas(hashMap);
        callForStatus(call, callBack);
    }


    public void generateOTP(HashMap<String, String> hashMap, RetrofitCallback<String> callBack){
        // Status-only request. The caller gets only the server's status text, whatever the
        // outcome.
        Call<ResponseResult>call=apiInterface.generateOTP(hashMap);
        callForStatus(call,callBack);
    }
    public void verifyOTP(HashMap<String, String> hashMap, RetrofitCallback<User> callBack) {
        // Uses apiInterface but not callForData. Code "200" delivers the User to onSuccess, and
        // "301" passes getData() to onSuccessFailed instead. Any other code sends the status text
        // to onError.
        Call<ResponseResult<User>> call = apiInterface.verifyOTP(hashMap);
        call.enqueue(new Callback<ResponseResult<User>>() {
            @Override
            public void onResponse(Call<ResponseResult<User>> call, Response<ResponseResult<User>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode().equals("200")) {
                        callBack.onSuccess(response.body().getData());
                    } else if(response.body().getCode().equals("301")) {
                        callBack.onSuccessFailed(response.body().getData());
                    }else{
                        callBack.onError(response.body().getStatus());
                    }

                } else {
                    callBack.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<User>> call, Throwable t) {
                handleHttpErrors(t, callBack);

            }
        });
    }

    /**
     * Shared enqueue path for the "200" rule. The callback parameter is raw, so T is not checked
     * against the callback's type argument. The public wrappers keep the two matched through their
     * own signatures.
     */
    private <T> void callForData(Call<ResponseResult<T>> call, final RetrofitCallback retrofitCallback) {
        call.enqueue(new Callback<ResponseResult<T>>() {
            @Override
            public void onResponse(Call<ResponseResult<T>> call, Response<ResponseResult<T>> response) {
                onResponseData(response, retrofitCallback);
            }

            @Override
            public void onFailure(Call<ResponseResult<T>> call, Throwable t) {
                handleHttpErrors(t, retrofitCallback);
            }
        });
    }

    /**
     * Works on the raw ResponseResult, since onResponseStatus reads only the code and status
     * fields.
     */
    private void callForStatus(Call<ResponseResult> call, final RetrofitCallback retrofitCallback) {
        call.enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                onResponseStatus(response, retrofitCallback);
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                handleHttpErrors(t, retrofitCallback);
            }
        });
    }
    /**
     * Node counterpart of callForData. The response goes to onResponseDataNode, where "100" rather
     * than "200" counts as success.
     */
    private <T> void callForDataNode(Call<ResponseResult<T>> call, final RetrofitCallback retrofitCallback) {
        call.enqueue(new Callback<ResponseResult<T>>() {
            @Override
            public void onResponse(Call<ResponseResult<T>> call, Response<ResponseResult<T>> response) {
                onResponseDataNode(response, retrofitCallback);
            }

            @Override
            public void onFailure(Call<ResponseResult<T>> call, Throwable t) {
                handleHttpErrors(t, retrofitCallback);
            }
        });
    }

    /**
     * Node counterpart of callForStatus. The response goes to onResponseStatusNode with the "100"
     * rule.
     */
    private void callForStatusNode(Call<ResponseResult> call, final RetrofitCallback retrofitCallback) {
        call.enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                onResponseStatusNode(response, retrofitCallback);
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                handleHttpErrors(t, retrofitCallback);
            }
        });
    }

    /**
     * Result handler for calls sent through the default apiInterface. Code "200" is success and
     * delivers getData(). Code "401" hands the server's status text to onError.
     * Every other code hands the server's status text to onError. A non-2xx HTTP status skips the
     * body and reports response.message().
     */
    private <T> void onResponseData(Response<ResponseResult<T>> response, RetrofitCallback retrofitCallback) {
        if (response.isSuccessful()) {
            if (response.body().getCode().equals("200")) {
                retrofitCallback.onSuccess(response.body().getData());
            } else if (response.body().getCode().equals("401")) {
                retrofitCallback.onError(response.body().getStatus());
            } else {
                retrofitCallback.onError(response.body().getStatus());
            }
        } else {
            retrofitCallback.onError(response.message());
        }
    }

    /**
     * Mirrors onResponseData but passes getStatus() to onSuccess. Example: body code "200" with
     * status "Saved" calls onSuccess("Saved"). Code "401" with the same status calls
     * onError("Saved").
     */
    private void onResponseStatus(Response<ResponseResult> response, RetrofitCallback retrofitCallback) {
        if (response.isSuccessful()) {
            if (response.body().getCode().equals("200")) {
                retrofitCallback.onSuccess(response.body().getStatus());
            } else if (response.body().getCode().equals("401")) {
                retrofitCallback.onError(response.body().getStatus());
            } else {
                retrofitCallback.onError(response.body().getStatus());
            }
        } else {
            retrofitCallback.onError(response.message());
        }
    }

    /**
     * This is the only path with a session callback. Unlike callForData, it checks for a null body
     * and turns code "401" into onSessionExpired instead of onError. Transport failures go out
     * as the raw throwable message, not the localized strings from handleHttpErrors.
     */
    private <T> void callForDataPhpSession(Call<ResponseResult<T>> call, final RetrofitCallbackSession<T> retrofitCallback) {
        call.enqueue(new Callback<ResponseResult<T>>() {
            @Override
            public void onResponse(Call<ResponseResult<T>> call, Response<ResponseResult<T>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode().equals("200")) {
                        retrofitCallback.onSuccess(response.body().getData());
                    } else if (response.body().getCode().equals("401")) {
                        // Passes the literal "true" rather than the server status, so the caller
                        // learns only that this branch was taken.
                        retrofitCallback.onSessionExpired("true");
                    } else {
                        retrofitCallback.onError(response.body().getStatus());

                    }
                } else {
                    // Reached both for a non-2xx status and for a 2xx response with no body. In
                    // both cases the HTTP reason phrase is reported.
                    retrofitCallback.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<T>> call, Throwable t) {
                retrofitCallback.onError(t.getMessage());
            }
        });
    }
    /**
     * Only "100" is success, and there is no separate "401" branch, so "401" is reported through
     * onError like any other code. Example: code "100" delivers getData(), while code "500"
     * delivers the status text to onError.
     */
    private <T> void onResponseDataNode(Response<ResponseResult<T>> response, RetrofitCallback retrofitCallback) {
        if (response.isSuccessful()) {
            if (response.body().getCode().equals("100")) {
                retrofitCallback.onSuccess(response.body().getData());
            } else {
                retrofitCallback.onError(response.body().getStatus());
            }
        } else {
            retrofitCallback.onError(response.message());
        }
    }

    /**
     * Status variant of onResponseDataNode. Code "100" passes getStatus() to onSuccess, and every
     * other code passes it to onError.
     */
    private void onResponseStatusNode(Response<ResponseResult> response, RetrofitCallback retrofitCallback) {
        if (response.isSuccessful()) {
            if (response.body().getCode().equals("100")) {
                retrofitCallback.onSuccess(response.body().getStatus());
            } else {
                retrofitCallback.onError(response.body().getStatus());
            }
        } else {
            retrofitCallback.onError(response.message());
        }
    }

    /**
     * Maps the failure's class to a string resource. ConnectException or UnknownHostException
     * gives net_connection_error, and SocketTimeoutException or TimeoutException gives
     * timeout_error. Anything else, such as a conversion error that Retrofit reports through
     * onFailure, gives unknown_error. The exception's own message never reaches the callback.
     */
    private void handleHttpErrors(Throwable t, RetrofitCallback callBack) {
        // The exception text becomes the log tag. Only the resource strings below are passed to
        // the callback.
        Log.e(t.toString(), "ghfgdsfhd");
        if (t instanceof ConnectException || t instanceof UnknownHostException) {
            // Reads the string through the application context, so TiaPerpheralApp must already be
            // initialized when a failure arrives.
            callBack.onError(TiaPerpheralApp.getAppContext().getResources().getString(R.string.net_connection_error));
        } else if (t instanceof SocketTimeoutException || t instanceof TimeoutException) {
            callBack.onError(TiaPerpheralApp.getAppContext().getResources().getString(R.string.timeout_error));
        } else {
            callBack.onError(TiaPerpheralApp.getAppContext().getResources().getString(R.string.unknown_error));
        }
    }

    public void fetchDoctorsCaseList(HashMap<String, String> hashMap, RetrofitCallback<Appointment> callBack) {
        // Default data path returning Appointment on "200", the same type used by the booking
        // fetches.
        Call<ResponseResult<Appointment>> call = apiInterface.fetchDoctorsCaseList(hashMap);
        callForData(call, callBack);
    }

    public void resultOfTestUpload(HashMap<String, RequestBody> hashMap,MultipartBody.Part[] file, RetrofitCallback<String> callBack) {
        // Multipart upload of test results with a file array. The result is status-only.
        Call<ResponseResult> call = apiInterface.resultOfTestUpload(hashMap,file);
        callForStatus(call, callBack);
    }

    public void fetchResultsOfTest(HashMap<String, String> hashMap, RetrofitCallback<LabOrderUpload> callBack) {
        // Returns LabOrderUpload on "200". deleteResultsOfTest below is status-only.
        Call<ResponseResult<LabOrderUpload>> call = apiInterface.fetchResultsOfTest(hashMap);
        callForData(call, callBack);
    }

    public void deleteResultsOfTest(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult > call = apiInterface.deleteResultsOfTest(hashMap);
        callForStatus(call, callBack);
    }

    public void fetchRegistrationFields(HashMap<String, String> hashMap, RetrofitCallback<RegistrationFields> callBack) {
        // Returns RegistrationFields on "200" through the default path.
        Call<ResponseResult<RegistrationFields>> call = apiInterface.fetchRegistrationFields(hashMap);
        callForData(call, callBack);
    }
    public void fetchPatientCategories(HashMap<String, String> hashMap, RetrofitCallback<SpinnerPreset> callBack) {
        // This and fetchVisitsubTypes decode into SpinnerPreset and VisitType respectively, both
        // through callForData.
        Call<ResponseResult<SpinnerPreset>> call = apiInterface.fetchPatientCategories(hashMap);
        callForData(call, callBack);
    }
    public void fetchVisitsubTypes(HashMap<String, String> hashMap, RetrofitCallback<VisitType> callBack) {
        Call<ResponseResult<VisitType>> call = apiInterface.fetchVisitsubTypes(hashMap);
        callForData(call, callBack);
    }

    public void fetchLanguagelist(HashMap<String, String> hashMap, RetrofitCallback<EmergencyPatient> callBack) {
        // Decodes into EmergencyPatient, the same type used by createEmergencyPatient.
        Call<ResponseResult<EmergencyPatient>> call = apiInterface.fetchLanguagelist(hashMap);
        callForData(call, callBack);
    }

    public void fetchPatientScreeningRecords(HashMap<String, String> hashMap, RetrofitCallback<Screening> callBack) {
        // Returns Screening on "200". The template fetch below delivers an
        // ArrayList<SpinnerPreset>.
        Call<ResponseResult<Screening>> call = apiInterface.fetchPatientScreeningRecords(hashMap);
        callForData(call, callBack);
    }

    public void fetchPatientScreeningTemplates(HashMap<String, String> hashMap, RetrofitCallback<ArrayList<SpinnerPreset>>callBack){
        Call<ResponseResult<ArrayList<SpinnerPreset>>>call=apiInterface.fetchPatientScreeningTemplates(hashMap);
        callForData(call,callBack);
    }
    public void sendResetPasswordOtp(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        // The reset OTP, new password and newer reset OTP calls use apiInterface and the "200"
        // rule. forgotPassWord and changePassWord use the "node" client and "100".
        Call<ResponseResult> call = apiInterface.sendResetPasswordOtp(hashMap);
        callForStatus(call, callBack);
    }
    public void saveNewPassword(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.saveNewPassword(hashMap);
        callForStatus(call, callBack);
    }

    public void sendResetPasswordOtpNew(HashMap<String, String> hashMap, RetrofitCallback<String> callBack) {
        Call<ResponseResult> call = apiInterface.sendResetPasswordOtpNew(hashMap);
        callForStatus(call, callBack);
    }

}
