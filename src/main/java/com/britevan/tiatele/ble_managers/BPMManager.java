/*
 * Looks for the Blood Pressure service on connect and keeps its measurement characteristic, which
 * is required, and its cuff pressure characteristic, which is optional. initGatt then queues the
 * subscriptions. Indications carry finished readings, and onBloodPressureMeasurement parses them
 * by walking the optional fields in flag order. It reports the measurement, then the time stamp
 * when present, then the pulse. Notifications carry cuff pressure during a reading. The two
 * characteristic fields are shared by the discovery callbacks and initGatt, and through the static
 * instance by every caller of getBPMManager.
 */
package com.britevan.tiatele.ble_managers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.britevan.tiatele.callbacks.BPMManagerCallbacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

/**
 * BLE manager for the standard Blood Pressure service (A&D UA-651BLE, Omron BLEsmart). It enables
 * indications on Blood Pressure Measurement and, when offered, notifications on Intermediate Cuff
 * Pressure, and reports each decoded reading through the callbacks.
 */
public class BPMManager extends BleManager<BPMManagerCallbacks> {

    public static final UUID BP_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID BPM_CHARACTERISTIC_UUID = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
    private static final UUID ICP_CHARACTERISTIC_UUID = UUID.fromString("00002A36-0000-1000-8000-00805f9b34fb");
    /**
     * This instance is shared by every caller of getBPMManager and is created on the first call.
     */
    private static BPMManager managerInstance = null;
    private BluetoothGattCharacteristic mBPMCharacteristic;
    private BluetoothGattCharacteristic mICPCharacteristic;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized BPMManager getBPMManager(Context context) {
        // synchronized keeps two threads from each creating an instance. Later calls return the
        // existing one and ignore their context.
        if (managerInstance == null) {
            managerInstance = new BPMManager(context);
        }
        return managerInstance;
    }

    public BPMManager(Context context) {
        super(context);
    }

