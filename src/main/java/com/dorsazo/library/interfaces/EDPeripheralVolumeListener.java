package com.dorsazo.library.interfaces;

/**
 * Receives the volume level that the device reports.
 */
public interface EDPeripheralVolumeListener {
    void deviceUpdatedVolumeLevel(int volumeLevel);
}
