/*
 * Collects an email address, rejects an empty one with a field error, and, when the network is
 * online, passes it to PassWordPresenter. The presenter answers through the PasswordView
 * callbacks: success shows the returned message and closes the screen, and an error shows its
 * message and keeps the screen open.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.britevan.tiatele.R;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.presenters.PassWordPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.PasswordView;

public class ForgotPasswordActivity extends AppCompatActivity  implements PasswordView {

    private EditText mEmailView;
    private PassWordPresenter passWordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mEmailView = findViewById(R.id.editEmail);

        passWordPresenter = new PassWordPresenter(this);
    }

    public void onForgotPasswordOK(View view) {
        attemptForgotPassword();
    }
    public void onCancelForgotPassword(View view) {
        finish();
    }

    public void attemptForgotPassword(){
        // Attempt forgot password based on entered credentials.
        mEmailView.setError(null);
        String email = mEmailView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a non-empty email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Check the internet connection and perform forgot password checks.
            if (Utils.isNetworkOnline(this)) {
                passWordPresenter.forgotPassWord(email);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK:- PasswordView
    //----------------------------------------------------------------------------------------------

    @Override
    public void onSuccessChange(String response) {

    }

    @Override
    public void onSuccessForgot(String response) {
        // A non-empty server message is shown, and the screen closes either way; the application
        // context lets the toast outlive this activity.
        if (!response.isEmpty()){
            Toast.makeText(TiaPerpheralApp.appContext, response, Toast.LENGTH_SHORT).show();
        }
        finish();

    }

    @Override
    public void onError(String errorMessage) {
        // Errors keep the screen open so the user can correct the address and retry.
        if (!errorMessage.isEmpty()){
            Toast.makeText(TiaPerpheralApp.appContext, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
