package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDLibCore;

/**
 * Receives the link quality judged from the packet stream.
 */
public interface EDPeripheralSignalQualityListener {
    void deviceUpdatedSignalQuality(EDLibCore.EDSignalQuality quality);
}
