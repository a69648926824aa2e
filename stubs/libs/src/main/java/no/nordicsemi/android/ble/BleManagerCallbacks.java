/*
 * Stand-in for the BleManagerCallbacks interface of Nordic Semiconductor's Android BLE Library,
 * 1.x API (not served by any registry in that version). Written from its callers in this project.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Connection events that a {@link BleManager} reports to its owner. Device-specific managers
 * extend this interface with their reading callbacks.
 */
public interface BleManagerCallbacks {

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    /**
     * The link dropped without a disconnect having been asked for.
     */
    void onLinklossOccur(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound);

    /**
     * All requests returned by initGatt have been run.
     */
    void onDeviceReady(BluetoothDevice device);

    boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device);

    void onBatteryValueReceived(BluetoothDevice device, int value);

    void onBondingRequired(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    void onError(BluetoothDevice device, String message, int errorCode);

    /**
     * The device lacks the service that the manager needs; the manager disconnects.
     */
    void onDeviceNotSupported(BluetoothDevice device);
}
