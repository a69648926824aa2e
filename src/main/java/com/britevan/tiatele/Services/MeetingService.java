/*
 * Runs a one-to-one WebRTC video call as a foreground service and draws it in a system overlay
 * window that switches between a full-screen view and a small draggable floating window. onCreate
 * builds the overlay, renderers, PeerConnectionClient, signalling handler thread and audio
 * manager; onStartCommand then either sends a call request and plays a ringback tone (initiator)
 * or accepts a stored incoming event and builds the peer connection at once (receiver). Socket
 * callbacks deliver offers, answers and ICE candidates, which are posted to the signalling thread
 * and fed into the static peerConnectionClient, while its own callbacks send local descriptions
 * and candidates back over SocketConnection. App broadcasts handled in registerReceiver drive
 * hang-ups, the switch to a Jitsi group call, bitrate limits and camera sharing. Every end path
 * goes through disconnect, which releases media, nulls peerConnectionClient and resets the Session
 * call flags, so each later callback checks for null.
 */
package com.britevan.tiatele.Services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.UiThreadUtil;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.WebRtcUtils.AppRTCAudioManager;
import com.britevan.tiatele.WebRtcUtils.PeerConnectionClient;
import com.britevan.tiatele.WebRtcUtils.SignalingParameters;
import com.britevan.tiatele.activities.JitsyVideoViewActivity;
import com.britevan.tiatele.activities.call_feedback.CallRatingActivity;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.fragments.CallFragment;
import com.britevan.tiatele.models.CallEvent;
import com.britevan.tiatele.models.EventBroadcast;
import com.britevan.tiatele.utilities.NetworkSpeedCheck;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class MeetingService extends Service implements PeerConnectionClient.PeerConnectionEvents, SocketConnection.WebRTCEventListeners, CallFragment.OnCallEvents {
    /**
     * Period in milliseconds used twice: as the stats interval passed to enableStatsEvents in
     * onIceConnected, and as the delay before the first connectivity check after a BAND_WIDTH
     * broadcast.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Camera and microphone are the two runtime permissions a video call needs.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};
    /**
     * Notification id passed to startForeground; it has to be non-zero for the notification to be
     * shown and the service kept in the foreground.
     */
    private static final int ID_SERVICE = 1241;
    private RendererCommon.ScalingType scalingType;
    private SurfaceViewRenderer pipRenderer;
    private SurfaceViewRenderer fullscreenRenderer;
    /**
     * Static, so it outlives this instance. It is created in setupPeerConnectionClient and set
     * back to null in disconnect, which is why the signalling callbacks and button handlers test
     * it before each use.
     */
    public static PeerConnectionClient peerConnectionClient = null;
    public static Intent videoIntentService = null;
    /**
     * Read from the "isInitiater" extra, spelled that way, in onStartCommand. It decides whether a
     * ringback or busy tone plays and whether onLocalDescription sends an offer or an answer.
     * disconnect resets it to false.
     */
    boolean isInitiator = false;
    public AppRTCAudioManager audioManagerRTC;
    private EglBase rootEglBase;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Bound to the looper of the HandlerThread made in startConnectionHandler. Every signalling
     * step is posted here, so offers, answers and candidates are applied to the peer connection
     * one at a time and in arrival order, off the main thread.
     */
    private Handler handler;
    private boolean iceConnected;
    /**
     * Remote frames always go into this proxy. Only its target changes, between the full-screen
     * renderer, the small renderer and the floating window's renderer, so the peer connection
     * never has to be rebuilt when the layout changes.
     */
    private ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    /**
     * Local camera frames enter through this proxy, which createPeerConnection hands to the
     * client. Like the remote proxy, its target is swapped by setSwappedFeeds and changePipMode,
     * and disconnect sets it to null.
     */
    private ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private boolean remoteVideoEnabled;
    private boolean isError;
    /**
     * Sink list given to createPeerConnection. initVideoRenderers adds remoteProxyRenderer as its
     * only entry.
     */
    private List<VideoSink> remoteSinks = new ArrayList<>();
    /**
     * For the receiver this is replaced in onStartCommand by the event stored in the app, and its
     * emergency id is used to accept the call and report device details.
     */
    private EventBroadcast thisEvent = new EventBroadcast();
    private boolean localVideoEnabled = false;
    private boolean localAudioEnabled = true;
    private long callStartedTimeMs = 0L;
    private boolean inPictureinPictureMode = false;
    /**
     * Set only by the CHANGE_TO_GROUPCALL broadcast and never cleared in this class. While it is
     * true, a remote hang-up moves to the group-call dialog, changePipMode leaves the window as it
     * is, and disconnect skips fetchCallSummary.
     */
    private boolean isChangeToGroupCall = false;
    /**
     * Set when the remote side hangs up. RemoteHang and setScreenChangeToGroupCall have already
     * removed the overlay window by then, so onDestroy checks this flag and does not remove a
     * window a second time.
     */
    private boolean isRemoteHangup = false;
    private boolean isCameraUnavailable = false;

    private GLSurfaceView glSurfaceView;
    private TextView toolbarTitle;
    private ImageView imgNavBack;
    private TextView txtQuality;
    Activity activity;
    private Dialog dialog;
    private View dialogView;
    private int bottomMax;
    private int rightMax;
    private double topMax;
    private double leftMax;
    private String maxBitrate;
    private String minBitrate;

    private View videoView;
    private View pipVideoView;
    private WindowManager windowManager;
    /**
     * Layout params of whichever window is attached at the moment. A new object is built at each
     * mode switch, and the drag handler in initControls writes its x and y.
     */
    private WindowManager.LayoutParams paramsMaster;
    private RelativeLayout rootLayout;
    private RelativeLayout layoutToolBar;
    private SurfaceViewRenderer pipModeRender;
    private SurfaceViewRenderer pipModefullscreenRenderer;
    private ImageView imgViewClose;
    private long pauseTime;
    private boolean collapsed;
    private int buttonLength;
    private boolean activityRunning;
    private boolean cameraControlEnabled;

    private ImageButton disconnectButton;
    private ImageButton enableVideoButton;
    private ImageButton enableAudioButton;
    private ImageButton enableSpeakerButton;
    private ImageView buttonSwitchCamera;
    private ImageView callConnecting;
    private RelativeLayout touchControlView;
    private LinearLayout layoutCallControls;
    private LinearLayout layoutCallTimer;
    private RelativeLayout parentLayout;

    public TextView textStatus;
    public TextView textTimer;
    private CallEvent callEvent;

    private boolean isVideoConnected = false;
    /**
     * True while pipVideoView (the floating window) is attached instead of videoView. Each
     * removeView call uses this flag to pick the view that is really attached, because removing a
     * view that is not attached throws.
     */
    private boolean pipModeEnabled = false;
    /**
     * Raw screen position of the finger at ACTION_DOWN, kept so that ACTION_MOVE can shift the
     * floating window by the finger's travel.
     */
    float initialTouchX = 0;
    float initialTouchY = 0;
    private BroadcastReceiver mReceiver;


    private CameraManager cameraManager;
    private Handler cameraHandler;

    /**
     * Registered in changePipMode. When camera id "0" is opened elsewhere, the local video source
     * is stopped. When it becomes available again, the source restarts. Other camera ids are only
     * logged and clear isCameraUnavailable. Both callbacks do nothing to the source once
     * disconnect has nulled the client.
     */
    CameraManager.AvailabilityCallback availabilityCallback = new CameraManager.AvailabilityCallback() {
        @Override
        public void onCameraAvailable(@NonNull String cameraId) {
            super.onCameraAvailable(cameraId);
            Log.d("italysocket", "CameraManager onCameraAvailable: " + cameraId + " , isCameraUnavailable:" + isCameraUnavailable);
            if (peerConnectionClient != null) {
                if (cameraId.contentEquals("0")) {
                    peerConnectionClient.startVideoSource();
                }
            }
            isCameraUnavailable = false;
        }

        @Override
        public void onCameraUnavailable(@NonNull String cameraId) {
            super.onCameraUnavailable(cameraId);
            Log.d("italysocket", "CameraManager onCameraUnavailable: " + cameraId + " , isCameraUnavailable:" + isCameraUnavailable);
            if (peerConnectionClient != null) {
                if (cameraId.contentEquals("0")) {
                    peerConnectionClient.stopVideoSource();
                }
            }
        }
    };

    /**
     * Button toggle states. They all start true to match the icons set in
     * initCallFragmentControls, and each click flips one and passes it to the matching
     * OnCallEvents method.
     */
    private boolean switchCamera = true;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private boolean speakerEnabled = true;
    private boolean pauseTimer = false;

    private long timeInMilliseconds = 0L;
    private long timeSwapBuff = 0L;
    private long updatedTime = 0L;
    /**
     * Uptime base of the call timer: updateTimer sets it to now minus ellapsedTime, and
     * timerRunnable1 subtracts it from the current uptime.
     */
    private long startTime = 0L;
    /**
     * Nothing in this class assigns it after it is declared, so each updateTimer call counts from
     * zero.
     */
    private long ellapsedTime = 0L;

    /**
     * Created while the service is constructed, which happens on the main thread, so
     * timerRunnable1 runs there and may change textTimer and touchControlView.
     */
    private final Handler timerHandler1 = new Handler();

    int videoWidth = 0;
    int videoHeight = 0;
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;
    public static final int ZOOM_IN = 5;
    public static final int ZOOM_OUT = 6;
    public static final int ZOOM_RESET = 7;
    public static final int CAMERA_RESET = 8;
    /**
     * Counters and zoom steps for gesture handling. The zoom limits bound the zoom range from 0 to
     * 10.
     */
    private int methodCount = 0;
    private int methodCountReset = 0;
    private int zoomInCount = 2;
    private int zoomOutCount = 2;
    private int zoomMinLimit = 0;
    private int zoomMaxLimit = 10;

    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 70;
    private static final int LOCAL_Y_CONNECTED = 62;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;

    private boolean isVideoEnabledForCartCall = false;
    boolean isDoubleTapScheduled = false;

    GestureDetector gesture;
    private boolean onSwiped = false;
    private boolean isScheduled = false;
    ScaleGestureDetector scaleGestureDetector;
    private boolean isSscalegestureGoingOn = false;

    private float x4 = 0;
    private float x5 = 0;

    private boolean loadFlag = false;
    private String patientId = "";
    /**
     * Runs the connectivity check every 10 seconds once a BAND_WIDTH broadcast has started it.
     * removeHandlers cancels the check and sets this to null.
     */
    private Handler timerHandler = new Handler();
    /**
     * Bandwidth figure for the current network, compared against minBitrate and maxBitrate in
     * setNetworkQuality. A value of 0 means unknown and leaves the quality label unchanged.
     */
    private int networkQualityRange = 0;
    /**
     * Written by getNetworkQuality for each mobile subtype; this class does not read it anywhere.
     */
    private boolean networkQualityStatus = false;

    /**
     * onCreate has already run by this point, so layoutToolBar, the handler thread and
     * peerConnectionClient exist. The initiator plays a ringback tone and sends one of four
     * connect requests, chosen by the intent extras. The receiver accepts right away and builds
     * the peer connection, then waits for the remote offer. START_NOT_STICKY means the system does
     * not recreate the service with a null intent if it kills it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        isInitiator = intent.getBooleanExtra("isInitiater", false);
        Log.d("italysocket", "Meeting Service onStartCommand: ");
        registerReceiver();
        // Kept so changePipMode can register the camera availability callback.
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        if (isInitiator) {
            setCallerTone();
            // Emergency request: each missing extra is sent as an empty string, so all three
            // values are always non-null.
            if (intent.hasExtra("callFromEmergency") && intent.getBooleanExtra("callFromEmergency", false)) {
                String message = "";
                String patientId = "";
                String location = "";
                if (intent.hasExtra("message")) {
                    message = intent.getStringExtra("message");
                }
                if (intent.hasExtra("patientId")) {
                    patientId = intent.getStringExtra("patientId");
                }
                if (intent.hasExtra("location")) {
                    location = intent.getStringExtra("location");
                }
                SocketConnection.sendRapidEmergencyRequest(message, patientId, location);
                // Tints the toolbar so an emergency call looks different from the other call
                // types.
                layoutToolBar.setBackgroundColor(getResources().getColor(R.color.purple_dark));
            } else if (intent.hasExtra("callFromAppointment") && intent.getBooleanExtra("callFromAppointment",false)) {
                // Appointment call: TextUtils.isEmpty treats a null or missing patientId like an
                // empty one, so the patient id sent is "0" in that case. The booking id is passed
                // through as read.
                SocketConnection.connectToDoctor(Session.getUserId(), Session.getUserName(), intent.getStringExtra("userId"), !TextUtils.isEmpty(intent.getStringExtra("patientId")) ? intent.getStringExtra("patientId") : "0",intent.getStringExtra("booking_id"));
                Log.d("italysocket", "patIduserId");
            }else if (intent.hasExtra("callType") && intent.getStringExtra("callType").contentEquals("connectEd")) {
                SocketConnection.connectToED(intent.getStringExtra("receiverId"), intent.getStringExtra("patientId"));
            } else {
                // Default doctor call: the patient id falls back to "0" as above, and the booking
                // id is always "0".
                SocketConnection.connectToDoctor(Session.getUserId(), Session.getUserName(), intent.getStringExtra("doctorId"), !TextUtils.isEmpty(intent.getStringExtra("patientId")) ? intent.getStringExtra("patientId") : "0","0");
            }
        }
        callEvent = TiaPerpheralApp.getInstance().getCallEvent();
        // The receiver accepts the web call event stored in the app and builds its peer
        // connection right away. Otherwise the emergency event broadcast is accepted.
        if (!isVideoConnected && !isInitiator) {
            if (callEvent != null && Session.isCallFromWebRR()) {
                SocketConnection.acceptCallFromMobile(callEvent);
                SocketConnection.updateReceiverDeviceDetails(callEvent.getBroadcastId());
                prepareSignalingParameters();
            } else {
                thisEvent = TiaPerpheralApp.getInstance().getEventBroadcast();
                SocketConnection.sendAcceptRapidEmergency(thisEvent);
                SocketConnection.updateReceiverDeviceDetails(thisEvent.getEmergencyId());
                prepareSignalingParameters();
            }
        }
        // The minimum and maximum bitrate used for the quality label come from the BAND_WIDTH
        // broadcast. That broadcast also starts the periodic connectivity check.
        SocketConnection.fetchBandWidth();
        return START_NOT_STICKY;
    }

    /**
     * Needed only on API 26 and later, where a notification without a channel is not posted. The
     * channel is built at high importance and lowered to IMPORTANCE_NONE before registration, so
     * the ongoing foreground notification stays out of the shade. Its id is returned for the
     * builder.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 the channel id stays empty, which NotificationCompat ignores on those
        // platforms.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(notificationManager);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_tiatele_hub)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Makes the service foreground at once, so the call keeps running while the app is in the
        // background.
        startForeground(ID_SERVICE, notification);
        Log.d("italysocket", "Meeting Service onCreate: ");

        // Reuses an open socket and registers this service for WebRTC signalling callbacks.
        // onDestroy clears that registration.
        if (!SocketConnection.isConnected())
            SocketConnection.connect();
        SocketConnection.setOnWebRTCListeners(this);

        // Root of the full-screen overlay. A service has no activity to receive Home, Recents or
        // Back, so this view reacts to them itself: each one, while in full-screen mode, moves the
        // call to the floating window instead of ending it.
        LinearLayout mLinear = new LinearLayout(getApplicationContext())
        {
            @Override
            public void onCloseSystemDialogs (String reason){
                Log.d("italysocket", "onCloseSystemDialogs: " + reason);
                // The reason strings are matched exactly. Any other reason, or any of these while
                // already floating, is only logged.
                if ((reason.contentEquals("recentapps") || reason.contentEquals("homekey")) && !pipModeEnabled) {
                    changePipMode();
                }
            }

            @Override
            public boolean dispatchKeyEvent (KeyEvent event){
                Log.d("italysocket", "dispatchKeyEvent: " + event);
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !pipModeEnabled) {
                    changePipMode();
                    return true;
                }
                // Every key event is consumed, so Back while already floating does nothing and no
                // key reaches other views.
                return true;
            }
        };

        // inflate with a parent attaches the layout and returns that parent, so videoView is
        // mLinear itself and keeps its overrides.
        videoView = LayoutInflater.from(this).inflate(R.layout.activity_meeting, mLinear);
        // Inflated without a parent. It is added to the window manager only while floating mode is
        // on.
        pipVideoView = LayoutInflater.from(this).inflate(R.layout.layout_video_view, null);
        videoView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        rootLayout = pipVideoView.findViewById(R.id.rootLayout);
        imgViewClose = pipVideoView.findViewById(R.id.imgView);
        pipModeRender = pipVideoView.findViewById(R.id.pip_video_view);
        pipModefullscreenRenderer = pipVideoView.findViewById(R.id.fullscreen_video_view);
        layoutToolBar = videoView.findViewById(R.id.layoutToolBar);
        // On API 26 and later apps must use TYPE_APPLICATION_OVERLAY, and TYPE_SYSTEM_ALERT is
        // only allowed below that. Either one needs the draw-over-other-apps permission.
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Full-screen overlay: not focusable, so touches outside it reach other apps. It keeps the
        // screen on and shows over the lock screen so an incoming call is visible.
        paramsMaster = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(videoView, paramsMaster);
        Log.d("italysocket", "isVideoConnected : " + isVideoConnected);
        initControls();
        initCallFragmentControls();
        toolbarTitle.setText(getResources().getString(R.string.calling));
        initVideoRenderers();
        setupPeerConnectionClient();
        startConnectionHandler();
        setupWebRTCAudio();
        // Clears pending notifications and marks the session as in a call before any signalling
        // takes place.
        Utils.cancelAllNotifications();
        Session.setIsCalling(true);
    }

    private MediaPlayer mediaPlayer;

    /**
     * Only the initiator hears ringback. Any earlier player is released first so that two tones
     * never overlap, and the loop runs until stopCallerTone is called by onIceConnected, the busy
     * path or disconnect.
     */
    private void setCallerTone() {
        if (isInitiator) {
            stopCallerTone();
            mediaPlayer = MediaPlayer.create(this, R.raw.phone_caller_tone);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Releases the player and nulls it. A second call finds null and does nothing, which is why
     * every end path can call it.
     */
    public void stopCallerTone() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Initiator path: the remote side is ready, so on the signalling thread the peer connection is
     * built and an offer is created. The offer reaches the socket through onLocalDescription.
     * Nothing happens after a disconnect.
     */
    @Override
    public void onReadyResponseReceived(String response) {
        handler.post(() -> {
            if (peerConnectionClient == null) {
                return;
            }
            prepareSignalingParameters();
            peerConnectionClient.createOffer();
        });
    }

    @Override
    public void onAnswerResponseReceived(String response) {
        handler.post(() -> {
            Log.e("PCRTCClient", "onAnsseewerResponseReceived");
            // The raw string from the socket is wrapped as an ANSWER description.
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, response);
            if (peerConnectionClient != null) {
                peerConnectionClient.setRemoteDescription(sdp);
            }
        });
    }

    /**
     * The status text must change on the UI thread, while the remote description is applied on the
     * signalling thread, hence the nested posts. The answer is then created in
     * onRemoteDescription.
     */
    @Override
    public void onOfferResponseReceived(String response) {
        UiThreadUtil.runOnUiThread(() -> {
            updateStatusText("Call Connecting...");
            handler.post(() -> {
                Log.e("PCRTCClient", "onOfferResponseReceived");
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, response);
                if (peerConnectionClient != null) {
                    peerConnectionClient.setRemoteDescription(sdp);
                }
            });
        });
    }

    @Override
    public void onUpdateCallSatusReceived() {
        UiThreadUtil.runOnUiThread(() -> {
            toolbarTitle.setText("Ringing...");
        });
    }

    /**
     * The remote side declined. Session flags are cleared, and disconnect(false, ...) also sends
     * this side's hang-up signal through hangUp.
     */
    @Override
    public void onRejectCallBackRequest() {
        UiThreadUtil.runOnUiThread(() -> {
            showToast(getString(R.string.call_rejected_doctor));
            Session.setIsCalling(false);
            Session.setIsNormalCallFromWeb(false);
            Session.setIsCallForwarding(false);
            Session.setIsCartCall(false);
            Session.setCallDropped(false);
            disconnect(false, "");
        });
    }

    private void showToast(String string) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAnotherCallResponseReceived() {
        UiThreadUtil.runOnUiThread(() -> {
            showToast(getResources().getString(R.string.on_another_call));
            setBusyTone();
        });
    }

    /**
     * Stops the ringback and, one second later, plays the busy tone once. When the tone ends the
     * call is disconnected, which also sends a hang-up. Nothing plays for the receiver.
     */
    private void setBusyTone() {
        if (isInitiator) {
            stopCallerTone();
            // A Handler built without a looper binds to the calling thread's looper. This runs
            // inside runOnUiThread, so the delay runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.busy_in_another_call);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            disconnect(false, "");
                        }
                    });
                }
            }, 1000);
        }
    }

    @Override
    public void onRemoteHangUpResponseReceived(String msg) {
        UiThreadUtil.runOnUiThread(() -> {
            isRemoteHangup = true;
            // Reports this user as not busy before either branch tears anything down.
            SocketConnection.updateUserCallBusyStatus("0");
            // A CHANGE_TO_GROUPCALL broadcast sets isChangeToGroupCall, so a remote hang-up moves to the
            // group-call flow instead of ending the call.
            if (isChangeToGroupCall) {
                setScreenChangeToGroupCall(msg);
            } else {
                RemoteHang(msg);
            }
        });
    }

    /**
     * Removes whichever overlay window is attached, then tears down with isRemoteHangUp true so
     * that no hang-up signal goes back to the side that already left.
     */
    private void RemoteHang(String msg) {
        if (pipModeEnabled) {
            windowManager.removeView(pipVideoView);
        } else {
            windowManager.removeView(videoView);
        }
        showToast(msg);
        Session.setIsCalling(false);
        Session.setIsNormalCallFromWeb(false);
        Session.setIsCallForwarding(false);
        Session.setIsCartCall(false);
        Session.setCallDropped(false);
        disconnect(true, "");
    }

    /**
     * Removes the call window and asks for confirmation. The dialog window type is set to the
     * overlay type because a Service has no activity window to attach a dialog to. Only a YES
     * button is offered.
     */
    private void setScreenChangeToGroupCall(String msg) {
        if (pipModeEnabled) {
            windowManager.removeView(pipVideoView);
        } else {
            windowManager.removeView(videoView);
        }
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        paramsMaster = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isChangeToGroupCall) {
                    // "convert to group" keeps Session's calling flag set, because the call
                    // continues in the group conference. stopSelf then triggers onDestroy, which
                    // skips removing the window because isRemoteHangup is already true.
                    disconnect(false, "convert to group");
                    intiateGroupCall();
                    stopSelf();
                } else {
                    Session.setIsCalling(false);
                    Session.setIsNormalCallFromWeb(false);
                    Session.setIsCallForwarding(false);
                    Session.setIsCartCall(false);
                    Session.setCallDropped(false);
                    disconnect(false, "");
                }
                dialog.dismiss();
            }
        });
        AlertDialog confirm = builder.create();
        confirm.getWindow().setType(LAYOUT_FLAG);
        confirm.show();
    }

    /**
     * Accepts the group call over the socket, then opens JitsyVideoViewActivity on a room built as
     * the Jitsi URL, a slash and the group id, for example base/42 for id 42. Camera and
     * microphone start unmuted, chat is off and picture-in-picture is on. FLAG_ACTIVITY_NEW_TASK
     * is required when starting an activity from a Service context.
     */
    private void intiateGroupCall() {
        SocketConnection.acceptGroupCall();

        JitsiMeetUserInfo meetUserInfo = new JitsiMeetUserInfo();
        meetUserInfo.setDisplayName(Session.getUserName());
        Log.d("italysocket", "URL : " + Session.getJitsiUrl() + "/" + Session.getEmergencyGroupId());
        JitsiMeetConferenceOptions options
                = new JitsiMeetConferenceOptions.Builder()
                .setRoom(Session.getJitsiUrl() + "/" + Session.getEmergencyGroupId())
                .setUserInfo(meetUserInfo)
                .setVideoMuted(false)
                .setAudioMuted(false)
                .setWelcomePageEnabled(false)
                .setFeatureFlag("chat.enabled", false)
                .setFeatureFlag("pip.enabled", true)
                .build();

        // Launch
        Intent intent = new Intent(this, JitsyVideoViewActivity.class);
        intent.setAction("org.jitsi.meet.CONFERENCE");
        intent.putExtra("JitsiMeetConferenceOptions", options);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCandidateResponseReceived(String response) {
        // The candidate JSON supplies id, label and candidate. The label must be present and
        // numeric, because Integer.valueOf parses it and only JSONException is caught here.
        handler.post(() -> {
            try {
                JSONObject result_json = new JSONObject(response);
                IceCandidate iceCandidate = new IceCandidate(result_json.optString("id"), Integer.valueOf(result_json.optString("label")), result_json.optString("candidate"));
                if (peerConnectionClient != null) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a single ICE server from the TURN URL and credentials stored in Session and creates
     * the peer connection from it. The receiver calls this from onStartCommand, and the initiator
     * calls it when the ready response arrives.
     */
    private void prepareSignalingParameters() {
        LinkedList<PeerConnection.IceServer> turnServer = new LinkedList<>();
        turnServer.add(new PeerConnection.IceServer(Session.getTurnUrl(), Session.getTurnUName(), Session.getTurnPass()));
        SignalingParameters signalingParameters = new SignalingParameters(
                turnServer, false, null, null);
        createPeerConnection(signalingParameters);
    }

    /**
     * A capturer is created only when the parameters enable video. Otherwise the connection is
     * built with a null capturer.
     */
    private void createPeerConnection(SignalingParameters signalingParameters) {
        VideoCapturer videoCapturer = null;
        if (peerConnectionParameters.videoCallEnabled) {
            videoCapturer = createVideoCapturer();
        }
        peerConnectionClient.createPeerConnection(
                localProxyVideoSink, remoteSinks, videoCapturer, signalingParameters);
    }

    /**
     * Only the Camera2 enumerator is used.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer;
        videoCapturer = createCameraCapturer(new Camera2Enumerator(this));

        return videoCapturer;
    }

    /**
     * Makes two passes over the device list: the first front-facing camera that yields a capturer
     * wins, then any other camera. If no device yields a capturer it returns null, and the call
     * continues without local video.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d("tiamdmobile", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("tiamdmobile", "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d("tiamdmobile", "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("tiamdmobile", "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Records the call start time and creates the audio manager that handles routing and audio
     * mode. The device-change callback only logs. disconnect stops this manager.
     */
    private void setupWebRTCAudio() {
        callStartedTimeMs = System.currentTimeMillis();

        // Create an audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        audioManagerRTC = AppRTCAudioManager.create(getApplicationContext());

        audioManagerRTC.start(new AppRTCAudioManager.AudioManagerEvents() {
            // This method will be called each time the number of available audio
            // devices has changed.
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
            }
        });
    }

    /**
     * Restarts the existing audio manager with the same logging callback. setupWebRTCAudio must
     * have run first, because the manager is not created here.
     */
    public void startAudioManager() {
        audioManagerRTC.start(new AppRTCAudioManager.AudioManagerEvents() {
            // This method will be called each time the number of available audio
            // devices has changed.
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
            }
        });
    }

    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d("", "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }

    /**
     * One dedicated looper thread for signalling. The handler it yields serialises every posted
     * signalling task.
     */
    private void startConnectionHandler() {
        HandlerThread handlerThread = new HandlerThread("tiamdmobile");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * The parameter list is positional and passed to PeerConnectionClient as is. rootEglBase must
     * already exist from initVideoRenderers, and the factory is created here so that
     * prepareSignalingParameters can later build the connection from it.
     */
    private void setupPeerConnectionClient() {
        PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(true, false, false, 0, 0, 0, 0, "VP8", true, false, 0, "OPUS", false, false, false, false, false, false, false, false, false, false, dataChannelParameters);
        peerConnectionClient = new PeerConnectionClient(getApplicationContext(), rootEglBase, peerConnectionParameters, MeetingService.this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerConnectionClient.createPeerConnectionFactory(options);
    }

    /**
     * The back arrow moves the call into the floating window. On the floating window, a short tap
     * returns to full screen, dragging moves it, and the close icon ends the call with a hang-up
     * signal.
     */
    private void initControls() {
        pipRenderer = videoView.findViewById(R.id.pip_video_view);
        fullscreenRenderer = videoView.findViewById(R.id.fullscreen_video_view);
        toolbarTitle = videoView.findViewById(R.id.toolbar_title);
        imgNavBack = videoView.findViewById(R.id.imgNavBack);
        imgNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePipMode();
            }
        });

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private long startClickTime;
            // Tap threshold in milliseconds. For example, a 150 ms press is a tap and toggles the
            // mode, while a 400 ms press without movement does nothing.
            private static final int MAX_CLICK_DURATION = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //remember the initial position.
                        initialX = paramsMaster.x;
                        initialY = paramsMaster.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        startClickTime = System.currentTimeMillis();
                        return true;

                    case MotionEvent.ACTION_UP:
                        long clickDuration = System.currentTimeMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            changePipMode();
                        }
                        // Returning false on ACTION_UP lets the event continue to other handlers
                        // after a possible mode change.
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        paramsMaster.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsMaster.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinates
                        windowManager.updateViewLayout(rootLayout, paramsMaster);
                        return true;
                }
                return false;
            }
        });

        imgViewClose.setOnClickListener(view -> {
            disconnect(false,"");
        });

    }

    /**
     * Toggles between the full-screen overlay and the floating window. While a group-call
     * conversion is pending, neither the flag nor the window changes.
     */
    private void changePipMode() {
        // cameraHandler is null, so CameraManager delivers availability callbacks on the calling
        // thread's looper. Registering the same callback again replaces the earlier registration,
        // so repeated switches do not stack callbacks.
        cameraManager.registerAvailabilityCallback(availabilityCallback, cameraHandler);
        Log.d("italysocket", "changePipMode: " + pipModeEnabled);
        if (!isChangeToGroupCall) {
            pipModeEnabled = !pipModeEnabled;
            if (pipModeEnabled) {
                windowManager.removeView(videoView);
                int LAYOUT_FLAG;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }

                // Floating window: wrap-content size and not focusable, without the lock-screen
                // and keep-screen-on flags of the full-screen window.
                paramsMaster = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                // Local video goes to the small floating renderer and remote video to the floating
                // window's large renderer, mirrored locally like a front-camera preview.
                localProxyVideoSink.setTarget(pipModeRender);
                remoteProxyRenderer.setTarget(pipModefullscreenRenderer);
                pipModeRender.setMirror(true);
                windowManager.addView(pipVideoView, paramsMaster);
            } else {
                windowManager.removeView(pipVideoView);
                // The video source is restarted because the availability callback may have stopped
                // it while camera "0" was in use elsewhere. After a disconnect there is none.
                if (peerConnectionClient != null) {
                    peerConnectionClient.startVideoSource();
                }
                // Same full-screen parameters as in onCreate, so the restored window behaves like
                // the original.
                paramsMaster = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
                // Points the proxies back at the full-screen renderers before that window is shown
                // again, unless a disconnect has released them.
                if (fullscreenRenderer != null) {
                    setSwappedFeeds(false);
                }
                // Fetches the window manager again before re-adding videoView. onCreate stored the
                // same service.
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.addView(videoView, paramsMaster);
            }
        }
    }

    /**
     * Hides the small local view and builds picture-in-picture parameters with the width to height
     * ratio of the full-screen renderer.
     */
    public void onSetPipMode() {
        pipRenderer.setVisibility(View.GONE);
        Rational rational = new Rational(fullscreenRenderer.getWidth(), fullscreenRenderer.getHeight());
        PictureInPictureParams mPictureInPictureParams = new PictureInPictureParams.Builder()
                .setAspectRatio(rational)
                .build();
    }

    /**
     * All four renderers share one EGL context created here, which setupPeerConnectionClient later
     * hands to the client. The small renderers use setZOrderMediaOverlay so their surfaces draw
     * above the large ones. setSwappedFeeds(false) sets up the initial mapping.
     */
    private void initVideoRenderers() {
        remoteSinks.add(remoteProxyRenderer);
        rootEglBase = EglBase.create();

        pipRenderer.init(rootEglBase.getEglBaseContext(), null);
        pipRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        pipModeRender.init(rootEglBase.getEglBaseContext(), null);
        pipModeRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        pipModeRender.setZOrderMediaOverlay(true);
        pipModeRender.setEnableHardwareScaler(true);

        fullscreenRenderer.init(rootEglBase.getEglBaseContext(), null);
        fullscreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        pipModefullscreenRenderer.init(rootEglBase.getEglBaseContext(), null);
        pipModefullscreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        pipRenderer.setZOrderMediaOverlay(true);
        pipRenderer.setEnableHardwareScaler(true);
        fullscreenRenderer.setEnableHardwareScaler(true);
        pipModefullscreenRenderer.setEnableHardwareScaler(true);
        setSwappedFeeds(false);
    }

    /**
     * In floating mode only the remote target is reset, since changePipMode already points the
     * local proxy at the floating renderer. Otherwise false puts local video in the small mirrored
     * view and remote video full screen and unmirrored, and true swaps the two and their
     * mirroring.
     */
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        if (pipModeEnabled) {
            remoteProxyRenderer.setTarget(pipModefullscreenRenderer);
            pipModeRender.setMirror(true);
        } else {
            localProxyVideoSink.setTarget(isSwappedFeeds ? fullscreenRenderer : pipRenderer);
            remoteProxyRenderer.setTarget(isSwappedFeeds ? pipRenderer : fullscreenRenderer);
            fullscreenRenderer.setMirror(isSwappedFeeds);
            pipRenderer.setMirror(!isSwappedFeeds);
        }
    }

    /**
     * The receiver is registered as not exported, so only the app itself or the system can deliver
     * these actions. The filter lists two actions, newmessage and notificationwebhangup, that have
     * no case below and are received without effect.
     */
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ", "socket check : Broadcast Received " + action);
                switch (action) {
                    case SocketService.UPLOAD_IMAGES:
                        Log.d("italysocket", "onReceive: UPLOAD_IMAGES");
                        // A missing extra counts as false, which restarts the video source.
                        boolean isCameraOpened = intent.getBooleanExtra("isCameraOpened", false);
                        // While another component reports the camera open, the local video source
                        // is stopped so the camera is free. It restarts when the extra is false or
                        // missing. After a disconnect there is no source.
                        if (peerConnectionClient == null) {
                            break;
                        } else if (isCameraOpened) {
                            peerConnectionClient.stopVideoSource();
                        } else {
                            peerConnectionClient.startVideoSource();
                        }
                        break;
                    case SocketService.CHANGE_TO_GROUPCALL:
                        Log.d("italysocket", "onReceive: intiateGroupCall");
                        isChangeToGroupCall = true;
                        break;
                    case SocketService.CALL_PARTICIPANTS:
                        // Status "200" stops the service. The inPictureinPictureMode branch only
                        // logs, and this class never sets that flag to true.
                        if (intent.hasExtra("status") && intent.getStringExtra("status").contentEquals("200")) {
                            if (inPictureinPictureMode) {
                                Log.d("italysocket", "inPictureinPictureMode : finish: ");
                            } else {
                                if (isInitiator) {
                                    stopSelf();
                                } else {
                                    stopSelf();
                                }
                            }
                        } else {
                            // Any of the four summary extras opens the rating screen with them,
                            // renamed to the rating screen's keys. Missing ones arrive as null.
                            // The service then stops.
                            if (intent.hasExtra("call_start") || intent.hasExtra("call_end") || intent.hasExtra("call_duration") || intent.hasExtra("callParticipants")) {
                                Intent intent1 = new Intent(MeetingService.this, CallRatingActivity.class);
                                intent1.putExtra("callStart", intent.getStringExtra("call_start"));
                                intent1.putExtra("callEnd", intent.getStringExtra("call_end"));
                                intent1.putExtra("callDuration", intent.getStringExtra("call_duration"));
                                intent1.putExtra("callParticipant", intent.getStringExtra("callParticipants"));
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                                stopSelf();
                            }
                        }
                        // Runs on both branches, so connectivity checks end whenever participant
                        // results arrive.
                        removeHandlers();
                        break;
                    // Each limit is stored only when present, so a partial broadcast keeps the
                    // earlier value. The first connectivity check runs one second later and then
                    // repeats every 10 seconds.
                    case SocketService.BAND_WIDTH:
                        if (intent.hasExtra("max_bitrate")) {
                            maxBitrate = intent.getStringExtra("max_bitrate");
                        }
                        if (intent.hasExtra("min_bitrate")) {
                            minBitrate = intent.getStringExtra("min_bitrate");
                        }
                        timerHandler.postDelayed(runnable, STAT_CALLBACK_PERIOD);
                        break;
                    case SocketService.CARE_CART_NOT_AVAILABLE:
                        Toast.makeText(MeetingService.this, getResources().getString(R.string.cart_not_available_message), Toast.LENGTH_LONG).show();
                        break;
                    case SocketService.CARE_CART_OUT_OF_FOCUS:
                        Toast.makeText(MeetingService.this, getResources().getString(R.string.cart_out_of_focus_message), Toast.LENGTH_LONG).show();
                        break;
                    // The cart went offline. Forwarding is cleared and the call ends without
                    // sending a hang-up.
                    case SocketService.CARE_CART_OFFLINE:
                        Toast.makeText(MeetingService.this, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
                        Session.setIsCallForwarding(false);
                        disconnect(true, "");
                        break;
                    case "com.britevan.rapidresponzcph.Services.callaccepted":
                        Toast.makeText(MeetingService.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                        disconnect(true, "");
                        break;
                    // The other participant ended the call. Session flags are cleared, and
                    // isRemoteHangUp true suppresses this side's hang-up signal.
                    case "com.britevan.rapidresponzcph.Services.remotehangup":
                        Toast.makeText(MeetingService.this, getString(R.string.call_ended_by_participant), Toast.LENGTH_SHORT).show();
                        Session.setIsCalling(false);
                        Session.setIsNormalCallFromWeb(false);
                        Session.setIsCallForwarding(false);
                        disconnect(true, "");
                        break;
                    case "com.britevan.rapidresponzcph.Services.calldroppedbyuser":
                        Toast.makeText(MeetingService.this, getString(R.string.call_dropped_by_caller), Toast.LENGTH_SHORT).show();
                        disconnect(true, "");
                        break;
                    case SocketService.MESSAGE_FROM_SERVER:
                        if (intent.hasExtra("message"))
                            Toast.makeText(MeetingService.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.britevan.rapidresponzcph.Services.newmessage");
        intentFilter.addAction(SocketService.CALL_PARTICIPANTS);
        intentFilter.addAction(SocketService.CARE_CART_NOT_AVAILABLE);
        intentFilter.addAction(SocketService.CHANGE_TO_GROUPCALL);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.callaccepted");
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.calldroppedbyuser");
        intentFilter.addAction(SocketService.MESSAGE_FROM_SERVER);
        intentFilter.addAction(SocketService.CARE_CART_OFFLINE);
        intentFilter.addAction(SocketService.CARE_CART_OUT_OF_FOCUS);
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.remotehangup");
        intentFilter.addAction("com.britevan.rapidresponzcph.Services.notificationwebhangup");
        intentFilter.addAction(SocketService.UPLOAD_IMAGES);
        intentFilter.addAction(SocketService.BAND_WIDTH);
        // ContextCompat applies the not-exported flag where the platform supports it, which recent
        // Android versions require for receivers registered at run time.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clears the calling flag and every notification, then ends the call without sending a hang-up
     * signal.
     */
    private void rejectCall() {
        Session.setIsCalling(false);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        disconnect(true, "");
    }

    private void onAudioManagerChangedState() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketConnection.setOnWebRTCListeners(null);
        Log.d("italysocket", "onDestroy: ");
        if (windowManager != null && !isRemoteHangup) {
            if (pipModeEnabled) {
                windowManager.removeView(pipVideoView);
            } else {
                windowManager.removeView(videoView);
            }
        }
        try {
            unregisterReceiver(mReceiver);
            Log.d("italysocket", "onDestroy : unregisterReceiver");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallHangUp() {

        UiThreadUtil.runOnUiThread(() -> {
            disconnect(false, "");
            toolbarTitle.setText(getResources().getString(R.string.call_disconnected));
            updateStatusText(getString(R.string.call_disconnected));
            removeTimer();
        });
    }

    /**
     * Chooses the hang-up message from Session's call-type flags. With neither flag set, nothing
     * is sent. disconnect calls this before it clears those flags, because this method reads them.
     */
    private void hangUp() {
        if (Session.isCallFromRC()) {
            Log.d("italysocket", "sendRapidEmeregencyHangUp: ");
            SocketConnection.sendRapidEmeregencyHangUp();
        } else if (Session.isCallFromWebRR() || Session.isCallToDoctor()) {
            Log.d("italysocket", "sendHangUp: ");
            SocketConnection.sendHangUp();
        }
    }

    // Releases the renderers, audio and peer connection and resets the call session state.
    private void disconnect(boolean isRemoteHangUp, String callType) {
        stopCallerTone();
        removeTimer();
        SocketConnection.updateUserCallBusyStatus("0");
        Log.d("italysocket", "Disconnect ..");
        remoteProxyRenderer.setTarget(null);
        localProxyVideoSink.setTarget(null);

        if (pipRenderer != null) {
            pipRenderer.release();
            pipRenderer = null;
        }
        if (fullscreenRenderer != null) {
            fullscreenRenderer.release();
            fullscreenRenderer = null;
        }
        Log.d("italysocket", "Audio Disconnect ..");
        // audioManagerRTC is assumed non-null, since setupWebRTCAudio always runs in onCreate.
        audioManagerRTC.stop();
        if (rootEglBase != null) {
            rootEglBase.release();
            rootEglBase = null;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close(isRemoteHangUp);
            peerConnectionClient = null;
        }
        // A remote or failure-driven end passes true, so the peer is not sent a hang-up it did not
        // ask for.
        if (!isRemoteHangUp) {
            hangUp();
        }
        // The group conversion keeps the calling flag so that the session stays in a call while
        // the conference opens.
        if (!callType.contentEquals("convert to group")) {
            Session.setIsCalling(false);
        }
        Session.setIsNormalCallFromWeb(false);
        Session.setIsCallForwarding(false);
        Session.setIsIceConnected(false);
        Session.setIsEmergencyFromMobile(false);
        Session.setCallDropped(false);
        Session.setPatientName("");
        Session.setReceiverId("");
        Session.setCallFromRC(false);
        Session.setCallFromWebRR(false);
        Session.setCallToDoctor(false);
        // A call summary is requested only when the call really ended, not when it turned into a
        // group call.
        if (!isChangeToGroupCall) {
            fetchCallSummary();
        }
        isInitiator = false;
        Log.d("italysocket", "finish: ");
    }

    /**
     * Sends user id, organization id, the broadcast id and the fixed role "CART". A JSONException
     * from building the object is only printed, and then nothing is sent.
     */
    private void fetchCallSummary() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Session.getUserId());
            jsonObject.put("organization_id", Session.getOrganizationId());
            jsonObject.put("broadcast_id", Session.getEmergencyId());
            jsonObject.put("role", "CART");
            SocketConnection.fetchCallSummaryMobile(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraSwitch() {
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
        }
    }

    @Override
    public void onEnableVideo(boolean camera) {
        Log.d("italysocket", "onEnableVideo: camera :" + camera + " :peerConnectionClient " + peerConnectionClient);
        if (peerConnectionClient != null) {
            peerConnectionClient.setVideoEnabled(camera);
            pipRenderer.setVisibility(camera ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onEnableAudio(boolean mic) {
        if (peerConnectionClient != null) {
            peerConnectionClient.addRemoveAudioTrack(mic);
        }
    }

    @Override
    public void onSpeakerAudio(boolean speaker) {
        audioManagerRTC.setDefaultAudioDevice(speaker ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
    }

    @Override
    public void onInterVentionCall() {
        Toast.makeText(this, getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        Log.d("tiamdmobile", " onVideoScalingSwitch" + fullscreenRenderer.getMeasuredHeight());
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        Log.d("tiamdmobile", " onCaptureFormatChange" + fullscreenRenderer.getMeasuredHeight());
        if (peerConnectionClient != null) {
            peerConnectionClient.changeCaptureFormat(width, height, framerate);
        }
    }

    @Override
    public int getRemoteRenderHeight() {
        return 0;
    }

    @Override
    public void onReleaseVideo() {
        Session.setIsNormalCallFromWeb(false);
        Session.setIsCallForwarding(false);
        Session.setIsCartCall(false);
        Session.setCallDropped(false);
        disconnect(true, "");
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {
        handler.post(() -> {
            if (peerConnectionClient == null) {
                Log.e("tiamdmobile", "Received remote SDP for non-initilized peer connection.");
                return;
            }
            Log.d("tiamdmobile", "PeerConnectionClient remote sdp type before createAnswer" + sdp.type);
            peerConnectionClient.createAnswer();
        });
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        Log.d("italysocket", "On Local Description Before");
        handler.post(() -> {
            Log.d("PCRTCClient", "On Local Description");
            if (!isInitiator && !peerConnectionClient.isIceRestart) {
                Log.d("PCRTCClient", "Send Answer....");
                SocketConnection.sendAnswer(sdp);
            } else {
                Log.d("PCRTCClient", "Send Offer...." + sdp.type + "description: " + sdp.description);
                SocketConnection.sendOffer(sdp);
            }
        });
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Each local candidate goes to the socket in order on the signalling thread.
        handler.post(() -> {
            SocketConnection.sendCandidate(candidate);
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        // DO Nothing
    }

    @Override
    public void onIceConnected() {
        stopCallerTone();

        Log.d("italysocket", "On IceConneted...");
        UiThreadUtil.runOnUiThread(() -> {
            txtQuality.setVisibility(View.VISIBLE);
            peerConnectionClient.enableStatsEvents(true, MeetingService.STAT_CALLBACK_PERIOD);
            setSwappedFeeds(false);
            updateTimer();
            toolbarTitle.setText(getResources().getString(R.string.call_connected));
            updateBg();
            Log.d("italysocket", "view Updatedddd...");
            if (!inPictureinPictureMode)
                pipRenderer.setVisibility(View.VISIBLE);
        });
        SocketConnection.updateUserCallBusyStatus("1");
    }

    @Override
    public void onIceDisconnected() {
        Log.d("italysocket", "On IceDisConneted....");
        Intent intent = new Intent("com.britevan.rapidresponzcph.Services.icedisconnected");
        intent.setPackage(TiaPerpheralApp.appContext.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        TiaPerpheralApp.appContext.sendBroadcast(intent);
        UiThreadUtil.runOnUiThread(() -> {
            updateStatusText(getString(R.string.call_disconnected));
            toolbarTitle.setText(getResources().getString(R.string.call_disconnected));
            removeTimer();
        });
        SocketConnection.updateUserCallBusyStatus("0");
    }

    @Override
    public void onPeerConnectionClosed(boolean isRemoteHangUp) {

    }

    @Override
    public void onIceFailed() {
        Log.d("italysocket", "Ice Failed....");
        UiThreadUtil.runOnUiThread(() -> {
            disconnect(true, "");
        });
    }

    @Override
    public void onIceChecking() {
        Log.d("italysocket", "Ice Checking....");
        UiThreadUtil.runOnUiThread(() -> {
            updateStatusText(getString(R.string.call_connectingg));
            toolbarTitle.setText(getResources().getString(R.string.call_connectingg));
        });
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
        if (!isError && iceConnected) {
            Log.d("TiaMD ", "Peer Connection Stats Ready " + reports);
        }
    }

    @Override
    public void onPeerConnectionError(String description) {

    }

    @Override
    public VideoCapturer onReNegotiation() {
        return null;
    }


    /**
     * Looks up the call controls inside videoView and wires each button to the OnCallEvents method
     * this service implements. Turning video off also dims and disables the camera-switch button,
     * since there is no local video to switch.
     */
    private void initCallFragmentControls() {
        layoutCallControls = videoView.findViewById(R.id.layoutCallControls);
        layoutCallTimer = videoView.findViewById(R.id.layoutCallTimer);
        parentLayout = videoView.findViewById(R.id.parentLayout);
        touchControlView = videoView.findViewById(R.id.touchControlView);
        disconnectButton = videoView.findViewById(R.id.button_call_disconnect);
        enableVideoButton = videoView.findViewById(R.id.button_enable_video);
        enableAudioButton = videoView.findViewById(R.id.button_enable_audio);
        enableSpeakerButton = videoView.findViewById(R.id.button_enable_speaker);
        buttonSwitchCamera = videoView.findViewById(R.id.button_switch_camera);
        textStatus = videoView.findViewById(R.id.textStatus);
        textTimer = videoView.findViewById(R.id.textTimer);
        callConnecting = videoView.findViewById(R.id.img_call_connecting);
        txtQuality = videoView.findViewById(R.id.txtnetQuality);

        enableVideoButton.setImageResource(R.drawable.ic_video_on);
        buttonSwitchCamera.setVisibility(View.VISIBLE);
        buttonSwitchCamera.setAlpha(1.0f);
        buttonSwitchCamera.setEnabled(true);

        disconnectButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onCallHangUp();
                Session.setIsCallback(false);
            }
        });

        enableVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoEnabled) {
                    videoEnabled = false;
                    enableVideoButton.setImageResource(R.drawable.ic_video_off);
                    buttonSwitchCamera.setAlpha(0.5f);
                    buttonSwitchCamera.setEnabled(false);
                } else {
                    videoEnabled = true;
                    enableVideoButton.setImageResource(R.drawable.ic_video_on);
                    buttonSwitchCamera.setAlpha(1.0f);
                    buttonSwitchCamera.setEnabled(true);
                }
                onEnableVideo(videoEnabled);
            }
        });

        enableAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioEnabled) {
                    audioEnabled = false;
                    enableAudioButton.setBackground(ContextCompat.getDrawable(MeetingService.this, R.drawable.ic_mute_self_button));
                    Log.d("TiaMD ", "Mic OFF :");
                } else {
                    audioEnabled = true;
                    enableAudioButton.setBackground(ContextCompat.getDrawable(MeetingService.this, R.drawable.ic_record_button));
                    Log.d("TiaMD ", "Mic ON :");
                }
                onEnableAudio(audioEnabled);
            }
        });

        buttonSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraSwitch();
            }
        });

        enableSpeakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speakerEnabled) {
                    speakerEnabled = false;
                    enableSpeakerButton.setBackground(ContextCompat.getDrawable(MeetingService.this, R.drawable.ic_mute_audio_button));
                } else {
                    speakerEnabled = true;
                    enableSpeakerButton.setBackground(ContextCompat.getDrawable(MeetingService.this, R.drawable.ic_audio_enabled));
                }
                onSpeakerAudio(speakerEnabled);
            }
        });
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        // Width and height are 0 until the first layout pass, so they are read in a posted
        // runnable that runs after it.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoWidth = videoView.getWidth();
                videoHeight = videoView.getHeight();
            }
        });
    }

    /**
     * Hides the connecting image and the parent background once media is flowing, so that the
     * video renderers are visible.
     */
    public void updateBg() {
        callConnecting.setVisibility(View.GONE);
        parentLayout.setBackground(null);
    }

    private float mInitialDistance;

    /**
     * A pinch counts only when its span differs from mInitialDistance by more than the pixel
     * threshold. For example, at density 2 the threshold is 10 px, so a 15 px change passes and an
     * 8 px change does not.
     */
    private boolean gestureTolerance(ScaleGestureDetector scaleGestureDetector) {
        float currentDistance = scaleGestureDetector.getCurrentSpan();
        float distanceDelta = Math.abs(mInitialDistance - currentDistance);
        Log.d("italysocket", "gestureTolerance: " + distanceDelta + "   /   " + convertDipToPixels());
        return distanceDelta > convertDipToPixels();
    }

    private long startTimePause;

    /**
     * The threshold is 5 dp, or 32 dp when density is above 3, converted to pixels and rounded by
     * adding 0.5 before truncating. For example, density 2 gives 10 px and density 3.5 gives 112
     * px.
     */
    public int convertDipToPixels() {
        int smartScreenFactor = 5;
        if (getDensity() > 3) {
            smartScreenFactor = 32;
        }
        return (int) ((smartScreenFactor * TiaPerpheralApp.getAppContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Records when the pause began and stops the timer updates.
     */
    public void pauseTimer() {
        startTimePause = SystemClock.uptimeMillis();
        timerHandler1.removeCallbacks(timerRunnable1);
    }

    /**
     * Rebases startTime so that the elapsed time carries on from ellapsedTime, then runs the
     * update at once.
     */
    public void updateTimer() {
        startTime = SystemClock.uptimeMillis() - ellapsedTime;
        timerHandler1.postDelayed(timerRunnable1, 0);
    }

    /**
     * Each run shows minutes and zero-padded seconds since startTime. For example, 125000 ms gives
     * 125 s, shown as "2:05". It reposts itself with no delay and also resizes touchControlView to
     * full width, the height from getRemoteRenderHeight, centered.
     */
    private final Runnable timerRunnable1 = new Runnable() {
        @Override
        public void run() {
            updatedTime = SystemClock.uptimeMillis() - startTime;
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            textTimer.setText(mins + ":" + String.format("%02d", secs));
            timerHandler1.postDelayed(this, 0);
            pauseTimer = true;
            videoHeight = getRemoteRenderHeight();
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            touchControlView.setLayoutParams(relativeParams);
        }
    };

    public void updateStatusText(String message) {
        textStatus.setText(message);
    }

    /**
     * Cancels pending timer updates. updateTimer starts them again.
     */
    public void removeTimer() {
        timerHandler1.removeCallbacks(timerRunnable1);
    }

    public float getDensity() {
        return TiaPerpheralApp.getAppContext().getResources().getDisplayMetrics().density;
    }
    /**
     * Checks connectivity, then reposts itself every 10 seconds until removeHandlers cancels it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkConnectivity();
            timerHandler.postDelayed(this, 10000);
        }

    };
    /**
     * Wi-Fi takes its figure from NetworkSpeedCheck through Session.getNetworkSpeed, which must be
     * an integer string. Mobile networks use the fixed table in getNetworkQuality. Other connected
     * types only log. With no active network, the label is set to poor in red without consulting
     * the bitrates.
     */
    private void checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo Info = cm.getActiveNetworkInfo();
        if (Info != null && Info.isConnectedOrConnecting()) {
            int netType = Info.getType();
            int netSubtype = Info.getSubtype();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                NetworkCapabilities nc = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                }
                int downSpeed = nc != null ? nc.getLinkDownstreamBandwidthKbps() : 0;
                int upSpeed = nc != null ? nc.getLinkUpstreamBandwidthKbps() : 0;
                Log.d("italysocket", "getNetworkQuality: networkQualityRange : wifi minWidth:" + minBitrate + "  maxWidth" + " :" + maxBitrate);
                speedCheck.downloadInfo();
                // An empty stored speed leaves the earlier figure and label in place.
                if (!TextUtils.isEmpty(Session.getNetworkSpeed())){
                    networkQualityRange = Integer.valueOf(Session.getNetworkSpeed());
                    setNetworkQuality();
                }
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                getNetworkQuality(netSubtype);
            } else {
                Log.e("type", "Poor");
            }
        } else {
            txtQuality.setText("network quality : poor");
            txtQuality.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_Chat));
        }
    }

    /**
     * Maps each mobile radio subtype to a fixed bandwidth figure and a status flag, then updates
     * the label. An unknown subtype sets the figure to 0, and setNetworkQuality then leaves the
     * label unchanged.
     */
    private void getNetworkQuality(int netSubtype) {
        switch (netSubtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkQualityStatus = false;
                networkQualityRange = 100;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkQualityStatus = false;
                networkQualityRange = 64;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkQualityStatus = false;
                networkQualityRange = 50;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkQualityStatus = true;
                networkQualityRange = 1000;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkQualityStatus = true;
                networkQualityRange = 1400;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkQualityStatus = false;
                networkQualityRange = 100;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkQualityStatus = true;
                networkQualityRange = 14;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkQualityStatus = true;
                networkQualityRange = 1700;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkQualityStatus = true;
                networkQualityRange = 23;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkQualityStatus = true;
                networkQualityRange = 7000;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkQualityStatus = false;
                networkQualityRange = 25;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkQualityStatus = true;
                networkQualityRange = 2048;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkQualityStatus = true;
                networkQualityRange = 5120;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkQualityStatus = true;
                networkQualityRange = 10240;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkQualityStatus = true;
                networkQualityRange = 10240;
                break;
            default:
                networkQualityStatus = true;
                networkQualityRange = 0;
                break;
        }
        Log.d("italysocket", "getNetworkQuality: networkQualityRange " + networkQualityRange + " minWidth:" + minBitrate + "  maxWidth" + " :" + maxBitrate);
        setNetworkQuality();
    }

    /**
     * Runs only when the figure is non-zero and both bitrates are known. For example, with min
     * "300" and max "1000", a figure of 100 shows poor, 500 good and 2048 excellent. A figure
     * exactly equal to 300 or 1000 falls through to the final branch and also shows good.
     */
    private void setNetworkQuality() {
        if (networkQualityRange != 0 && !TextUtils.isEmpty(minBitrate) && !TextUtils.isEmpty(maxBitrate)) {
            if (networkQualityRange < Double.parseDouble(minBitrate)) {
                txtQuality.setText(getResources().getString(R.string.network_quality_poor));
                txtQuality.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_Chat));
            } else if (networkQualityRange > Double.parseDouble(minBitrate) && networkQualityRange < Double.parseDouble(maxBitrate)) {
                txtQuality.setText(getResources().getString(R.string.network_quality_good));
                txtQuality.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.log_orange));
            } else if (networkQualityRange > Double.parseDouble(maxBitrate)) {
                txtQuality.setText(getResources().getString(R.string.network_quality_excellent));
                txtQuality.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_chat));
            } else {
                txtQuality.setText(getResources().getString(R.string.network_quality_good));
                txtQuality.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.log_orange));
            }
        }
    }

    /**
     * Cancels the repeating connectivity check and drops the handler, so later calls find null and
     * do nothing.
     */
    public void removeHandlers() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(runnable);
            timerHandler = null;
        }
    }


    NetworkSpeedCheck speedCheck = new NetworkSpeedCheck();
    /**
     * Forwards each frame to the current target, or drops it while the target is null. Both
     * methods are synchronized because frames arrive on a WebRTC thread while setTarget is called
     * from the main thread, and a frame is never delivered to a renderer after setTarget(null)
     * returns.
     */
    public static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
