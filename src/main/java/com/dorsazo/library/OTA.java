/*
 * Steps of an update handler: start the file write, handle status broadcasts, report progress.
 */
package com.dorsazo.library;

import android.os.Bundle;

public interface OTA {
    void prepareFileWrite();
    void processOTAStatus(String otaState, Bundle extras);
    void setProgressBarPosition(int position);
    void setPrepareFileWriteEnabled(boolean isPrepareFileWriteEnabled);
}
