/*
 * Stand-in for org.webrtc.CameraEnumerator of the WebRTC media engine (not served by any
 * registry). Written from its callers in this project.
 */
package org.webrtc;

/**
 * Lists the device's cameras and makes a capturer for one of them.
 */
public interface CameraEnumerator {

    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
