package com.britevan.tiatele.retrofit;

/**
 * Result of a DataManager call. onSuccess and onError are always implemented; onPascheck (login
 * answered "200" with ispasstrue) and onSuccessFailed (verifyOTP answered "301") are needed only
 * by the calls that deliver them.
 */
public interface RetrofitCallback<T> {

    void onSuccess(T response);

    void onError(String errorMessage);

    default void onPascheck(String ispasstrue, String msg) {
    }

    default void onSuccessFailed(T response) {
    }
}
