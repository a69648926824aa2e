/*
 * Requests the current patient's radiology orders, optionally filtered by date range, provider and
 * result status, and passes the parsed RadiologyOrder or the error message to the RadiologyView
 * given to the constructor. The patient and session IDs come from Session, not from the caller.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.RadiologyOrder;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.RadiologyView;

import java.util.HashMap;

public class RadiologyPresenter {
    private RadiologyView radiologyView;

    public RadiologyPresenter(RadiologyView radiologyView) {
        this.radiologyView = radiologyView;
    }

    public void fetchPatientRadiologyOrders(String startDate, String endDate, String provider, String result) {
        DataManager.getDataManager().fetchPatientRadiology(fetchRadiologyParams(startDate, endDate, provider, result),
                new RetrofitCallback<RadiologyOrder>() {
                    @Override
                    public void onSuccess(RadiologyOrder response) {
                        radiologyView.setRadiologyOrders(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        radiologyView.showErrorMessage(errorMessage);
                    }
                });
    }

    /**
     * start_date, doctor_name and result_status are sent only when their arguments are non-empty,
     * but end_date is always present. An empty endDate falls back to the value of Utils.getDate(),
     * read as yyyyMMddHHmmss and rewritten as yyyy-MM-dd.
     */
    private HashMap<String, String> fetchRadiologyParams(String startDate, String endDate, String provider, String result) {
        HashMap<String, String> radiologyParams = new HashMap<>();
        radiologyParams.put("session_id", Session.getSessionId());
        radiologyParams.put("patient_id", Session.getPatientId());
        if (!TextUtils.isEmpty(startDate))
            radiologyParams.put("start_date", startDate);
        if (TextUtils.isEmpty(endDate))
            radiologyParams.put("end_date", Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(),
                    "yyyy-MM-dd"));
        else
            radiologyParams.put("end_date", endDate);
        if (!TextUtils.isEmpty(provider)) {
            radiologyParams.put("doctor_name", provider);
        }
        if (!TextUtils.isEmpty(result)) {
            radiologyParams.put("result_status", result);
        }
        return radiologyParams;
    }
}
