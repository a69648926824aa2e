/*
 * Shows a full-screen incoming call over the lock screen, rings the default ringtone for up to 60
 * seconds, and lets the user accept or reject. onCreate wakes the device and fills the views from
 * one of three call kinds held by the app instance (group call, web call or emergency broadcast),
 * picked by Session flags. It then registers a receiver for server events that end the call.
 * Accepting opens a conference activity or starts MeetingService. Rejecting, timing out or a
 * matching remote event goes through rejectCall, which tells the server, clears the Session call
 * flags and finishes. isRinging is shared by the ringing methods and the receiver, so most remote
 * events reject only a call that has not been answered.
 */
package com.britevan.tiatele.activities;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Services.MeetingService;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.fragments.CallFragment;
import com.britevan.tiatele.models.CallEvent;
import com.britevan.tiatele.models.EventBroadcast;
import com.britevan.tiatele.models.GroupEvent;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.utilities.OnSingleClickListener;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

import java.util.Objects;

public class CallActivity extends BaseActivity {

    private CallFragment callFragment;
    private TextView textViewName, patientName, patientMrn, patientAgeGender, patientLocation, txtCallType;
    private ImageView imgViewAcceptCall, imgViewRejectCall, imageType;
    private MediaPlayer mMediaPlayer;
    private Ringtone currentRingtone;
    /**
     * Set true in startRinging and false only in onClickAcceptCall; the receiver checks it for
     * every action except the group call end, so an event arriving after accept does not reject
     * the call.
     */
    private boolean isRinging = false;
    private CountDownTimer countDownTimer;
    private BroadcastReceiver mReceiver;
    /**
     * Starts as an empty instance but may be replaced with whatever the app instance returns in
     * the web branch of setData, so the receiver checks it for null.
     */
    private CallEvent callEvent = new CallEvent();
    private GroupEvent groupEvent;
    /**
     * The default instance keeps the receiver's eventBroadcast.getId() calls off a null field when
     * setData took the group or web branch, since only the emergency branch replaces it.
     */
    private EventBroadcast eventBroadcast = new EventBroadcast();
    private LinearLayout layoutCallDetails;
    /**
     * Keyguard is disabled through this lock only if it was up in onCreate; onDestroy re-enables
     * it.
     */
    private KeyguardManager.KeyguardLock kgl;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        KeyguardManager kgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isKeyguardUp = kgm.inKeyguardRestrictedInputMode();
        kgl = kgm.newKeyguardLock("onCreate: CallActivity");
        if (isKeyguardUp) kgl.disableKeyguard();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired with no timeout, so it stays held until onDestroy releases it;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the call arrives.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();

