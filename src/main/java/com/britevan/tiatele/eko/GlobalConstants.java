/*
 * Holds app-wide constants: ECG and audio sampling rates, the key that carries a device between
 * activities, and flags.
 */
package com.britevan.tiatele.eko;

public class GlobalConstants {

    public static final int ECG_SAMPLING_RATE = 500;
    public static final int AUDIO_SAMPLING_RATE = 4000;

    public static final String BUNDLE_PARAMS = "BUNDLE_PARAMS";

    public static final String UNKNOWN_DEVICE = "UNKNOWN_DEVICE";

    public static final Boolean DEBUG = true;

}
