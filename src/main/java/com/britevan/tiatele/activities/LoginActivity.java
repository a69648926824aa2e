/*
 * Signs a user in through LoginPresenter and routes them by how many organizations the reply
 * lists. The login reply is stored in Session and the socket is given the user. After that, no
 * organizations keeps the user here with a message, exactly one is saved to the server and leads
 * to the dashboard, and any other case opens the organization list. Separately, the Firebase
 * instance token is fetched at start into Session. An app-code dialog can also fetch server
 * settings, and onSuccessResource uses the reply to repoint DataManager and restart the socket
 * link.
 */
package com.britevan.tiatele.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.models.Organization;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.LoginView;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements LoginView {
    /**
     * Kept as a field so the cancel button's listener can dismiss the dialog built in resetpass.
     */
    private Dialog alertDialog;
    LoginPresenter loginPresenter;
    EditText userName, password;
    MaterialButton signIn;
    /**
     * Counts logo taps toward the app-code shortcut. It is reset only when the shortcut fires,
     * with no time limit between taps.
     */
    private int tapCount = 0;

    /**
     * Listens for DownloadManager completions while the screen is started; it is registered in
     * onStart and unregistered in onStop.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideLoading();

        initViews();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure only a warning is logged, and any token already stored in Session is
                // left as it was.
                if (!task.isSuccessful()) {
                    Log.w("", "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                // Sign-in does not wait for this callback, so the token may be stored after a
                // login request has already been sent.
                Session.setFCMToken(token);
                Log.d("italysocket", "tokatoken received");


            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        hideLoading();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(downloadReceiver);
    }

    private void fetchResources(String appcode) {
        // The loading dialog is hidden again in onSuccessResource or onError.
        showLoading(this, "");
        loginPresenter.fetchResources(appcode, Utils.getVersionName(this));
    }

    private void initViews() {
        loginPresenter = new LoginPresenter(this);
        userName = findViewById(R.id.edit_user_name);
        password = findViewById(R.id.edit_password);
        signIn = findViewById(R.id.btn_sign_in);
        // Both fields must be non-empty before a request is sent; the reply comes back through the
        // LoginView callbacks below.
        signIn.setOnClickListener(v -> {
            if (validateFields()) {
                showLoading(this, getResources().getString(R.string.logging_in));
                loginPresenter.login(userName.getText().toString(), password.getText().toString());
            }
        });
    }


    /**
     * Lets the app code be changed. The box starts with the stored code, and OK fetches server
     * settings for the edited one. The dialog cannot be closed with back or an outside touch, only
     * with its two buttons.
     */
    private void setDialogChangeAppData() {
        final Dialog dialog = new Dialog(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.popup_change_appdata, null);
        EditText edtTextData = view.findViewById(R.id.edtTextData);
        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.setCancelable(false);
        dialog.show();
        edtTextData.setText(Session.getAppCode());
        btnOk.setOnClickListener(v -> {
            String appCode = edtTextData.getText().toString();
            // Closed before the request, so the loading dialog from fetchResources shows on its
            // own.
            dialog.cancel();
            fetchResources(appCode);

        });
        btnCancel.setOnClickListener(v -> {
            dialog.cancel();
        });

    }

    private boolean validateFields() {

        // The username is checked first, so with both fields empty only the username message
        // shows.
        if (TextUtils.isEmpty(userName.getText().toString())) {
            showToast(getResources().getString(R.string.please_enter_user_name));
            return false;
        }
        if (TextUtils.isEmpty(password.getText().toString())) {
            showToast(getResources().getString(R.string.please_enter_password));
            return false;
        }
        return true;
    }

    @Override
    public void onSuccessLogin(User user) {
        hideLoading();
        // The user must be stored before SocketConnection.setUser, and before saveOrganization
        // reads the doctor and user ids from Session.
        storeUser(user);
        SocketConnection.setUser(this);
        // A null organization list fails both size checks and falls to the last branch, the same
        // as two or more organizations.
        if (user.getOrganizations() != null && user.getOrganizations().size() == 0) {
            // With no organizations, the organization id is cleared and the user stays on this
            // screen.
            Session.setOrganizationId("");
            Toast.makeText(this, getResources().getString(R.string.no_organizations), Toast.LENGTH_SHORT).show();
            Session.setMultipleOrganizationList(false);
        } else if (user.getOrganizations() != null && user.getOrganizations().size() == 1) {
            Session.setMultipleOrganizationList(false);
            saveOrganization(user.getOrganizations().get(0));
        } else {
            Session.setMultipleOrganizationList(true);
            navigations();
        }
    }

    /** Stores the signed-in user in Session; QRCodeAuthenticateActivity stores its verified user through it too. */
    static void storeUser(User user) {
        Session.setSessionId(user.getSessionId());
        Session.setUserId(user.getUserId());
        Session.setUserName(user.getUserName());
        Session.setLocation(user.getLocation());
        Session.setDoctorId(user.getDoctorId());
    }

    /**
     * Posts the doctor, user and chosen organization ids. Session gets the organization only after
     * the server accepts it; on error the user stays here with a message.
     */
    private void saveOrganization(final Organization organization) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("doctor_id", Session.getDoctorId());
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("organization_id", organization.getOrgId());
        showLoading(LoginActivity.this, getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().saveDoctorOrganization(hashMap, new RetrofitCallback<Organization>() {
            @Override
            public void onSuccess(Organization organization1) {
                // Direct-call, visit-type and mobile settings come from the server reply, while
                // the id and name come from the organization passed in.
                Session.setIsDirectCallEnabled(organization1.getIsEnabled());
                Session.setVisitTypeStatus(organization1.getVisitsubtypes());
                Session.setMobileNum(organization1.getMobileNo());
                Session.setOrganizationId(organization.getOrgId());
                Session.setOrganizationName(organization.getOrgName());
                hideLoading();
                Log.d("italysocket", "setOrganizationId: " + Session.getOrganizationId());
                Intent intent = new Intent(LoginActivity.this, DashBoardPatientActivity.class);
                // NEW_TASK with CLEAR_TOP plus finish leaves no login screen behind the dashboard,
                // so back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LoginActivity.this.startActivity(intent);
                finish();

            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
                hideLoading();
            }
        });

    }

    public void navigations() {
        Intent intent = new Intent(this, OrganizationListActivity.class);
        // Same flags and finish as the dashboard path, so back from the organization list does not
        // return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccessResource(AppData appData, boolean isUpdated) {
        hideLoading();
        // The new URLs are set on DataManager before init runs in the else branch, so the rebuilt
        // client uses them.
        Session.setBaseUrl(appData.getBaseUrl());
        DataManager.getDataManager().setUrl(appData.getBaseUrl());
        DataManager.getDataManager().setNodeUrl(appData.getBaseUrlNode());
        Session.setSocketUrl(appData.getSocketUrl());
        Session.setTurnUrl(appData.getTurnUrl());
        Session.setTurnPass(appData.getTurnPassword());
        Session.setTurnUName(appData.getTurnUsereName());
        Session.setCertificatePath(appData.getCertificatePath());
        Session.setProjectType(appData.getProjectType());
        Session.setJitsiUrl(appData.getApiGroupCallURL());
        // A certificate path that is set but not yet on the device is downloaded first, and the
        // DataManager init and socket restart in the other branch are skipped on this call.
        if ((!TextUtils.isEmpty(Session.getCertificatePath())) && (!loginPresenter.isCertificateExistsOnLocal(Session.getCertificatePath()))) {
            loginPresenter.downloadCertificate(Session.getCertificatePath());
        } else {
            DataManager.getDataManager().init();
            // Any background service already started is stopped before the socket connection is
            // set up again with the new settings.
            if (TiaPerpheralApp.intentService != null) {
                this.stopService(TiaPerpheralApp.intentService);
            }
            TiaPerpheralApp.getInstance().setSocketConnection();
        }
    }

    @Override
    public void onPasscheck(String ispasstrue, String err) {
        hideLoading();
        // An exact "true" keeps the confirm button that leads to the password reset screen; any
        // other value shows the message with a single Ok button.
        if (ispasstrue.contentEquals("true")) {
            resetpass(err, true);
        } else {
            resetpass(err, false);
        }
    }

    private void resetpass(String content, Boolean wrongpass) {
        View views = LayoutInflater.from(this).inflate(R.layout.password_reset_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(views);
        MaterialButton btnOk = views.findViewById(R.id.btn_confirm);
        MaterialButton btnCancel = views.findViewById(R.id.btn_cancel);

        TextView txtcontent = views.findViewById(R.id.txtcontent);
        txtcontent.setText(content);

        // Hides confirm and relabels cancel, so the dialog can only be closed.
        if (!wrongpass) {
            btnOk.setVisibility(View.GONE);
            btnCancel.setText("Ok");
        }


        alertDialog = builder.create();
        // The transparent window background lets the popup layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoFreshActivity(ResetPassword.class);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }


    @Override
    public void onError(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    // Eight taps on the logo open the app code screen
    public void onImageLogoClick(View view) {
        // For example, seven taps do nothing; the eighth resets the count, opens the app code
        // screen and finishes this one.
        tapCount = tapCount + 1;
        if (tapCount == 8) {
            tapCount = 0;
            gotoFreshActivity(AppCodeActivity.class);
            finish();
        }
    }

    public void onForgotPasswordClick(View view) {
        // Started on top without finish, so back returns to the login screen.
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    public void onQrCodeSignInClick(View view) {
        // Also started without finish, so leaving the scanner returns here.
        startActivity(new Intent(this, QrCodeScannerActivity.class));
    }

}
