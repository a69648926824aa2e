package com.britevan.tiatele.retrofit;

/**
 * Result of a default-client call that reports an expired session (code "401") through
 * onSessionExpired instead of onError.
 */
public interface RetrofitCallbackSession<T> {

    void onSuccess(T response);

    void onError(String errorMessage);

    void onSessionExpired(String isExpired);
}
