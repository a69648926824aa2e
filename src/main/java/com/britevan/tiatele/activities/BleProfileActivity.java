/*
 * Scans for Bluetooth LE devices, picks one whose advertised name matches a fixed list and that
 * has no GATT link yet, and connects to it through a BleManager that the subclass builds for that
 * name. onCreate checks for BLE support, builds the scan callback and calls startScan, which
 * checks location settings, location permissions and the adapter, then builds service-UUID filters
 * from getFilterUUID and starts scanning. The enable-Bluetooth prompt and the permission dialog
 * both call startScan again when they succeed. The flag mDeviceConnected is shared state: the API
 * 21+ scan callback sets it before connecting so later results are ignored, and
 * onDeviceDisconnected and onScanFailed clear it. onStart scans again only while the flag is
 * clear.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.britevan.tiatele.utilities.LogWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * BleProfileActivity is an abstract activity that has a Ble Manager object and callbacks for DeviceConnected/Disconnected events.
 *
 */
public abstract class BleProfileActivity extends BaseActivity implements BleManagerCallbacks {
    /**
     * Request codes for the enable-Bluetooth prompt, the location-settings dialog and the
     * permission dialog; onActivityResult acts only on REQUEST_ENABLE_BT.
     */
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_CHECK_LOCATION_SERVICES = 3;
    private static final int REQUEST_PERMISSION_REQ_CODE = 34;
    private static final String SIS_DEVICE_NAME = "device_name";
    private static final String SIS_CONNECTION_STATUS = "connection_status";
    private static final String TAG = "BleActivity";

    /**
     * Name of the device last passed to connectDevice; it is saved and restored across
     * re-creation.
     */
    private String mDeviceName;
    /**
     * Replaced on each connectDevice call with a new manager from initializeManager, so it always
     * refers to the latest connection attempt.
     */
    protected BleManager<? extends BleManagerCallbacks> mBleManager;
    private View mPermissionRationale;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Assigned only on the API 21+ path of startScan; scanLeDevice(false) and onDestroy check it
     * for null before stopping.
     */
    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    /**
     * Nine filters, one per UUID; a scan result is delivered when it matches any single filter.
     */
    private List<ScanFilter> filters;

    public BluetoothManager mBluetoothManager;

    public BluetoothDevice btDeviceConnected;
    private String bluetoothDevice = "";

    /**
     * Status text rewritten by the connection callbacks, for example "GL50  : Connected." for a
     * device named "GL50".
     */
    public String deviceStatus = "";
    public String deviceName = "";
    /**
     * True from the moment the scan callback picks a device until a disconnect or scan failure; it
     * keeps further scan results from starting a second connection.
     */
    public boolean mDeviceConnected = false;

    public LogWriter logWriter;

    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback mScanCallback;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ensureBLESupported();

        if (mScanCallback != null) {
            Log.d("Peripherals", "onCreate: mScanCallback = null");
            mScanCallback = null;
        }

        // Created before scanning starts because the scan callbacks write to it on every named
        // result.
        logWriter = new LogWriter();

