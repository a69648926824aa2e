/*
 * Stand-in for org.webrtc.MediaStreamTrack of the WebRTC media engine (not served by any
 * registry). Written from its callers in this project. A track carries no media here; it keeps
 * whether the local side sends it.
 */
package org.webrtc;

public class MediaStreamTrack {

    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String kind;
    private final String id;
    private volatile boolean enabled = true;

    MediaStreamTrack(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    public String kind() {
        return kind;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
