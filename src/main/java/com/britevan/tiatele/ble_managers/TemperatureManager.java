package com.britevan.tiatele.ble_managers;

import android.content.Context;

/**
 * BLE manager for the Beurer FT95 thermometer. It speaks the standard Health Thermometer service,
 * so it reads and decodes like {@link ADTempManager}.
 */
public class TemperatureManager extends ADTempManager {

    private static TemperatureManager managerInstance = null;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized TemperatureManager getTempMManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new TemperatureManager(context);
        }
        return managerInstance;
    }

    public TemperatureManager(Context context) {
        super(context);
    }
}
