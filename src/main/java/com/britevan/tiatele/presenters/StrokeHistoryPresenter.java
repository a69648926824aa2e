/*
 * Loads saved stroke-assessment entries: fetchSaveStroke sends the caller's map unchanged and
 * hands the returned list, or the error message, to the StrokeHistoryView given at construction.
 * No parameters are added here and no state is kept between calls.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.StrokeHistoryView;

import java.util.ArrayList;
import java.util.HashMap;

public class StrokeHistoryPresenter {
    private StrokeHistoryView historyView;

    public StrokeHistoryPresenter(StrokeHistoryView historyView) {
        this.historyView = historyView;
    }

    public void fetchSaveStroke(HashMap<String, String> stringHashMap) {
        DataManager.getDataManager().fetchSavedStrokeDetails(stringHashMap, new RetrofitCallback<ArrayList<StrokeDetails>>() {
            @Override
            public void onSuccess(ArrayList<StrokeDetails> response) {
                // The whole list goes to the view as returned, including when it is empty.
                historyView.onHistory(response);
            }

            @Override
            public void onError(String errorMessage) {
                historyView.onHistoryError(errorMessage);
            }
        });
    }
}
