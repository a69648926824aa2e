/*
 * Stand-in for the BleManager class of Nordic Semiconductor's Android BLE Library, 1.x API (not
 * served by any registry in that version; the served 2.x changed BleManager's generics,
 * initGatt and the link-loss callback). A small GATT client over android.bluetooth, written from
 * its callers in this project.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Connects to one device, discovers its services, runs the requests that the subclass returns
 * from initGatt one at a time, and hands notifications and indications to the subclass. Every
 * GATT event is handled on the main looper.
 *
 * @param <E> the callbacks that the subclass reports to
 */
public abstract class BleManager<E extends BleManagerCallbacks> {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    protected final Context mContext;
    protected E mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mDevice;
    private boolean mConnected;
    private boolean mUserDisconnected;

    public BleManager(final Context context) {
        mContext = context;
    }

    public void setGattCallbacks(final E callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Starts connecting at once. A link still open from an earlier device is closed first.
     */
    public void connect(final BluetoothDevice device) {
        if (mConnected && mBluetoothGatt != null && device.equals(mDevice)) {
            return;
        }
        close();
        mDevice = device;
        mUserDisconnected = false;
        mCallbacks.onDeviceConnecting(device);
        // The stub always passes false for autoConnect, while the library's 1.x manager takes that
        // flag from shouldAutoConnect(), which returns false unless a subclass overrides it.
        mBluetoothGatt = device.connectGatt(mContext, false, getGattCallback(), BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        mUserDisconnected = true;
        if (mBluetoothGatt != null && mConnected) {
            mCallbacks.onDeviceDisconnecting(mDevice);
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Queues a request after the ones already waiting; it runs at once when none is running.
     */
    protected void enqueue(final Request request) {
        final BleManagerGattCallback callback = getGattCallback();
        callback.mQueue.add(request);
        if (!callback.mOperationInProgress) {
            callback.nextRequest();
        }
    }

    protected abstract BleManagerGattCallback getGattCallback();

    /**
     * The GATT callback of a manager. Subclasses find their characteristics in
     * isRequiredServiceSupported and return the requests that set the device up from initGatt.
     */
    protected abstract class BleManagerGattCallback extends BluetoothGattCallback {
        private final Deque<Request> mQueue = new LinkedList<>();
        private boolean mInitializing;
        private boolean mOperationInProgress;
        private BluetoothGattCharacteristic mBatteryLevelCharacteristic;

        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            return null;
        }

        protected abstract boolean isRequiredServiceSupported(final BluetoothGatt gatt);

        protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
            return false;
        }

        protected abstract void onDeviceDisconnected();

        protected void onDeviceReady() {
        }

        protected void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnected = true;
                    mCallbacks.onDeviceConnected(gatt.getDevice());
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    final boolean wasConnected = mConnected;
                    mConnected = false;
                    mQueue.clear();
                    mOperationInProgress = false;
                    mInitializing = false;
                    if (mUserDisconnected || !wasConnected) {
                        mCallbacks.onDeviceDisconnected(gatt.getDevice());
                        if (gatt == mBluetoothGatt) {
                            close();
                        }
                    } else {
                        mCallbacks.onLinklossOccur(gatt.getDevice());
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS && !wasConnected) {
                        mCallbacks.onError(gatt.getDevice(), "Error on connection state change", status);
                    }
                    onDeviceDisconnected();
                }
            });
        }

        @Override
        public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    mCallbacks.onError(gatt.getDevice(), "Error on discovering services", status);
                    return;
                }
                if (!isRequiredServiceSupported(gatt)) {
                    mCallbacks.onDeviceNotSupported(gatt.getDevice());
                    disconnect();
                    return;
                }
                mCallbacks.onServicesDiscovered(gatt.getDevice(), isOptionalServiceSupported(gatt));
                mQueue.clear();
                final Deque<Request> requests = initGatt(gatt);
                if (requests != null) {
                    mQueue.addAll(requests);
                }
                final BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE_UUID);
                mBatteryLevelCharacteristic = batteryService == null ? null : batteryService.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);
                if (mBatteryLevelCharacteristic != null && mCallbacks.shouldEnableBatteryLevelNotifications(gatt.getDevice())) {
                    mQueue.add(Request.newEnableNotificationsRequest(mBatteryLevelCharacteristic));
                }
                mInitializing = true;
                nextRequest();
            });
        }

        @Override
        public final void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    mCallbacks.onError(gatt.getDevice(), "Error on writing descriptor", status);
                }
                nextRequest();
            });
        }

        @Override
        public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onCharacteristicRead(gatt, characteristic);
                } else {
                    mCallbacks.onError(gatt.getDevice(), "Error on reading characteristic", status);
                }
                nextRequest();
            });
        }

        @Override
        public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
            characteristic.setValue(value);
            onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onCharacteristicWrite(gatt, characteristic);
                } else {
                    mCallbacks.onError(gatt.getDevice(), "Error on writing characteristic", status);
                }
                nextRequest();
            });
        }

        @Override
        public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // The value is copied now: the device may change it again before the post runs.
            final byte[] value = characteristic.getValue();
            mHandler.post(() -> {
                characteristic.setValue(value);
                if (characteristic == mBatteryLevelCharacteristic && value != null && value.length > 0) {
                    mCallbacks.onBatteryValueReceived(gatt.getDevice(), value[0] & 0xFF);
                    return;
                }
                final BluetoothGattDescriptor cccd = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                final byte[] config = cccd == null ? null : cccd.getValue();
                if (config != null && config.length > 0 && config[0] == 0x02) {
                    onCharacteristicIndicated(gatt, characteristic);
                } else {
                    onCharacteristicNotified(gatt, characteristic);
                }
            });
        }

        @Override
        public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        /**
         * Runs the next queued request. A request that cannot be started is skipped; once the
         * queue of initGatt is empty the device is ready.
         */
        private void nextRequest() {
            mOperationInProgress = false;
            final BluetoothGatt gatt = mBluetoothGatt;
            if (gatt == null) {
                mQueue.clear();
                return;
            }
            while (!mQueue.isEmpty()) {
                if (execute(gatt, mQueue.poll())) {
                    mOperationInProgress = true;
                    return;
                }
            }
            if (mInitializing) {
                mInitializing = false;
                onDeviceReady();
                mCallbacks.onDeviceReady(gatt.getDevice());
            }
        }

        private boolean execute(final BluetoothGatt gatt, final Request request) {
            final BluetoothGattCharacteristic characteristic = request.characteristic;
            if (characteristic == null) {
                return false;
            }
            switch (request.type) {
                case ENABLE_NOTIFICATIONS:
                case ENABLE_INDICATIONS: {
                    // The local result is not checked: the descriptor write below is what turns
                    // the updates on at the device.
                    gatt.setCharacteristicNotification(characteristic, true);
                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                    if (descriptor == null) {
                        return false;
                    }
                    descriptor.setValue(request.type == Request.Type.ENABLE_INDICATIONS
                            ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    return gatt.writeDescriptor(descriptor);
                }
                case READ:
                    return gatt.readCharacteristic(characteristic);
                case WRITE:
                    characteristic.setValue(request.value);
                    return gatt.writeCharacteristic(characteristic);
                default:
                    return false;
            }
        }
    }
}
