package com.britevan.tiatele.ble_managers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.britevan.tiatele.callbacks.PulseOxiManagerCallbacks;

import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

/**
 * BLE manager for the Nonin 3230 oximeter. It enables notifications on Nonin's Oximetry
 * Measurement characteristic and reports SpO2 and pulse rate of each frame.
 */
public class PulseOxiManager extends BleManager<PulseOxiManagerCallbacks> {

    public static final UUID PULSE_OXI_SERVICE_UUID = UUID.fromString("46A970E0-0D5F-11E2-8B5E-0002A5D5C51B");
    private static final UUID OXIMETRY_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("0AAD7EA0-0D60-11E2-8E3C-0002A5D5C51B");
    private static PulseOxiManager managerInstance = null;
    private final UUID serviceUuid;
    private final UUID measurementUuid;
    private BluetoothGattCharacteristic mMeasurementCharacteristic;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized PulseOxiManager getPulseOxiManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new PulseOxiManager(context);
        }
        return managerInstance;
    }

    public PulseOxiManager(Context context) {
        this(context, PULSE_OXI_SERVICE_UUID, OXIMETRY_MEASUREMENT_CHARACTERISTIC_UUID);
    }

    /** An oximeter that notifies its readings on one characteristic of one service. */
    protected PulseOxiManager(Context context, UUID serviceUuid, UUID measurementUuid) {
        super(context);
        this.serviceUuid = serviceUuid;
        this.measurementUuid = measurementUuid;
    }

    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            requests.add(Request.newEnableNotificationsRequest(mMeasurementCharacteristic));
            return requests;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(serviceUuid);
            mMeasurementCharacteristic = service == null ? null : service.getCharacteristic(measurementUuid);
            return mMeasurementCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onMeasurement(characteristic.getValue());
        }
    };

    /**
     * A frame is 10 bytes: length, status, battery, PAI (uint16), counter (uint16), SpO2
     * (uint8) and pulse rate (uint16 big-endian). For example, 0A 00 1E 00 64 00 01 62 00 48
     * gives SpO2 98 and pulse 72.
     */
    protected void onMeasurement(final byte[] value) {
        if (value == null || value.length < 10) {
            Log.e("tiamdmobile", "Invalid oximetry value");
            return;
        }
        final int spo2 = value[7] & 0xFF;
        final int pulse = ((value[8] & 0xFF) << 8) | (value[9] & 0xFF);
        mCallbacks.onPulseRateMeasurementRead(String.valueOf(pulse), String.valueOf(spo2));
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }
}
