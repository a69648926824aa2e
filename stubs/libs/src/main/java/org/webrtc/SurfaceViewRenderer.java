/*
 * Stand-in for org.webrtc.SurfaceViewRenderer of the WebRTC media engine (not served by any
 * registry). Written from its callers in this project. A renderer is not rebuilt: this is a plain
 * SurfaceView that takes the renderer's settings and the frames sent to it, and draws nothing.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void release() {
    }

    /** The stand-in engine's frames have no content, so there is nothing to draw. */
    @Override
    public void onFrame(VideoFrame frame) {
    }
}
