package com.britevan.tiatele.constants;

/**
 * Options of the WebRTC call screen.
 */
public class WebRTCConstants {

    /**
     * Shows the capture-quality slider on a video call.
     */
    public static boolean captureQualitySlider = false;
}
