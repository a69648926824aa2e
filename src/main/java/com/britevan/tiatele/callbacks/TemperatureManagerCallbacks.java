package com.britevan.tiatele.callbacks;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Readings of a thermometer: the value and its unit, "C" or "F".
 */
public interface TemperatureManagerCallbacks extends BleManagerCallbacks {

    void onTemperatureValueReceived(BluetoothDevice device, double value, String unit);
}
