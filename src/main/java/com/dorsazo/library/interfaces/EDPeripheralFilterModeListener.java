package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDLibCore;

/**
 * Receives the filter mode and noise cancelling state that the device reports.
 */
public interface EDPeripheralFilterModeListener {
    void deviceUpdatedFilterMode(EDLibCore.EDDuoFilterMode mode);
    void deviceUpdatedFilterMode(EDLibCore.EDCore2FilterMode mode);
    void deviceUpdatedANC(boolean enabled);
}
