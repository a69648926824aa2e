package com.britevan.tiatele.ble_managers;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * BLE manager for the Beurer PO60 oximeter. Beurer's own protocol is not known here: this reads
 * notifications on characteristic 0xFF02 of service 0xFF12, each starting with SpO2 (uint8) and
 * pulse rate (uint8). One reading is delivered per measuring session: pulseMeasured is set after
 * it, and the vitals screen clears it when the session is switched off.
 */
public class BeurerPulseOxiManager extends PulseOxiManager {

    public static final UUID PULSE_OXI_SERVICE_UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private static final UUID PULSE_OXI_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static boolean pulseMeasured = false;
    private static BeurerPulseOxiManager managerInstance = null;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized BeurerPulseOxiManager getPulseOxiManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new BeurerPulseOxiManager(context);
        }
        return managerInstance;
    }

    public BeurerPulseOxiManager(Context context) {
        super(context, PULSE_OXI_SERVICE_UUID, PULSE_OXI_MEASUREMENT_CHARACTERISTIC_UUID);
    }

    @Override
    protected void onMeasurement(final byte[] value) {
        if (value == null || value.length < 2) {
            Log.e("tiamdmobile", "Invalid oximetry value");
            return;
        }
        if (pulseMeasured) {
            return;
        }
        pulseMeasured = true;
        mCallbacks.onPulseRateMeasurementRead(String.valueOf(value[1] & 0xFF), String.valueOf(value[0] & 0xFF));
    }
}
