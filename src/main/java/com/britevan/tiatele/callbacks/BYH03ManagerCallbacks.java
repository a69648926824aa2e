package com.britevan.tiatele.callbacks;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Readings of the BYH03 height and weight scale: weight in kg and height in cm, as text.
 */
public interface BYH03ManagerCallbacks extends BleManagerCallbacks {

    void onBYH03WeightMeasurementRead(BluetoothDevice device, String weight, String unit);

    void onBYH03HeightMeasured(BluetoothDevice device, String height, String unit);

    /**
     * The scale ended its session without a reading.
     */
    void onBYH03NotGettingMeasured();
}
