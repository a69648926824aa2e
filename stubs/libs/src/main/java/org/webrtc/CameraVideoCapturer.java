/*
 * Stand-in for org.webrtc.CameraVideoCapturer of the WebRTC media engine (not served by any
 * registry). Written from its callers in this project.
 */
package org.webrtc;

/**
 * A capturer fed by one of the device's cameras.
 */
public interface CameraVideoCapturer extends VideoCapturer {

    /** Events of the camera, handed to {@link CameraEnumerator#createCapturer}; the callers pass none. */
    interface CameraEventsHandler {
    }

    /** Moves to the next camera of the device. */
    void switchCamera();
}
