/*
 * Shows an in-call picture-in-picture window over other apps, with remote video in a small view
 * and local video in a full view. Both are drawn through renderers, sinks and a peer connection
 * client held by TiaPerpheralApp. onCreate inflates the layout, fetches those shared objects,
 * points the proxy sinks at this window's renderers, wires touch handling and then adds the
 * window. Dragging moves the window, a short tap opens MeetingService and stops this service, and
 * the close icon or a failed ICE check hangs up, resets Session call flags and stops the service.
 * onDestroy detaches whatever is still attached and removes the window.
 */
package com.britevan.tiatele.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.WebRtcUtils.PeerConnectionClient;
import com.britevan.tiatele.app.TiaPerpheralApp;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

public class VideoViewService extends Service implements PeerConnectionClient.PeerConnectionEvents {
    private View videoView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams paramsMaster;
    private RelativeLayout rootLayout;
    private ImageView imgViewClose;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, read by ACTION_MOVE to compute the drag
     * offset.
     */
    float initialTouchX = 0;
    float initialTouchY = 0;
    private EglBase rootEglBase;
    private SurfaceViewRenderer pipVideoView;
    private SurfaceViewRenderer localRenderer;
    /**
     * Shared sinks from TiaPerpheralApp; this service only retargets them, so frames reach
     * whichever renderer was set last.
     */
    private MeetingService.ProxyVideoSink localProxyRenderer;
    private MeetingService.ProxyVideoSink remoteProxyRenderer;
    public PeerConnectionClient peerConnectionClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflate the layout for the pip view
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the view becomes the root of its own overlay window.
        videoView = inflater.inflate(R.layout.layout_video_view, null);

