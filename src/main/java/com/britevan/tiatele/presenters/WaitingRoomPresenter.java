/*
 * Fetches intake form headings, fetches one form's details and saves filled-in answers for a
 * WaitingRoomView. Each method passes the caller's map straight to DataManager and forwards the
 * parsed result to a matching view method. Every failure goes to the view's single onError method.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.models.WaitingIntakeFormData;
import com.britevan.tiatele.models.WaitingRoomIntakeHead;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.WaitingRoomView;

import java.util.ArrayList;
import java.util.HashMap;

public class WaitingRoomPresenter {
    /**
     * Package-private and set only by the constructor; all three callbacks report to it.
     */
    WaitingRoomView waitingRoomView;

    public WaitingRoomPresenter(WaitingRoomView vi) {
        this.waitingRoomView = vi;
    }

    public void fetchIntakeHeadDatas(HashMap<String, String> stringHashMap) {
        DataManager.getDataManager().fetchIntakeHeadDatas(stringHashMap, new RetrofitCallback<ArrayList<WaitingRoomIntakeHead>>() {
            @Override
            public void onSuccess(ArrayList<WaitingRoomIntakeHead> object) {
                waitingRoomView.onFetchIntakeHeadDatas(object);
            }

            @Override
            public void onError(String errorMessage) {
                waitingRoomView.onError(errorMessage);
            }
        });
    }

    public void fetchFormDetails(HashMap<String, String> hashMap) {
        DataManager.getDataManager().fetchFormDetails(hashMap, new RetrofitCallback<WaitingIntakeFormData>() {
            @Override
            public void onSuccess(WaitingIntakeFormData object) {
                waitingRoomView.onFetchIntakeFormDatas(object);
            }

            @Override
            public void onError(String errorMessage) {
                waitingRoomView.onError(errorMessage);
            }
        });
    }

    /**
     * The map is sent as given, with no key checks here; the server's reply string reaches the
     * view through onSuccess.
     */
    public void saveFormDatas(HashMap<String, String> hashMap) {
        DataManager.getDataManager().saveFormDatas(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String object) {
                waitingRoomView.onSuccess(object);
            }

            @Override
            public void onError(String errorMessage) {
                waitingRoomView.onError(errorMessage);
            }
        });
    }
}
