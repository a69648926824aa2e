/*
 * Stand-in for org.webrtc.IceCandidate of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project.
 */
package org.webrtc;

/**
 * One ICE candidate: the media section it belongs to (by id and index) and its SDP line.
 */
public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
