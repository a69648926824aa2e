/*
 * Runs the emergency-call screen: tapping the emergency image opens the patient picker, and a
 * result code of 20000 or 20001 (when online) opens a popup for message, patient MRN and location.
 * Send copies the message and location into fields, switches to the countdown layout and starts a
 * five-second Timer whose ticks are posted to the main thread through the handler. When the count
 * reaches zero, or Skip is pressed, emergencyAction opens CallConfirmationActivity if the socket
 * is connected. Cancel stops the timer and clears the message and patient. A receiver registered
 * in onResume and removed in onPause plays a sound for new-message broadcasts.
 */
package com.britevan.tiatele.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.LocationServices;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;

import java.util.Timer;
import java.util.TimerTask;

/************************************************************************
 * EmergencyActivity - Handles the User emergency call actions.
 *
 ***********************************************************************/
public class EmergencyActivity extends BaseActivity {

    ImageView imageEmergency;
    RelativeLayout emergencyCountdownLayout;
    LinearLayout emergencyBottomLayout;
    Button buttonEmergencyCancel;
    Button buttonEmergencySkip;
    TextView emergencyText,emergencyCancelText,emergencyDetailsText;
    DrawerLayout drawer;
    private Patient thisPatient;
    private int backButtonCount;
    /**
     * Seconds left on the countdown; it starts at 5, is decremented by the timer task, and is
     * reset to 5 by stopTimerTask and by Cancel.
     */
    int countText = 5;
    Timer timer;
    TimerTask timerTask;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * Timer's background thread run on the UI thread, where views may be touched.
     */
    final Handler handler = new Handler();
    TextView countDownText;

