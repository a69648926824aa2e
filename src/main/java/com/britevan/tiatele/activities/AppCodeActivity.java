package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.utilities.Utils;

/**
 * Enter or change the app code. LoginPresenter.fetchResources checks it with the resource server
 * and stores it when valid; SplashActivity then starts again with it, storing the endpoints it
 * names and routing to the next screen.
 */
public class AppCodeActivity extends BaseActivity {

    private EditText edtTextData;
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_code);
        setToolBar(getResources().getString(R.string.app_code));
        loginPresenter = new LoginPresenter(this);
        edtTextData = findViewById(R.id.edtTextData);
        Button btnOk = findViewById(R.id.btnOk);
        edtTextData.setText(Session.getAppCode());
        btnOk.setOnClickListener(v -> {
            String appCode = edtTextData.getText().toString().trim();
            if (TextUtils.isEmpty(appCode)) {
                showToast(getResources().getString(R.string.please_enter_data));
                return;
            }
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            loginPresenter.fetchResources(appCode, Utils.getVersionName(this));
        });
    }

    @Override
    public void onSuccessResource(AppData appData, boolean isUpdated) {
        hideLoading();
        gotoFreshActivity(SplashActivity.class);
        finish();
    }
}
