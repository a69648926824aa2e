package com.britevan.tiatele.ble_managers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.britevan.tiatele.callbacks.WeightManagerCallbacks;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

/**
 * BLE manager for the standard Weight Scale service (A&D UC-352BLE). It enables indications on
 * Weight Measurement and reports each decoded weight through the callbacks.
 */
public class WeightManager extends BleManager<WeightManagerCallbacks> {

    public static final UUID WEIGHT_SERVICE_UUID = UUID.fromString("0000181D-0000-1000-8000-00805f9b34fb");
    private static final UUID WEIGHT_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A9D-0000-1000-8000-00805f9b34fb");
    private static WeightManager managerInstance = null;

    /**
     * The service and characteristic that carry the measurement; a subclass may name others.
     */
    protected UUID serviceUuid = WEIGHT_SERVICE_UUID;
    protected UUID measurementUuid = WEIGHT_MEASUREMENT_CHARACTERISTIC_UUID;
    /**
     * When set, a session that ends without a weight is reported with onWeightMeasurementNotGetting.
     */
    protected boolean reportMissingWeight = false;
    private BluetoothGattCharacteristic mWeightCharacteristic;
    private boolean weightReceived;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized WeightManager getWeightManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new WeightManager(context);
        }
        return managerInstance;
    }

    public WeightManager(Context context) {
        super(context);
    }

    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            weightReceived = false;
            final LinkedList<Request> requests = new LinkedList<>();
            if ((mWeightCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                requests.add(Request.newEnableIndicationsRequest(mWeightCharacteristic));
            } else {
                requests.add(Request.newEnableNotificationsRequest(mWeightCharacteristic));
            }
            return requests;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(serviceUuid);
            mWeightCharacteristic = service == null ? null : service.getCharacteristic(measurementUuid);
            return mWeightCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
            if (reportMissingWeight && !weightReceived) {
                mCallbacks.onWeightMeasurementNotGetting();
            }
        }

        @Override
        protected void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onWeightMeasurement(gatt, characteristic);
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onWeightMeasurement(gatt, characteristic);
        }
    };

    /**
     * Weight Measurement: a flags byte, then the weight as uint16 little-endian. Flags bit 0 clear
     * means SI, in steps of 0.005 kg; set means imperial, in steps of 0.01 lb. For example,
     * 00 54 33 gives 13140 x 0.005 = 65.70 kg.
     */
    private void onWeightMeasurement(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        if (value == null || value.length < 3) {
            Log.e("tiamdmobile", "Invalid weight value");
            return;
        }
        final boolean imperial = (value[0] & 0x01) != 0;
        final int raw = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        final double weight = imperial ? raw * 0.01 : raw * 0.005;
        weightReceived = true;
        mCallbacks.onWeightMeasurementRead(gatt.getDevice(), String.format(Locale.US, "%.2f", weight), imperial ? "lb" : "kg");
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }
}