    /**
     * A new receiver is built on every onResume and unregistered in onPause, so only one
     * registration is live at a time.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        TiaPerpheralApp.currentActivity = this;

        // Cancel all existing notifications
        Utils.cancelAllNotifications();

        setToolBar(getResources().getString(R.string.emergency_call));
        setNavigationDrawer();

        countDownText = findViewById(R.id.txtVw_emergency_countdown);
        //initialize the view
        imageEmergency = findViewById(R.id.image_emergency);
        emergencyCountdownLayout = findViewById(R.id.emergency_countdown_layout);
        emergencyBottomLayout = findViewById(R.id.emergency_bottom);
        buttonEmergencyCancel = findViewById(R.id.button_emergency_cancel);
        buttonEmergencySkip = findViewById(R.id.button_emergency_skip);
        buttonEmergencySkip = findViewById(R.id.button_emergency_skip);
        emergencyText = findViewById(R.id.emergency_text);
        emergencyCancelText = findViewById(R.id.emergency_cancel_text);
        emergencyDetailsText = findViewById(R.id.emergency_details_text);

        Utils.askForPermissions(this);
        Utils.showLocationSettingsAlert(this);

        Intent intentLocationService = new Intent(getApplicationContext(), LocationServices.class);
        startService(intentLocationService);

        //initialize all view with click event.
        imageEmergency.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Request code 10000 is the one onActivityResult matches; both result codes 20000
                // and 20001 lead on to the message popup.
                Intent i = new Intent(EmergencyActivity.this,DashBoardPatientActivity.class);
                startActivityForResult(i,10000);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register for new message broadcasts
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the new message receiver
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10000) {
            // Only picker results 20000 or 20001 go further; any other result leaves the screen as
            // it was.
            if (resultCode == 20001 || resultCode == 20000) {
                // Without a network the popup is never built, so no emergency can be started from
                // this result.
                if (!Utils.isNetworkOnline(TiaPerpheralApp.appContext)) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {

                    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.popup_emergency_message, null);
                    AlertDialog.Builder addAlertBuilder = new AlertDialog.Builder(this);
                    addAlertBuilder.setView(popupView);
                    final AlertDialog addAlertDialog = addAlertBuilder.create();
                    addAlertDialog.show();
                    Button btnSave = (Button) popupView.findViewById(R.id.buttonSend);
                    Button buttonPatientList = popupView.findViewById(R.id.buttonPatientList);
                    final EditText editMessage = popupView.findViewById(R.id.edit_message);
                    final TextView editPatient = popupView.findViewById(R.id.edit_patient);
                    final EditText editLocation = popupView.findViewById(R.id.edit_location);

                    if(resultCode == 20000 ){
                        // Result 20000 carries the chosen patient in the "patient" extra; the MRN
                        // label is shown only when the MRN is non-empty.
                        thisPatient = data.getParcelableExtra("patient");
                        editPatient.setVisibility(!thisPatient.getMrn().contentEquals("")?View.VISIBLE:View.GONE);
                        editPatient.setText(thisPatient.getMrn());
                    } else if(resultCode == 20001 ){
                        // Result 20001 brings no patient. If none is held, an empty Patient is
                        // made so emergencyAction can still read an id, and the picker button and
                        // MRN label are hidden; otherwise the earlier patient is kept and shown.
                        if(thisPatient == null){
                            thisPatient = new Patient();
                            buttonPatientList.setVisibility(View.GONE);
                            editPatient.setVisibility(View.GONE);
                        }
                        else{
                            editPatient.setVisibility(!thisPatient.getMrn().contentEquals("")?View.VISIBLE:View.GONE);
                            editPatient.setText(thisPatient.getMrn());
                        }
                    }

                    // The location field is prefilled from the session and can be edited before
                    // sending.
                    editLocation.setText(Session.getLocation());

                    buttonPatientList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reopens the picker with the same request code, so its result
                            // re-enters onActivityResult and builds a fresh popup; the current
                            // popup is dismissed.
                            Intent i = new Intent(EmergencyActivity.this,DashBoardPatientActivity.class);
                            startActivityForResult(i,10000);
                            addAlertDialog.dismiss();
                        }
                    });

                    //Action on Save button
                    btnSave.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            addAlertDialog.dismiss();
                            // Kept in fields because emergencyAction reads them later, after the
                            // countdown ends or Skip is pressed.
                            message = editMessage.getText().toString();
                            location = editLocation.getText().toString();
                            onEmergencyButtonClick();
                            Utils.hideSoftKeyboard(EmergencyActivity.this);
                        }
                    });
                    // The popup can be closed only through its buttons, not by back or an outside
                    // touch.
                    addAlertDialog.setCanceledOnTouchOutside(false);
                    addAlertDialog.setCancelable(false);
                }
            }

        }

    }

    /**
     * Emergency button on-Click
     * shows the cancel button, timer and skip button.
     **/
    String message = "";
    String location = "";
    /**
     * Only switches to the countdown layout and starts the timer; the call itself is placed by
     * emergencyAction.
     */
    public void onEmergencyButtonClick() {
        toggleLayout(true);
        startTimer();
    }

    /**
     * true shows the countdown, Cancel, Skip and the detail texts and hides the emergency image,
     * bottom bar and main text; false restores the idle screen.
     */
    void toggleLayout(boolean toggle){
        if (toggle){
            imageEmergency.setVisibility(View.GONE);
            imageEmergency.setVisibility(View.GONE);
            emergencyBottomLayout.setVisibility(View.GONE);
            emergencyCountdownLayout.setVisibility(View.VISIBLE);
            buttonEmergencyCancel.setVisibility(View.VISIBLE);
            buttonEmergencySkip.setVisibility(View.VISIBLE);
            emergencyText.setVisibility(View.GONE);
            emergencyCancelText.setVisibility(View.VISIBLE);
            emergencyDetailsText.setVisibility(View.VISIBLE);
        }else {
            imageEmergency.setVisibility(View.VISIBLE);
            emergencyBottomLayout.setVisibility(View.VISIBLE);
            emergencyCountdownLayout.setVisibility(View.GONE);
            buttonEmergencyCancel.setVisibility(View.GONE);
            buttonEmergencySkip.setVisibility(View.GONE);
            emergencyText.setVisibility(View.VISIBLE);
            emergencyCancelText.setVisibility(View.GONE);
            emergencyDetailsText.setVisibility(View.GONE);
        }

    }

