/*
 * Stand-in for org.webrtc.VideoFrame of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project. The stand-in engine carries no media, so a frame has
 * no content; sinks only pass frames on.
 */
package org.webrtc;

public class VideoFrame {
}
