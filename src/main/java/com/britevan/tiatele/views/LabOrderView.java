/*
 * All six methods are abstract, so every implementer must handle errors, order data, upload
 * percentage, upload id, fetched uploads and deletion, even with empty bodies.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.LabOrder;
import com.britevan.tiatele.models.LabOrderUpload;

import java.util.ArrayList;

public interface LabOrderView {
    void showErrorMessage(String errorMsg);

    void setLabOrders(LabOrder labOrder);

    void onUploadProgress(int percentage);
    void onImageUploadSuccess(String id);

    void onImagefetchsuccess(ArrayList<LabOrderUpload> labOrderUploads);
    void onLabImageDeletesuccess();
}
