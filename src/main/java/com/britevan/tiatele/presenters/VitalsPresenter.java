/*
 * Loads, converts, reshapes and saves a patient's vital signs and "Eko" stethoscope recordings for
 * a VitalsView. Network methods pass a caller's map or Session values to DataManager and route the
 * callback result back to the view. Some echo caller data, such as a list position or a
 * save-and-continue flag, so the view can tell which request finished. createNewVitalResponse is a
 * list transform that folds blood-pressure readings into one entry, and convertUnit is a static
 * helper for switching between metric and imperial values. Results reach the view only through
 * callbacks, since the network methods return nothing.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.britevan.tiatele.eko.model.PatientEkoRecordMaster;
import com.britevan.tiatele.models.BMIResponse;
import com.britevan.tiatele.models.VitalData;
import com.britevan.tiatele.models.VitalResponse;
import com.britevan.tiatele.models.VitalType;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.VitalsView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VitalsPresenter {

    /**
     * Receives every callback outcome; being public, other code can read or replace it after
     * construction.
     */
    public VitalsView vitalsView;

    public VitalsPresenter(VitalsView vitalsView) {
        this.vitalsView = vitalsView;
    }

    /**
     * position is not sent to the server; the callback captures it and hands it back with the
     * vital types so the view can match them to the row that asked.
     */
    public void getRelatedVitals(HashMap<String, String> params, final int position){
        DataManager.getDataManager().getRelatedVitals(params, new RetrofitCallback<VitalType>() {
            @Override
            public void onSuccess(VitalType response) {
                vitalsView.onfetchRelatedVitals(response.getVitalTypes(), position);
            }

            @Override
            public void onError(String errorMessage) {
                vitalsView.onVitalsError(errorMessage);
            }
        });
    }

    /**
     * isSaveAndContinue is only echoed back with the server's reply string, letting the view pick
     * its follow-up for that particular save.
     */
    public void addPatientVitals(HashMap<String, String> params, final boolean isSaveAndContinue){
        DataManager.getDataManager().addPatientVitals(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                vitalsView.onVitalUploadSuccess(response, isSaveAndContinue);
            }

            @Override
            public void onError(String errorMessage) {
                vitalsView.onVitalsError(errorMessage);
            }
        });
    }

    /**
     * Builds its own query from the Session patient and user ids instead of taking a caller's map.
     */
    public void fetchVital() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        params.put("user_id", Session.getUserId());

        DataManager.getDataManager().fetchVital(params, new RetrofitCallback<VitalResponse>() {
            @Override
            public void onSuccess(VitalResponse response) {
                vitalsView.onfetchMasterVitals(response.getVitalResponseArrayList());
            }

            @Override
            public void onError(String errorMessage) {
                vitalsView.onVitalsError(errorMessage);
            }
        });
    }

    /**
     * Failures here go to showVitalErrorMessage rather than onVitalsError, so the view handles BMI
     * errors on a separate path.
     */
    public void fetchVitalsForBMI() {
        DataManager.getDataManager().fetchVitalsForBMI(Session.getSessionId(), Session.getPatientId(),
                new RetrofitCallback<BMIResponse>() {
                    @Override
                    public void onSuccess(BMIResponse object) {
                        vitalsView.onFetchVitalForBMI(object.getBmiResponses());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        vitalsView.showVitalErrorMessage(errorMessage);
                    }
                });
    }

    /*Merges systolic and diastolic readings into one "systolic/diastolic" entry*/
    public ArrayList<VitalResponse> createNewVitalResponse(ArrayList<VitalResponse> vitalResponseArrayList){
        // Result keeps input order, except that diastolic entries disappear and each systolic
        // entry carries both readings.
        ArrayList<VitalResponse> neVitalArrayList = new ArrayList<>();
        // Values from every "BP Diastolic" entry, flattened in encounter order and matched by
        // index to systolic readings in the second pass.
        ArrayList<String> diastolicVal = new ArrayList<>();

        for (VitalResponse vitalResponse : vitalResponseArrayList) {
            if (!TextUtils.isEmpty(vitalResponse.getVital_code()))
                if (vitalResponse.getVital_code().equals("BP Diastolic")) {
                    for (VitalData vitalData : vitalResponse.getVitals()) {
                        diastolicVal.add(vitalData.getVitalValue());
                    }
                }
        }

        // Second pass: systolic entries are copied with merged values and other coded entries are
        // kept. Entries with an empty code, diastolic entries and any entry whose id is "11" are
        // dropped.
        for (VitalResponse vitalResponse : vitalResponseArrayList) {
            if (!TextUtils.isEmpty(vitalResponse.getVital_code()))
                if (vitalResponse.getVital_code().equals("BP Systolic")) {
                    // A new VitalResponse is built, so the input entry and its readings stay
                    // unchanged.
                    VitalResponse vitalResponse1 = new VitalResponse(vitalResponse.getId(), vitalResponse.getName(), vitalResponse.getIcon_path(), vitalResponse.getColor_code(),
                            vitalResponse.getVitalHead(), vitalResponse.getConvertUnit(), vitalResponse.getLowest(), vitalResponse.getHighest(),
                            vitalResponse.getVital_code());
                    ArrayList<VitalData> vitalDataArrayList = new ArrayList<VitalData>();
                    VitalData vitalData;
                    // Pairs reading i with diastolicVal[i]; for example, systolic "120" and
                    // diastolic "80" give "120/80". diastolicVal must hold at least as many values
                    // as this entry has readings, or get(i) throws IndexOutOfBoundsException. With
                    // zero readings, setVitals is never called on the copy.
                    for (int i = 0; i < vitalResponse.getVitals().size(); i++) {
                        vitalData = new VitalData();
                        vitalData.setVitalValue(vitalResponse.getVitals().get(i).getVitalValue() + "/" +
                                diastolicVal.get(i));


                        vitalData.setTime(vitalResponse.getVitals().get(i).getTime());
                        // The copy's updatedBy comes from the source reading's addedBy.
                        vitalData.setUpdatedBy(vitalResponse.getVitals().get(i).getAddedBy());
                        vitalData.setPatientAdded(vitalResponse.getVitals().get(i).getPatientAdded());
                        vitalDataArrayList.add(vitalData);
                        vitalResponse1.setVitals(vitalDataArrayList);
                    }

                    neVitalArrayList.add(vitalResponse1);

                } else if (!TextUtils.isEmpty(vitalResponse.getVital_code()))
                    if (!vitalResponse.getVital_code().equals("BP Diastolic") && !vitalResponse.getId().equals("11"))
                        neVitalArrayList.add(vitalResponse);
        }


        // Appended last in every case: an entry with an empty vital code and id "44". This means
        // the result is never empty, even for empty input.
        VitalResponse vitalResponses = new VitalResponse();
        vitalResponses.setVital_code("");
        vitalResponses.setId("44");
        neVitalArrayList.add(vitalResponses);
        return neVitalArrayList;
    }

    /*Vitals conversion*/
    public static double convertUnit(String unit, String convertUnit, String edittedValue){
        // Picks the conversion by joining both unit codes, e.g. "kg" and "lbs" give "kg_lbs". Any
        // pair not listed, including identical units, falls to default and returns the parsed
        // value unchanged.
        String calValues = unit +"_"+convertUnit;
        // Stays 0 when edittedValue is null or empty, so such input yields roundDouble(0, 2).
        double calculatedValue = 0;
        if (!TextUtils.isEmpty(edittedValue)) {
            try {
                switch (calValues) {
                    case "cm_in":
                        // Example: 170 cm × 0.3937 = 66.929 in before rounding.
                        calculatedValue = Double.parseDouble(edittedValue) * .3937;
                        break;
                    case "in_cm":
                        calculatedValue = Double.parseDouble(edittedValue) / .3937;
                        break;
                    case "kg_lbs":
                        calculatedValue = Double.parseDouble(edittedValue) * 2.20460;
                        break;
                    case "lbs_kg":
                        // Example: 150 lbs / 2.2046 ≈ 68.0396 kg before rounding.
                        calculatedValue = Double.parseDouble(edittedValue) / 2.20460;
                        break;
                    case "cel_fer":
                        // Example: 37 × 1.8 + 32 gives about 98.6.
                        calculatedValue = ((Double.parseDouble(edittedValue) * 1.8) + 32);
                        break;
                    case "fer_cel":
                        calculatedValue = ((Double.parseDouble(edittedValue) - 32) / 1.8);
                        break;
                    default:
                        calculatedValue = Double.parseDouble(edittedValue);
                        break;
                }
            } catch (NumberFormatException e) {
                // Text that is not a number yields the same result as empty input instead of
                // propagating the exception.
                return Utils.roundDouble(0, 2);
            }
        }
        return Utils.roundDouble(calculatedValue, 2);
    }

    /**
     * Sends exactly one file, as a one-element part array under "file_upload[]", beside the
     * caller-built form parts; the parsed PatientEkoRecord goes to the view on success.
     */
    public void saveEkoFiles(HashMap<String, RequestBody> parms, String file) {
        MultipartBody.Part[] partsPrescriptions = new MultipartBody.Part[1];
        partsPrescriptions[0] = Utils.prepareFilePartArray("file_upload[]",
                file);

        DataManager.getDataManager().uploadsteathreadings(parms, partsPrescriptions,
                new RetrofitCallback<PatientEkoRecord>() {
                    @Override
                    public void onSuccess(PatientEkoRecord object) {
                        vitalsView.onUploadSuccess(object);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        vitalsView.onVitalsError(errorMessage);
                    }
                });

    }

    /**
     * The caller supplies the whole query map, and the master record is passed to the view as
     * received.
     */
    public void fetchSteathFiles(HashMap<String, String> stringHashMap){
        DataManager.getDataManager().fetchSteathFiles(stringHashMap,
                new RetrofitCallback<PatientEkoRecordMaster>() {
                    @Override
                    public void onSuccess(PatientEkoRecordMaster object) {
                        vitalsView.onFetchEKoRecords(object);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        vitalsView.onVitalsError(errorMessage);
                    }
                });

    }

    /**
     * The server's reply string is forwarded unchanged to onDeleteSuccess.
     */
    public void deleteSteathFiles(HashMap<String, String> hashMap){
        DataManager.getDataManager().deleteSteathFiles(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String object) {
                vitalsView.onDeleteSuccess(object);
            }

            @Override
            public void onError(String errorMessage) {
                vitalsView.onVitalsError(errorMessage);
            }
        });
    }
}
