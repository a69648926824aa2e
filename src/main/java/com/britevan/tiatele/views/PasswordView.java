/*
 * Password callbacks with empty defaults, so unhandled results are silently ignored.
 */
package com.britevan.tiatele.views;

public interface PasswordView {

    default void onError(String msg) {
    }

    default void onSuccessChange(String response) {
    }

    default void onSuccessForgot(String response) {
    }

}
