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
 * BLE manager for the Beurer PO60 oximeter. Beurer's own protocol is not known here: this reads
 * notifications on characteristic 0xFF02 of service 0xFF12, each starting with SpO2 (uint8) and
 * pulse rate (uint8). One reading is delivered per measuring session: pulseMeasured is set after
 * it, and the vitals screen clears it when the session is switched off.
 */
public class BeurerPulseOxiManager extends BleManager<PulseOxiManagerCallbacks> {

    public static final UUID PULSE_OXI_SERVICE_UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private static final UUID PULSE_OXI_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static boolean pulseMeasured = false;
    private static BeurerPulseOxiManager managerInstance = null;
    private BluetoothGattCharacteristic mMeasurementCharacteristic;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized BeurerPulseOxiManager getPulseOxiManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new BeurerPulseOxiManager(context);
        }
        return managerInstance;
    }

    public BeurerPulseOxiManager(Context context) {
        super(context);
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
            final BluetoothGattService service = gatt.getService(PULSE_OXI_SERVICE_UUID);
            mMeasurementCharacteristic = service == null ? null : service.getCharacteristic(PULSE_OXI_MEASUREMENT_CHARACTERISTIC_UUID);
            return mMeasurementCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            if (value == null || value.length < 2) {
                Log.e("tiamdmobile", "Invalid oximetry value");
                return;
            }
            if (pulseMeasured) {
                return;
            }
            pulseMeasured = true;
            mCallbacks.onPulseRateMeasurementRead(String.valueOf(value[1] & 0xFF), String.valueOf(value[0] & 0xFF));
        }
    };

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }
}
