/*
 * Stroke-scale callbacks, every one with an empty default body, so implementers override only the
 * results they consume.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.models.StrokeScale;

import java.util.ArrayList;

public interface StrokeView {

    /**
     * Each fetch or save result has its own error callback, so overriding only one error method
     * leaves the others silent.
     */
    default void onFetchError(String msgId) {
    }

    default void onFetchScaleType(ArrayList<SpinnerPreset> scales) {
    }

    default void onFetchDataError(String msgId) {
    }

    default void onFetchScaleData(ArrayList<StrokeScale> scale) {
    }

    default void onSaveDataError(String msgId) {
    }

    /**
     * The boolean is passed through unchanged, leaving the choice of next step to the implementer.
     */
    default void onSaveData(String msgId, boolean isSaveAndContinue) {
    }

    default void onDetailsErr(String msgId) {
    }

    default void onDetailsSuccess(StrokeDetails response) {
    }

    default void onFetchSaveError(String msgId) {
    }

    default void onFetchSave(StrokeDetails response) {
    }

    default void onSaveSuccess(StrokeDetails response, boolean isSaveAndContinue) {
    }

    default void onSaveErrorr(String msgId) {
    }
}
