/*
 * Reads SpO2 and pulse rate from an oximeter over the standard Pulse Oximeter service.
 * isRequiredServiceSupported looks up both measurement characteristics and accepts the device if
 * either is found. initGatt then subscribes to one of them, preferring continuous notifications
 * over spot-check indications. Notifications and indications both go through onMeasurement, which
 * decodes the two values and hands them to onPulseRateMeasurementRead.
 */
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
 * BLE manager for the Masimo MightySat oximeter over the standard Pulse Oximeter service: it
 * reads PLX Continuous Measurement notifications, or PLX Spot-check Measurement indications when
 * that is the only measurement offered.
 */
public class MasimoPulseOxiManager extends BleManager<PulseOxiManagerCallbacks> {

    public static final UUID PLX_SERVICE_UUID = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
    private static final UUID PLX_SPOT_CHECK_CHARACTERISTIC_UUID = UUID.fromString("00002A5E-0000-1000-8000-00805f9b34fb");
    private static final UUID PLX_CONTINUOUS_CHARACTERISTIC_UUID = UUID.fromString("00002A5F-0000-1000-8000-00805f9b34fb");
    /**
     * Only the first context passed to getPulseOxiManager builds this instance; later contexts are
     * ignored.
     */
    private static MasimoPulseOxiManager managerInstance = null;
    private BluetoothGattCharacteristic mContinuousCharacteristic;
    private BluetoothGattCharacteristic mSpotCheckCharacteristic;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized MasimoPulseOxiManager getPulseOxiManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new MasimoPulseOxiManager(context);
        }
        return managerInstance;
    }

    public MasimoPulseOxiManager(Context context) {
        super(context);
    }

    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            // Only one subscription is made: spot-check indications are enabled only when the
            // continuous characteristic is absent.
            if (mContinuousCharacteristic != null) {
                requests.add(Request.newEnableNotificationsRequest(mContinuousCharacteristic));
            } else {
                // Non-null here, since isRequiredServiceSupported accepts the device only when at
                // least one of the two was found.
                requests.add(Request.newEnableIndicationsRequest(mSpotCheckCharacteristic));
            }
            return requests;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(PLX_SERVICE_UUID);
            // Reset so characteristics from an earlier connection are not reused for a device that
            // lacks them.
            mContinuousCharacteristic = null;
            mSpotCheckCharacteristic = null;
            if (service != null) {
                mContinuousCharacteristic = service.getCharacteristic(PLX_CONTINUOUS_CHARACTERISTIC_UUID);
                mSpotCheckCharacteristic = service.getCharacteristic(PLX_SPOT_CHECK_CHARACTERISTIC_UUID);
            }
            return mContinuousCharacteristic != null || mSpotCheckCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Both measurement kinds share the same leading layout, so one decoder serves
            // notifications and indications.
            onMeasurement(characteristic);
        }

        @Override
        protected void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onMeasurement(characteristic);
        }
    };

    /**
     * Both measurements start with a flags byte, then SpO2 and pulse rate as SFLOATs. For
     * example, 00 62 00 48 00 gives SpO2 98 and pulse 72.
     */
    private void onMeasurement(final BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        // Five bytes cover the flags and the two SFLOATs; any further fields are ignored.
        if (value == null || value.length < 5) {
            Log.e("tiamdmobile", "Invalid PLX value");
            return;
        }
        // SFLOAT 62 00 is 0x0062, exponent 0 and mantissa 98, so SpO2 is 98; rounding drops any
        // fraction from a negative exponent.
        final int spo2 = Math.round(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1));
        final int pulse = Math.round(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3));
        // The callback takes pulse first, then SpO2, unlike their order in the frame.
        mCallbacks.onPulseRateMeasurementRead(String.valueOf(pulse), String.valueOf(spo2));
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }
}
