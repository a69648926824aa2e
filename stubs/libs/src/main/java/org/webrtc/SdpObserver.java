/*
 * Stand-in for org.webrtc.SdpObserver of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project.
 */
package org.webrtc;

/**
 * Result of creating or setting a session description on a {@link PeerConnection}.
 */
public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
