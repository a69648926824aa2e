/*
 * Requests a patient's discharge summaries for a date range and an optional doctor. It passes the
 * DischargeSummary result or the error text to a DischargeSummaryView. The private map builder
 * fills in the session and patient ids from Session and supplies a default end date.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.DischargeSummary;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.DischargeSummaryView;

import java.util.HashMap;

public class DischargeSummaryPresenter {
    private DischargeSummaryView dischargeSummaryView;

    public DischargeSummaryPresenter(DischargeSummaryView dischargeSummaryView) {
        this.dischargeSummaryView = dischargeSummaryView;

    }

    /**
     * Success passes the whole DischargeSummary object to the view; errors go to showErrorMessage.
     */
    public void fetchPatientDischargeSummary(String startDate, String endDate, String doctorName) {
        DataManager.getDataManager().fetchPatientDischargeSummary(dischargeSummaryParams(startDate, endDate, doctorName), new RetrofitCallback<DischargeSummary>() {
            @Override
            public void onSuccess(DischargeSummary dischargeData) {
                dischargeSummaryView.setDischargeSummaryList(dischargeData);
            }

            @Override
            public void onError(String errorMessage) {
                dischargeSummaryView.showErrorMessage(errorMessage);
            }
        });
    }
   //Preparing the HashMap to get the discharge summary of the patient
    private HashMap<String, String> dischargeSummaryParams(String startDate, String endDate, String doctorName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", Session.getSessionId());
        params.put("patient_id", Session.getPatientId());
        // Unlike the appointment filters, startDate and a supplied endDate are sent without format
        // conversion, so the caller must give them already in the form the request needs.
        if (!TextUtils.isEmpty(startDate))
            params.put("start_date", startDate);
        // A missing end date defaults to the current date: the yyyyMMddHHmmss string from
        // Utils.getDate is reformatted to yyyy-MM-dd, so end_date is always sent.
        if (TextUtils.isEmpty(endDate)) {
            String result = Utils.getDate();
            String endd = Utils.convertDate("yyyyMMddHHmmss", result, "yyyy-MM-dd");
            params.put("end_date", endd);
        } else {
            params.put("end_date", endDate);
        }
        if (!TextUtils.isEmpty(doctorName))
            params.put("doctor_name", doctorName);
        return params;
    }
}