        // Default layout params for the PIP
        paramsMaster = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT
        );
        pipVideoView = videoView.findViewById(R.id.pip_video_view);
        localRenderer = videoView.findViewById(R.id.fullscreen_video_view);
        rootLayout = videoView.findViewById(R.id.rootLayout);
        imgViewClose = videoView.findViewById(R.id.imgView);

        // Views must be looked up first, since setVideoData initialises them and initViews
        // attaches listeners to them.
        setVideoData();
        initViews();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Adding a TYPE_APPLICATION_OVERLAY window needs the draw-over-other-apps permission.
        // FLAG_NOT_FOCUSABLE keeps key input going to the window below, while touches on this one
        // still arrive.
        windowManager.addView(videoView, paramsMaster);
    }



    private void setVideoData() {

        // Uses the app's single EGL context, so both renderers here can draw frames produced under
        // it.
        rootEglBase = TiaPerpheralApp.getInstance().getEglBase();
        localProxyRenderer = TiaPerpheralApp.getInstance().getLocalProxyRenderer();
        remoteProxyRenderer = TiaPerpheralApp.getInstance().getRemoteProxyRenderer();
        peerConnectionClient =  TiaPerpheralApp.getInstance().getPeerConnectionClient();
        // A renderer must be initialised with the EGL context before a sink is pointed at it.
        pipVideoView.init(rootEglBase.getEglBaseContext(), null);
        pipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        pipVideoView.setEnableHardwareScaler(true);

        pipVideoView.setMirror(false);

        localRenderer.init(rootEglBase.getEglBaseContext(), null);
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localRenderer.setZOrderMediaOverlay(true);
        localRenderer.setEnableHardwareScaler(true);


        // Redirects the shared sinks: remote frames now go to the small pip view and local frames
        // to the full view.
        remoteProxyRenderer.setTarget(pipVideoView);
        localProxyRenderer.setTarget(localRenderer);
        localRenderer.setMirror(false);


    }

    private void initViews() {
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            // A press shorter than 200 ms, measured from ACTION_DOWN to ACTION_UP, counts as a
            // tap.
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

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
                        // Example: a down at time 1000 and an up at 1150 give 150, which is under
                        // 200, so the call screen opens and this overlay stops; a longer press
                        // only ends a drag. Time alone decides, so a quick flick also counts as a
                        // tap.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            setMaximizeMode();
                            stopSelf();
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's travel. For
                        // example, a window at x 100 with touch down at raw 300 and the finger now
                        // at 350 gives x 150.
                        int x = initialX + (int) (event.getRawX() - initialTouchX);
                        int y = initialY + (int) (event.getRawY() - initialTouchY);
                        //Update the layout with new X & Y coordinate
                        paramsMaster.x = x;
                        paramsMaster.y = y;
                        windowManager.updateViewLayout(rootLayout, paramsMaster);
                        return true;
                }
                return false;
            }
        });
        // The close icon ends the whole call, not just the overlay.
        imgViewClose.setOnClickListener(view -> disconnectCall());
    }
    private void setMaximizeMode() {
        // Starts MeetingService with the from_pip_mode extra set to true; the caller then stops
        // this overlay.
        startActivity(new Intent(this, MeetingService.class).putExtra("from_pip_mode", true));
    }
    private void disconnectCall(){

            Log.d("italysocket", "Disconnect ..");
            // Sinks are detached before the renderers are released, so no frame is delivered to a
            // released renderer.
            remoteProxyRenderer.setTarget(null);
            localProxyRenderer.setTarget(null);
            if (localRenderer != null) {
                localRenderer.release();
                localRenderer= null;
            }
            if (pipVideoView != null) {
                pipVideoView.release();
                pipVideoView = null;
            }
            Log.d("italysocket", "Audio Disconnect ..");
            // Releases the EglBase and closes the peer connection client obtained from
            // TiaPerpheralApp; only this service's own fields are set to null.
            if (rootEglBase != null) {
                rootEglBase.release();
                rootEglBase = null;
            }
            if (peerConnectionClient != null) {
                peerConnectionClient.close(true);
                peerConnectionClient = null;
            }
            // A call from RC gets the emergency hang-up message. Otherwise a call from web or to a
            // doctor gets the plain one, and any other call sends nothing.
            if(Session.isCallFromRC()){
                Log.d("italysocket", "sendRapidEmeregencyHangUp: ");
                SocketConnection.sendRapidEmeregencyHangUp();
            }else if(Session.isCallFromWebRR()||Session.isCallToDoctor()){
                Log.d("italysocket", "sendHangUp: ");
                SocketConnection.sendHangUp();
            }
            // Resets each call flag and identifier listed here to false or empty, so the next call
            // starts from these cleared Session values.
            Session.setIsCalling(false);
            Session.setIsNormalCallFromWeb(false);
            Session.setIsCallForwarding(false);
            Session.setIsIceConnected(false);
            Session.setIsEmergencyFromMobile(false);
            Session.setCallDropped(false);
            Session.setPatientName("");
            Session.setReceiverId("");
            Session.setEmergencyId("");
            Session.setCallFromRC(false);
            Session.setCallFromWebRR(false);
            Session.setCallToDoctor(false);
            // stopSelf leads to onDestroy, which finds the renderers already null and only removes
            // the window.
            stopSelf();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared sinks are detached before the renderers of this window are released.
        if (pipVideoView != null) {
            remoteProxyRenderer.setTarget(null);
            pipVideoView.release();
            pipVideoView = null;
        }
        if (localRenderer != null) {
            localProxyRenderer.setTarget(null);
            localRenderer.release();
            localRenderer = null;
        }
        // The window is removed whichever path stopped the service.
        if (windowManager != null) {
            windowManager.removeView(videoView);
        }
    }
    @Override
    public void onIceConnected() {
        Log.d("italysocket", "VideoPIP onIceConnected: ");
        // Reattaches the remote sink to the pip view once ICE connects.
        remoteProxyRenderer.setTarget(pipVideoView);
        pipVideoView.setMirror(false);
    }
    @Override
    public void onIceDisconnected() {
        // Only logs; the overlay stays up and nothing is detached.
        Log.d("italysocket", "VideoPIP onIceConnected: ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This and the other empty PeerConnectionEvents callbacks below change nothing here.
     */
    @Override
    public void onLocalDescription(SessionDescription sdp) {

    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {

    }

    @Override
    public void onPeerConnectionClosed(boolean isDisconnected) {

    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    @Override
    public void onPeerConnectionError(String description) {

    }

    @Override
    public VideoCapturer onReNegotiation() {
        // Supplies no capturer on renegotiation.
        return null;
    }

    @Override
    public void onRemoteDescription(SessionDescription sdp) {

    }
    @Override
    public void onIceFailed() {
        Log.d("italysocket", "VideoPIP onIceFailed: ");
        // A failed ICE check is handled like the close icon: the call is hung up and the overlay
        // stops.
        disconnectCall();

    }

    @Override
    public void onIceChecking() {

    }
}
