package com.dorsazo.library;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.dorsazo.library.blessed.BluetoothCentral;
import com.dorsazo.library.blessed.BluetoothPeripheral;
import com.dorsazo.library.interfaces.EDOTAUpdateListener;
import com.dorsazo.library.interfaces.EDPeripheralBatteryLevelListener;
import com.dorsazo.library.interfaces.EDPeripheralConnectListener;
import com.dorsazo.library.interfaces.EDPeripheralDeviceInfoListener;
import com.dorsazo.library.interfaces.EDPeripheralFilterModeListener;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.dorsazo.library.interfaces.EDPeripheralSignalQualityListener;
import com.dorsazo.library.interfaces.EDPeripheralVolumeListener;
import com.dorsazo.library.interfaces.EDStartRecordingListener;
import com.dorsazo.library.interfaces.EDStopRecordingListener;

import java.io.File;
import java.util.UUID;

/**
 * Entry point of the stethoscope library: scans for Eko devices, connects to one, decodes its
 * stream through an ADPCMManager, records it and plays audio back to it. One instance per process;
 * events are delivered on the main thread.
 */
public class EDLibCore {

    private static final String TAG = "EDLibCore";

    public static final UUID CORE_DUO_SVC_UUID = UUID.fromString("e0c00001-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE_DUO_CHAR_UUID = UUID.fromString("e0c00002-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_DATA_SVC_UUID = UUID.fromString("e0c00101-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_ADPCM_CHAR_UUID = UUID.fromString("e0c00102-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_VOLUME_CHAR_UUID = UUID.fromString("e0c00103-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_RECORDING_STATE_CHAR_UUID = UUID.fromString("e0c00104-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_FILTER_SETTING_CHAR_UUID = UUID.fromString("e0c00105-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_BATTERY_LEVELS_SVC_UUID = UUID.fromString("e0c00201-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_BATTERY_LEVELS_CHAR_UUID = UUID.fromString("e0c00202-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_DFU_SVC_UUID = UUID.fromString("e0c00301-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_DFU_START_SVC_UUID = UUID.fromString("e0c00401-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_DFU_START_CHAR_UUID = UUID.fromString("e0c00402-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_BOOTLOADER_SVC_UUID = UUID.fromString("e0c00501-7a1e-4d3c-9e5a-5c2f0e0d0a00");
    public static final UUID CORE2_BOOTLOADER_CHAR_UUID = UUID.fromString("e0c00502-7a1e-4d3c-9e5a-5c2f0e0d0a00");

    public static final int VolumeMaxCore = 10;
    public static final int VolumeMaxDuo = 10;
    private static final int REQUEST_ENABLE_BT = 1001;

    public enum PeripheralType {
        EkoCore,
        EkoDuo,
        EkoCore2,
        noPeripheralPaired
    }

    public enum EDSignalQuality {
        EDSignalQualityWeak,
        EDSignalQualityGood
    }

    public enum EDDuoFilterMode {
        Bell,
        Diaphragm,
        Extended
    }

    public enum EDCore2FilterMode {
        Bell,
        Diaphragm,
        Extended
    }

    /**
     * Receives each Eko device found by a scan.
     */
    public interface EDScanListener {
        void deviceFound(EDBLEDevice device);
    }

    /**
     * Told when an amplitude scale factor is refused.
     */
    public interface EDInvalidInputListener {
        void onInvalidInput();
    }

    /**
     * Audio filter: an optional first-order low-pass, then the amplitude scale factor, clamped to
     * 16 bits.
     */
    public static class EDAudioFilter {
        private boolean filtering;
        private int scaleFactor = 1;
        private double last;

        public int filterSample(short sample, PeripheralType type) {
            double value = sample;
            if (filtering) {
                last = last + 0.25 * (value - last);
                value = last;
            }
            value *= scaleFactor;
            return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        }
    }

    private static EDLibCore instance;

    public Handler handler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final BluetoothCentral mCentral;
    private final EDAudioFilter mFilter = new EDAudioFilter();
    private final EDECGFilter mECGFilter = new EDECGFilter();

    private EDScanListener mScanListener;
    private EDPeripheralConnectListener mConnectListener;
    private EDPeripheralBatteryLevelListener mBatteryListener;
    private EDPeripheralVolumeListener mVolumeListener;
    private EDPeripheralFilterModeListener mFilterModeListener;
    private EDPeripheralSignalQualityListener mSignalQualityListener;
    private EDPeripheralOutputDataPointListener mOutputDataListener;
    private EDOTAUpdateListener mOTAUpdateListener;

    private BluetoothPeripheral mPeripheral;
    private EDPeripheral mCurrentDevice;
    private EDBLEDevice mConnectingDevice;
    private PeripheralType mPeripheralType = PeripheralType.noPeripheralPaired;
    private ADPCMManager mADPCMManager;
    private EDRecordStreamManager mRecordingManager;
    private EDStartRecordingListener mStartRecordingListener;
    private boolean mStreamingToDevice;

    public static synchronized EDLibCore getInstance(Context context) {
        if (instance == null) {
            instance = new EDLibCore(context.getApplicationContext());
        }
        return instance;
    }

    private EDLibCore(Context context) {
        mContext = context;
        EDPrefs.init(context);
        mCentral = new BluetoothCentral(context, mCentralCallback, handler);
    }

    public boolean isSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isReady() {
        return isSupported() && mCentral.isBluetoothEnabled();
    }

    public boolean isConnectingToDevice() {
        return mConnectingDevice != null;
    }

    public boolean isConnectedToDevice() {
        return mCurrentDevice != null;
    }

    public boolean isStreamingToConnectedDevice() {
        return mStreamingToDevice;
    }

    public void enableBluetooth(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * A scan that was asked for before the permissions were granted starts once they are.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (mScanListener != null && grantResults.length > 0) {
            startScanningForDevices(mScanListener);
        }
    }

    public void startScanningForDevices(EDScanListener listener) {
        mScanListener = listener;
        try {
            mCentral.scanForPeripheralsWithServices(new UUID[]{CORE_DUO_SVC_UUID, CORE2_DATA_SVC_UUID, CORE2_DFU_SVC_UUID});
        } catch (SecurityException e) {
            Log.e(TAG, "Scan not permitted", e);
        }
    }

    public void stopScanningForDevices() {
        mCentral.stopScan();
    }

    public void connectToDevice(EDBLEDevice device, EDPeripheralConnectListener listener) {
        stopScanningForDevices();
        mConnectListener = listener;
        mConnectingDevice = device;
        mCentral.connectPeripheral(mCentral.getPeripheral(device.getAddress()), mPeripheralCallback);
    }

    public void cancelDeviceConnection() {
        if (mPeripheral != null) {
            mCentral.cancelConnection(mPeripheral);
        } else if (mConnectingDevice != null) {
            mCentral.cancelConnection(mCentral.getPeripheral(mConnectingDevice.getAddress()));
        }
    }

    /**
     * Drops the connection and the remembered device.
     */
    public void forgetDevice() {
        cancelDeviceConnection();
        clearDevice();
    }

    public EDPeripheral getCurrentConnectedDevice() {
        return mCurrentDevice;
    }

    public PeripheralType getPeripheralType() {
        return mPeripheralType;
    }

    public void setAudioFiltering(boolean filtering) {
        mFilter.filtering = filtering;
    }

    public void setECGMainsFilterType(EDECGFilter.MainsFilterType type) {
        mECGFilter.setMainsFilterType(type);
    }

    /**
     * Factors from 1 to 100 are taken; any other is refused through the listener.
     */
    public void setAudioAmplitudeScaleFactor(int scaleFactor, EDInvalidInputListener invalidInputListener) {
        if (scaleFactor < 1 || scaleFactor > 100) {
            if (invalidInputListener != null) {
                invalidInputListener.onInvalidInput();
            }
            return;
        }
        mFilter.scaleFactor = scaleFactor;
    }

    /**
     * Hands back the connected device's name, address, type, battery and volume as JSON.
     */
    public void getDeviceInfo(EDPeripheralDeviceInfoListener listener) {
        if (mCurrentDevice == null || listener == null) {
            return;
        }
        try {
            org.json.JSONObject info = new org.json.JSONObject();
            info.put("name", mCurrentDevice.getName());
            info.put("address", mCurrentDevice.getAddress());
            info.put("type", mPeripheralType.name());
            info.put("battery", mCurrentDevice.getBatteryLevel());
            info.put("volume", mCurrentDevice.getVolumeLevel());
            listener.onDeviceInfoRetrieved(info.toString());
        } catch (org.json.JSONException e) {
            Log.e(TAG, "Device info", e);
        }
    }

    /**
     * Writes the level to a device with a volume characteristic; the device's answer reaches the
     * volume listener.
     */
    public void setDeviceVolumeLevel(int level, EDPeripheralVolumeListener listener) {
        mVolumeListener = listener;
        if (mPeripheral == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = mPeripheral.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_VOLUME_CHAR_UUID);
        if (characteristic != null) {
            mPeripheral.writeCharacteristic(characteristic, new byte[]{(byte) level}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setBatteryListener(EDPeripheralBatteryLevelListener listener) {
        mBatteryListener = listener;
    }

    public void setVolumeListener(EDPeripheralVolumeListener listener) {
        mVolumeListener = listener;
    }

    public void setConnectListener(EDPeripheralConnectListener listener) {
        mConnectListener = listener;
    }

    public void setFilterModeListener(EDPeripheralFilterModeListener listener) {
        mFilterModeListener = listener;
    }

    public void setOTAUpdateListener(EDOTAUpdateListener listener) {
        mOTAUpdateListener = listener;
    }

    public EDPeripheralConnectListener getConnectListener() {
        return mConnectListener;
    }

    public EDPeripheralSignalQualityListener getSignalQualityListener() {
        return mSignalQualityListener;
    }

    public EDPeripheralOutputDataPointListener getOutputDataListener() {
        return mOutputDataListener;
    }

    public EDAudioFilter getFilter() {
        return mFilter;
    }

    public EDECGFilter getECGFilter() {
        return mECGFilter;
    }

    /**
     * Decoded data goes to the listener from the next codec reset answer of the device on.
     */
    public void startStreamingFromDevice(EDPeripheralOutputDataPointListener listener) {
        mOutputDataListener = listener;
        if (mADPCMManager != null) {
            sendADPCMReset((byte) 0);
        }
    }

    public void stopStreamingFromDevice() {
        mOutputDataListener = null;
        if (mADPCMManager != null) {
            mADPCMManager.isRendering = false;
        }
    }

    /**
     * Records the device's stream for the given seconds; the listener gets the audio WAV and the
     * ECG WAV (null without ECG) in that order.
     */
    public void startRecording(float seconds, EDStartRecordingListener listener) {
        if (seconds <= 0) {
            listener.onInvalidInputTime();
            return;
        }
        if (mStreamingToDevice) {
            listener.recordedAudioCurrentlyStreamingToDevice();
            return;
        }
        if (mADPCMManager == null || mOutputDataListener == null) {
            listener.noStreamFromDevice();
            return;
        }
        try {
            mStartRecordingListener = listener;
            mRecordingManager = new EDRecordStreamManager(new File(mContext.getCacheDir(), "EDRecordings"), seconds,
                    manager -> handler.post(() -> finishTimedRecording(manager)));
            mADPCMManager.setRecordingManager(mRecordingManager);
        } catch (Exception e) {
            mStartRecordingListener = null;
            listener.onError(e);
        }
    }

    private void finishTimedRecording(EDRecordStreamManager manager) {
        if (manager != mRecordingManager) {
            return;
        }
        EDStartRecordingListener listener = mStartRecordingListener;
        endRecording();
        try {
            File[] files = manager.finish();
            listener.onRecordTimeEnd(files[0], files[1]);
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    private void endRecording() {
        if (mADPCMManager != null) {
            mADPCMManager.setRecordingManager(null);
        }
        mRecordingManager = null;
        mStartRecordingListener = null;
    }

    /**
     * Ends a recording early; the listener, when given, gets what was recorded.
     */
    public void stopRecording(EDStopRecordingListener listener) {
        EDRecordStreamManager manager = mRecordingManager;
        endRecording();
        if (manager == null || !manager.hasData()) {
            if (manager != null) {
                try {
                    manager.finish();
                } catch (Exception e) {
                    Log.e(TAG, "Closing recording", e);
                }
            }
            if (listener != null) {
                listener.onNoRecordsFound();
            }
            return;
        }
        try {
            File[] files = manager.finish();
            if (listener != null) {
                listener.onSuccess(files[0], files[1]);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onWavFileInvalid();
            }
        }
    }

    public void streamAudioToConnectedDevice(File file, int startIndex) {
        if (mADPCMManager == null || mPeripheral == null) {
            return;
        }
        EDLibFileStreamer.getInstance().setFile(file);
        mStreamingToDevice = true;
        try {
            mADPCMManager.primeDeviceAudioPlayback(mPeripheral, startIndex);
        } catch (Exception e) {
            Log.e(TAG, "Streaming audio to device", e);
            mStreamingToDevice = false;
        }
    }

    public void stopStreamingAudioToConnectedDevice() {
        if (mStreamingToDevice) {
            mStreamingToDevice = false;
            if (mADPCMManager != null) {
                mADPCMManager.stopStreaming();
            }
        }
    }

    public void sendADPCMReset(byte sequenceNumber) {
        if (mPeripheral == null || mADPCMManager == null) {
            return;
        }
        UUID service = mPeripheralType == PeripheralType.EkoCore2 ? CORE2_DATA_SVC_UUID : CORE_DUO_SVC_UUID;
        UUID data = mPeripheralType == PeripheralType.EkoCore2 ? CORE2_ADPCM_CHAR_UUID : CORE_DUO_CHAR_UUID;
        BluetoothGattCharacteristic characteristic = mPeripheral.getCharacteristic(service, data);
        byte[] packet = mADPCMManager.createCodecResetPacket(sequenceNumber);
        if (characteristic != null && packet != null) {
            mPeripheral.writeCharacteristic(characteristic, packet, mADPCMManager.audioCharacteristicWriteType);
        }
    }

    private void clearDevice() {
        // A recording cut short by the lost link hands back what was captured as data loss.
        EDRecordStreamManager manager = mRecordingManager;
        EDStartRecordingListener listener = mStartRecordingListener;
        endRecording();
        if (manager != null) {
            try {
                File[] files = manager.finish();
                listener.onDataLoss(files[0], files[1]);
            } catch (Exception e) {
                listener.onError(e);
            }
        }
        mStreamingToDevice = false;
        mPeripheral = null;
        mCurrentDevice = null;
        mConnectingDevice = null;
        mADPCMManager = null;
        mPeripheralType = PeripheralType.noPeripheralPaired;
    }

    private final BluetoothCentral.Callback mCentralCallback = new BluetoothCentral.Callback() {
        @Override
        public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
            // The type is read from the advertised services, so a record without them is skipped.
            if (mScanListener == null || scanResult.getScanRecord() == null || scanResult.getScanRecord().getServiceUuids() == null) {
                return;
            }
            EDBLEDeviceType type = EDBLEDeviceType.from(peripheral, scanResult);
            if (type != EDBLEDeviceType.UNKNOWN) {
                mScanListener.deviceFound(new EDBLEDevice(peripheral.getName(), peripheral.getAddress(), type.getIntValue(), scanResult.getRssi()));
            }
        }

        @Override
        public void onConnectionFailed(BluetoothPeripheral peripheral, int status) {
            EDPeripheralConnectListener listener = mConnectListener;
            EDPeripheral failed = mConnectingDevice == null ? null : new EDPeripheral(mConnectingDevice);
            clearDevice();
            if (listener != null) {
                listener.failedToConnectToDevice(peripheral.getAddress(), failed, "GATT status " + status);
            }
        }

        @Override
        public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, int status) {
            EDPeripheral device = mCurrentDevice;
            clearDevice();
            if (mConnectListener != null && device != null) {
                mConnectListener.deviceDidDisconnect(device, "GATT status " + status);
            }
        }
    };

    private final BluetoothPeripheral.Callback mPeripheralCallback = new BluetoothPeripheral.Callback() {
        @Override
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {
            if (mConnectingDevice == null) {
                return;
            }
            EDBLEDeviceType type = mConnectingDevice.getType();
            mPeripheral = peripheral;
            mCurrentDevice = new EDPeripheral(mConnectingDevice);
            mConnectingDevice = null;
            // The Duo manager reads the connected device's name, so the device is set first.
            if (type == EDBLEDeviceType.DUO) {
                mPeripheralType = PeripheralType.EkoDuo;
                mADPCMManager = new DuoADPCMManager(EDLibCore.this);
            } else if (type == EDBLEDeviceType.CORE2) {
                mPeripheralType = PeripheralType.EkoCore2;
                mADPCMManager = new Core2ADPCMManager(EDLibCore.this);
            } else {
                mPeripheralType = PeripheralType.EkoCore;
                mADPCMManager = new CoreADPCMManager(EDLibCore.this);
            }
            for (Pair<UUID, UUID> characteristic : type.getNotifyCharacteristics()) {
                peripheral.setNotify(peripheral.getCharacteristic(characteristic.second, characteristic.first), true);
            }
            if (mConnectListener != null) {
                mConnectListener.connectedToDevice(mCurrentDevice);
            }
        }

        @Override
        public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            if (mADPCMManager != null && (uuid.equals(CORE_DUO_CHAR_UUID) || uuid.equals(CORE2_ADPCM_CHAR_UUID))) {
                mADPCMManager.receivePacket(new ADPCMPacket(value), peripheral);
            } else if (uuid.equals(CORE2_BATTERY_LEVELS_CHAR_UUID) && value.length > 0 && mCurrentDevice != null) {
                mCurrentDevice.setBatteryLevel(value[0] & 0xFF);
                if (mBatteryListener != null) {
                    mBatteryListener.deviceUpdatedBatteryLevel(value[0] & 0xFF);
                }
            } else if (uuid.equals(CORE2_VOLUME_CHAR_UUID) && value.length > 0 && mCurrentDevice != null) {
                mCurrentDevice.setVolumeLevel(value[0] & 0xFF);
                if (mVolumeListener != null) {
                    mVolumeListener.deviceUpdatedVolumeLevel(value[0] & 0xFF);
                }
            }
        }
    };
}