        // These flags let the window show above the lock screen and switch the display on,
        // alongside the keyguard and wake lock steps above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_call);
        callFragment = new CallFragment();
        TiaPerpheralApp.currentActivity = this;
        Log.d("italysocket", "onCreate: CallActivity");
        DataManager.getDataManager().init();
        // The socket must be up for the status update sent while ringing, and for the reject or
        // group-accept messages that follow.
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }
        // Order matters: setData writes into the views that initControls looks up, and the
        // receiver compares incoming ids against the call data that setData loads.
        initControls();
        setData();
        registerReceiver();
    }


    private void setData() {
        // Group call wins over web call, and the emergency broadcast is the fallback; for example,
        // with both the group and web flags set, the group branch runs.
        if (Session.getIsGroupCall()) {
            txtCallType.setText("Incoming Conference Call");
            imageType.setImageResource(R.drawable.ic_group_icon___incoming_call);
            groupEvent = TiaPerpheralApp.getInstance().getGroupEvent();
            layoutCallDetails.setVisibility(View.GONE);
            // The organisation name, when present, goes on a second line: caller "Dr A" with org
            // "Clinic" shows "Dr A \n(Clinic)", and with no org just "Dr A".
            if (groupEvent.getCallerName() != null)
                textViewName.setText(groupEvent.getCallerName() + (!TextUtils.isEmpty(groupEvent.getOrgName()) ? " \n(" + groupEvent.getOrgName() + ")" : ""));
            // Only the group branch marks the session as in a call here; rejectCall clears the
            // flag again.
            Session.setIsCalling(true);
        } else if (Session.isCallFromWebRR()) {
            imageType.setImageResource(R.drawable.ic_patient_icon___incoming_call);
            layoutCallDetails.setVisibility(View.GONE);
            callEvent = TiaPerpheralApp.getInstance().getCallEvent();
            if (callEvent != null)
                textViewName.setText(callEvent.getSenderName() + (!TextUtils.isEmpty(callEvent.getOrgName()) ? " \n(" + callEvent.getOrgName() + ")" : ""));
        } else {
            imageType.setImageResource(R.drawable.ic_patient_icon___incoming_call);
            eventBroadcast = TiaPerpheralApp.getInstance().getEventBroadcast();
            textViewName.setText(eventBroadcast.getEdDoctorName());
            patientName.setText(getString(R.string.patient_name, eventBroadcast.getPatientName()));
            patientMrn.setText(getString(R.string.mrn, eventBroadcast.getMrn()));
            // Gender code "1" maps to male and "2" to female; any other code or a null code shows
            // "na", and an empty age shows "na" too.
            String genderStr = getString(R.string.na);
            String ageStr = TextUtils.isEmpty(eventBroadcast.getAge()) ? getString(R.string.na) : eventBroadcast.getAge();
            if (eventBroadcast.getGender() != null) {
                switch (eventBroadcast.getGender()) {
                    case "1":
                        genderStr = getString(R.string.male);
                        break;
                    case "2":
                        genderStr = getString(R.string.female);
                        break;
                    default:
                        genderStr = getString(R.string.na);
                }
            }
            patientAgeGender.setText(getString(R.string.gender, genderStr, ageStr));
            patientLocation.setText(getString(R.string.location, eventBroadcast.getLocationName()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ringing and the 60-second timer restart on every onStart, so a screen brought back from
        // the background gets a fresh full window.
        startRinging();
        startimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("italysocket", "onStop: ");
        // Stopping does not reject the call; isRinging stays true, so remote events can still end
        // it while it is hidden.
        stopTimer();
        cutMediaPlayer();
    }


    private void initControls() {
        textViewName = (TextView) findViewById(R.id.textName);
        patientName = (TextView) findViewById(R.id.patientName);
        patientMrn = (TextView) findViewById(R.id.patientMrn);
        patientAgeGender = (TextView) findViewById(R.id.patientAgeGender);
        patientLocation = (TextView) findViewById(R.id.patientLocation);
        layoutCallDetails = (LinearLayout) findViewById(R.id.layoutCallDetails);
        imgViewAcceptCall = (ImageView) findViewById(R.id.imgViewAcceptCall);
        imgViewRejectCall = (ImageView) findViewById(R.id.imgViewRejectCall);
        txtCallType = (TextView) findViewById(R.id.txtCallType);
        imageType = (ImageView) findViewById(R.id.imageView);
        imgViewAcceptCall.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onClickAcceptCall();
            }
        });
        imgViewRejectCall.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onClickRejectCall();
            }
        });

    }

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent with no action makes requireNonNull throw here.
                switch (Objects.requireNonNull(intent.getAction())) {
                    case "com.britevan.rapidresponzcph.Services.closeemergency":
                        // Each action carries the id under its own extra key: "emergencyId" here,
                        // "emergency_id" for hangup or accepted, and "emergencyID" for alert.
                        if (eventBroadcast.getId() != null && eventBroadcast.getId().contentEquals(intent.getStringExtra("emergencyId"))) {
                            if (isRinging) {
                                rejectCall();
                            }
                        }
                        // Cleared for every close-emergency event, whether or not the id matched
                        // this call.
                        Session.setIsNormalCallFromWeb(false);


                        break;
                    // A group call end rejects even after the user has accepted, since isRinging
                    // is not checked.
                    case SocketService.GROUPCALL_END:
                        Toast.makeText(CallActivity.this, getString(R.string.call_dropped), Toast.LENGTH_SHORT).show();
                        Session.setIsGroupCall(false);
                        rejectCall();
                        break;
                    case SocketService.NOTIFICATION_ACCEPTED:
                    case "com.britevan.rapidresponzcph.Services.notificationhangup":
                        // A web call is matched by broadcastId; otherwise the emergency broadcast
                        // is matched by its id, and only one of the two is tried.
                        if (callEvent != null && callEvent.getBroadcastId() != null) {
                            if (callEvent.getBroadcastId().contentEquals(intent.getStringExtra("broadcastId"))) {
                                if (isRinging) {
                                    Toast.makeText(CallActivity.this, getString(R.string.call_dropped), Toast.LENGTH_SHORT).show();
                                    Session.setIsNormalCallFromWeb(false);
                                    rejectCall();
                                }
                            }
                        } else if (eventBroadcast != null && eventBroadcast.getId() != null) {
                            if (eventBroadcast.getId().contentEquals(intent.getStringExtra("emergency_id"))) {
                                if (isRinging) {
                                    Toast.makeText(CallActivity.this, getString(R.string.call_dropped), Toast.LENGTH_SHORT).show();
                                    Session.setIsNormalCallFromWeb(false);
                                    rejectCall();
                                }
                            }
                        }
                        break;
                    case "com.britevan.rapidresponzcph.Services.notificationalert":
                        Log.d("TiaMD ", "Socket: intent getEmergencyId " + intent.getStringExtra("emergencyID"));
                        // Uses equals, so a missing extra simply fails the match.
                        if (eventBroadcast.getId() != null && eventBroadcast.getId().equals(intent.getStringExtra("emergencyID"))) {
                            if (isRinging) {
                                Toast.makeText(CallActivity.this, getString(R.string.call_dropped), Toast.LENGTH_SHORT).show();
                                Session.setIsNormalCallFromWeb(false);
                                rejectCall();
                            }
                        }
                        break;


                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(SocketService.NOTIFICATION_ACCEPTED);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.notificationhangup");
        intentFilter.addAction(SocketService.GROUPCALL_END);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.notificationalert");
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.closeemergency");
        // Not exported, so only broadcasts sent from inside the app reach this receiver.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void onClickAcceptCall() {
        Log.d("italysocket", "onClickAcceptCall : unregisterReceiver");
        // Unregistering first stops remote events from rejecting a call that is being accepted;
        // onDestroy's second unregister then throws, which it catches.
        unregisterReceiver(mReceiver);
        isRinging = false;
        stopRinging();
        if (Session.getIsGroupCall()) {
            intiateGroupCall();
        } else if (checkPermission()) {
            acceptCall();
        }

    }

    /**
     * Hands the call to MeetingService and closes this screen; Session call flags are left as they
     * are.
     */
    public void acceptCall() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                .FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        Intent serviceIntent = new Intent(CallActivity.this, MeetingService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(serviceIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result retries the accept, whatever its request code; below API 23 nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                acceptCall();
            } else {
                showToast(getResources().getString(R.string.draw_over_other_apps));
            }
        }
    }

    private void intiateGroupCall() {
        // The server is told of the acceptance before the conference opens; the room is the Jitsi
        // URL plus "/" plus the group id, for example "base" and "42" give "base/42".
        SocketConnection.acceptGroupCall();
        JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
        userInfo.setDisplayName(Session.getUserName());
        Log.d("italysocket", Session.getJitsiUrl() + "/" + Session.getEmergencyGroupId());
        JitsiMeetConferenceOptions defaultOptions = new JitsiMeetConferenceOptions.Builder()
                .setRoom(Session.getJitsiUrl() + "/" + Session.getEmergencyGroupId())
                .setUserInfo(userInfo)
                .setVideoMuted(false)
                .setAudioMuted(false)
                .setWelcomePageEnabled(false)
                .setFeatureFlag("chat.enabled", false)
                .setFeatureFlag("pip.enabled", true)
                .build();
        Intent intent = new Intent(this, JitsyVideoViewActivity.class);
        intent.setAction("org.jitsi.meet.CONFERENCE");
        intent.putExtra("JitsiMeetConferenceOptions", defaultOptions);
        startActivity(intent);
        finish();
    }


    public void onClickRejectCall() {
        Log.d("italysocket", "onClickRejectCall : unregisterReceiver");
        unregisterReceiver(mReceiver);
        stopRinging();
        rejectCall();
    }

    private void stopRinging() {
        stopTimer();
        cutMediaPlayer();
    }

    /**
     * Only the Ringtone is stopped; an IllegalStateException from the player is printed and
     * ignored.
     */
    private void cutMediaPlayer() {
        try {
            if (currentRingtone != null) {
                if (currentRingtone.isPlaying()) {
                    currentRingtone.stop();
                }

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver may already be gone after an accept or reject click, and the catch
            // absorbs that.
            unregisterReceiver(mReceiver);
            Log.d("italysocket", "onDestroy : unregisterReceiver");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Undoes onCreate's keyguard and wake-lock changes, so the device locks and sleeps
        // normally again.
        if (kgl != null) kgl.reenableKeyguard();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        Log.d("italysocket", "onDestroy: ");
    }

    private void startRinging() {
        isRinging = true;
        try {
            Uri currentRintoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            currentRingtone = RingtoneManager.getRingtone(CallActivity.this, currentRintoneUri);
            // The status update is sent before play starts, whenever the new ringtone is not
            // already playing.
            if (!currentRingtone.isPlaying()) {
                SocketConnection.sendupdateCallStatus();
            }
            currentRingtone.play();
            Log.d("italysocket", "startRinging: ");
        } catch (Exception e) {
            Log.d("", "startRinging: ");
        }

    }

    private void startimer() {
        // 60000 ms total with 1000 ms ticks; the ticks do nothing, and reaching the end treats the
        // call as missed and rejects it.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.d("italysocket", "countDownTimer Finish: ");
                stopRinging();
                rejectCall();
            }

        }.start();
    }

    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }


    /**
     * Tells the caller through the server, resets every call flag in Session and cancels all of
     * this app's notifications, not only the call notification.
     */
    private void rejectCall() {
        SocketConnection.rejectCall(Session.getEmergencyId());
        Session.setEmergencyId("");
        Session.setIsCalling(false);
        Session.setIsGroupCall(false);
        Session.setCallFromWebRR(false);
        Log.d("italysocket", "rejectCall: callActivity ");
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Stops the ring and timer for the paths that reach here without doing so first, namely
        // the receiver and the timer.
        stopRinging();
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects on each resume, so returning to the screen restores a socket that dropped
        // while it was hidden.
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }
    }
}
