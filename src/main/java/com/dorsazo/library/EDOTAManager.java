/*
 * Runs a Bluetooth LE firmware update: prepare() writes one byte to the DFU start characteristic,
 * drops the link, scans, connects to the device found and calls start(), which wraps the
 * bootloader characteristic and firmware file in an OTAHandler and begins the transfer. Writes
 * pass through writeOTABootLoaderCommand onto a dedicated handler thread, and each no-response
 * chunk waits on the shared writeSemaphore, whose permit processCommandResponse returns when a
 * bootloader response arrives. Status broadcasts are forwarded to the OTAHandler, a 30 second
 * timer drops the link when responses stop, and state, progress and errors go to the listener,
 * errors ending the session through cleanup().
 */
package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dorsazo.library.blessed.BluetoothCentral;
import com.dorsazo.library.blessed.BluetoothPeripheral;
import com.dorsazo.library.interfaces.EDOTAUpdateListener;
import com.dorsazo.library.interfaces.EDPeripheralConnectListener;

import java.io.File;
import java.util.concurrent.Semaphore;

public class EDOTAManager implements OTAFUHandlerCallback {

    String TAG = getClass().getSimpleName();

    /**
     * True from the moment prepare() finds the DFU start characteristic or start() begins, until
     * exitBootloader, an error or cancelOTA(); start() uses it to refuse a second session.
     */
    private boolean mDoOTA = false;
    /**
     * Set when an exit-bootloader command is written and cleared by the next bootloader response
     * in processCommandResponse.
     */
    private boolean mOtaExitBootloaderCmdInProgress;
    /**
     * Created in start() only once the bootloader characteristic is found; processOTAStatus
     * forwards every status broadcast to it.
     */
    private OTAHandler mOTAHandler;

    private Context mContext;

    /**
     * Maximum Transmission Unit size default
     */
    public static final int MTU_DEFAULT = 20;

    /**
     * Number of bytes to subtract from each MTU size when sending over air.
     */
    public static final int MTU_NUM_BYTES_TO_SUBTRACT = 3;

    /**
     * Static, so one permit is shared by every instance, and fair, so waiting threads get it in
     * arrival order. A no-response chunk takes the permit before it is sent; it comes back on a
     * bootloader response, a failed write, the connection timeout or cleanup().
     */
    public static Semaphore writeSemaphore = new Semaphore(1, true);

    /**
     * Every bootloader write runs on this thread, so retry sleeps and semaphore waits block it
     * rather than the caller; start() replaces it for each session.
     */
    private HandlerThread mBootloaderHandlerThread;

    private Handler mBootloaderHandler;

    /**
     * Null until start() gets past the bootloader characteristic check; restarted on each
     * bootloader response, so it only fires after 30 s with no response.
     */
    private CountDownTimer mConnectionTimer;

    private EDOTAUpdateListener mOTAListener;

    /**
     * Receives ACTION_OTA_DATA_AVAILABLE_V1 broadcasts once start() registers it; cleanup()
     * cancels its timer and unregisters it.
     */
    private OTAResponseReceiver_v1 mOTAResponseReceiver_v1 = new OTAResponseReceiver_v1();

    /**
     * Supplies scanning, connecting, disconnecting and forgetting the device, and holds the
     * connect listener that prepare() swaps out.
     */
    private EDLibCore mLibCore;
             
    /**
     * The handler thread starts here, so cleanup() and writeOTABootLoaderCommand have a live
     * thread and handler even before start() runs.
     */
    public EDOTAManager(Context ctx, File otaFilePath, BluetoothCentral central, EDLibCore libCore, EDOTAUpdateListener listener)
    {
        mOTAFile = otaFilePath;
        mCentral = central;
        mLibCore = libCore;
        mOTAListener = listener;
        mContext = ctx;

        mBootloaderHandlerThread = new HandlerThread("BootloaderHandlerThread");
        mBootloaderHandlerThread.start();

        mBootloaderHandler = new Handler(mBootloaderHandlerThread.getLooper());
    }

    public boolean isOTA()
    {
        return mDoOTA;
    }

    /**
     * Tears the session down through cleanup() without forgetting the device and without notifying
     * the listener.
     */
    public void cancelOTA()
    {
        cleanup();
    }

    /**
     * Update stages passed to the listener by sendOTAState; this class itself only assigns
     * notStarted, peripheralSet and bootloaderCharacteristicFound to mOTAManagerState.
     */
    public enum EDOTAManagerState
    {
        notStarted,
        peripheralSet,
        bootloaderCharacteristicFound,
        parsedOTAFile,
        enterBootloader,
        settingApplicationMetaData,
        setEIV,
        transfering,
        verify,
        exitBootloader,
        ;

