/*
 * Both methods are abstract: implementers must handle the error message and the record result.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.OtherRecord;

public interface OtherRecordsView {
    void showErrorMessage(String errorMsg);

    void setOtherDocuments(OtherRecord otherRecord);
}
