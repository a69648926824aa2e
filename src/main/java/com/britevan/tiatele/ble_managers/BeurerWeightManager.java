package com.britevan.tiatele.ble_managers;

import android.content.Context;

import java.util.UUID;

/**
 * BLE manager for the Beurer BF700 scale. Beurer's own protocol is not known here: this reads the
 * Weight Measurement layout of {@link WeightManager} from notifications on characteristic 0xFFE1
 * of service 0xFFE0 (the service the vitals screen scans for), and reports a session that ends
 * without a weight.
 */
public class BeurerWeightManager extends WeightManager {

    public static final UUID BEURER_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID BEURER_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static BeurerWeightManager managerInstance = null;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized BeurerWeightManager getWeightManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new BeurerWeightManager(context);
        }
        return managerInstance;
    }

    public BeurerWeightManager(Context context) {
        super(context);
        serviceUuid = BEURER_SERVICE_UUID;
        measurementUuid = BEURER_MEASUREMENT_CHARACTERISTIC_UUID;
        reportMissingWeight = true;
    }
}