        /**
         * Each constant has its own label, so the empty default is never returned for a real
         * constant.
         */
        public String description()
        {
            String ret = "";

            switch(this)
            {
                case notStarted:
                    ret = "Not started";
                    break;

                case peripheralSet:
                    ret = "Peripheral set";
                    break;

                case bootloaderCharacteristicFound:
                    ret = "Bootloader characteristic found";
                    break;

                case parsedOTAFile:
                    ret = "Parsed OTA file";
                    break;

                case enterBootloader:
                    ret = "Entering bootloader";
                    break;

                case settingApplicationMetaData:
                    ret = "Setting application metadata";
                    break;

                case setEIV:
                    ret = "Setting EIV";
                    break;

                case transfering:
                    ret = "Transferring";
                    break;

                case verify:
                    ret = "Verifying";
                    break;

                case exitBootloader:
                    ret = "Exiting bootloader";
                    break;

                default:
                    break;

            }

            return ret;
        }


    }

    /**
     * Only read by start(), where peripheralSet lets the call made after prepare() through even
     * though mDoOTA is already true.
     */
    private EDOTAManagerState mOTAManagerState = EDOTAManagerState.notStarted;

    /**
     * The three OTAFUHandlerCallback methods hold no state: the first ignores its argument, the
     * second returns null and the third always returns false.
     */
    @Override
    public void setFileUpgradeStarted(boolean status) {

    }

    @Override
    public String saveAndReturnDeviceAddress() {
        return null;
    }

    @Override
    public boolean isSecondFileUpdateNeeded() {
        return false;
    }

    /**
     * exitBootloader is the end of a successful session: the timeout is stopped, the device
     * forgotten, mDoOTA cleared and the write thread quit before the listener hears of it; any
     * other state is just passed on.
     */
    public void sendOTAState(EDOTAManagerState newState)
    {
        if (newState == EDOTAManagerState.exitBootloader) {

            cancelConnectionTimer();
            mLibCore.forgetDevice();
            mDoOTA = false;
            mBootloaderHandlerThread.quitSafely();
        }

        mOTAListener.otaManagerChangedState(newState);
    }

    /**
     * Forgets the device and tears the session down before the listener is told, so a listener
     * that starts a new update finds mDoOTA false.
     */
    public void sendOTAError(String errorMessage)
    {
        mLibCore.forgetDevice();
        cleanup();
        mOTAListener.otaError(errorMessage);
    }

    public void sendOTAProgress(int percent)
    {
        mOTAListener.otaProgress(percent);
    }

    public void disconnect()
    {
        mLibCore.cancelDeviceConnection();
    }

    /**
     * The null check covers calls made before start() has created the timer, such as an error
     * during prepare().
     */
    private void cancelConnectionTimer()
    {
        if (mConnectionTimer != null)
        {
            mConnectionTimer.cancel();
        }
    }

    /**
     * Releases only when no permit is available, so several release paths for the same write
     * cannot raise the count above one; the lock makes the check and the release one step for
     * callers of this method.
     */
    private void releaseWriteSemaphore()
    {
        synchronized (writeSemaphore)
        {
            if (writeSemaphore.availablePermits() == 0)
            {
                writeSemaphore.release();
            }
        }
    }

