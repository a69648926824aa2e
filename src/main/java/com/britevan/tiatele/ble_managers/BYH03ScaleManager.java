package com.britevan.tiatele.ble_managers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.britevan.tiatele.callbacks.BYH03ManagerCallbacks;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

/**
 * BLE manager for the BYH03 height and weight scale ("MyScale"). The maker's protocol is not
 * known here: this reads notifications on characteristic 0xFFE1 of service 0xFFE0, each a type
 * byte (0x01 weight, 0x02 height) followed by a uint16 little-endian value in tenths of a kg or
 * a cm. A session that ends with no reading is reported.
 */
public class BYH03ScaleManager extends BleManager<BYH03ManagerCallbacks> {

    public static final UUID SCALE_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SCALE_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final int TYPE_WEIGHT = 0x01;
    private static final int TYPE_HEIGHT = 0x02;
    private static BYH03ScaleManager managerInstance = null;
    private BluetoothGattCharacteristic mMeasurementCharacteristic;
    private boolean measurementReceived;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized BYH03ScaleManager getBYH03ScaleManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new BYH03ScaleManager(context);
        }
        return managerInstance;
    }

    public BYH03ScaleManager(Context context) {
        super(context);
    }

    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            measurementReceived = false;
            final LinkedList<Request> requests = new LinkedList<>();
            requests.add(Request.newEnableNotificationsRequest(mMeasurementCharacteristic));
            return requests;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(SCALE_SERVICE_UUID);
            mMeasurementCharacteristic = service == null ? null : service.getCharacteristic(SCALE_MEASUREMENT_CHARACTERISTIC_UUID);
            return mMeasurementCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
            if (!measurementReceived) {
                mCallbacks.onBYH03NotGettingMeasured();
            }
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            if (value == null || value.length < 3) {
                Log.e("tiamdmobile", "Invalid scale value");
                return;
            }
            final String reading = String.format(Locale.US, "%.1f", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) / 10.0);
            if (value[0] == TYPE_WEIGHT) {
                measurementReceived = true;
                mCallbacks.onBYH03WeightMeasurementRead(gatt.getDevice(), reading, "kg");
            } else if (value[0] == TYPE_HEIGHT) {
                measurementReceived = true;
                mCallbacks.onBYH03HeightMeasured(gatt.getDevice(), reading, "cm");
            }
        }
    };

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }
}
