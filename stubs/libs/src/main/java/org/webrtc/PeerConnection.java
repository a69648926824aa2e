/*
 * Stand-in for org.webrtc.PeerConnection of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project. No media flows: the connection writes and checks SDP
 * text, offers one host candidate on the loopback address once its local description is set,
 * and counts as connected once both descriptions are set and the remote side's first candidate
 * has arrived. Observers are called on the caller's thread.
 */
package org.webrtc;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Imitates a WebRTC peer connection with no network or media. Unlike the real engine, which
 * gathers candidates and runs ICE checks in the background, this one calls its observers from
 * inside the calling method. It offers only one loopback host candidate, and it moves from NEW
 * through CHECKING to CONNECTED at once, without testing any candidate.
 */
public class PeerConnection {

    /** A STUN or TURN server with its credentials. */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        CLOSED
    }

    /** Events of the connection. */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    private final List<IceServer> iceServers;
    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long sessionId = Math.abs(new Random().nextLong());
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.iceServers = new ArrayList<>(iceServers);
        this.observer = observer;
    }

    public synchronized void addTrack(MediaStreamTrack track) {
        tracks.add(track);
    }

    public synchronized void createOffer(SdpObserver sdpObserver) {
        if (iceConnectionState == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("The connection is closed");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp("actpass")));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver) {
        if (iceConnectionState == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("The connection is closed");
        } else if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("An answer needs a remote offer");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp("active")));
        }
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (!isSdp(sdp)) {
            sdpObserver.onSetFailure("Not a session description");
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        observer.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 " + address + " 9 typ host"));
        checkConnectivity();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (!isSdp(sdp)) {
            sdpObserver.onSetFailure("Not a session description");
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        checkConnectivity();
    }

    /** Candidates that arrive before the remote description are kept until it is set. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        // A candidate is refused only when the connection is closed or its line is null or lacks
        // the "candidate:" prefix. The line is not parsed or matched to a media section. WebRTC
        // instead rejects candidates that arrive before a remote description.
        if (iceConnectionState == IceConnectionState.CLOSED || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) {
            return false;
        }
        remoteCandidates.add(candidate);
        checkConnectivity();
        return true;
    }

    public synchronized StatsReport[] getStats() {
        List<StatsReport.Value> values = new ArrayList<>();
        values.add(new StatsReport.Value("iceConnectionState", iceConnectionState.name()));
        values.add(new StatsReport.Value("iceServers", String.valueOf(iceServers.size())));
        values.add(new StatsReport.Value("remoteCandidates", String.valueOf(remoteCandidates.size())));
        for (MediaStreamTrack track : tracks) {
            values.add(new StatsReport.Value(track.id() + ".enabled", String.valueOf(track.enabled())));
        }
        return new StatsReport[]{new StatsReport("connection", "transport", System.currentTimeMillis(),
                values.toArray(new StatsReport.Value[0]))};
    }

    public synchronized void close() {
        if (iceConnectionState != IceConnectionState.CLOSED) {
            setState(IceConnectionState.CLOSED);
        }
    }

    private void checkConnectivity() {
        if (iceConnectionState == IceConnectionState.NEW && localDescription != null
                && remoteDescription != null && !remoteCandidates.isEmpty()) {
            setState(IceConnectionState.CHECKING);
            setState(IceConnectionState.CONNECTED);
        }
    }

    private void setState(IceConnectionState state) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
    }

    private static boolean isSdp(SessionDescription sdp) {
        return sdp != null && sdp.type != null && sdp.description != null && sdp.description.startsWith("v=0");
    }

    /** One media section per local track, bundled on one transport. */
    private String writeSdp(String setupRole) {
        StringBuilder sdp = new StringBuilder("v=0\r\n")
                .append("o=- ").append(sessionId).append(" 2 IN IP4 0.0.0.0\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        for (int mid = 0; mid < tracks.size(); mid++) {
            boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(tracks.get(mid).kind());
            sdp.append(audio ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" : "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:").append(mid).append("\r\n")
                    .append("a=setup:").append(setupRole).append("\r\n")
                    .append("a=sendrecv\r\n")
                    .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
        }
        return sdp.toString();
    }
}
