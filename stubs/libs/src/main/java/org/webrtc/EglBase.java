/*
 * Stand-in for org.webrtc.EglBase of the WebRTC media engine (not served by any registry). Written
 * from its callers in this project. The stand-in engine draws no frames, so there is no EGL
 * context behind it: the object only hands out the context token that renderers are initialised
 * with.
 */
package org.webrtc;

/**
 * The shared drawing context of a call's renderers.
 */
public class EglBase {

    /** Token that a renderer is initialised with. */
    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    /** Nothing is held, so nothing is freed. */
    public void release() {
    }
}
