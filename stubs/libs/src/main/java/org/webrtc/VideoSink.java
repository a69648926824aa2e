/*
 * Stand-in for org.webrtc.VideoSink of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project.
 */
package org.webrtc;

/**
 * Receives the video frames of a track.
 */
public interface VideoSink {

    void onFrame(VideoFrame frame);
}
