/*
 * Sends the stroke screens' five requests, each independent of the others, and reports results to
 * the StrokeView given to the constructor. Every method has its own success and error method on
 * the view, so the view can tell which request finished or failed. fetchScaleTypes and
 * fetchStrokeDetails take no parameters; the other three send the caller's map unchanged.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.StrokeView;

import java.util.ArrayList;
import java.util.HashMap;

public class StrokePresenter {
    private StrokeView strokeView;

    public StrokePresenter(StrokeView strokeView) {
        this.strokeView = strokeView;
    }

    public void fetchScaleTypes() {
        DataManager.getDataManager().fetchScaleTypes(new RetrofitCallback<ArrayList<SpinnerPreset>>() {
            @Override
            public void onSuccess(ArrayList<SpinnerPreset> response) {
                strokeView.onFetchScaleType(response);
            }

            @Override
            public void onError(String errorMessage) {
                strokeView.onFetchError(errorMessage);
            }
        });
    }

    public void fetchStrokeScaleDatas(HashMap<String, String> stringHashMap) {
        DataManager.getDataManager().fetchStrokeScaleData(stringHashMap, new RetrofitCallback<StrokeScale>() {
            @Override
            public void onSuccess(StrokeScale response) {
                // Only the scale array inside the response reaches the view, not the StrokeScale
                // itself.
                strokeView.onFetchScaleData(response.getStrokeScalesArray());
            }

            @Override
            public void onError(String errorMessage) {
                strokeView.onFetchDataError(errorMessage);
            }
        });
    }

    /**
     * isSaveAndNext is never sent; it is declared final so the callback can hand it back to
     * onSaveData, letting the view tell which save action started the request.
     */
    public void saveStrokeScaleDatas(HashMap<String, String> stringHashMap, final boolean isSaveAndNext) {
        DataManager.getDataManager().saveStrokeScaleDatas(stringHashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                strokeView.onSaveData(response, isSaveAndNext);
            }

            @Override
            public void onError(String errorMessage) {
                strokeView.onSaveDataError(errorMessage);
            }
        });
    }

    public void fetchStrokeDetails() {
        DataManager.getDataManager().fetchStrokeDetails(new RetrofitCallback<StrokeDetails>() {
            @Override
            public void onSuccess(StrokeDetails response) {
                strokeView.onDetailsSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                strokeView.onDetailsErr(errorMessage);
            }
        });
    }

    /**
     * Works like saveStrokeScaleDatas, but the reply is parsed as StrokeDetails and the flag comes
     * back through onSaveSuccess.
     */
    public void saveStrokeDetail(HashMap<String, String> stringHashMap, final boolean isSaveAndNext) {
        DataManager.getDataManager().saveStrokeDetails(stringHashMap, new RetrofitCallback<StrokeDetails>() {
            @Override
            public void onSuccess(StrokeDetails response) {
                strokeView.onSaveSuccess(response, isSaveAndNext);
            }

            @Override
            public void onError(String errorMessage) {
                strokeView.onSaveErrorr(errorMessage);
            }
        });
    }
}
