/*
 * Lists a patient's lab orders and fetches or deletes the result files of a test, reporting to a
 * LabOrderView. The list request builds its map from Session ids and optional filters, while the
 * two result calls send the caller's map unchanged. Every failure goes to showErrorMessage.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.models.LabOrderUpload;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.LabOrderView;

import java.util.HashMap;

public class LabOrderPresenter {

    private LabOrderView labOrderView;

    public LabOrderPresenter(LabOrderView labOrderView) {
        this.labOrderView = labOrderView;
    }

    /**
     * The filters pass through fetchLabOrderParams, which adds the session and patient ids, so
     * Session must already hold the patient before this is called.
     */
    public void fetchPatientLabOrder(String startDate, String endDate, String doctorName, String resultStatus) {
        DataManager.getDataManager().fetchPatientLabOrder(fetchLabOrderParams(startDate, endDate, doctorName, resultStatus), new RetrofitCallback<LabOrder>() {
            @Override
            public void onSuccess(LabOrder list) {
                labOrderView.setLabOrders(list);
            }

            @Override
            public void onError(String errorMessage) {
                labOrderView.showErrorMessage(errorMessage);
            }
        });
    }

    public void fetchResultsOfTest(HashMap<String, String> params) {
        DataManager.getDataManager().fetchResultsOfTest(params, new RetrofitCallback<LabOrderUpload>() {
            @Override
            public void onSuccess(LabOrderUpload response) {
                // Only getResultdata() from the LabOrderUpload response reaches the view.
                labOrderView.onImagefetchsuccess(response.getResultdata());
            }

            @Override
            public void onError(String errorMessage) {
                labOrderView.showErrorMessage(errorMessage);
            }
        });
    }

    public void deleteResultsOfTest(HashMap<String, String> params) {
        DataManager.getDataManager().deleteResultsOfTest(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The String body is discarded; the view is only told that the delete succeeded.
                labOrderView.onLabImageDeletesuccess();
            }

            @Override
            public void onError(String errorMessage) {
                labOrderView.showErrorMessage(errorMessage);
            }
        });
    }
    //Preparing the HashMap to get the Lab orders
    private HashMap<String, String> fetchLabOrderParams(String startDate, String endDate, String doctorName, String resultStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", Session.getSessionId());
        params.put("patient_id", Session.getPatientId());
        if (!TextUtils.isEmpty(startDate))
            params.put("start_date", startDate);
        // Uses the same defaulting as the discharge summary: with no end date, the yyyyMMddHHmmss
        // output of Utils.getDate is reformatted to yyyy-MM-dd, so end_date is always present.
        if (TextUtils.isEmpty(endDate)) {
            String result = Utils.getDate();
            String endd = Utils.convertDate("yyyyMMddHHmmss", result, "yyyy-MM-dd");
            params.put("end_date", endd);
        } else {
            params.put("end_date", endDate);
        }
        if (!TextUtils.isEmpty(doctorName))
            params.put("doctor_name", doctorName);
        // result_status is optional like doctor_name; an empty string is treated the same as null
        // and the key is omitted.
        if (!TextUtils.isEmpty(resultStatus))
            params.put("result_status", resultStatus);
        return params;
    }
}
