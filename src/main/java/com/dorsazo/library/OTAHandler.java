package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * Carries a firmware file to the device's bootloader characteristic for {@link EDOTAManager}.
 * The bootloader command sequence is filled in with the firmware update; for now it checks the
 * file and reports each state it is given.
 */
public class OTAHandler implements OTA {

    private static final String TAG = "OTAHandler";
    private final Context context;
    private final EDOTAManager manager;
    private final BluetoothGattCharacteristic characteristic;
    private final String filePath;
    private boolean prepareFileWriteEnabled = true;
    private int progress;

    public OTAHandler(Context context, EDOTAManager manager, BluetoothGattCharacteristic characteristic, String filePath) {
        this.context = context;
        this.manager = manager;
        this.characteristic = characteristic;
        this.filePath = filePath;
    }

    @Override
    public void prepareFileWrite() {
        if (!prepareFileWriteEnabled) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "Firmware file not found: " + filePath);
            return;
        }
        manager.setFileUpgradeStarted(true);
    }

    @Override
    public void processOTAStatus(String otaState, Bundle extras) {
        Log.d(TAG, "OTA state " + otaState + " at " + progress + "%");
    }

    @Override
    public void setProgressBarPosition(int position) {
        progress = position;
    }

    @Override
    public void setPrepareFileWriteEnabled(boolean isPrepareFileWriteEnabled) {
        prepareFileWriteEnabled = isPrepareFileWriteEnabled;
    }
}