    /**
     * Flags and timers stop first, then both receivers are unregistered, pending writes are
     * dropped before the thread quits, and the permit is returned so the next session's first
     * acquire does not block. Unregistering a receiver that is not registered throws, which the
     * catch only logs.
     */
    private void cleanup()
    {
        mDoOTA = false;
        cancelConnectionTimer();
        mOTAResponseReceiver_v1.cancelTimer();

        try
        {
            mContext.unregisterReceiver(mOTAResponseReceiver_v1);
            mContext.unregisterReceiver(mGattOTAStatusReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mBootloaderHandler.removeCallbacksAndMessages(null);
        mBootloaderHandlerThread.quitSafely();

        Log.v(TAG, "Release semaphore (sendOTAError)");
        releaseWriteSemaphore();
    }

    /**
     * The bootloader state comes from EDPrefs, not from the intent. Only ACTION_OTA_STATUS_V1 is
     * registered in start(), and on that path an exception from the handler becomes an OTA error
     * naming the state.
     */
    private void processOTAStatus(Intent intent)
    {
        String bootloaderState = EDPrefs.getString("PREF_BOOTLOADER_STATE");

        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();

        Log.d(TAG, "OTA state is " + bootloaderState);

        if ("ACTION_OTA_STATUS".equals(action))
        {
            mOTAHandler.processOTAStatus(bootloaderState, extras);
        }
        else if ("ACTION_OTA_STATUS_V1".equals(action))
        {
            try {
                mOTAHandler.processOTAStatus(bootloaderState, extras);
            } catch (Exception e) {
                e.printStackTrace();
                sendOTAError("Error in " + bootloaderState);
            }
        }
    }

    /**
     * Passed to OTAHandler as an absolute path in start().
     */
    private File mOTAFile;

    /**
     * Used to turn the address of the connected DFU device into the BluetoothPeripheral that
     * start() needs.
     */
    BluetoothCentral mCentral;
    /**
     * Target of every bootloader write; set when the DFU device connects and again in start().
     */
    BluetoothPeripheral mPeripheral;

    /**
     * Without the DFU start characteristic nothing happens beyond a log line. With it, a
     * successful write moves the flow to the scan and reconnect below, while a failed write
     * restores the saved connect listener and returns.
     */
    public boolean prepare(BluetoothPeripheral bluetoothPeripheral)
    {
        boolean ret = false;

        // First check services and characteristics. Do we support OTA?
        BluetoothGattCharacteristic dfuStartCharacteristic = bluetoothPeripheral.getCharacteristic(EDLibCore.CORE2_DFU_START_SVC_UUID, EDLibCore.CORE2_DFU_START_CHAR_UUID);
        if (dfuStartCharacteristic != null) {
            mDoOTA = true;

            Log.i(TAG, ". . . . . puttting device in booloader mode");

            final byte[] packet = {1};

            // The current connect listener is saved and cleared while the device is switched to
            // bootloader mode, and put back only if that write fails.
            EDPeripheralConnectListener currentListener = mLibCore.getConnectListener();
            mLibCore.setConnectListener(null);
            if (bluetoothPeripheral.writeCharacteristic(dfuStartCharacteristic, packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT))
            {
                // Disconnect and scan for the device in bootloader mode.

                Log.e(TAG, ". . . . . put device in bootloader mode, disconnecting to scan for it, state peripheralSet");

                // Marks the session so start() accepts the DFU device although mDoOTA is now true.
                mOTAManagerState = EDOTAManagerState.peripheralSet;
                mLibCore.cancelDeviceConnection();

                // The scan callback connects to whatever device it is handed; no address check is
                // made here.
                mLibCore.startScanningForDevices(device -> {

                    Log.e(TAG, "Connecting to DFU device " + device.address);

                    mLibCore.connectToDevice(device, new EDPeripheralConnectListener() {
                        @Override
                        public void connectedToDevice(EDPeripheral peripheral) {

                            mPeripheral = mCentral.getPeripheral(peripheral.getAddress());
                            Log.e(TAG, "Connected to DFU device " + peripheral.getAddress());
                            start(mPeripheral);
                        }

                        @Override
                        public void failedToConnectToDevice(String errorDescription, EDPeripheral edPeripheral, String reason) {
                            Log.e(TAG, "DFU error " + reason + " for " + ((edPeripheral != null) ? edPeripheral.getAddress():"unknown"));
                            sendOTAError(reason);
                        }

                        // Disconnects from the original address are ignored because prepare()
                        // itself disconnects that device; any other address ends the update with
                        // an error.
                        @Override
                        public void deviceDidDisconnect(EDPeripheral edPeripheral, String reason) {
                            if (!edPeripheral.getAddress().equals(bluetoothPeripheral.getAddress())) {
                                Log.e(TAG, "DFU timeout for " + edPeripheral.getAddress());
                                sendOTAError(reason);
                            }
                        }
                    });

                    // Scanning stops as soon as the connection is requested, so only the first
                    // device reported is used.
                    mLibCore.stopScanningForDevices();
                });
            }
            else
            {
                Log.e(TAG, ". . . . . could not put device in bootloader mode - retrying in 1s");
                mLibCore.setConnectListener(currentListener);
            }
        }
        else
        {
            Log.e(TAG, "DFU start characteristic not found");
        }

        return ret;
    }

    /**
     * Sets up one update session on the connected DFU device; a missing bootloader characteristic
     * ends it at once with an error, after the receivers are registered so cleanup() can
     * unregister them.
     */
    public void start(BluetoothPeripheral bluetoothPeripheralDFU)
    {
        // Runs when mDoOTA is false or prepare() has just set it; any other call while it is set does nothing.
        if (!mDoOTA || mOTAManagerState == EDOTAManagerState.peripheralSet)
        {
            Log.d(TAG, "* * * Beginning OTA");

            mDoOTA = true;

            // The previous session's thread may have been quit, so each session gets its own.
            mBootloaderHandlerThread.quitSafely();
            mBootloaderHandlerThread = new HandlerThread("BootloaderHandlerThread");
            mBootloaderHandlerThread.start();
            mBootloaderHandler = new Handler(mBootloaderHandlerThread.getLooper());

            BluetoothGattCharacteristic bootLoaderCharacteristic = bluetoothPeripheralDFU.getCharacteristic(EDLibCore.CORE2_BOOTLOADER_SVC_UUID, EDLibCore.CORE2_BOOTLOADER_CHAR_UUID);

            mPeripheral = bluetoothPeripheralDFU;

            // Only the V1 status action is registered, so processOTAStatus receives its broadcasts
            // from this receiver on the ACTION_OTA_STATUS_V1 branch.
            IntentFilter otafilter = new IntentFilter();
            otafilter.addAction("ACTION_OTA_STATUS_V1");
            mContext.registerReceiver(mGattOTAStatusReceiver, otafilter);

            IntentFilter otaResponseFilter = new IntentFilter();
            otaResponseFilter.addAction("ACTION_OTA_DATA_AVAILABLE_V1");
            mContext.registerReceiver(mOTAResponseReceiver_v1, otaResponseFilter);

            if (bootLoaderCharacteristic != null) {
                mOTAHandler = new OTAHandler(mContext, this, bootLoaderCharacteristic, mOTAFile.getAbsolutePath());
                mOTAManagerState = EDOTAManagerState.bootloaderCharacteristicFound;
            }
            else
            {
                sendOTAError("Bootloader characteristic not found");
                return;
            }

            // 30000 ms total with 1001 ms ticks that do nothing; on expiry the permit is returned
            // and the link dropped, but no error reaches the listener from here.
            mConnectionTimer = new CountDownTimer(30000, 1001) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.d(TAG, "DFU Connection Timeout");
                    if (bluetoothPeripheralDFU != null) {
                        cancelConnectionTimer();
                        releaseWriteSemaphore();
                        mLibCore.cancelDeviceConnection();
                    }
                }
            };

            mConnectionTimer.start();

            // Called last, so the receivers, handler and timeout are all in place before the first
            // bootloader write can be posted.
            mOTAHandler.prepareFileWrite();
        }
    }

