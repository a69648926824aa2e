/*
 * Only onError is abstract, so every implementer must handle errors; the other callbacks default
 * to doing nothing.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.models.User;

public interface LoginView {
    void onError(String errorMsg);

    default void onSuccessLogin(User user) {
    }
    /**
     * Both values arrive as strings, so any true-or-false check has to interpret the first one.
     */
    default void onPasscheck(String ispasstrue,String msg) {
    }

    default void onSuccessLoginFailed(User user) {
    }

    default void onVerifyUser(User user) {
    }

    default void onSuccessResource(AppData appData, boolean status) {
    }

    default void onSuccessLocationResource(AppData appData) {
    }

    default void onQRCOdeScanSuccess(String userId) {
    }

    default void onLogOutSuccess(String logOutStatus) {
    }
}
