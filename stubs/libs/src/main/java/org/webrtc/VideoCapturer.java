/*
 * Stand-in for org.webrtc.VideoCapturer of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project.
 */
package org.webrtc;

/**
 * A source of local video, started and stopped by the peer connection client.
 */
public interface VideoCapturer {

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();
}
