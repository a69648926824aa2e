/*
 * Builds the in-call control screen, forwards the user's button actions to the host activity and
 * drives the call timer from connection broadcasts. onAttach casts the host to OnCallEvents.
 * onCreateView inflates the layout and wires buttons that flip local state flags, swap icons and
 * report the new state through that interface. Both onCreateView and onResume turn the screen on,
 * keep it awake and show the window over the lock screen, and onDestroy gives the keyguard and
 * wake lock back. A receiver registered in onResume and removed in onPause starts the timer when
 * ICE connects and stops it on disconnect, carrying the elapsed time across so the count resumes
 * where it stopped.
 */
package com.britevan.tiatele.fragments;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.constants.WebRTCConstants;
import com.britevan.tiatele.utilities.OnSingleClickListener;

import org.webrtc.RendererCommon;

/**
 * Fragment for call control.
 */
public class CallFragment extends Fragment {
    public TextView textStatus;
    public TextView textTimer;
    Activity activity;
    private ImageView callConnecting;
    private View controlView;
    private CoordinatorLayout parentLayout;
    private ImageView imageButton;
    private RelativeLayout touchControlView;
    private OnCallEvents callEvents;
    /**
     * Created once and reused by onCreateView and onResume, so repeated resumes do not build new
     * locks, and onDestroy can re-enable the keyguard through it.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Also created once and shared by onCreateView and onResume; the single release in onDestroy
     * frees it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Call control interface for container activity.
     */
    public interface OnCallEvents {
        /**
         * Implemented by the host activity, which onAttach casts to this type; every call through
         * callEvents assumes onAttach has already run.
         */
        void onCallHangUp();

        void onEnableVideo(boolean status);

        void onEnableAudio(boolean status);

        void onSpeakerAudio(boolean status);

        void onCameraSwitch();

        void onInterVentionCall();

        void onReleaseVideo();

        void onCaptureFormatChange(int width, int height, int framerate);

