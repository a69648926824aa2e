/*
 * Sends a patient's medical documents to the server and fetches document lists, reporting each
 * outcome to the UploadView given at construction. The two upload methods turn each local file
 * path into a multipart part named "file_upload[]". They pair these parts with form fields built
 * by getUploadPrescriptionParams, which also reads the session and patient ids from Session. Every
 * request goes through DataManager. Each callback forwards either the unwrapped result or the
 * error message to the view, so the view must accept a callback after any request it starts.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Document;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.UploadView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadPresenter {

    /**
     * Sole receiver of results; every success and error callback in this class calls into it.
     */
    private UploadView uploadView;

    public UploadPresenter(UploadView uploadView) {
        this.uploadView = uploadView;
    }

    /**
     * Builds one part per path, in list order, so an empty list sends only the form fields; the
     * server's reply string is ignored and only onUploadSuccess is signalled.
     */
    public void uploadDischargeSummary(String prescriptionName, String doctorName, String uploadDate,
                               String result_type_id, ArrayList<String> imagePathList) {
        MultipartBody.Part[] partsPrescriptions = new MultipartBody.Part[imagePathList.size()];
        for (int i = 0; i < imagePathList.size(); i++)
            partsPrescriptions[i] = Utils.prepareFilePartArray("file_upload[]", imagePathList.get(i));

        DataManager.getDataManager().uploadDischargeSummary(getUploadPrescriptionParams(prescriptionName,
                doctorName, uploadDate, result_type_id), partsPrescriptions,
                new RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        uploadView.onUploadSuccess();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        uploadView.showErrorMessage(errorMessage);
                    }
                });
    }

    /**
     * Same request shape as uploadDischargeSummary; only the DataManager call that carries it
     * differs.
     */
    public void uploadResult(String prescriptionName, String doctorName, String uploadDate,
                             String result_type_id, ArrayList<String> imagePathList) {
        MultipartBody.Part[] partsPrescriptions = new MultipartBody.Part[imagePathList.size()];
        for (int i = 0; i < imagePathList.size(); i++)
            partsPrescriptions[i] = Utils.prepareFilePartArray("file_upload[]", imagePathList.get(i));
        DataManager.getDataManager().uploadResult(getUploadPrescriptionParams(prescriptionName,
                doctorName, uploadDate, result_type_id), partsPrescriptions,
                new RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        uploadView.onUploadSuccess();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        uploadView.showErrorMessage(errorMessage);
                    }
                });
    }

    /**
     * On success only the document types list is pulled out of the Document response and passed to
     * the view.
     */
    public void fetchDocumentTypes(){
        DataManager.getDataManager().fetchDocumentTypes(new RetrofitCallback<Document>() {
            @Override
            public void onSuccess(Document object) {
                uploadView.onDocumentTypeSuccess(object.getDocumentTypes());
            }

            @Override
            public void onError(String errorMessage) {
                uploadView.showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * A null or empty result_id fetches by patient id alone (see getDocumentParams); the view
     * receives getPatientDocuments() from the response.
     */
    public void fetchAllDocuments(String result_id) {
        DataManager.getDataManager().fetchAllDocuments(getDocumentParams(result_id),
                new RetrofitCallback<Document>() {
                    @Override
                    public void onSuccess(Document object) {
                        uploadView.onFetchDocumentSuccess(object.getPatientDocuments());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        uploadView.showErrorMessage(errorMessage);
                    }
                });
    }

    private HashMap<String, String> getDocumentParams(String result_id) {
        HashMap<String, String> docParams = new HashMap<>();
        docParams.put("patient_id", Session.getPatientId());
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the resultTypeId key
        // out.
        if (!TextUtils.isEmpty(result_id))
            docParams.put("resultTypeId", result_id);
        return docParams;
    }

    /**
     * Wraps each value as a form-typed RequestBody so it travels as a text part beside the file
     * parts; prescriptionName becomes the title for both upload kinds.
     */
    private HashMap<String, RequestBody> getUploadPrescriptionParams(String prescriptionName,
                                                                     String doctorName, String uploadDate,
                                                                     String result_type_id) {
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("title", RequestBody.create(MultipartBody.FORM, prescriptionName));
        params.put("doctor_name", RequestBody.create(MultipartBody.FORM, doctorName));
        params.put("session_id", RequestBody.create(MultipartBody.FORM, Session.getSessionId()));
        params.put("patient_id", RequestBody.create(MultipartBody.FORM, Session.getPatientId()));
        params.put("upload_date", RequestBody.create(MultipartBody.FORM, uploadDate));

        // result_type_id must be non-null because isEmpty is called on it directly; an empty
        // string leaves the resultTypeId part out.
        if (!result_type_id.isEmpty()) {
            params.put("resultTypeId", RequestBody.create(MultipartBody.FORM, result_type_id));
        }

        return params;
    }


}