    /**
     * The synchronized block locks the receiver object itself, not the manager.
     */
    private BroadcastReceiver mGattOTAStatusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            synchronized (this)
            {
                processOTAStatus(intent);
            }
        }
    };

    /**
     * Only responses on the bootloader characteristic count. Each one clears the exit-bootloader
     * flag, returns the write permit so the next chunk may be sent, and restarts the full 30 s
     * timeout.
     */
    public void processCommandResponse(final BluetoothGattCharacteristic characteristic)
    {
        if (characteristic.getUuid().equals(EDLibCore.CORE2_BOOTLOADER_CHAR_UUID))
        {
            synchronized (this)
            {
                final boolean defferWriteOperation = mOtaExitBootloaderCmdInProgress;

                if (mOtaExitBootloaderCmdInProgress)
                {
                    mOtaExitBootloaderCmdInProgress = false;
                }
            }

            Log.v(TAG, "Release semaphore (processCommandResponse)");
            releaseWriteSemaphore();

            mConnectionTimer.cancel();

            // Restart the timeout each time a command response is received
            mConnectionTimer.start();
        }
    }

    //
    // Write to bootloader
    //
    public void writeOTABootLoaderCommand(final BluetoothGattCharacteristic characteristic, final byte[] value, boolean isExitBootloaderCmd)
    {
        // The flag is set while holding the manager lock, which processCommandResponse also takes,
        // so a response to this write cannot read the flag before it is set.
        synchronized (this)
        {
            writeOTABootLoaderCommand(characteristic, value);
            if (isExitBootloaderCmd)
            {
                mOtaExitBootloaderCmdInProgress = true;
            }
        }
    }

    /**
     * Characteristics that support write-without-response go through the chunked path, all others
     * through a single acknowledged write; both are posted to the one bootloader thread, so writes
     * run in the order they were requested.
     */
    public void writeOTABootLoaderCommand(final BluetoothGattCharacteristic characteristic, final byte[] value)
    {
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
        {
            mBootloaderHandler.post(() -> writeOTABootLoaderCommandNoResponse(characteristic, value));
        }
        else
        {
            mBootloaderHandler.post(() -> writeOTABootLoaderCommandWithResponse(characteristic, value));
        }
    }

    private void writeOTABootLoaderCommandNoResponse(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        final String serviceUUID = characteristic.getService().getUuid().toString();
        final String characteristicUUID = characteristic.getUuid().toString();

        int negotiatedMtu = EDPrefs.getInt("PREF_MTU_NEGOTIATED");

        // Chunk size is the negotiated MTU minus 3, never below 20. Example: MTU 247 gives
        // 244-byte chunks, so a 500-byte value goes out as 244, 244 and 12 bytes; a value of
        // exactly 488 bytes sends two full chunks and nothing more.
        int NUM_BYTES_TO_SEND_PER_OPERATION = Math.max(MTU_DEFAULT, negotiatedMtu - MTU_NUM_BYTES_TO_SUBTRACT);
        byte localValue[] = new byte[NUM_BYTES_TO_SEND_PER_OPERATION];
        int totalLength = value.length;

        boolean status = false;

        int i = 0;
        int localLength = 0;
        do {

            try {
                // Blocks this thread until the previous chunk's permit is returned; an interrupt
                // is only logged and the chunk is sent anyway.
                writeSemaphore.acquire();
                Log.v(TAG, "Acquired semaphore");
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            byte valueToSend[];

            //If there are enough bytes left, send a full MTU-sized chunk
            if (totalLength >= NUM_BYTES_TO_SEND_PER_OPERATION)
            {
                for (i = 0; i < NUM_BYTES_TO_SEND_PER_OPERATION; i++)
                {
                    localValue[i] = value[localLength + i];
                }
                valueToSend = localValue;

                totalLength -= NUM_BYTES_TO_SEND_PER_OPERATION;
                localLength += NUM_BYTES_TO_SEND_PER_OPERATION;
            }
            else
            {
                //Send the remaining bytes that don't fill a full chunk
                byte leftoverlocalvalue[] = new byte[totalLength];

                for (i = 0; i < totalLength; i++)
                {
                    leftoverlocalvalue[i] = value[localLength + i];
                }

                valueToSend = leftoverlocalvalue;
                totalLength = 0;
            }

            // The count is checked after decrementing, so a write is tried up to 21 times with a
            // 100 ms sleep after each failure, about 2.1 s in all.
            int retryAttempts = 20;
            do {
                int k = 0;
                status = false;
                status = mPeripheral.writeCharacteristic(characteristic, valueToSend, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                if (status == false) {
                    //retry
                    Log.v(TAG, "writeCharacteristic() status: False");
                    try {
                        Thread.sleep(100, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if(status == true)
                    break;

            } while (retryAttempts-- > 0);

            if (status)
            {
                String dataLog = ", [" + serviceUUID + "|" + characteristicUUID + "] " +
                        "noresp write req sent with value " +
                        ", [" + " " + ConvertUtils.byteArrayToHex(valueToSend) + " ]";

                Log.v(TAG, dataLog);
            }
            else
            {
                // No response will come for a chunk that was never sent, so the permit is returned
                // here so a later acquire does not block.
                Log.v(TAG, "Release semaphore");
                writeSemaphore.release();
                Log.v(TAG, "writeOTABootLoaderCommand failed!");
                sendOTAError("writeOTABootLoaderCommand failed");
                return;
            }
        } while (totalLength > 0);
    }

    /**
     * Sends the whole value in one acknowledged write, with no chunking and no semaphore, using
     * the same 21-attempt retry loop.
     */
    private void writeOTABootLoaderCommandWithResponse(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        final String serviceUUID = characteristic.getService().getUuid().toString();
        final String characteristicUUID = characteristic.getUuid().toString();
        final String characteristicValue = ConvertUtils.byteArrayToHex(value);

        boolean status = false;
        int retryAttempts = 20;

        do
        {
            int k = 0;
            status = false;
            status =  mPeripheral.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            if (status == false)
            {
                //retry
                Log.v(TAG,"writeCharacteristic() status: False");
                try
                {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (status == true)
            {
                break;
            }
        } while (retryAttempts-- > 0);

        if (status)
        {
            String dataLog = ", [" + serviceUUID + "|" + characteristicUUID + "] " +
                                        "resp write sent with value " +
                                        ", [" + " " + characteristicValue + " ]";
            Log.i(TAG, dataLog);
            Log.v(TAG, dataLog);
        }
        else
        {
            Log.v(TAG, "writeOTABootLoaderCommand failed!");
            // The error path calls cleanup(), which removes any writes still queued on the
            // bootloader thread.
            sendOTAError("writeOTABootLoaderCommand failed");
        }
    }
}
