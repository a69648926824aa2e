/*
 * Only showErrorMessage is abstract; upload, document list and document type results default to
 * no-ops.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.Document;
import com.britevan.tiatele.models.SpinnerPreset;

import java.util.ArrayList;

public interface UploadView {

    default void onUploadSuccess() {
    }

    default void onFetchDocumentSuccess(ArrayList<Document> data) {
    }

    void showErrorMessage(String errorMsg);

    default void onDocumentTypeSuccess(ArrayList<SpinnerPreset> spinnerPresets) {
    }
}
