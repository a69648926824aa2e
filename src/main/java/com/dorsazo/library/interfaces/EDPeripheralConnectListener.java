package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDPeripheral;

/**
 * Outcome of a connection attempt, and the end of a connection.
 */
public interface EDPeripheralConnectListener {
    void connectedToDevice(EDPeripheral peripheral);
    void failedToConnectToDevice(String errorDescription, EDPeripheral peripheral, String reason);
    void deviceDidDisconnect(EDPeripheral peripheral, String reason);
}
