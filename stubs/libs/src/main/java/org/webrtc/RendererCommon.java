/*
 * Stand-in for org.webrtc.RendererCommon of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project.
 */
package org.webrtc;

public class RendererCommon {

    /** How a frame is fitted into its view. */
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }

    /** Events of a renderer, handed to {@link SurfaceViewRenderer#init}; the callers pass none. */
    public interface RendererEvents {
    }
}
