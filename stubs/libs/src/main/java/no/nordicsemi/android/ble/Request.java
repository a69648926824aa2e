/*
 * Stand-in for the Request class of Nordic Semiconductor's Android BLE Library, 1.x API (not
 * served by any registry in that version). Written from its callers in this project.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One GATT operation, queued by a manager's initGatt or enqueue and run by {@link BleManager}
 * one at a time.
 */
public final class Request {

    enum Type {
        ENABLE_NOTIFICATIONS,
        ENABLE_INDICATIONS,
        READ,
        WRITE
    }

    final Type type;
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;

    private Request(final Type type, final BluetoothGattCharacteristic characteristic, final byte[] value) {
        this.type = type;
        this.characteristic = characteristic;
        this.value = value;
    }

    public static Request newEnableNotificationsRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic, null);
    }

    public static Request newEnableIndicationsRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_INDICATIONS, characteristic, null);
    }

    public static Request newReadRequest(final BluetoothGattCharacteristic characteristic) {
        return new Request(Type.READ, characteristic, null);
    }

    public static Request newWriteRequest(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        return new Request(Type.WRITE, characteristic, value);
    }
}
