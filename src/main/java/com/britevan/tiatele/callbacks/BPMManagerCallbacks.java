package com.britevan.tiatele.callbacks;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Readings of a blood pressure monitor. Unit 0 is mmHg and 1 is kPa; status is the device's
 * measurement status as text, empty when it reports none.
 */
public interface BPMManagerCallbacks extends BleManagerCallbacks {

    void onBloodPressureMeasurementRead(BluetoothDevice device, float systolic, float diastolic, float meanArterialPressure, int unit, String status);

    void onIntermediateCuffPressureRead(BluetoothDevice device, float cuffPressure, int unit);

    /**
     * The pulse rate is -1 when the measurement carries none.
     */
    void onPulseRateRead(BluetoothDevice device, float pulseRate, String status);

    void onTimestampRead(BluetoothDevice device, Calendar calendar);
}
