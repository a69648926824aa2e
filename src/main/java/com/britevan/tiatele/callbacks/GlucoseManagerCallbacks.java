/*
 * Declares the events a glucose meter's manager sends its listener, on top of the BLE connection
 * events. They cover a new or changed GlucoseRecord, the count of stored records, and the start
 * and each possible end of a record-access operation, each tagged with its device.
 */
package com.britevan.tiatele.callbacks;

import android.bluetooth.BluetoothDevice;

import com.britevan.tiatele.ble_managers.GlucoseRecord;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Records and record-access operations of a glucose meter.
 */
public interface GlucoseManagerCallbacks extends BleManagerCallbacks {

    void onDatasetChanged(BluetoothDevice device, GlucoseRecord record);

    void onNumberOfRecordsRequested(BluetoothDevice device, int numberOfRecords);

    void onOperationStarted(BluetoothDevice device);

    void onOperationCompleted(BluetoothDevice device);

    void onOperationFailed(BluetoothDevice device);

    void onOperationAborted(BluetoothDevice device);

    void onOperationNotSupported(BluetoothDevice device);
}
