/*
 * Hooks an update handler uses to ask its owner about the upgrade.
 */
package com.dorsazo.library;

public interface OTAFUHandlerCallback {
    void setFileUpgradeStarted(boolean status);
    String saveAndReturnDeviceAddress();
    boolean isSecondFileUpdateNeeded();
}
