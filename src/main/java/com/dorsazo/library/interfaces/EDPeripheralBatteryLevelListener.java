package com.dorsazo.library.interfaces;

/**
 * Receives the battery level that the device reports.
 */
public interface EDPeripheralBatteryLevelListener {
    void deviceUpdatedBatteryLevel(float batteryLevel);
}
