package com.britevan.tiatele.callbacks;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Readings of a pulse oximeter: pulse rate and SpO2, both as text.
 */
public interface PulseOxiManagerCallbacks extends BleManagerCallbacks {

    void onPulseRateMeasurementRead(String pulseRate, String spo2);
}
