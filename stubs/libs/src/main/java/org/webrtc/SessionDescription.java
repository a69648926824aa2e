/*
 * Stand-in for org.webrtc.SessionDescription of the WebRTC media engine (not served by any
 * registry). Written from its callers in this project.
 */
package org.webrtc;

/**
 * An SDP offer or answer: its type and its text.
 */
public class SessionDescription {

    public enum Type {
        OFFER,
        ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
