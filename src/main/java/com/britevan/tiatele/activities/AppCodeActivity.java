package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.utilities.Utils;

/**
 * Enter or change the app code. LoginPresenter.fetchResources checks it with the resource server
 * and stores it when valid; the endpoints it names are stored as SplashActivity stores them, and
 * sign-in follows. A refused code shows the server's message (BaseActivity.onError).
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
        SplashActivity.storeAppData(appData);
        // The clients and the socket follow the servers of the new code, as after SplashActivity.
        DataManager.init();
        if (TiaPerpheralApp.intentService != null) {
            stopService(TiaPerpheralApp.intentService);
        }
        TiaPerpheralApp.getInstance().setSocketConnection();
        gotoFreshActivity(LoginActivity.class);
        finish();
    }
}
