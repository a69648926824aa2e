/*
 * Both methods are abstract: every implementer must handle the error and the prescription result.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.Prescription;

public interface PrescriptionView {
    void showErrorMessage(String errorMsg);

    void setPrescriptionList(Prescription prescription);
}
