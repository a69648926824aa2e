/*
 * Stand-in for org.webrtc.PeerConnectionFactory of the WebRTC media engine (not served by any
 * registry). Written from its callers in this project.
 */
package org.webrtc;

import java.util.List;

/**
 * Makes the peer connections and local tracks of the stand-in engine.
 */
public class PeerConnectionFactory {

    /** Settings of the factory; the callers set none. */
    public static class Options {
    }

    public PeerConnectionFactory(Options options) {
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(iceServers, observer);
    }

    public MediaStreamTrack createAudioTrack(String id) {
        return new MediaStreamTrack(MediaStreamTrack.AUDIO_TRACK_KIND, id);
    }

    public MediaStreamTrack createVideoTrack(String id) {
        return new MediaStreamTrack(MediaStreamTrack.VIDEO_TRACK_KIND, id);
    }
}
