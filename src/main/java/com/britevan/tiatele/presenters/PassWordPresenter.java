/*
 * Changes or resets a password by sending forms built from the arguments and the session id in
 * Session. Success goes to a view method specific to each call, and errors go to the shared
 * onError.
 */
package com.britevan.tiatele.presenters;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.views.PasswordView;

import java.util.HashMap;

public class PassWordPresenter {

    PasswordView passwordView;

    public PassWordPresenter(PasswordView passwordView) {
        this.passwordView = passwordView;
    }

    /**
     * The old password goes under login_password, the same key the login form uses, and the new
     * one under password_new.
     */
    public void changePassWord(String oldPass, String newPass) {
        DataManager.getDataManager().changePassWord(changeParams(oldPass, newPass), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                passwordView.onSuccessChange(response);
            }

            @Override
            public void onError(String errorMessage) {
                passwordView.onError(errorMessage);
            }
        });
    }

    /**
     * Sends the email address with whatever session id Session holds at call time; on success the
     * view gets the response string.
     */
    public void forgotPassWord(String emailId) {
        DataManager.getDataManager().forgotPassWord(forgotParams(emailId), new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                passwordView.onSuccessForgot(response);
            }

            @Override
            public void onError(String errorMessage) {
                passwordView.onError(errorMessage);
            }
        });
    }

    /**
     * The key is emailId in camel case, unlike the snake-case keys used elsewhere.
     */
    private HashMap<String, String> forgotParams(String emailId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", Session.getSessionId());
        map.put("emailId", emailId);
        return map;
    }

    private HashMap<String, String> changeParams(String oldPass, String newPass) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_id", Session.getSessionId());
        map.put("login_password", oldPass);
        map.put("password_new", newPass);
        return map;
    }
}
