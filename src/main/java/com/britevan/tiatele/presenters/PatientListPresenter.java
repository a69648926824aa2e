/*
 * Turns patient-screen actions into server requests and reports each outcome to the PatientsView
 * given to the constructor. Each public method builds request parameters, some taken from Session
 * values such as the user and session IDs. It hands them to DataManager with an anonymous
 * RetrofitCallback, which calls one success method on the view, or showErrorMessage
 * (onFetchEcgError for the ECG list). The vital-sign upload takes the longest path:
 * getVitalDetails matches each Vital to a string resource by title, converts some units and pairs
 * each reading with its time. getVitals then packs those results into the JSON string sent as
 * vital_details. The only state kept between calls is the view reference.
 */
package com.britevan.tiatele.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.FormModel;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.RegisterPatient;
import com.britevan.tiatele.models.Vital;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.PatientsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientListPresenter {

    /**
     * Receives every success and error callback from the requests below; it is set once in the
     * constructor and never replaced.
     */
    private PatientsView patientsView;

    public PatientListPresenter(PatientsView patientsView) {
        this.patientsView = patientsView;
    }

    public void searchPatient(String searchKey) {
        // The search key is not sent as typed: searchPatientParams strips its spaces, and only the
        // response's getPatients() list reaches the view.
        DataManager.getDataManager().searchPatient(searchPatientParams(searchKey),
                new RetrofitCallback<Patient>() {
                    @Override
                    public void onSuccess(Patient response) {
                        patientsView.onPatientSearchSuccess(response.getPatients());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        patientsView.showErrorMessage(errorMessage);
                    }
                });
    }

    public void registerPatient(HashMap<String, String> hashString) {
        DataManager.getDataManager().registerPatient(hashString, new RetrofitCallback<RegisterPatient>() {
            @Override
            public void onSuccess(RegisterPatient response) {
                patientsView.onRegisterSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * isSaveAndContinue is never sent to the server; it is declared final so the callback can hand
     * it back to onVitalUploadSuccess, letting the view tell which save action started the upload.
     * context is used only to read the string resources that identify each vital's title and the
     * glucose unit.
     */
    public void uploadVitals(String selectedPatient, ArrayList<Vital> postVitals, Context context, final boolean isSaveAndContinue) {


        //Getting Vital details from list

        HashMap<String, Object> objectHashMap = getVitalDetails(postVitals, context);
        // The map built above becomes the vital_details JSON string inside uploadVitalParams, so
        // only the eight keys read by getVitals can reach the server.
        DataManager.getDataManager().saveVital(uploadVitalParams(selectedPatient, objectHashMap), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                patientsView.onVitalUploadSuccess(response, isSaveAndContinue);
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });

    }

    public void uploadRecordDatas(String patientId, ArrayList<String> imagePaths) {
        // Each path becomes its own part, all with the field name "file_upload[]", so the server
        // receives them as one array; an empty list yields a zero-length part array.
        MultipartBody.Part[] filePart = new MultipartBody.Part[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            filePart[i] = Utils.prepareFilePartArray("file_upload[]", imagePaths.get(i));
        }

        DataManager.getDataManager().uploadRecords(getUploadRecordsParams(patientId), filePart, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                patientsView.onUploadRecordSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }

    public void fetchEcgList(String patientId) {
        // The response string goes to the view as received, unparsed, and failures go to
        // onFetchEcgError rather than showErrorMessage.
        DataManager.getDataManager().fetchEcgList(fetchEcgParams(patientId),
                new RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        patientsView.onFetchEcgList(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        patientsView.onFetchEcgError(errorMessage);
                    }
                });
    }

    public void fetchPatientRegistrationForm() {
        HashMap<String, String> formModelHashMap = new HashMap<>();
        // The form request carries only the current user ID; the view receives the parsed list
        // from getFormModelList().
        formModelHashMap.put("user_id", Session.getUserId());
        DataManager.getDataManager().fetchPatientRegistrationForm(formModelHashMap, new RetrofitCallback<FormModel>() {
            @Override
            public void onSuccess(FormModel response) {
                patientsView.onFetchPatientRegForm(response.getFormModelList());
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }

    public void registerPatientWithForm(HashMap<String, String> hashString) {
        // hashString is sent exactly as the caller built it; unlike registerPatient, the reply is
        // parsed as an Appointment.
        DataManager.getDataManager().registerPAtientWithForm(hashString, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment response) {
                patientsView.onRegisterFormSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }


    public void createBooking(HashMap<String, String> hashString) {
        // The caller supplies every booking field; the map is sent unchanged and the resulting
        // Appointment goes to onCreateBookingSuccess.
        DataManager.getDataManager().createBooking(hashString, new RetrofitCallback<Appointment>() {
            @Override
            public void onSuccess(Appointment response) {
                patientsView.onCreateBookingSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }

    public void updatePatientLocation(HashMap<String, String> objectHashMap) {
        // No Session values are added here; the map goes out exactly as the caller built it.
        DataManager.getDataManager().updatePatientLocation(objectHashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                patientsView.onPatientLocationUpdate(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }


    /**
     * ECG requests carry the session and user IDs from Session together with the chosen patient.
     */
    private HashMap<String, String> fetchEcgParams(String patientId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("session_id", Session.getSessionId());
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", patientId);
        return hashMap;
    }

    /**
     * Wraps one reading as {"value": s, "time": time}, both kept as strings; if put throws, the
     * exception is printed and the partly filled object is still returned.
     */
    private JSONObject getjsonData(String s, String time) {
        JSONObject volumeobj = new JSONObject();
        try {
            volumeobj.put("value", s);
            volumeobj.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return volumeobj;
    }

    /**
     * Builds a map from server key to reading object. A key set by an earlier vital can be
     * overwritten by a later one: both the pulse oximeter and the pressure vital write "pulse", so
     * whichever comes later in postVitals wins. Readings that checkEmpty rejects (empty or exactly
     * "0") are never added, so they never reach the JSON.
     */
    private HashMap<String, Object> getVitalDetails(ArrayList<Vital> postVitals, Context context) {
        HashMap<String, Object> vitalHashMap = new HashMap<>();
        // Reassigned for each weight vital before it is read, so a previous vital's weight never
        // leaks into the next one.
        String weight = "";
        for (Vital vital : postVitals) {

            // Titles are compared with localized string resources; a Vital whose title matches
            // none of the six resources adds nothing.
            if (vital.getTitle().equals(context.getResources().getString(R.string.pulse_oximeter))) {
                //for SP02
                if (checkEmpty(vital.getValue())) {
                    vitalHashMap.put("pulse", getjsonData(vital.getValue(), vital.getReadingTime()));
                }
                if (checkEmpty(vital.getSPO2Value())) {
                    vitalHashMap.put("spo2", getjsonData(vital.getSPO2Value(), vital.getReadingTime()));
                }


            }

            if (vital.getTitle().equals(context.getResources().getString(R.string.pressure))) {

                // The three blood-pressure values are checked separately, so a reading with only
                // systolic filled still sends systolic.
                if (checkEmpty(vital.getSystolicValue())) {
                    //for systolic
                    vitalHashMap.put("systolic", getjsonData(vital.getSystolicValue(), vital.getReadingTime()));
                }
                if (checkEmpty(vital.getDiastolicValue())) {
                    //for diastolic
                    vitalHashMap.put("diastolic", getjsonData(vital.getDiastolicValue(), vital.getReadingTime()));

                }
                if (checkEmpty(vital.getPulseRateValue())) {
                    //for pulse
                    vitalHashMap.put("pulse", getjsonData(vital.getPulseRateValue(), vital.getReadingTime()));

                }

            }

            if (vital.getTitle().equals(context.getResources().getString(R.string.temperature))) {

                String temperature = vital.getValue();

                //for temperature
                if (vital.getUnit().equals("F") && !TextUtils.isEmpty(temperature)) {
                    // Fahrenheit becomes Celsius via (F - 32) * 5/9 with no rounding: 212 gives
                    // 180 * 0.5555…, about 100, written by String.valueOf at full double
                    // precision. Any unit other than exactly "F" passes through unchanged, and a
                    // non-numeric value makes Double.valueOf throw NumberFormatException.
                    temperature = String.valueOf((Double.valueOf(temperature) - 32) * (5.0 / 9));
                }
                if (checkEmpty(temperature)) {
                    // "temparature" is also the key getVitals reads, so the two spellings must
                    // stay identical.
                    vitalHashMap.put("temparature", getjsonData(temperature, vital.getReadingTime()));
                }


            }

            if (vital.getTitle().equals(context.getResources().getString(R.string.weight))) {

                //for Weight
                weight = vital.getValue();
                if (vital.getUnit().equals("lb") && !TextUtils.isEmpty(weight)) {
                    // Pounds become kilograms by the factor 0.45359, rounded to one decimal with
                    // Locale.US so the separator is always '.'; 150 lb gives 68.0385, sent as
                    // "68.0".
                    weight = String.format(Locale.US, "%.1f", Double.valueOf(vital.getValue()) * 0.45359);
                }
                if (checkEmpty(weight)) {
                    vitalHashMap.put("weight", getjsonData(weight, vital.getReadingTime()));
                }
            }
            if (vital.getTitle().equals(context.getResources().getString(R.string.height))) {
                // Height is sent in whatever unit it was entered in; no conversion is applied.
                String height = vital.getValue();
                //for height
                if (checkEmpty(height)) {
                    vitalHashMap.put("height", getjsonData(height, vital.getReadingTime()));
                }

            }
            if (vital.getTitle().equals(context.getResources().getString(R.string.glucose))) {
                // This guard runs before Double.valueOf below, which would throw
                // NumberFormatException on an empty string.
                if (!TextUtils.isEmpty(vital.getValue())) {

                    String value = vital.getValue();

                    if (vital.getUnit().equals(context.getString(R.string.gls_unit_mmolpl))) {

                        // Readings in the mmol/L unit are divided by 0.0555 and rounded to one
                        // decimal; 5.5 gives 99.099…, sent as "99.1". Other units pass through
                        // unchanged.
                        value = String.format(Locale.US, "%.1f", Double.valueOf(vital.getValue()) / 0.0555);
                    }
                    //for glucose
                    if (checkEmpty(value)) {
                        vitalHashMap.put("glucose", getjsonData(value, vital.getReadingTime()));
                    }
                }

            }
        }
        return vitalHashMap;
    }


    /**
     * Returns true only for a non-null, non-empty string other than exactly "0"; "0.0" or " 0"
     * still count as filled in.
     */
    public boolean checkEmpty(String str) {

        if (!TextUtils.isEmpty(str)) {
            if (!str.contentEquals("0"))
                return true;
        }
        return false;
    }

    /**
     * Fixed form fields for the multi-file upload: title, description and upload_date go as empty
     * strings and document_type is always "5".
     */
    private static HashMap<String, RequestBody> getUploadRecordsParams(String patientId) {
        HashMap<String, RequestBody> recordsHashMap = new HashMap<>();
        recordsHashMap.put("patient_id", RequestBody.create(MultipartBody.FORM, patientId));
        recordsHashMap.put("title", RequestBody.create(MultipartBody.FORM, ""));
        recordsHashMap.put("description", RequestBody.create(MultipartBody.FORM, ""));
        recordsHashMap.put("upload_date", RequestBody.create(MultipartBody.FORM, ""));
        recordsHashMap.put("document_type", RequestBody.create(MultipartBody.FORM, "5"));
        return recordsHashMap;
    }

    /**
     * device_type is always "1" and event always "add"; the user ID comes from Session.
     */
    private HashMap<String, String> uploadVitalParams(String selectedPatientId, HashMap<String, Object> objectHashMap) {
        HashMap<String, String> vitalHashMap = new HashMap<>();

        /**
         *Patient id to be posted with selectedPatientId
         * **/
        vitalHashMap.put("device_type", "1");
        vitalHashMap.put("user_id", Session.getUserId());
        vitalHashMap.put("patient_id", selectedPatientId);
        vitalHashMap.put("vital_details", getVitals(objectHashMap).toString());
        vitalHashMap.put("event", "add");
        return vitalHashMap;
    }

    /**
     * JSONObject.put with a null value removes the key, so any vital missing from the map is left
     * out of the JSON. Only these eight keys are copied from the map.
     */
    private JSONObject getVitals(HashMap<String, Object> objectHashMap) {
        JSONObject entryObj = new JSONObject();
        try {

            entryObj.put("diastolic", objectHashMap.get("diastolic"));
            entryObj.put("pulse", objectHashMap.get("pulse"));
            entryObj.put("weight", objectHashMap.get("weight"));
            entryObj.put("height", objectHashMap.get("height"));
            entryObj.put("temparature", objectHashMap.get("temparature"));
            entryObj.put("spo2", objectHashMap.get("spo2"));
            entryObj.put("systolic", objectHashMap.get("systolic"));
            entryObj.put("glucose", objectHashMap.get("glucose"));

        } catch (JSONException e) {
        }
        // When no vital was filled in, this returns an empty object, serialized as "{}".
        return entryObj;
    }


    /**
     * The same text, with all spaces removed, is sent as both patient_name and mrn, so "ab cd"
     * goes as "abcd" in both. Only the first page, with a limit of 10, is requested.
     */
    private HashMap<String, String> searchPatientParams(String searchKey) {

        HashMap<String, String> patientParams = new HashMap<>();
        patientParams.put("user_id", Session.getUserId());
        patientParams.put("patient_name", searchKey.replace(" ", ""));
        patientParams.put("mrn", searchKey.replace(" ", ""));
        patientParams.put("limit", "10");
        patientParams.put("page_number", "0");
        return patientParams;
    }
}
