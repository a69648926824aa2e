/*
 * Asks the user to confirm an outgoing call in one of three modes read from intent extras: a
 * normal doctor call, an appointment call, or an emergency call, which is the default. Confirm
 * first makes sure camera and microphone are granted, requesting them through PermissionUtil if
 * not. It then needs checkPermission from the base class before initiateCall, which forwards the
 * extras for that mode to MeetingService and closes the screen. The socket is connected on create
 * and retried when a call is attempted offline. A connection receiver is registered in onResume
 * and removed in onPause, so it is active only while the screen is in front.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.MeetingService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.utilities.PermissionUtil;

public class CallConfirmationActivity extends BaseActivity {

    private TextView toolbarTitle, txtDoctorName;

    private MaterialButton btnConfirm, btnCancel;
    private Toolbar toolbar;

    private PermissionUtil.PermissionRequestObject mPermissionRequest;

    /**
     * Both must be granted before a call starts; a missing one sends the user through the
     * permission request.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private RelativeLayout layoutToolBar;
    private LinearLayout layoutEmergencyCall, layoutNormalCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_confirmation);
        setToolBar(getResources().getString(R.string.call_confirmation));
        setNavigationDrawer();
      if(!SocketConnection.isConnected()) {
          SocketConnection.connect();
      }
        initViews();
        initConnectionStatusViews();
        initControls();
    }

    @Override
    protected void onResume() {
      super.onResume();  
      registerReceiver(this);
    }

    /*
        To add permission request handler to accept / reject user permission
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to the pending request so its callback can run; before any request is
        // made, results are ignored.
        if (mPermissionRequest != null) {
            mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    /*
    * To initialise xml view
    * */
    private void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        txtDoctorName = (TextView) findViewById(R.id.txtDoctorName);
        btnConfirm = (MaterialButton) findViewById(R.id.btnConfirm);
        btnCancel = (MaterialButton) findViewById(R.id.btnCancel);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        layoutToolBar = (RelativeLayout) findViewById(R.id.layoutToolBar);
        layoutEmergencyCall = (LinearLayout) findViewById(R.id.layoutEmergencyCall);
        layoutNormalCall = (LinearLayout) findViewById(R.id.layoutNormalCall);
    }

    /*
    * To add action and handle action for controls
    * */
    private void initControls() {

        toolbarTitle.setText("");
        // Normal mode needs "callFromEmergency" present and false; otherwise "callFromAppointment"
        // true picks appointment mode; anything else, such as no extras at all, shows the
        // emergency layout with a purple toolbar.
        if (getIntent().hasExtra("callFromEmergency") && !getIntent().getBooleanExtra("callFromEmergency", false)) {
            txtDoctorName.setText("Call " + getIntent().getStringExtra("doctorName") + "\n now ?");
            toolbarTitle.setText(getResources().getString(R.string.call_confirmation));
            layoutNormalCall.setVisibility(View.VISIBLE);
        } else if (getIntent().hasExtra("callFromAppointment") && getIntent().getBooleanExtra("callFromAppointment", false)) {
            toolbarTitle.setText(getResources().getString(R.string.call_confirmation));
            layoutNormalCall.setVisibility(View.VISIBLE);
            txtDoctorName.setText(getResources().getString(R.string.doyou_want_call));
        } else {
            toolbarTitle.setText(getResources().getString(R.string.emergency_call));
            layoutEmergencyCall.setVisibility(View.VISIBLE);
            layoutToolBar.setBackgroundColor(getResources().getColor(R.color.purple_dark));
        }
        //cancel pop up
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //initiate alert for permission
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //initiate call
                if (PermissionUtil.with(CallConfirmationActivity.this).has(Manifest.permission.CAMERA) && PermissionUtil.with(CallConfirmationActivity.this).has(Manifest.permission.RECORD_AUDIO)) {
                    // When checkPermission returns false, onActivityResult calls initiateCall
                    // later, once overlay drawing is allowed.
                    if (checkPermission())
                        initiateCall();
                } else {
                    // The request uses code 9, and its callback repeats the same checkPermission
                    // and initiateCall step.
                    mPermissionRequest = PermissionUtil.with(CallConfirmationActivity.this).request(MANDATORY_PERMISSIONS, () -> {
                        if (checkPermission())
                            initiateCall();
                    }).ask(9);

                }
            }
        });

    }

    /* to initiate call once overlay permission is granted */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any activity result, whatever its request code; below API 23 nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                initiateCall();
            } else {
                showToast(getResources().getString(R.string.draw_over_other_apps));
            }
        }
    }

    public void initiateCall() {
        // Refuses while Session says a call is already in progress, so a second call cannot start
        // on top of it.
        if (!Session.getIsCalling()) {
            if (SocketConnection.isConnected()) {
                Intent serviceIntent = new Intent(CallConfirmationActivity.this, MeetingService.class);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent prevIntent = getIntent();
                // Raw values are copied with false as the default, and the emergency branch below
                // overwrites callFromEmergency.
                serviceIntent.putExtra("isInitiater", prevIntent.getBooleanExtra("isInitiater", false));
                serviceIntent.putExtra("callFromEmergency", prevIntent.getBooleanExtra("callFromEmergency", false));
                serviceIntent.putExtra("callFromAppointment", prevIntent.getBooleanExtra("callFromAppointment", false));
                // Emergency when "callFromEmergency" is true, or when it is absent and the call is
                // not from an appointment, matching the emergency layout shown by initControls.
                if((prevIntent.hasExtra("callFromEmergency") && prevIntent.getBooleanExtra("callFromEmergency", false))
                        || (!prevIntent.hasExtra("callFromEmergency") && !prevIntent.getBooleanExtra("callFromAppointment", false))) {
                    Session.setCallFromRC(true);
                    serviceIntent.putExtra("callFromEmergency", true);
                    serviceIntent.putExtra("patientId", prevIntent.getStringExtra("patientId"));
                    serviceIntent.putExtra("message", prevIntent.getStringExtra("message"));
                    serviceIntent.putExtra("location", prevIntent.getStringExtra("location"));
                }else if(prevIntent.hasExtra("callFromAppointment") && prevIntent.getBooleanExtra("callFromAppointment", false)) {
                    Session.setCallToDoctor(true);
                    serviceIntent.putExtra("userId", prevIntent.getStringExtra("userId"));
                    serviceIntent.putExtra("booking_id", prevIntent.getStringExtra("booking_id"));
                    serviceIntent.putExtra("patientId", prevIntent.getStringExtra("patientId"));
                    Log.d("tag", "calldoc");
                }else {
                    // Reached when "callFromEmergency" is present and false and the call is not
                    // from an appointment, so the doctor is addressed by doctorId.
                    Session.setCallToDoctor(true);
                    serviceIntent.putExtra("doctorId", prevIntent.getStringExtra("doctorId"));
                    serviceIntent.putExtra("patientId", prevIntent.getStringExtra("patientId"));
                }
                startService(serviceIntent);
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show();
                // The screen stays open after the reconnect attempt, so the user has to press
                // confirm again once connected.
                SocketConnection.connect();
            }
        } else {
            showToast(getResources().getString(R.string.already_in_call));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("italysocket", "onBackPressed: ");
    }
}