    /**
     * This is the single callback that getGattCallback returns. Its discovery methods set the
     * characteristic fields that initGatt later reads.
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            // When cuff pressure is offered, its notifications are enabled before the measurement
            // indications are. Otherwise the queue holds only the indication request.
            if (mICPCharacteristic != null) {
                requests.add(Request.newEnableNotificationsRequest(mICPCharacteristic));
            }
            requests.add(Request.newEnableIndicationsRequest(mBPMCharacteristic));
            return requests;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(BP_SERVICE_UUID);
            // Both fields are cleared first so a device without the service does not keep
            // characteristics found on an earlier connection of this shared manager.
            mBPMCharacteristic = null;
            mICPCharacteristic = null;
            if (service != null) {
                mBPMCharacteristic = service.getCharacteristic(BPM_CHARACTERISTIC_UUID);
                mICPCharacteristic = service.getCharacteristic(ICP_CHARACTERISTIC_UUID);
            }
            // Support depends only on the measurement characteristic, and the cuff pressure one
            // may still be null.
            return mBPMCharacteristic != null;
        }

        @Override
        protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
            // This reads the field set in isRequiredServiceSupported, so it depends on that method
            // running first.
            return mICPCharacteristic != null;
        }

        @Override
        protected void onDeviceDisconnected() {
        }

        @Override
        protected void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onBloodPressureMeasurement(gatt, characteristic);
        }

        /**
         * Intermediate Cuff Pressure: flags, then the cuff pressure as SFLOAT in the systolic
         * field.
         */
        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Values shorter than 7 bytes are logged and dropped, and no callback is made.
            if (characteristic.getValue() == null || characteristic.getValue().length < 7) {
                Log.e("tiamdmobile", "Invalid cuff pressure value");
                return;
            }
            final int unit = characteristic.getValue()[0] & 0x01;
            mCallbacks.onIntermediateCuffPressureRead(gatt.getDevice(), characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1), unit);
        }
    };

    /**
     * Blood Pressure Measurement: flags, then systolic, diastolic and mean arterial pressure as
     * SFLOATs; flags bit 0 is the unit (0 mmHg, 1 kPa), bit 1 a 7-byte time stamp, bit 2 a pulse
     * rate SFLOAT, bit 3 a user id byte, bit 4 a uint16 measurement status. For example,
     * 04 78 00 50 00 5D 00 48 00 gives 120/80, MAP 93 and pulse 72.
     */
    private void onBloodPressureMeasurement(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        if (value == null || value.length < 7) {
            Log.e("tiamdmobile", "Invalid blood pressure value");
            return;
        }
        // value[0] is a signed byte. Only bits 0 to 4 are tested, so sign extension does not
        // change any result.
        final int flags = value[0];
        final int unit = flags & 0x01;
        final float systolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
        final float diastolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3);
        final float meanArterialPressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 5);
        // Offset 7 follows the flag byte and three 2-byte SFLOATs, and each optional field
        // advances it.
        int offset = 7;
        Calendar calendar = null;
        // The time stamp needs 7 bytes from offset: a uint16 year, then one byte each for month,
        // day, hour, minute and second. It is read only when the flag is set and all 7 bytes are
        // present.
        if ((flags & 0x02) != 0 && value.length >= offset + 7) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
            // Calendar months start at 0, so a stored month of 3 becomes index 2, which is March.
            calendar.set(Calendar.MONTH, value[offset + 2] - 1);
            calendar.set(Calendar.DAY_OF_MONTH, value[offset + 3]);
            calendar.set(Calendar.HOUR_OF_DAY, value[offset + 4]);
            calendar.set(Calendar.MINUTE, value[offset + 5]);
            calendar.set(Calendar.SECOND, value[offset + 6]);
            offset += 7;
        }
        // -1 means no pulse rate was read, and it is still passed to onPulseRateRead.
        float pulseRate = -1f;
        if ((flags & 0x04) != 0 && value.length >= offset + 2) {
            pulseRate = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
            offset += 2;
        }
        if ((flags & 0x08) != 0) {
            // The user id byte is skipped without being read, only so the status lands at the
            // right offset. With flags 0x1C, pulse is at 7–8, the user id at 9 and the status at
            // 10–11, so the value needs at least 12 bytes.
            offset += 1;
        }
        // The status stays empty when the flag is unset or too few bytes remain.
        String status = "";
        if ((flags & 0x10) != 0 && value.length >= offset + 2) {
            status = describeStatus(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
        }

        // Callbacks run in a fixed order: measurement, then the time stamp only when parsed, then
        // the pulse with the same status text.
        mCallbacks.onBloodPressureMeasurementRead(gatt.getDevice(), systolic, diastolic, meanArterialPressure, unit, status);
        if (calendar != null) {
            mCallbacks.onTimestampRead(gatt.getDevice(), calendar);
        }
        mCallbacks.onPulseRateRead(gatt.getDevice(), pulseRate, status);
    }

    /**
     * Bits 0, 1, 2 and 5 each add one message. Bits 3 and 4 form a two-bit field: 01 means the
     * pulse is above the upper limit, 10 means it is below the lower limit, and 00 or 11 add
     * nothing. For example, 0x0C gives "Irregular pulse detected, Pulse rate exceeds upper limit",
     * while 0x18 gives no pulse message.
     */
    private static String describeStatus(final int status) {
        final List<String> parts = new ArrayList<>();
        if ((status & 0x01) != 0) {
            parts.add("Body movement detected");
        }
        if ((status & 0x02) != 0) {
            parts.add("Cuff too loose");
        }
        if ((status & 0x04) != 0) {
            parts.add("Irregular pulse detected");
        }
        if ((status & 0x18) == 0x08) {
            parts.add("Pulse rate exceeds upper limit");
        } else if ((status & 0x18) == 0x10) {
            parts.add("Pulse rate is less than lower limit");
        }
        if ((status & 0x20) != 0) {
            parts.add("Improper measurement position");
        }
        // A status of 0 gives an empty string.
        return android.text.TextUtils.join(", ", parts);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }
}