        // Building the callback first lets scanLeDevice reuse it; scanLeDevice would build one
        // anyway if it were missing.
        initScanCallback();
        startScan();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Scans again on return to the screen only while no device has been picked.
        if (!mDeviceConnected) {
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d("Peripherals", "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("Peripherals", "onDestroy: scanLeDevice false");

        // Stops the API 21+ scan only when a scanner and callback exist, so it is skipped if
        // startScan never reached the scan.
        if (mLEScanner != null && mScanCallback != null) {
            scanLeDevice(false);
        }
        Log.d("Peripherals", "onStop: " + mScanCallback);


    }

    private void startScan() {
        // Runs on every startScan, before the permission check; its result arrives later through a
        // callback and does not block the scan below.
        setLocationRequest();

        // Check if user has granted location permissions
        if (ContextCompat.checkSelfPermission(BleProfileActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BleProfileActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mPermissionRationale != null)
                mPermissionRationale.setVisibility(View.GONE);

            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            // With no adapter or Bluetooth off, the prompt is shown and scanning waits;
            // onActivityResult calls startScan again on RESULT_OK.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                // Bluetooth adapter isn't enabled
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Below API 21, settings, filters and the scanner stay unset and scanLeDevice
                // takes the legacy path instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    // Low-latency mode scans continuously, so results arrive quickly.
                    settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    filters = new ArrayList<>();

                    // The list must hold at least nine UUIDs: indices 0 to 8 are read, fewer
                    // throws IndexOutOfBoundsException, and any after index 8 are not used.
                    ArrayList<UUID> uuids = getFilterUUID();
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(0))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(1))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(2))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(3))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(4))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(5))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(6))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(7))).build());
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids.get(8))).build());

                }
                // Reached only with permissions granted and Bluetooth on.
                scanLeDevice(true);
            }
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    && mPermissionRationale != null && mPermissionRationale.getVisibility() == View.GONE) {
                // Show an explanation to the user
                mPermissionRationale.setVisibility(View.VISIBLE);
            } else {
                // Request the permissions; the result is delivered to the permission callback.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_REQ_CODE);
            }
        }
    }

    /**
     * Bluetooth switched on from the enable prompt starts the scan that was waiting for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful enable-Bluetooth result resumes scanning; a refusal, or any other
        // request code, does nothing.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScan();
        }
    }

    /**
     * Location granted from the permission dialog starts the scan; onStart does not run again
     * after the dialog.
     */
    @Override
    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both results must be granted, in the order they were requested (coarse, then fine); a
        // partial grant leaves scanning stopped.
        if (requestCode == REQUEST_PERMISSION_REQ_CODE && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    private void ensureBLESupported() {
        // Use this check to determine whether BLE is supported on the device. Then
        // you can selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "Device not support", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void setLocationRequest() {
        // A new client is built and connected on each call; connect() does not block, and the
        // settings check below is queued on it.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        // The request describes high-accuracy updates every 10 s (at fastest 1 s), but here it is
        // only used to check whether device settings allow it.
        LocationRequest mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // Asks for the dialog to offer only the option to turn location on, with no "never"
        // choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Status codes not listed here fall through without action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(BleProfileActivity.this, REQUEST_CHECK_LOCATION_SERVICES);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Starting needs startScan to have run first on API 21+, since it uses the scanner, filters
     * and settings that startScan builds. Stopping clears the callback so that the next start
     * builds a new one.
     */
    public void scanLeDevice(final boolean enable) {

        Log.d("Peripherals", "startScan:...." + enable);

        if (enable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // A new legacy callback is built on each start, and stopLeScan later stops that
                // same instance.
                initLeScanCallBack();
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                Log.i("scan", "start");
                if (mScanCallback == null) initScanCallback();
                mLEScanner.startScan(filters, settings, mScanCallback);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                if (mLEScanner != null && mScanCallback != null) {
                    // The stop calls go to the scanner only while the adapter is on; otherwise
                    // only the callback reference is dropped below.
                    if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        Log.d("Peripherals", "scanLeDevice: mScanCallback + mLEScanner");
                        // Delivers any batched results to the callback before stopping, so none
                        // are held back.
                        mLEScanner.flushPendingScanResults(mScanCallback);
                        mLEScanner.stopScan(mScanCallback);
                    }
                }
            }
            // Cleared on every stop, on both API paths; the next API 21+ scan builds it again.
            mScanCallback = null;
        }
    }


    /**
     * The pre-Lollipop path matches a shorter name list than the API 21+ callback and checks
     * neither the GATT state nor mDeviceConnected before connecting.
     */
    public void initLeScanCallBack() {
        // Legacy scan callback, used when the api is lower than Lollipop
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                // Advertisements without a name are skipped before the name tests, which also
                // avoids calling contains on null.
                if (device.getName() != null && (device.getName().contains("A&D_UC-352BLE") || device.getName().contains("Nonin3230") || device.getName().contains("A&D_UA-651BLE"))) {
                    connectDevice(device, device.getName());
                }
            }
        };
    }

    public void initScanCallback() {

        Log.d("Peripherals", "initScanCallback");

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                Log.i("callbackType", String.valueOf(callbackType));
                Log.i("result", result.toString());

                // Only named advertisements are considered; the name is needed both for matching
                // and for picking the manager.
                if (result.getDevice().getName() != null) {

                    BluetoothDevice btDevice = result.getDevice();

                    // The GATT connection state is looked up again for each result; 0 means
                    // disconnected and 2 means connected.
                    logWriter.writeToFile("OnScan Result..., name:" + btDevice.getName() + " / status :" + mBluetoothManager.getConnectionState(result.getDevice(), BluetoothProfile.GATT));
                    Log.d("Peripherals", "OnScan Result..., name:" + btDevice.getName() + " / status :" + mBluetoothManager.getConnectionState(result.getDevice(), BluetoothProfile.GATT));

                    Log.d("Peripherals", "onScanResult: mDeviceConnected : " + mDeviceConnected);

                    // Once a device has been picked, later results are only logged, until a
                    // disconnect or failure clears the flag.
                    if (!mDeviceConnected) {
                        // A device already linked over GATT is not connected again. Names match
                        // by case-sensitive substring.
                        if (mBluetoothManager.getConnectionState(result.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED && (btDevice.getName().contains("A&D_UC") || btDevice.getName().contains("A&D_UA-651BLE") || btDevice.getName().contains("A&D_UT") || btDevice.getName().contains("MyScale") || btDevice.getName().contains("BLEsmart") || btDevice.getName().contains("PO60") || btDevice.getName().contains("meter+") || btDevice.getName().contains("BM77") || btDevice.getName().contains("MightySat") || btDevice.getName().contains("BF700") || btDevice.getName().contains("Nonin3230") || btDevice.getName().contains("FT95") || btDevice.getName().contains("A&D_TM") || btDevice.getName().contains("GL50"))) {

                            Log.d("Peripherals", "OnScan Inside ..............." + btDevice.getName() + " / mDeviceConnected = true");
                            logWriter.writeToFile("OnScan Inside ..............." + btDevice.getName() + " / mDeviceConnected = true");


                            // Set before connectDevice so that results arriving while the
                            // connection is pending do not start another one. For example, a
                            // device named "A&D_UC-352BLE" contains "A&D_UC" and is picked when
                            // its GATT state is disconnected.
                            mDeviceConnected = true;
                            deviceName = btDevice.getName();

                            btDeviceConnected = btDevice;

                            connectDevice(btDevice, btDevice.getName());

                            bluetoothDevice = btDevice.getName();


                        }
                    }
                }

            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);

                Log.d("Peripherals", "onScanFailed: mDeviceConnected = false");
                logWriter.writeToFile("onScanFailed: mDeviceConnected = false");
                // Clearing the flag lets the next onStart start scanning again.
                mDeviceConnected = false;
            }
        };
    }


    /***
     * Connects to the given bluetooth device using a Ble Manager created for its name
     *
     * @param btDevice - the device to be connected to
     * @param name - the device name
     */
    private void connectDevice(final BluetoothDevice btDevice, final String name) {
        // Each connect builds a fresh manager from the subclass for this name and replaces the
        // previous reference before connecting.
        mDeviceName = name;
        mBleManager = initializeManager(mDeviceName);
        mBleManager.connect(btDevice);
    }


    @Override
    public void onDeviceConnecting(final BluetoothDevice device) {
        Log.d("Peripherals", "onDeviceConnecting: ");
        // Only deviceStatus changes here; the flag stays as the scan callback set it.
        deviceStatus = device.getName() + "  : Connecting...";
    }

    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        Log.d("Peripherals", "onDeviceConnected: " + device.getName());
        deviceStatus = device.getName() + "  : Connected.";
    }

    @Override
    public void onDeviceDisconnecting(final BluetoothDevice device) {
        Log.d("Peripherals", "onDeviceDisconnecting: " + device.getName());
        deviceStatus = device.getName() + "  : Disconnecting..";
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        Log.d("Peripherals", "onDeviceDisconnected: " + device.getName());
        deviceStatus = device.getName() + "  : Disconnected";
        // The scan is not stopped after a device is picked, so once this clears, the next matching
        // result starts a new connection.
        mDeviceConnected = false;
    }

    @Override
    public void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound) {
        // Logged only; the subclass managers handle the discovered services.
        Log.d("Peripherals", "onServicesDiscovered: " + device.getName());
    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        Log.d("Peripherals", "onDeviceReady: " + device.getName());
    }

    /**
     * Bonding, errors and unsupported devices are received but ignored at this level.
     */
    @Override
    public void onBondingRequired(final BluetoothDevice device) {

    }

    @Override
    public void onBonded(final BluetoothDevice device) {

    }

    @Override
    public void onError(final BluetoothDevice device, final String message, final int errorCode) {

    }

    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onRestoreInstanceState, which runs after onStart. A re-created screen holds
        // no connection, so the flag comes back set only while its manager is connected.
        outState.putBoolean(SIS_CONNECTION_STATUS, mDeviceConnected);
        // mDeviceName is restored as saved, so a screen that is re-created keeps the last device
        // name even when no connection is restored.
        outState.putString(SIS_DEVICE_NAME, mDeviceName);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved flag survives only if a manager exists and reports a connection; for example,
        // a saved true with mBleManager still null restores false.
        mDeviceConnected = savedInstanceState.getBoolean(SIS_CONNECTION_STATUS) && mBleManager != null && mBleManager.isConnected();
        mDeviceName = savedInstanceState.getString(SIS_DEVICE_NAME);
    }


    /**
     * Creates and returns a Ble Manager for this profile.
     *
     * @return the Ble Manager for the device with the given name
     */
    abstract protected BleManager<? extends BleManagerCallbacks> initializeManager(final String name);

    /**
     * Must supply at least nine service UUIDs, which are used in order at indices 0 to 8 as scan
     * filters.
     */
    protected abstract ArrayList<UUID> getFilterUUID();


}