    /**
     * Cancel button on-Click
     * closed the cancel button, timer and skip button.
     **/
    public void onEmergencyCancelClick(View view) {
        // Stops the countdown and clears the message and patient so the next run starts afresh;
        // location is not cleared because the next Send overwrites it.
        stopTimerTask();
        countText = 5;
        message = "";
        thisPatient = null;
        toggleLayout(false);

    }

    /**
     * SKIP button on-Click
     * Initiates the emergency call.
     **/
    public void onEmergencySkipClick(View view){
        emergencyAction();
    }

    /**
     *
     * start the 5seconds timer
     */
    public void startTimer() {
        //set a new Timer
        stopTimerTask();
        // stopTimerTask runs first, so two countdowns never overlap; each Timer is used once and
        // replaced here.
        timer = new Timer();
        countDownText.setText(String.valueOf(countText));

        //schedule the timer, after the first 100ms the TimerTask will run every 1000ms
        initializeTimerTask();
        // With countText at 5 the task shows 5 at 100 ms and 4 at 1100 ms, and so on; at about
        // 5100 ms it shows 0 and calls emergencyAction.
        timer.schedule(timerTask, 100, 1000);
    }

    /**
     *  Stop the timer
     */
    public void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // countText is reset only when a timer existed; after cancel the Timer runs no further
            // scheduled ticks.
            timer.cancel();
            timer = null;
            countText = 5;
        }
    }

    /**
     *  Creates the countdown timer task.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to update the countdown on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        countDownText.setText(String.valueOf(countText));
                        // Once 0 is on screen, emergencyAction stops the timer, ending the
                        // countdown; the return skips the decrement.
                        if (countText <= 0) {
                            //Emergency Action
                            emergencyAction();
                            return;
                        }
                        countText--;
                    }
                });
            }
        };
    };

    /**
     * Emergency Action
     *  step-1 : check socket is connected or not.
     *  step-2 : Hide the cancel button, timer and skip button.
     *  step-3 : Redirect to the confirmation activity.
     **/
    private void emergencyAction(){
        // Emergency Action
        stopTimerTask();
        // Only with a live socket is the confirmation screen opened. Otherwise a reconnect is
        // requested and the countdown layout stays up, with countText back at 5, so Skip can be
        // pressed again.
        if(SocketConnection.isConnected()) {
            toggleLayout(false);
            Intent intent = new Intent(this, CallConfirmationActivity.class);
            intent.putExtra("isInitiater", true);
            intent.putExtra("callFromEmergency", true);
            intent.putExtra("message",message);
            // thisPatient is set in onActivityResult before the countdown can start, as either the
            // picked patient or an empty Patient.
            intent.putExtra("patientId", thisPatient.getId());
            intent.putExtra("location", location);
            startActivity(intent);
            // Cleared so the next emergency starts with no patient.
            thisPatient = null;
        }else{
            TiaPerpheralApp.getInstance().setSocketConnection();
            Toast.makeText(getApplicationContext(), getString(R.string.connecting_to_server_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chat-button on-Click
     **/
    public void onChatClick(View view) {
        Toast.makeText(this,getString(R.string.feature_not_available),Toast.LENGTH_SHORT).show();
    }

    /**
     * Phone-button on-Click
     * Redirect to the next view.
     **/
    public void onPhoneClick(View view) {
        Log.d("TiaMD ", "Phone Click");
        Intent intent = new Intent(this, UserGroupContactActivity.class);
        startActivity(intent);
    }

    /**
     * Video-button on-Click action
     **/
    public void onVideoClick(View view){
        Toast.makeText(this,getString(R.string.feature_not_available),Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        stopTimerTask();
        // Drops any countdown runnable already posted, so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    //----------------------------------------------------------------------------------------------
    // MARK:- Private Functions
    //----------------------------------------------------------------------------------------------

    /**
     * Registers for new chat message broadcasts.
     **/
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ","Broadcast Received" +action);
                switch (action) {
                    case "com.britevan.rapidresponzcph.Services.newmessage":
                        // New chat messages get a sound and vibration while this screen is in the
                        // foreground.
                        Utils.playNotificationSoundVibrate();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.britevan.rapidresponzcph.Services.newmessage");
        // Registered as not exported, so only broadcasts from within the app reach it.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }
}
