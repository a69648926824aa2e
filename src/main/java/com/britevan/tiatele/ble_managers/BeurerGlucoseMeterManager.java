package com.britevan.tiatele.ble_managers;

import android.content.Context;

/**
 * BLE manager for the Beurer GL50 EVO glucose meter. It speaks the standard Glucose service, so
 * it reads and decodes like {@link GlucoseMeterManager}.
 */
public class BeurerGlucoseMeterManager extends GlucoseMeterManager {

    private static BeurerGlucoseMeterManager managerInstance = null;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized BeurerGlucoseMeterManager getGlucoseManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new BeurerGlucoseMeterManager(context);
        }
        return managerInstance;
    }

    public BeurerGlucoseMeterManager(Context context) {
        super(context);
    }
}
