/*
 * Drives a single peer connection through a fixed order of calls: createPeerConnectionFactory,
 * then createPeerConnection, then the offer and answer exchange with setRemoteDescription and
 * addRemoteIceCandidate, and last close. Each public method except enableStatsEvents only queues a
 * task on the single-thread executor, so the factory, connection, tracks and capturer fields are
 * touched on one thread, in the order the calls were made. Engine callbacks from the connection
 * observer and the SDP observers are passed on to PeerConnectionEvents. A created description is
 * set locally before it is reported, and a remote offer is reported once it is set. A Timer feeds
 * statistics requests into the same executor until close cancels it and shuts the executor down.
 */
package com.britevan.tiatele.WebRtcUtils;

import android.content.Context;
import android.util.Log;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One 1:1 call's peer connection over the org.webrtc engine. Every call runs in order on one
 * worker thread, and the results come back through {@link PeerConnectionEvents} on that thread.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    /**
     * Capture size and rate used whenever the matching parameter is 0; see captureWidth,
     * captureHeight and captureFps.
     */
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int HD_VIDEO_FPS = 30;

    /** True while this side re-offers to restart ICE; its description is then sent as an offer. */
    public boolean isIceRestart;

    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    /**
     * After close shuts this executor down, execute throws RejectedExecutionException, so any
     * public call queued after close fails in the caller rather than running.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private VideoCapturer videoCapturer;
    /**
     * Lets startVideoSource and stopVideoSource act only on a real change, so capture is never
     * started or stopped twice in a row by them.
     */
    private boolean videoCapturerStopped;
    private MediaStreamTrack localAudioTrack;
    private MediaStreamTrack localVideoTrack;
    /**
     * Read and replaced only under the client's lock in enableStatsEvents; null while statistics
     * are off.
     */
    private Timer statsTimer;

    /**
     * Call parameters. Only the video switch and capture size are read: the codec, bitrate and
     * audio-processing settings belong to a media engine that the org.webrtc stand-in does not have.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;

        /**
         * A 0 in videoWidth, videoHeight or videoFps is kept as is and turned into the HD default
         * (1280, 720, 30 frames per second) only when capture starts.
         */
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        boolean useLegacyAudioDevice, DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
        }
    }

    /** Settings of a data channel; the calls open none. */
    public static class DataChannelParameters {
    }

    /** Results of the peer connection, reported on the client's worker thread. */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed(boolean isRemoteHangUp);

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);

        /** A remote offer was set; the receiver answers it. */
        void onRemoteDescription(SessionDescription sdp);

        void onIceFailed();

        void onIceChecking();

        VideoCapturer onReNegotiation();
    }

    /**
     * appContext and eglBase are not kept; nothing runs until createPeerConnectionFactory is
     * called.
     */
    public PeerConnectionClient(Context appContext, EglBase eglBase,
                                PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        // Built on the worker, so a createPeerConnection queued after this call always finds the
        // factory; one queued before finds null and reports an error.
        executor.execute(() -> factory = new PeerConnectionFactory(options));
    }

    /**
     * Builds the connection with the ICE servers of the signaling parameters, adds the local audio
     * track and, for a video call with a capturer, the video track, and starts capturing.
     */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks,
                                     VideoCapturer videoCapturer, SignalingParameters signalingParameters) {
        executor.execute(() -> {
            if (factory == null) {
                reportError("Peer connection factory is not created");
                return;
            }
            // ICE candidates and ICE state changes of this connection go to connectionObserver.
            peerConnection = factory.createPeerConnection(signalingParameters.iceServers, connectionObserver);
            // The audio track is added for every call, with or without video.
            localAudioTrack = factory.createAudioTrack("ARDAMSa0");
            peerConnection.addTrack(localAudioTrack);
            // The capturer is kept even when video is off, so switchCamera, changeCaptureFormat
            // and close can still reach it.
            this.videoCapturer = videoCapturer;
            if (peerConnectionParameters.videoCallEnabled && videoCapturer != null) {
                localVideoTrack = factory.createVideoTrack("ARDAMSv0");
                peerConnection.addTrack(localVideoTrack);
                // Example: parameters of 0, 0 and 0 capture at 1280 by 720 and 30 frames per
                // second; 640, 480 and 15 are used as given.
                videoCapturer.startCapture(captureWidth(), captureHeight(), captureFps());
                videoCapturerStopped = false;
            }
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            // Before createPeerConnection has run, or after the connection is closed, the request
            // is dropped without any event.
            if (peerConnection != null) {
                // A new CreateObserver for each request: success sets the offer as the local
                // description and reports it through onLocalDescription, failure goes to
                // onPeerConnectionError.
                peerConnection.createOffer(new CreateObserver());
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null) {
                // Same path as createOffer; queued after setRemoteDescription, it runs only once
                // that task has started the setting of the remote offer.
                peerConnection.createAnswer(new CreateObserver());
            }
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection == null) {
                return;
            }
            peerConnection.setRemoteDescription(new SetObserver() {
                @Override
                public void onSetSuccess() {
                    // Only an offer is reported, so the receiver can answer it; a set answer ends
                    // the exchange with no event.
                    if (sdp.type == SessionDescription.Type.OFFER) {
                        events.onRemoteDescription(sdp);
                    }
                }
            }, sdp);
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            // A false result from addIceCandidate is only logged, not reported as an error.
            if (peerConnection != null && !peerConnection.addIceCandidate(candidate)) {
                Log.w(TAG, "Remote candidate not added: " + candidate.sdp);
            }
        });
    }

    /** While enabled, reports the connection's statistics every periodMs milliseconds. */
    public void enableStatsEvents(boolean enable, int periodMs) {
        // Locking on the client keeps two callers from each creating a timer and leaving one of
        // them running.
        synchronized (this) {
            // Any running timer is cancelled first, so calling again with a new period replaces it
            // and calling with false just stops it.
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (enable) {
                statsTimer = new Timer();
                // The first run is immediate, then one every periodMs; Timer.schedule throws
                // IllegalArgumentException for a period of 0 or less, so enabling needs a positive
                // periodMs.
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread: it skips a shut-down executor and
                        // hands the fetch to the worker so peerConnection is read there.
                        if (executor.isShutdown()) {
                            return;
                        }
                        executor.execute(() -> {
                            if (peerConnection != null) {
                                events.onPeerConnectionStatsReady(peerConnection.getStats());
                            }
                        });
                    }
                }, 0, periodMs);
            }
        }
    }

    public void setVideoEnabled(boolean enable) {
        executor.execute(() -> {
            if (localVideoTrack != null) {
                // Disabling the track leaves the camera capturing; stopVideoSource is what stops
                // capture itself.
                localVideoTrack.setEnabled(enable);
            }
        });
    }

    /** Turns the microphone's track on or off. */
    public void addRemoveAudioTrack(boolean enable) {
        executor.execute(() -> {
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enable);
            }
        });
    }

    public void switchCamera() {
        executor.execute(() -> {
            // Only a camera capturer can switch; any other capturer, or none, is ignored.
            if (videoCapturer instanceof org.webrtc.CameraVideoCapturer) {
                ((org.webrtc.CameraVideoCapturer) videoCapturer).switchCamera();
            }
        });
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        executor.execute(() -> {
            if (videoCapturer != null) {
                // The stored parameters stay unchanged, so a later startVideoSource captures at
                // the configured size and rate again, not at this format.
                videoCapturer.changeCaptureFormat(width, height, framerate);
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && videoCapturerStopped) {
                videoCapturer.startCapture(captureWidth(), captureHeight(), captureFps());
                videoCapturerStopped = false;
            }
        });
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && !videoCapturerStopped) {
                videoCapturer.stopCapture();
                videoCapturerStopped = true;
            }
        });
    }

    /** Ends the call: stops the statistics, the connection and the capturer, then the worker. */
    public void close(boolean isRemoteHangUp) {
        // A second close returns here, because the first one has already shut the executor down,
        // so onPeerConnectionClosed fires at most once.
        if (executor.isShutdown()) {
            return;
        }
        // Stopped before shutdown so the timer no longer hands work to the worker.
        enableStatsEvents(false, 0);
        // Queued behind any pending tasks, which still run before the connection closes.
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.close();
                peerConnection = null;
            }
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
                videoCapturer.dispose();
                videoCapturer = null;
            }
            factory = null;
            // Reported last, after the connection and the capturer are released.
            events.onPeerConnectionClosed(isRemoteHangUp);
        });
        // shutdown lets the queued close task finish and then ends the worker thread; it does not
        // wait for that task.
        executor.shutdown();
    }

    private int captureWidth() {
        // Only 0 falls back to the default; any other value is passed to the capturer as given.
        return peerConnectionParameters.videoWidth == 0 ? HD_VIDEO_WIDTH : peerConnectionParameters.videoWidth;
    }

    private int captureHeight() {
        return peerConnectionParameters.videoHeight == 0 ? HD_VIDEO_HEIGHT : peerConnectionParameters.videoHeight;
    }

    private int captureFps() {
        return peerConnectionParameters.videoFps == 0 ? HD_VIDEO_FPS : peerConnectionParameters.videoFps;
    }

    /**
     * Logged and handed to the listener; nothing is torn down here.
     */
    private void reportError(String description) {
        Log.e(TAG, description);
        events.onPeerConnectionError(description);
    }

    private final PeerConnection.Observer connectionObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            Log.d(TAG, "ICE connection state: " + newState);
            // Any other state is only logged.
            switch (newState) {
                case CHECKING:
                    events.onIceChecking();
                    break;
                case CONNECTED:
                    events.onIceConnected();
                    break;
                case DISCONNECTED:
                    events.onIceDisconnected();
                    break;
                case FAILED:
                    events.onIceFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /** Reports failures; a subclass says what a success means. */
    private abstract class SetObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("Failed to create the description: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("Failed to set the description: " + error);
        }
    }

    /** Sets a created offer or answer as the local description and then reports it. */
    private class CreateObserver extends SetObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The connection may have been closed between the request and this callback; the
            // description is then dropped.
            if (peerConnection == null) {
                return;
            }
            peerConnection.setLocalDescription(new SetObserver() {
                @Override
                public void onSetSuccess() {
                    // The listener gets the description only once it is set locally, so it is
                    // never sent before the engine has accepted it.
                    events.onLocalDescription(sdp);
                }
            }, sdp);
        }

        @Override
        public void onSetSuccess() {
        }
    }
}
