/*
 * Requests the current patient's prescriptions, optionally filtered by date range and provider,
 * and passes the parsed Prescription or the error message to the PrescriptionView given to the
 * constructor. The patient and session IDs always come from Session, never from the caller, so the
 * caller only chooses the filters.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Prescription;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.PrescriptionView;

import java.util.HashMap;

public class PrescriptionPresenter {
    private PrescriptionView prescriptionView;

    public PrescriptionPresenter(PrescriptionView prescriptionView) {
        this.prescriptionView = prescriptionView;
    }

    public void fetchPatientPrescription(String startDate, String endDate, String provider) {
        DataManager.getDataManager().fetchPatientPrescriptions(fetchPrescriptionParams(startDate, endDate, provider),
                new RetrofitCallback<Prescription>() {
                    @Override
                    public void onSuccess(Prescription response) {
                        prescriptionView.setPrescriptionList(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        prescriptionView.showErrorMessage(errorMessage);
                    }
                });
    }

    /**
     * start_date and doctor_name are left out when empty, but end_date is always sent. An empty
     * endDate is replaced by the value of Utils.getDate(), read as yyyyMMddHHmmss and rewritten as
     * yyyy-MM-dd, so an open range still has an upper bound.
     */
    private HashMap<String, String> fetchPrescriptionParams(String startDate, String endDate, String provider) {
        HashMap<String, String> prescriptionParams = new HashMap<>();
        prescriptionParams.put("session_id", Session.getSessionId());
        prescriptionParams.put("patient_id", Session.getPatientId());
        if (!TextUtils.isEmpty(startDate))
            prescriptionParams.put("start_date", startDate);
        if (TextUtils.isEmpty(endDate))
            prescriptionParams.put("end_date", Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(),
                    "yyyy-MM-dd"));
        else
            prescriptionParams.put("end_date", endDate);
        if (!TextUtils.isEmpty(provider)) {
            prescriptionParams.put("doctor_name", provider);
        }
        return prescriptionParams;
    }
}
