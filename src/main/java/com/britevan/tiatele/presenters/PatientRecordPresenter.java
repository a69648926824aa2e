/*
 * Fetches a patient's records and uploads or updates a single record file, reporting results to
 * the PatientRecordsView given to the constructor. Fetching forwards the caller's map unchanged
 * and passes only the record list on. Uploading wraps the file in a ProgressRequestBody so
 * percentage updates reach the view while the request runs, and getUploadRecordsParams supplies
 * the form fields that go with the file.
 */
package com.britevan.tiatele.presenters;

import android.text.TextUtils;

import com.britevan.tiatele.models.PatientRecord;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.ProgressRequestBody;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.PatientRecordsView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PatientRecordPresenter {
    PatientRecordsView patientsView;

    public PatientRecordPresenter(PatientRecordsView patientsView) {
        this.patientsView = patientsView;
    }

    public void fetchPatientRecords(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchPatientRecords(hashMap, new RetrofitCallback<PatientRecord>() {
            @Override
            public void onSuccess(PatientRecord response) {
                patientsView.onImagefetchsuccess(response.getRecordArrayList());
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }


    /**
     * filePart always has length 1. When filepath is empty, no progress body is built and the
     * single slot stays null.
     */
    public void uploadRecordDatas(String patientId, final String description, String filepath, String docId, final String type, String docType) {
        MultipartBody.Part[] filePart = new MultipartBody.Part[1];
        if (!TextUtils.isEmpty(filepath)) {
            // Only percentage updates are forwarded to the view; the title and finish callbacks do
            // nothing.
            ProgressRequestBody fileBody = new ProgressRequestBody(1, new File(filepath), new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    patientsView.onUploadProgress(percentage);
                }

                @Override
                public void onProgressTitle(int progressTitle) {

                }

                @Override
                public void onFinish() {

                }
            });
            // The field name "file_upload[]" is the same one PatientListPresenter uses for its
            // multi-file upload.
            filePart[0] = Utils.prepareFilePart("file_upload[]", filepath, fileBody);
        }
        DataManager.getDataManager().uploadRecords(getUploadRecordsParams(patientId, description, docId, type, docType), filePart, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                patientsView.onImageUploadSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                patientsView.showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * title and upload_date are always empty strings, while description, document_type and type
     * come from the caller. upload_id is added only when type is exactly "update"
     * (case-sensitive); for any other type, docId is ignored.
     */
    private static HashMap<String, RequestBody> getUploadRecordsParams(String patientId, String description, String docId, String type, String docType) {
        HashMap<String, RequestBody> recordsHashMap = new HashMap<>();
        recordsHashMap.put("patient_id", RequestBody.create(MultipartBody.FORM, patientId));
        recordsHashMap.put("title", RequestBody.create(MultipartBody.FORM, ""));
        recordsHashMap.put("description", RequestBody.create(MultipartBody.FORM, description));
        recordsHashMap.put("upload_date", RequestBody.create(MultipartBody.FORM, ""));
        recordsHashMap.put("document_type", RequestBody.create(MultipartBody.FORM, docType));
        recordsHashMap.put("type", RequestBody.create(MultipartBody.FORM, type));

        if (type.contentEquals("update"))
            recordsHashMap.put("upload_id", RequestBody.create(MultipartBody.FORM, docId));
        return recordsHashMap;
    }
}
