/*
 * All four methods are abstract, so every implementer must handle errors, upload percentage,
 * upload id and fetched records.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.PatientRecord;

import java.util.ArrayList;

public interface PatientRecordsView {
    void showErrorMessage(String errorMsg);

    void onUploadProgress(int percentage);
    void onImageUploadSuccess(String imgaid);
    void onImagefetchsuccess(ArrayList<PatientRecord>  imgaid);
}
