/*
 * Callbacks for a firmware update run: percentage progress, error text and EDOTAManager state
 * changes.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDOTAManager;

public interface EDOTAUpdateListener {
    void otaProgress(int percentage);
    void otaError(String error);
    void otaManagerChangedState(EDOTAManager.EDOTAManagerState state);
}
