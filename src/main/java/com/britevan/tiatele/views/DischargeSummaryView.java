/*
 * Both methods are abstract, so every implementer must handle the error message and the summary
 * result.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.DischargeSummary;

public interface DischargeSummaryView {
    void showErrorMessage(String errorMsg);

    void setDischargeSummaryList(DischargeSummary dischargeSummary);
}
