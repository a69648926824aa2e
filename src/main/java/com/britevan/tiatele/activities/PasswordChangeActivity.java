/*
 * Checks the password form in a fixed order and stops at the first failure, showing that check's
 * message as a toast. The order is: both the old and new fields filled, the confirmation equal to
 * the new password, then the new password passing UpdatePassword.isValidPassword. Only when all
 * three pass does it show a loading dialog and hand the old and new passwords to
 * PassWordPresenter. The presenter answers through PasswordView, and onSuccessChange closes the
 * dialog, shows the server's reply and leaves the screen.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.britevan.tiatele.R;
import com.britevan.tiatele.presenters.PassWordPresenter;
import com.britevan.tiatele.views.PasswordView;

/**
 * Change the signed-in user's password: the current one and a new one that meets the rules of
 * UpdatePassword.isValidPassword, typed twice.
 */
public class PasswordChangeActivity extends BaseActivity implements PasswordView {

    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;
    private PassWordPresenter passWordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        setToolBar(getResources().getString(R.string.password_change_title));
        setBackNavigation();
        // The presenter is given this activity as its PasswordView, so its results come back to
        // onSuccessChange.
        passWordPresenter = new PassWordPresenter(this);
        edtOldPassword = findViewById(R.id.edtOldPassword);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        findViewById(R.id.btnChangePassword).setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        String oldPassword = edtOldPassword.getText().toString();
        String newPassword = edtNewPassword.getText().toString();
        // The confirmation field is compared only once both required fields are non-empty, so an
        // empty form gets the mandatory-fields message rather than a mismatch.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            showToast(getResources().getString(R.string.please_enter_mandaory_fields));
        } else if (!newPassword.equals(edtConfirmPassword.getText().toString())) {
            showToast(getResources().getString(R.string.password_change_mismatch));
        } else if (!UpdatePassword.isValidPassword(newPassword)) {
            showToast(getResources().getString(R.string.pass_warn));
        } else {
            // The dialog is shown before the request starts, and hideLoading in onSuccessChange
            // dismisses it.
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            passWordPresenter.changePassWord(oldPassword, newPassword);
        }
    }

    @Override
    public void onSuccessChange(String response) {
        hideLoading();
        showToast(response);
        finish();
    }
}
