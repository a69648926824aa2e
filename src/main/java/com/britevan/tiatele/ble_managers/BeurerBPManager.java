package com.britevan.tiatele.ble_managers;

import android.content.Context;

/**
 * BLE manager for the Beurer BM77 blood pressure monitor. It speaks the standard Blood
 * Pressure service, so it reads and decodes like {@link BPMManager}.
 */
public class BeurerBPManager extends BPMManager {

    private static BeurerBPManager managerInstance = null;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized BeurerBPManager getBPMManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new BeurerBPManager(context);
        }
        return managerInstance;
    }

    public BeurerBPManager(Context context) {
        super(context);
    }
}
