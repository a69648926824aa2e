package com.britevan.tiatele.ble_managers;

import android.content.Context;

/**
 * BLE manager for the A&D blood pressure monitor named A&D_TM. It speaks the standard Blood
 * Pressure service, so it reads and decodes like {@link BPMManager}.
 */
public class ANDBPManager extends BPMManager {

    private static ANDBPManager managerInstance = null;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized ANDBPManager getBPMManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new ANDBPManager(context);
        }
        return managerInstance;
    }

    public ANDBPManager(Context context) {
        super(context);
    }
}
