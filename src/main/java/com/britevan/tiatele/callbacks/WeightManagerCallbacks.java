package com.britevan.tiatele.callbacks;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Readings of a weight scale: the weight as text and its unit, "kg" or "lb".
 */
public interface WeightManagerCallbacks extends BleManagerCallbacks {

    void onWeightMeasurementRead(BluetoothDevice device, String weight, String unit);

    /**
     * The scale ended its session without a weight.
     */
    void onWeightMeasurementNotGetting();
}
