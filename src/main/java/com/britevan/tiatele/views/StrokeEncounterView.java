/*
 * Both methods are abstract: every implementer must handle the error string and the scale result.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.StrokeScale;

public interface StrokeEncounterView {
    void onStrokeError(String msgId);

    void onFetchStroke(StrokeScale scales);
}
