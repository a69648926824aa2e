/*
 * Wraps Android BLE scanning and connecting around one handler. Peripherals are cached by address,
 * so every lookup of an address yields the same BluetoothPeripheral, which holds a back-reference
 * to this central. connectPeripheral marks the address as not yet connected; the peripheral later
 * reports through onPeripheralConnected and onPeripheralDisconnected, and the connected map
 * decides whether a drop counts as a disconnect or a failed connection. Scan results are posted to
 * the handler before the callback sees them.
 */
package com.dorsazo.library.blessed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The local side: scans for peripherals that advertise given services and connects to them.
 * Events are delivered on the given handler.
 */
public class BluetoothCentral {

    /**
     * Events of the central.
     */
    public abstract static class Callback {
        public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
        }

        public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
        }

        public void onConnectionFailed(BluetoothPeripheral peripheral, int status) {
        }

        public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, int status) {
        }
    }

    private final Context context;
    private final Callback callback;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    /**
     * Entries are added by getPeripheral and never removed.
     */
    private final Map<String, BluetoothPeripheral> peripherals = new HashMap<>();
    /**
     * Address to whether the link came up: false on connect, true once connected, removed on
     * disconnect.
     */
    private final Map<String, Boolean> connected = new HashMap<>();
    private ScanCallback scanCallback;

    public BluetoothCentral(Context context, Callback callback, Handler handler) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.handler = handler;
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void scanForPeripheralsWithServices(UUID[] serviceUUIDs) {
        // Stops any earlier scan first so only one scan callback is registered.
        stopScan();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        // One filter per service UUID; Android reports a device that matches any filter in the
        // list.
        for (UUID uuid : serviceUUIDs) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // getPeripheral runs inside the posted task, so the cache is touched on the
                // handler's thread.
                handler.post(() -> callback.onDiscoveredPeripheral(getPeripheral(result.getDevice().getAddress()), result));
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }

    public void stopScan() {
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    public BluetoothPeripheral getPeripheral(String address) {
        BluetoothPeripheral peripheral = peripherals.get(address);
        if (peripheral == null) {
            peripheral = new BluetoothPeripheral(adapter.getRemoteDevice(address), handler);
            // Lets the peripheral report link changes back to onPeripheralConnected and
            // onPeripheralDisconnected.
            peripheral.central = this;
            peripherals.put(address, peripheral);
        }
        return peripheral;
    }

    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheral.Callback peripheralCallback) {
        // Closes any previous link object before connecting again, and resets the flag so an early
        // drop is reported as a failure.
        peripheral.close();
        connected.put(peripheral.getAddress(), false);
        peripheral.connect(context, peripheralCallback);
    }

    public void cancelConnection(BluetoothPeripheral peripheral) {
        peripheral.cancelConnection();
    }

    void onPeripheralConnected(BluetoothPeripheral peripheral) {
        connected.put(peripheral.getAddress(), true);
        callback.onConnectedPeripheral(peripheral);
    }

    /**
     * A link that never came up counts as a failed connection.
     */
    void onPeripheralDisconnected(BluetoothPeripheral peripheral, int status) {
        // An address missing from the map gives null and so counts as never connected: connect,
        // then a drop before onPeripheralConnected, yields onConnectionFailed. Removing the entry
        // makes a repeated disconnect report a failure too.
        boolean wasConnected = Boolean.TRUE.equals(connected.remove(peripheral.getAddress()));
        peripheral.close();
        if (wasConnected) {
            callback.onDisconnectedPeripheral(peripheral, status);
        } else {
            callback.onConnectionFailed(peripheral, status);
        }
    }
}
