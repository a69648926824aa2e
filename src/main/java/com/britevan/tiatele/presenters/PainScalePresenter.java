/*
 * Saves and loads marked pain-scale images for a patient, sending the current user id from Session
 * with each request and reporting results to the PainScaleView. Errors from both calls go to the
 * same onErrorImage callback, so the view cannot tell from the callback alone which call failed.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.MarkedImage;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.PainScaleView;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PainScalePresenter {
    private PainScaleView painScaleView;

    public PainScalePresenter(PainScaleView painScaleView) {
        this.painScaleView = painScaleView;
    }

    /**
     * Uploads the image parts as multipart; the two ids are wrapped as form-typed RequestBody
     * parts because this call takes RequestBody values rather than plain strings.
     */
    public void saveMarkedImages(String patientId, MultipartBody.Part[] file) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("patient_id", RequestBody.create(MultipartBody.FORM, patientId));
        map.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));

        DataManager.getDataManager().saveMarkedImages(map, file, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                painScaleView.onSaveImageSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                painScaleView.onErrorImage(errorMessage);
            }
        });
    }

    /**
     * Uses plain string params, unlike the upload, and passes only the images list from the reply
     * to the view.
     */
    public void fetchMarkedImages(String patientId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("patient_id", patientId);
        map.put("user_id", Session.getUserId());

        DataManager.getDataManager().fetchMarkedImages(map, new RetrofitCallback<MarkedImage>() {
            @Override
            public void onSuccess(MarkedImage response) {
                painScaleView.onFetchMarkedImages(response.getImages());
            }

            @Override
            public void onError(String errorMessage) {
                painScaleView.onErrorImage(errorMessage);
            }
        });
    }
}
