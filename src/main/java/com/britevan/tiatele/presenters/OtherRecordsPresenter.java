/*
 * Fetches a patient's other documents for an optional date range and doctor name, and hands the
 * result or an error message to the OtherRecordsView. Session supplies the session and patient
 * ids, and the request map always carries an end date, which defaults to today.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.OtherRecord;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.OtherRecordsView;

import java.util.HashMap;

public class OtherRecordsPresenter {
    OtherRecordsView otherRecordsView;
    public OtherRecordsPresenter(OtherRecordsView otherRecordsView){
        this.otherRecordsView = otherRecordsView;
    }

    public void fetchPatientOtherDocuments(String startDate, String endDate, String doctorName) {
        DataManager.getDataManager().fetchOtherDocuments(fetchOtherDocumentParams(startDate, endDate, doctorName), new RetrofitCallback<OtherRecord>() {
            @Override
            public void onSuccess(OtherRecord response) {
                otherRecordsView.setOtherDocuments(response);
            }

            @Override
            public void onError(String errorMessage) {
                otherRecordsView.showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * Empty or null startDate and doctorName are left out of the map entirely, so the request
     * carries no filter for them.
     */
    private HashMap<String, String> fetchOtherDocumentParams(String startDate, String endDate, String doctorName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", Session.getSessionId());
        map.put("patient_id", Session.getPatientId());

        if(!TextUtils.isEmpty(startDate)) {
            map.put("start_date", startDate);
        }

        // Unlike the other filters, a missing end date is filled in: the value from Utils.getDate,
        // read in the pattern yyyyMMddHHmmss, is reformatted to yyyy-MM-dd.
        if(TextUtils.isEmpty(endDate)) {
            endDate = Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(), "yyyy-MM-dd") ; //Today
            map.put("end_date", endDate);
        } else {
            map.put("end_date", endDate);
        }

        if (!TextUtils.isEmpty(doctorName)) {
            map.put("doctor_name", doctorName);
        }

        return map;
    }
}
