/*
 * Fetches a previously saved stroke score using the caller's map as given, and passes the whole
 * StrokeScale or the error message to the StrokeEncounterView set in the constructor.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.StrokeEncounterView;

import java.util.HashMap;

public class StrokeScaleEncounterPresenter {
    private StrokeEncounterView strokeEncounterView;

    public StrokeScaleEncounterPresenter(StrokeEncounterView strokeEncounterView) {
        this.strokeEncounterView = strokeEncounterView;
    }

    public void fetchSavedStrokeScore(HashMap<String, String> stringHashMap) {
        DataManager.getDataManager().fetchSavedStrokeScore(stringHashMap, new RetrofitCallback<StrokeScale>() {
            @Override
            public void onSuccess(StrokeScale response) {
                // Unlike StrokePresenter.fetchStrokeScaleDatas, the full response object goes to
                // the view, not just its scale array.
                strokeEncounterView.onFetchStroke(response);
            }

            @Override
            public void onError(String errorMessage) {
                strokeEncounterView.onStrokeError(errorMessage);
            }
        });
    }
}
