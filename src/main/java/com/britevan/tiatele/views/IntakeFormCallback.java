/*
 * All three button callbacks are abstract, so every implementer must handle each save action.
 */
package com.britevan.tiatele.views;

public interface IntakeFormCallback {
    void onSaveCloseButtonTapped();

    void onSaveNextButtonTapped();

    void onSaveAndContinueButtonTapped();


}
