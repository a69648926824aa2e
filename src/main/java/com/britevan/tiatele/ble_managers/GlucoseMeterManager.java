/*
 * Connects to a glucose meter over the standard Glucose service, asks it for its last stored
 * record and reports what comes back. isRequiredServiceSupported looks up the three
 * characteristics into fields, and initGatt relies on those fields to queue notifications on
 * Glucose Measurement (plus the context characteristic when present) and indications on the Record
 * Access Control Point. onDeviceReady then writes the request. Measurement notifications are
 * decoded by parseMeasurement into a GlucoseRecord and passed to onDatasetChanged, while
 * control-point indications become count, completed, aborted, not supported or failed callbacks.
 */
package com.britevan.tiatele.ble_managers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.britevan.tiatele.callbacks.GlucoseManagerCallbacks;

import java.util.Calendar;
import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

/**
 * BLE manager for the standard Glucose service ("meter+"). Once the device is ready it asks the
 * Record Access Control Point for the last stored record and reports each Glucose Measurement
 * that arrives, then the outcome of the request.
 */
public class GlucoseMeterManager extends BleManager<GlucoseManagerCallbacks> {

    public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID GM_CHARACTERISTIC_UUID = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    private static final UUID GM_CONTEXT_CHARACTERISTIC_UUID = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP_CHARACTERISTIC_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    /**
     * Control-point op codes, operator and response codes. The only request written is {1, 6},
     * report stored records for the last record; the rest are matched against indicated answers.
     */
    private static final int OP_CODE_REPORT_STORED_RECORDS = 1;
    private static final int OP_CODE_ABORT_OPERATION = 3;
    private static final int OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE = 5;
    private static final int OP_CODE_RESPONSE_CODE = 6;
    private static final int OPERATOR_LAST_RECORD = 6;
    private static final int RESPONSE_SUCCESS = 1;
    private static final int RESPONSE_OP_CODE_NOT_SUPPORTED = 2;
    private static final int RESPONSE_NO_RECORDS_FOUND = 6;

    /**
     * Shared by getGlucoseManager only; the Beurer subclass keeps its own separate instance.
     */
    private static GlucoseMeterManager managerInstance = null;
    private BluetoothGattCharacteristic mGlucoseMeasurementCharacteristic;
    private BluetoothGattCharacteristic mGlucoseMeasurementContextCharacteristic;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    /**
     * Kept from initGatt so onDeviceReady, which gets no gatt argument, can name the device in
     * onOperationStarted.
     */
    private BluetoothDevice mDevice;

    /**
     * One shared manager per process, built with the first context passed in.
     */
    public static synchronized GlucoseMeterManager getGlucoseManager(Context context) {
        // Only the first call's context is used; later contexts are ignored. Synchronization stops
        // two threads from each building an instance.
        if (managerInstance == null) {
            managerInstance = new GlucoseMeterManager(context);
        }
        return managerInstance;
    }

    public GlucoseMeterManager(Context context) {
        super(context);
    }

    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {

        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            mDevice = gatt.getDevice();
            final LinkedList<Request> requests = new LinkedList<>();
            requests.add(Request.newEnableNotificationsRequest(mGlucoseMeasurementCharacteristic));
            // The context characteristic is optional, so its notifications are enabled only when
            // the device has it.
            if (mGlucoseMeasurementContextCharacteristic != null) {
                requests.add(Request.newEnableNotificationsRequest(mGlucoseMeasurementContextCharacteristic));
            }
            // Answers to the request written in onDeviceReady arrive as indications, so these must
            // be on before that write.
            requests.add(Request.newEnableIndicationsRequest(mRecordAccessControlPointCharacteristic));
            return requests;
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(GLUCOSE_SERVICE_UUID);
            // Cleared first so a device lacking the service or a characteristic does not keep ones
            // found on an earlier connection.
            mGlucoseMeasurementCharacteristic = null;
            mGlucoseMeasurementContextCharacteristic = null;
            mRecordAccessControlPointCharacteristic = null;
            if (service != null) {
                mGlucoseMeasurementCharacteristic = service.getCharacteristic(GM_CHARACTERISTIC_UUID);
                mGlucoseMeasurementContextCharacteristic = service.getCharacteristic(GM_CONTEXT_CHARACTERISTIC_UUID);
                mRecordAccessControlPointCharacteristic = service.getCharacteristic(RACP_CHARACTERISTIC_UUID);
            }
            // Context is not required; a meter with only measurement and control point is
            // accepted.
            return mGlucoseMeasurementCharacteristic != null && mRecordAccessControlPointCharacteristic != null;
        }

