/*
 * Routes each camera scan either to patient registration or to QR login. handleResult first tries
 * xmlParser, which fills an Appointment from a PrintLetterBarcodeData XML element through the
 * patientDetails field it shares with checkdata. Any other text goes to LoginPresenter.qrCodeScan,
 * whose callbacks either leave for authentication or restart the camera. The camera starts from
 * onResume once the camera, coarse location and storage permissions are all held, and it stops in
 * onStop.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.britevan.tiatele.R;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.utilities.PermissionUtil;
import com.britevan.tiatele.views.LoginView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Scans a code with the camera. A registration code (XML) opens QRCodeRegistrationActivity; any
 * other text goes to the login presenter, and on success QRCodeAuthenticateActivity opens with the
 * returned user id.
 */
public class QrCodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler, LoginView {
    private ZXingScannerView mScannerView;
    private RelativeLayout viewQRCode;
    /**
     * Static, so every instance shares the back-facing camera choice.
     */
    private static int camId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Counts logo taps for onImageLogoClick and lives as long as the activity.
     */
    private int tapCount = 0;

    /**
     * Written by xmlParser and read by checkdata, so checkdata only gives meaningful answers after
     * xmlParser has parsed a scan.
     */
    private JSONObject patientDetails;
    private PermissionUtil.PermissionRequestObject mPermissionRequest;
    private TextView txtHead;
    private LoginPresenter loginPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        loginPresenter = new LoginPresenter(this);
        mScannerView = new ZXingScannerView(this);
        viewQRCode = (RelativeLayout) findViewById(R.id.viewQRCode);
        txtHead = (TextView) findViewById(R.id.txtHead);

        // The scanner view created here sits inside the layout container, so startCamera normally
        // finds it non-null and keeps this layout.
        viewQRCode.addView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera starts straight away only when all three permissions are held. Otherwise they
        // are requested with code 9, the system's answer is routed through
        // onRequestPermissionsResult, and the grant callback starts the camera.
        if (PermissionUtil.with(QrCodeScannerActivity.this).has(Manifest.permission.CAMERA) && PermissionUtil.with(QrCodeScannerActivity.this).has(Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionUtil.with(QrCodeScannerActivity.this).has(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startCamera();
        } else {
            mPermissionRequest = PermissionUtil.with(QrCodeScannerActivity.this).request(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, () -> startCamera()).ask(9);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void handleResult(Result result) {
        String scanResult = result.getText();
        Log.e("QRCodeScanner", result.getBarcodeFormat().toString());
        // Initialize data manager
        DataManager.getDataManager();
        DataManager.init();
        // A registration code carries the patient's details as XML: they open the QR registration.
        Appointment appointment = xmlParser(scanResult);
        if (appointment != null) {
            startActivity(new Intent(this, QRCodeRegistrationActivity.class).putExtra("appointment", appointment));
            return;
        }
        // Any text that is not a registration code, plain strings included, is treated as a login
        // code, and the loader stays up until a presenter callback hides it.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        loginPresenter.qrCodeScan(scanResult);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP together with finish keeps the scanner off the back stack once login
     * succeeds.
     */
    @Override
    public void onQRCOdeScanSuccess(String userId) {
        hideLoading();
        startActivity(new Intent(this, QRCodeAuthenticateActivity.class).putExtra("userId", userId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * Restarting the camera sets the result handler again, so the user can scan once more after a
     * failed login.
     */
    @Override
    public void onError(String message) {
        super.onError(message);
        hideLoading();
        startCamera();
    }

    /**
     * Converts the text with XML.toJSONObject and requires a PrintLetterBarcodeData element; plain
     * text or XML without it makes getJSONObject throw JSONException, and null is returned.
     * Missing attributes are simply skipped. House, street, po, dist and state each end with a
     * newline but pc does not: house A, dist B and pc C give "A\nB\nC", and without pc a trailing
     * newline remains; with none of them the address is empty.
     */
    public Appointment xmlParser(String scanResult) {
        try {
            JSONObject xmlJSONObj = XML.toJSONObject(scanResult);
            patientDetails = xmlJSONObj.getJSONObject("PrintLetterBarcodeData");
            Appointment appointment = new Appointment();
            if (checkdata("uid"))
                appointment.setUid(patientDetails.get("uid").toString());
            if (checkdata("name"))
                appointment.setPatientName(patientDetails.get("name").toString());
            if (checkdata("gender"))
                appointment.setSex(patientDetails.get("gender").toString());
            String address = "";
            if (checkdata("house"))
                address = address + patientDetails.get("house").toString() + "\n";
            if (checkdata("street"))
                address = address + patientDetails.get("street").toString() + "\n";
            if (checkdata("po"))
                address = address + patientDetails.get("po").toString() + "\n";
            if (checkdata("dist"))
                address = address + patientDetails.get("dist").toString() + "\n";
            if (checkdata("state"))
                address = address + patientDetails.get("state").toString() + "\n";
            if (checkdata("pc"))
                address = address + patientDetails.get("pc").toString();
            appointment.setAddress(address);
            if (checkdata("dob"))
                appointment.setDob(patientDetails.get("dob").toString());
            return appointment;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean checkdata(String key) {
        if (patientDetails.has(key)) {
            return true;
        }
        return false;
    }


    /**
     * Creates and shows a bare scanner view only when none exists, then attaches this activity as
     * the result handler before starting the stored camera.
     */
    private void startCamera() {
        if (mScannerView == null) {
            mScannerView = new ZXingScannerView(this);
            setContentView(mScannerView);
        }
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(camId);
    }

    /**
     * The eighth tap resets the counter and replaces this screen with AppCodeActivity; earlier
     * taps only count.
     */
    public void onImageLogoClick(View view) {
        tapCount++;
        if (tapCount == 8) {
            tapCount = 0;
            gotoFreshActivity(AppCodeActivity.class);
            finish();
        }
    }

    /**
     * Paired with the start in onResume, so the camera is released whenever the screen stops being
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mScannerView.stopCamera();
    }
}
