/*
 * Wraps one Android BluetoothDevice and its BluetoothGatt. connect opens an LE link, and every
 * stack callback is reposted to the handler: connection changes go to the package-level central,
 * while discovery and value updates go to the Callback passed to connect. The gatt field is null
 * until connect and again after close, so public operations check it first and return null or
 * false when there is no link. setNotify, nextDescriptorWrite and onDescriptorWrite share the
 * queue and the busy flag so that at most one descriptor write is outstanding. The central field
 * has to be assigned before connect, because connection events use it without a null check.
 */
package com.dorsazo.library.blessed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * One remote device, as a thin wrapper of its GATT connection. Events are delivered on the
 * central's handler; enabling notifications is queued, one descriptor write at a time.
 */
public class BluetoothPeripheral {

    /**
     * Descriptor that setNotify writes to switch a characteristic's notifications or indications
     * on or off.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Events of one peripheral.
     */
    public abstract static class Callback {
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {
        }

        public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic) {
        }
    }

    private final BluetoothDevice device;
    private final Handler handler;
    /**
     * Descriptors waiting to be written; each entry already carries the value that setNotify chose
     * for it.
     */
    private final Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();
    /**
     * True from a write the stack accepted until its onDescriptorWrite arrives; close resets it to
     * false.
     */
    private boolean descriptorWriteBusy;
    private BluetoothGatt gatt;
    private Callback callback;
    BluetoothCentral central;

    BluetoothPeripheral(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * Returns null when not connected, when the service is absent, or when the service lacks the
     * characteristic.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    /**
     * Sets the write type and value on the characteristic object and starts the write at once,
     * without going through the descriptor queue; the result only says whether the stack accepted
     * the request.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setWriteType(writeType);
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Turns notifications, or indications where the characteristic offers only those, on or off.
     */
    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        // Registers the characteristic locally with the stack; the remote side only starts sending
        // after the descriptor write below.
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
        if (descriptor == null) {
            return false;
        }
        // Indications are chosen only when PROPERTY_NOTIFY is absent. With both notify and
        // indicate set, ENABLE_NOTIFICATION_VALUE is written; with indicate alone,
        // ENABLE_INDICATION_VALUE. Disabling always writes DISABLE_NOTIFICATION_VALUE.
        boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
        descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Returns true once the descriptor is queued, before its write has started or succeeded.
        descriptorQueue.add(descriptor);
        nextDescriptorWrite();
        return true;
    }

    private void nextDescriptorWrite() {
        // Starts queued writes until one is accepted. A descriptor whose write the stack refuses
        // is polled off and dropped, and the loop moves on to the next. An empty queue or a
        // pending write leaves the loop idle.
        while (!descriptorWriteBusy && !descriptorQueue.isEmpty()) {
            descriptorWriteBusy = gatt.writeDescriptor(descriptorQueue.poll());
        }
    }

    void connect(Context context, Callback peripheralCallback) {
        callback = peripheralCallback;
        // autoConnect false asks for a direct connection attempt, and the LE transport is
        // requested explicitly.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Only asks the stack to disconnect; the gatt stays open until close, and the disconnect is
     * reported through onConnectionStateChange.
     */
    void cancelConnection() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Releases the gatt and drops pending descriptor writes, so a later connect starts with an
     * empty queue and no write marked busy.
     */
    void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        descriptorQueue.clear();
        descriptorWriteBusy = false;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // A successful connect tells the central first and then starts service discovery. A
            // disconnected state is passed on together with the stack's status. Any other
            // combination is ignored.
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    central.onPeripheralConnected(BluetoothPeripheral.this);
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    central.onPeripheralDisconnected(BluetoothPeripheral.this, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Forwarded whatever the status, so the callback also hears about failed discoveries.
            handler.post(() -> callback.onServicesDiscovered(BluetoothPeripheral.this));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Clearing the flag on the handler before draining the queue keeps writes in order,
            // one after another. A failed write still advances the queue, and the null check stops
            // further writes once close has run.
            handler.post(() -> {
                descriptorWriteBusy = false;
                if (gatt != null) {
                    nextDescriptorWrite();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is read when the stack reports it, not later when the posted task runs.
            final byte[] value = characteristic.getValue();
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, value, characteristic));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The overload that is handed the value directly goes to the same callback.
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, value, characteristic));
        }
    };
}