        @Override
        protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
            return mGlucoseMeasurementContextCharacteristic != null;
        }

        @Override
        protected void onDeviceReady() {
            // Queued rather than written directly so it runs after the enable requests from
            // initGatt.
            enqueue(Request.newWriteRequest(mRecordAccessControlPointCharacteristic, new byte[]{OP_CODE_REPORT_STORED_RECORDS, OPERATOR_LAST_RECORD}));
            // Reported as soon as the write is queued, before the meter has answered.
            mCallbacks.onOperationStarted(mDevice);
        }

        @Override
        protected void onDeviceDisconnected() {
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Context notifications are received but not decoded; only measurements produce
            // records.
            if (characteristic.getUuid().equals(GM_CHARACTERISTIC_UUID)) {
                final GlucoseRecord record = parseMeasurement(characteristic);
                // Null means the frame was too short to decode and is dropped.
                if (record != null) {
                    mCallbacks.onDatasetChanged(gatt.getDevice(), record);
                }
            }
        }

        /**
         * Record Access Control Point answers: 05 00 count(uint16), or 06 00 request-op-code
         * response-code.
         */
        @Override
        protected void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            // Both answer forms are four bytes, so anything shorter is ignored without a callback.
            if (value == null || value.length < 4) {
                return;
            }
            final int opCode = value[0] & 0xFF;
            if (opCode == OP_CODE_NUMBER_OF_STORED_RECORDS_RESPONSE) {
                // The count is uint16 little-endian at offset 2: 05 00 03 00 reports 3 records.
                mCallbacks.onNumberOfRecordsRequested(gatt.getDevice(), characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2));
            } else if (opCode == OP_CODE_RESPONSE_CODE) {
                final int requestedOpCode = value[2] & 0xFF;
                final int responseCode = value[3] & 0xFF;
                // Checked first so a successful abort is not reported as a completed operation.
                if (responseCode == RESPONSE_SUCCESS && requestedOpCode == OP_CODE_ABORT_OPERATION) {
                    mCallbacks.onOperationAborted(gatt.getDevice());
                } else if (responseCode == RESPONSE_SUCCESS || responseCode == RESPONSE_NO_RECORDS_FOUND) {
                    mCallbacks.onOperationCompleted(gatt.getDevice());
                } else if (responseCode == RESPONSE_OP_CODE_NOT_SUPPORTED) {
                    mCallbacks.onOperationNotSupported(gatt.getDevice());
                } else {
                    // Any response code not matched above counts as failed.
                    mCallbacks.onOperationFailed(gatt.getDevice());
                }
            }
        }
    };

    /**
     * Glucose Measurement: flags, sequence number (uint16), base time (year uint16, month, day,
     * hours, minutes, seconds), then by flags bit 0 a time offset (sint16), bit 1 the
     * concentration (SFLOAT) with a type/location byte, bit 3 a status (uint16); bit 2 gives the
     * unit (0 kg/L, 1 mol/L). For example, 02 01 00 E8 07 01 0F 0A 1E 00 5F B0 11 is record 1
     * at 0.00095 kg/L.
     */
    private static GlucoseRecord parseMeasurement(final BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        // Ten bytes hold flags, sequence number and the seven-byte base time, the fields that are
        // always present.
        if (value == null || value.length < 10) {
            Log.e("tiamdmobile", "Invalid glucose value");
            return null;
        }
        // The signed byte is used only for its low bits, so its sign does not matter.
        final int flags = value[0];
        final GlucoseRecord record = new GlucoseRecord();
        record.sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        record.time = Calendar.getInstance();
        // Calendar months are zero-based, so a month byte of 01 becomes 0. Milliseconds keep the
        // value from getInstance, since set leaves them alone.
        record.time.set(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3), value[5] - 1, value[6], value[7], value[8], value[9]);
        // Points at the next optional field; it advances only past fields actually read.
        int offset = 10;
        // Each optional field is read only if its flag is set and enough bytes remain; otherwise
        // the record keeps 0 for it.
        if ((flags & 0x01) != 0 && value.length >= offset + 2) {
            record.timeOffset = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
            offset += 2;
        }
        if ((flags & 0x02) != 0 && value.length >= offset + 3) {
            // SFLOAT 5F B0 is 0xB05F: exponent 0xB (-5) and mantissa 0x05F (95), giving 95e-5 =
            // 0.00095.
            record.glucoseConcentration = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
            record.unit = (flags & 0x04) != 0 ? GlucoseRecord.UNIT_MOLPL : GlucoseRecord.UNIT_KGPL;
            // One byte packs both: 0x11 gives type 1 in the low nibble and sample location 1 in
            // the high nibble.
            record.type = value[offset + 2] & 0x0F;
            record.sampleLocation = (value[offset + 2] & 0xF0) >> 4;
            offset += 3;
        }
        if ((flags & 0x08) != 0 && value.length >= offset + 2) {
            record.status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        }
        return record;
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }
}
