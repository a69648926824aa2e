/*
 * Connects to a BLE thermometer that exposes the standard Health Thermometer service. When the
 * GATT connection is set up, isRequiredServiceSupported locates the Temperature Measurement
 * characteristic, and initGatt then queues a request to enable indications on it. Each indication
 * is decoded from the Bluetooth FLOAT format into a value and a unit (C or F), which are passed to
 * the registered TemperatureManagerCallbacks. The decoded reading is kept in fields that the
 * callback path overwrites on every indication.
 */
package com.britevan.tiatele.ble_managers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.britevan.tiatele.callbacks.TemperatureManagerCallbacks;
import com.britevan.tiatele.utilities.LogWriter;
import com.britevan.tiatele.utilities.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.Request;

public class ADTempManager extends BleManager<TemperatureManagerCallbacks> {

    /**
     * These are the standard 16-bit Bluetooth UUIDs 0x1809 (Health Thermometer service) and 0x2A1C
     * (Temperature Measurement characteristic), expanded with the Bluetooth base UUID.
     */
    public static final UUID TEMP_SERVICE_UUID = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    private static final UUID TEMP_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A1C-0000-1000-8000-00805f9b34fb");
    public LogWriter logWriter;
    private BluetoothGattCharacteristic mHTCharacteristic;
    private static final int SHIFT_LEFT_8BITS = 8;
    private static final int SHIFT_LEFT_16BITS = 16;
    private static final int FIRST_BIT_MASK = 0x01;
    private static final int GET_BIT24 = 0x800000;
    private static final int HIDE_MSB_8BITS_OUT_OF_16BITS = 0xFF;
    private static final int HIDE_MSB_8BITS_OUT_OF_32BITS = 0xFFFFFF;
    private double temperatureValue;
    private String unit;
    private String timeStamp;
    private Date lastDate;
    private static ADTempManager managerInstance = null;


    /**
     * Creates the instance lazily under the class lock. The Context from the first call is the one
     * that is kept, and later calls ignore their argument.
     */
    public static synchronized ADTempManager getTempMManager(Context context) {
        if (managerInstance == null) {
            managerInstance = new ADTempManager(context);
        }
        return managerInstance;
    }

    public ADTempManager(Context context) {
        super(context);
    }

    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {


        @Override
        protected Deque<Request> initGatt(final BluetoothGatt gatt) {
            timeStamp = Utils.getCurrentDate();
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);
            calendar.set(year, month, day,hour,min);
            lastDate = calendar.getTime();
            // logWriter is created here, so onCharacteristicIndicated depends on initGatt having
            // run on this connection.
            logWriter = new LogWriter();
            final LinkedList<Request> requests = new LinkedList<>();
            // Uses the characteristic found by isRequiredServiceSupported, which the BLE manager
            // calls before initGatt.
            requests.add(Request.newEnableIndicationsRequest(mHTCharacteristic));
            return requests;

        }


        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService temperatureService = gatt.getService(TEMP_SERVICE_UUID);
            // Cleared first so that a characteristic from an earlier device cannot survive when
            // the new device lacks the service.
            mHTCharacteristic = null;

             if (temperatureService != null) {
                mHTCharacteristic = temperatureService.getCharacteristic(TEMP_MEASUREMENT_CHARACTERISTIC_UUID);

            }


            return mHTCharacteristic != null ;
        }




        @Override
        protected void onDeviceDisconnected() {


        }

        @Override
        protected void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            Log.d("tiamdmobile","onCharacteristicIndicated");
            logWriter.writeToFile("onCharacteristicIndicated : "+characteristic);
            try {
                // A payload shorter than five bytes or a null payload throws inside
                // decodeTemperature. The exception is caught and logged, and no callback is made
                // for that indication.
                decodeTemperature(characteristic.getValue());
                mCallbacks.onTemperatureValueReceived(gatt.getDevice(), temperatureValue, unit);
            } catch (Exception e) {
                Log.e("tiamdmobile", "Invalid temperature value", e);
            }
        }
    };

    /**
     * Byte 0 holds the flags, bytes 1 to 3 hold a little-endian 24-bit signed mantissa, and byte 4
     * holds a signed base-10 exponent. For example, 00 71 01 00 FF gives mantissa 0x000171 = 369
     * and exponent -1, which yields 36.9 with unit C because flag bit 0 is clear.
     */
    private void decodeTemperature(byte[] value) throws Exception {
        //Decode the new temperature measurement value
        byte flag = value[0];
        int mantissa;
        byte exponential;
        exponential = value[4];
        short firstOctet = convertNegativeByteToPositiveShort(value[1]);
        short secondOctet = convertNegativeByteToPositiveShort(value[2]);
        short thirdOctet = convertNegativeByteToPositiveShort(value[3]);
        mantissa = ((thirdOctet << SHIFT_LEFT_16BITS) | (secondOctet << SHIFT_LEFT_8BITS) | (firstOctet)) & HIDE_MSB_8BITS_OUT_OF_32BITS;
        mantissa = getTwosComplimentOfNegativeMantissa(mantissa);
        temperatureValue = ((mantissa * Math.pow(10, exponential)));
        unit = (flag & FIRST_BIT_MASK) != 0 ? "F" : "C";
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    /**
     * Widens a byte to its unsigned value, so 0xFF (-1 as a byte) becomes 255 and the shifts in
     * decodeTemperature do not sign-extend.
     */
    private short convertNegativeByteToPositiveShort(byte octet) {
        if (octet < 0) {
            return (short) (octet & HIDE_MSB_8BITS_OUT_OF_16BITS);
        } else {
            return octet;
        }
    }

    private int getTwosComplimentOfNegativeMantissa(int mantissa) {
        // Bit 23 marks a negative 24-bit mantissa. For example, 0xFFFFFE is inverted to 0x000001,
        // incremented to 2 and negated, which gives -2.
        if ((mantissa & GET_BIT24) != 0) {
            return ((((~mantissa) & HIDE_MSB_8BITS_OUT_OF_32BITS) + 0x01) * -1);
        } else {
            return mantissa;
        }
    }

}
