/*
 * Single callback delivering the peripheral's device information as one string.
 */
package com.dorsazo.library.interfaces;

public interface EDPeripheralDeviceInfoListener {
    void onDeviceInfoRetrieved(String info);
}
