/*
 * Both callbacks are abstract: every implementer handles an error string and a Patient result.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.Patient;

public interface EncounterView {
    void onErrorData(String msgId);

    void onSuccessData(Patient patient);
}