        /**
         * Read on every timer tick to size touchControlView to the remote video's height.
         */
        int getRemoteRenderHeight();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);
    }

    private boolean switchCamera = true;
    /**
     * These toggles start on and hold the state last sent to callEvents, so each button click
     * sends the opposite of the current value.
     */
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private boolean speakerEnabled = true;
    private boolean pauseTimer = false;
    private RendererCommon.ScalingType scalingType;
    /**
     * Timer values are milliseconds on SystemClock.uptimeMillis, which does not advance during
     * deep sleep; startTime is shifted back by ellapsedTime whenever the timer restarts.
     */
    private long timeInMilliseconds = 0L;
    private long timeSwapBuff = 0L;
    private long updatedTime = 0L;
    private long startTime = 0L;
    /**
     * Milliseconds the call had run at the last ICE disconnect; both restart paths subtract it
     * from the current time.
     */
    private long ellapsedTime = 0L;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so timerRunnable1
     * runs there and can update views when that is the main thread.
     */
    private final Handler timerHandler1 = new Handler();
    int videoWidth = 0;
    int videoHeight = 0;

    private TextView contactView;
    private ImageButton disconnectButton;
    private ImageButton enableCameraControlButton;
    private ImageButton enableVideoButton;
    private ImageButton interventionCallButton;
    private ImageButton enableAudioButton;
    private ImageButton enableSpeakerButton;
    private ImageView buttonSwitchCamera;
    private double topMax;
    private double leftMax;
    private float dX;
    private float dY;
    private float x;
    private float y;
    private boolean collapsed;
    private LinearLayout layoutCallControls;
    private LinearLayout layoutCallTimer;
    private int bottomMax;
    private int rightMax;
    private long startTimePause;
    private long pauseTime;
    private BroadcastReceiver mReceiver;
    private int networkValue;
    private int transitionValue;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;
    public static final int ZOOM_IN = 5;
    public static final int ZOOM_OUT = 6;
    public static final int ZOOM_RESET = 7;
    public static final int CAMERA_RESET = 8;
    private boolean cameraControlEnabled;
    private float mInitialDistance;
    private int methodCount = 0;
    private int methodCountReset = 0;
    private int zoomInCount = 2;
    private int zoomOutCount = 2;
    private int zoomMinLimit = 0;
    private int zoomMaxLimit = 10;
    private boolean isVideoEnabledForCartCall = false;
    boolean isDoubleTapScheduled = false;
    private boolean onSwiped = false;
    private boolean isScheduled = false;
    private boolean isSscalegestureGoingOn = false;
    private float x4 = 0;
    private float x5 = 0;
    private boolean loadFlag = false;
    private String patientId = "";

    ScaleGestureDetector scaleGestureDetector;
    float scaleFactor;
    GestureDetector gesture;
    int imgViewWidth;
    int imgViewheight;
    private int buttonLength;

    /**
     * Refreshes the m:ss text and resizes the touch area, then re-posts itself with zero delay, so
     * it runs again on each turn of the handler's queue until removeCallbacks drops it.
     */
    private final Runnable timerRunnable1 = new Runnable() {
        @Override
        public void run() {
            // Example: 125000 ms gives secs 125, mins 2, secs 5, shown as 2:05; minutes are not
            // wrapped into hours.
            updatedTime = SystemClock.uptimeMillis() - startTime;
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            textTimer.setText(("" + mins + ":"
                    + String.format("%02d", secs)));

            timerHandler1.postDelayed(this, 0);
            pauseTimer = true;
            // Full width, remote-render height and centered, so the touch area matches the
            // reported remote video height.
            videoHeight = callEvents.getRemoteRenderHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    videoHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            touchControlView.setLayoutParams(layoutParams);

        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        // The keyguard is disabled only while it is actually showing at this moment.
        KeyguardManager kgm = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardUp = kgm.inKeyguardRestrictedInputMode();
        if (keyguardLock == null) {
            keyguardLock = kgm.newKeyguardLock("onCreateView: CallFragment");
        }
        if (isKeyguardUp) {
            keyguardLock.disableKeyguard();
        }

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            // Not reference counted, so the acquires here and in onResume need only the single
            // release in onDestroy.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
        // setFlags with the same value and mask turns on these three flags and leaves the window's
        // other flags unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Inflated without attaching; the fragment manager adds the returned view to container
        // itself.
        controlView = inflater.inflate(R.layout.fragment_call, container, false);

        layoutCallControls = controlView.findViewById(R.id.layoutCallControls);
        layoutCallTimer = controlView.findViewById(R.id.layoutCallTimer);

        parentLayout = controlView.findViewById(R.id.parentLayout);
        touchControlView = controlView.findViewById(R.id.touchControlView);

        disconnectButton = (ImageButton) controlView.findViewById(R.id.button_call_disconnect);
        enableCameraControlButton = (ImageButton) controlView.findViewById(R.id.button_camera_control);
        enableVideoButton = (ImageButton) controlView.findViewById(R.id.button_enable_video);
        enableAudioButton = (ImageButton) controlView.findViewById(R.id.button_enable_audio);
        enableSpeakerButton = (ImageButton) controlView.findViewById(R.id.button_enable_speaker);
        buttonSwitchCamera = (ImageView) controlView.findViewById(R.id.button_switch_camera);
        textStatus = (TextView) controlView.findViewById(R.id.textStatus);
        textTimer = (TextView) controlView.findViewById(R.id.textTimer);
        callConnecting = (ImageView) controlView.findViewById(R.id.img_call_connecting);
        enableVideoButton.setImageResource(R.drawable.ic_video_on);

        // Add buttons click events.
        disconnectButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Ends the call through the host, then clears the callback flag in Session so a
                // later call starts without it.
                callEvents.onCallHangUp();
                Session.setIsCallback(false);
            }
        });

        enableVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoEnabled) {
                    videoEnabled = false;
                    enableVideoButton.setImageResource(R.drawable.ic_video_off);

                } else {
                    videoEnabled = true;
                    enableVideoButton.setImageResource(R.drawable.ic_video_on);

                }
                callEvents.onEnableVideo(videoEnabled);
            }
        });

        enableAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioEnabled) {
                    audioEnabled = false;
                    enableAudioButton.setImageResource(R.drawable.ic_mic_off);
                    Log.d("TiaMD ", "Mic OFF :");
                } else {
                    audioEnabled = true;
                    enableAudioButton.setImageResource(R.drawable.ic_mic_on);
                    Log.d("TiaMD ", "Mic ON :");
                }
                callEvents.onEnableAudio(audioEnabled);
            }
        });


        enableSpeakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speakerEnabled) {
                    speakerEnabled = false;
                    enableSpeakerButton.setImageResource(R.drawable.ic_volume_off);
                } else {
                    speakerEnabled = true;
                    enableSpeakerButton.setImageResource(R.drawable.ic_volume_up);
                }

                callEvents.onSpeakerAudio(speakerEnabled);

            }
        });

        buttonSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onCameraSwitch();
            }
        });

        // The intervention button is never looked up from the layout, so it may be null.
        if (interventionCallButton != null) {
            interventionCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callEvents.onInterVentionCall();
                }
            });
        }


        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

        // Posted so it runs after the first layout pass; reading the width and height directly
        // here would give 0.
        controlView.post(new Runnable() {
            @Override
            public void run() {
                videoWidth = controlView.getWidth();
                videoHeight = controlView.getHeight();
            }
        });

        return controlView;
    }

    /**
     * Sizes img to a square one tenth of imgViewWidth and centers it in the imgViewWidth by
     * imgViewheight area using integer division. Example: 1000 by 600 gives a 100-pixel button at
     * x 450, y 250. Both dimensions must be set first, or the button gets size 0.
     */
    private void arrageCameraControlLayout(ImageView img, RelativeLayout cameraControl) {

        buttonLength = imgViewWidth * 10 / 100;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonLength, buttonLength);

        img.setLayoutParams(layoutParams);

        img.setX(imgViewWidth / 2 - buttonLength / 2);
        img.setY(imgViewheight / 2 - buttonLength / 2);

        // Removing then adding puts img last among cameraControl's children so it draws above
        // them, and avoids adding a view that is already a child.
        cameraControl.removeView(img);
        cameraControl.addView(img);

    }

    /**
     * Hides the button row and timer in picture-in-picture and restores both on leaving; needs
     * onCreateView to have run, since the views are used without null checks.
     */
    public void pipModeChanges(boolean ifPipEnter) {
        if (ifPipEnter) {
            layoutCallControls.setVisibility(View.GONE);
            textTimer.setVisibility(View.GONE);
        } else {
            layoutCallControls.setVisibility(View.VISIBLE);
            textTimer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        if (args != null) {
            if (videoEnabled && WebRTCConstants.captureQualitySlider) {
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnCallEvents.
        callEvents = (OnCallEvents) activity;
    }

    /**
     * Builds a new receiver on each call and registers it as not exported, so other apps cannot
     * deliver these actions to it; onPause unregisters it, so the two calls must stay paired.
     */
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ", "Call Fragment Broadcast Received" + action);
                // Only the two ICE actions are handled; the socket actions in the filter still
                // reach this switch and match no case.
                switch (action) {
                    case "com.britevan.rapidresponzcph.Services.icedisconnected":

                        // Stores how long the call has run so a later connect or updateTimer
                        // continues from it. Example: started at 10000, disconnected at 70000
                        // stores 60000.
                        ellapsedTime = SystemClock.uptimeMillis() - startTime;
                        timerHandler1.removeCallbacks(timerRunnable1);
                        break;

                    case "com.britevan.rapidresponzcph.Services.iceconnected":
                        Log.d("italysocket", "timerRunnable1");
                        textStatus.setText(getString(R.string.call_connected));
                        // Continuing the example, a connect at 100000 sets startTime to 40000, so
                        // the timer shows 1:00 and counts on.
                        startTime = SystemClock.uptimeMillis() - ellapsedTime;
                        timerHandler1.postDelayed(timerRunnable1, 0);
                        // For these call kinds video and audio are forced on once;
                        // isVideoEnabledForCartCall stops later reconnects from forcing them
                        // again, so the user's later choices stay.
                        if ((Session.getIsCartCall() || Session.getIsCallback() || Session.getIsCallForwarding() || Session.getIsNormalCallFromWeb()) && !isVideoEnabledForCartCall) {

                            videoEnabled = true;
                            audioEnabled = true;
                            enableVideoButton.setImageResource(R.drawable.ic_video_on);
                            callEvents.onEnableVideo(videoEnabled);
                            enableAudioButton.setImageResource(R.drawable.ic_mic_on);
                            callEvents.onEnableAudio(audioEnabled);
                            isVideoEnabledForCartCall = true;
                            enableCameraControlButton.setVisibility(View.GONE);
                        } else {

                            // Otherwise, an emergency call from mobile gets video off and the
                            // camera control shown, and this branch runs again on every connect.
                            if (Session.getIsEmergencyFromMObile()) {
                                videoEnabled = false;
                                enableCameraControlButton.setVisibility(View.VISIBLE);
                                enableVideoButton.setImageResource(R.drawable.ic_video_off);
                                callEvents.onEnableVideo(videoEnabled);
                            }
                        }
                        Log.d("italysocket", "view Updatedddd updateBg...");
                        // Removes the connecting image and the parent background once the call is
                        // connected.
                        updateBg();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.britevan.rapidresponzcph.Services.icedisconnected");
        filter.addAction("com.britevan.rapidresponzcph.Services.iceconnected");
        filter.addAction("com.britevan.rapidresponzcph.Services.socketconnected");
        filter.addAction("com.britevan.rapidresponzcph.Services.socketdisconnected");
        filter.addAction("com.britevan.rapidresponzcph.Services.socketReconnected");
        ContextCompat.registerReceiver(activity, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    public void updateBg() {

        callConnecting.setVisibility(View.GONE);

        parentLayout.setBackground(null);
    }


    public void setMessageOnCallScreen(String error) {
        textStatus.setText(error);
    }


    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mReceiver);
    }

    /**
     * Re-enables the keyguard and releases the wake lock only if it is held; because the lock is
     * not reference counted, one release covers every acquire.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Repeats the screen-on and lock-screen setup from onCreateView on each return to the
     * foreground, then registers the receiver; relies on the activity field set in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        KeyguardManager kgm = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardUp = kgm.inKeyguardRestrictedInputMode();
        if (keyguardLock == null) {
            keyguardLock = kgm.newKeyguardLock("onCreateView: CallFragment");
        }
        if (isKeyguardUp) {
            keyguardLock.disableKeyguard();
        }

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        registerReceiver();
    }

    /**
     * True once the pinch span differs from mInitialDistance by more than the convertDipToPixels
     * threshold, in either direction.
     */
    private boolean gestureTolerance(ScaleGestureDetector detector) {
        float currentDistance = detector.getCurrentSpan();
        float distanceDelta = Math.abs(mInitialDistance - currentDistance);
        Log.d("italysocket", "gestureTolerance: " + distanceDelta + "   /   " + convertDipToPixels());
        return distanceDelta > convertDipToPixels();
    }


    /**
     * Converts 5 dp, or 32 dp when density is above 3.0, to pixels rounded to nearest by adding
     * 0.5 before truncation. Example: density 2.0 gives 10, density 3.5 gives 112.
     */
    public int convertDipToPixels() {

        int dipValue = 5;
        if (getDensity() > 3.0) {
            dipValue = 32;
        }

        return (int) (dipValue * getActivity().getResources().getDisplayMetrics().density
                + 0.5f);
    }


    /**
     * Stops the tick runnable without changing ellapsedTime, so updateTimer resumes from the value
     * stored by the last ICE disconnect.
     */
    public void pauseTimer() {
        startTimePause = SystemClock.uptimeMillis();
        timerHandler1.removeCallbacks(timerRunnable1);
    }


    /**
     * Restarts ticking from ellapsedTime; call it only while stopped, since posting again while
     * running adds a second copy of the runnable.
     */
    public void updateTimer() {
        startTime = SystemClock.uptimeMillis() - ellapsedTime;
        timerHandler1.postDelayed(timerRunnable1, 0);
    }

    public void updateStatusText(String status) {
        textStatus.setText(status);
    }

    /**
     * Stops ticking without recording the elapsed time.
     */
    public void removeTimer() {
        timerHandler1.removeCallbacks(timerRunnable1);
    }

    /**
     * Requires the fragment to be attached, since getActivity is dereferenced; convertDipToPixels
     * shares this precondition.
     */
    public float getDensity() {
        return getActivity().getResources().getDisplayMetrics().density;
    }

}
