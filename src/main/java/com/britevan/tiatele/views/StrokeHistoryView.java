/*
 * Both methods are abstract, so every implementer must handle the error and the details list.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.StrokeDetails;

import java.util.ArrayList;

public interface StrokeHistoryView {
    void onHistoryError(String msgId);
    void onHistory(ArrayList<StrokeDetails> scales);
}
