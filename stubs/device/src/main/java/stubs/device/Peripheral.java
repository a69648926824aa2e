/*
 * Part of the phone stand-in: the BLE vitals devices near the phone (thermometer, blood pressure
 * monitor, scale, height scale, pulse oximeter, glucose meter). Over Robolectric's Bluetooth shadows
 * a device advertises under its maker's name, answers the app's connection with its GATT service,
 * sends one reading as the bytes of its profile, then drops the link as these devices do after a
 * transfer. The standard Bluetooth profiles are encoded per their specifications; the Nonin frame
 * and the height scale's record are the layouts the app's managers read.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Peripheral {

    static final String USAGE = "ble thermometer C | ble bp SYS DIA PULSE | ble weight KG | ble height CM | ble spo2 SPO2 PULSE | ble glucose MGDL";
    private static final String BASE_UUID = "-0000-1000-8000-00805f9b34fb";
    private static final UUID CCCD = uuid(0x2902);
    private static final byte[] REPORT_LAST_RECORD = {0x01, 0x06};

    /** The phone's radio: Bluetooth LE present and switched on, as on the carts the app runs on. */
    public static void switchOn(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Takes one reading on the device of the given kind, "KIND VALUE...": returns what was done. */
    public static String measure(String command) {
        String[] words = command.trim().split("\\s+");
        int[] counts = {1, 3, 1, 1, 2, 1};
        int kind = Arrays.asList("thermometer", "bp", "weight", "height", "spo2", "glucose").indexOf(words[0]);
        if (kind < 0 || words.length != counts[kind] + 1) return USAGE;
        double[] v = new double[words.length - 1];
        try {
            for (int i = 1; i < words.length; i++) v[i - 1] = Double.parseDouble(words[i]);
        } catch (NumberFormatException e) {
            return USAGE;
        }
        switch (kind) {
            case 0: {
                // Health Thermometer, Temperature Measurement: flags (Celsius), FLOAT with exponent -2.
                int m = (int) Math.round(v[0] * 100);
                return run("A&D_UT201BLE", "00:09:1F:80:00:01", uuid(0x1809), uuid(0x2A1C), BluetoothGattCharacteristic.PROPERTY_INDICATE,
                        new byte[]{0, (byte) m, (byte) (m >> 8), (byte) (m >> 16), (byte) -2});
            }
            case 1: {
                // Blood Pressure Measurement: flags (mmHg, pulse rate present), systolic, diastolic, mean
                // arterial pressure and pulse as SFLOATs.
                long map = Math.round(v[1] + (v[0] - v[1]) / 3);
                return run("A&D_UA-651BLE", "00:09:1F:80:00:02", uuid(0x1810), uuid(0x2A35), BluetoothGattCharacteristic.PROPERTY_INDICATE,
                        concat(new byte[]{0x04}, sfloat(Math.round(v[0]), 0), sfloat(Math.round(v[1]), 0), sfloat(map, 0), sfloat(Math.round(v[2]), 0)));
            }
            case 2: {
                // Weight Measurement: flags (SI), weight as uint16 in steps of 0.005 kg.
                int raw = (int) Math.round(v[0] / 0.005);
                return run("A&D_UC-352BLE", "00:09:1F:80:00:03", uuid(0x181D), uuid(0x2A9D), BluetoothGattCharacteristic.PROPERTY_INDICATE,
                        new byte[]{0, (byte) raw, (byte) (raw >> 8)});
            }
            case 3: {
                // The height scale's record: type 0x02 (height), uint16 in tenths of a cm.
                int raw = (int) Math.round(v[0] * 10);
                return run("MyScale", "00:09:1F:80:00:04", uuid(0xFFE0), uuid(0xFFE1), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        new byte[]{0x02, (byte) raw, (byte) (raw >> 8)});
            }
            case 4: {
                // Nonin oximetry frame: length, status, battery, PAI, counter, SpO2, pulse (big-endian).
                int pulse = (int) Math.round(v[1]);
                return run("Nonin3230", "00:1C:05:80:00:05", UUID.fromString("46A970E0-0D5F-11E2-8B5E-0002A5D5C51B"),
                        UUID.fromString("0AAD7EA0-0D60-11E2-8E3C-0002A5D5C51B"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        new byte[]{0x0A, 0, 0x1E, 0, 0x64, 0, 0x01, (byte) Math.round(v[0]), (byte) (pulse >> 8), (byte) pulse});
            }
            default:
                return glucose(v[0]);
        }
    }

    /**
     * Glucose: the meter keeps its reading until the app asks through the Record Access Control
     * Point, then sends it as a Glucose Measurement (concentration in kg/L) and answers the request.
     */
    private static String glucose(double mgdl) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        byte[] record = concat(new byte[]{0x02, 0x01, 0x00, (byte) year, (byte) (year >> 8), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)}, sfloat(Math.round(mgdl), -5), new byte[]{0x11});
        BluetoothGattCharacteristic racp = characteristic(uuid(0x2A52), BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE);
        return run("meter+", "00:09:1F:80:00:06", uuid(0x1808), uuid(0x2A18), BluetoothGattCharacteristic.PROPERTY_NOTIFY, record, racp);
    }

    private static String run(String name, String address, UUID serviceUuid, UUID measurementUuid, int property, byte[] reading) {
        return run(name, address, serviceUuid, measurementUuid, property, reading, null);
    }

    private static String run(String name, String address, UUID serviceUuid, UUID measurementUuid, int property, byte[] reading,
                              BluetoothGattCharacteristic racp) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) return "(Bluetooth is off)";
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = characteristic(measurementUuid, property);
        service.addCharacteristic(measurement);
        if (racp != null) service.addCharacteristic(racp);

        // Advertising: a scan whose filters match sees the device.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement(name, serviceUuid)), -60, SystemClock.elapsedRealtimeNanos());
        boolean seen = false;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                seen = true;
            }
        }
        if (!seen) return "(" + name + " advertises; no scan of the app is looking for it)";
        idle();
        List<BluetoothGatt> links = shadowOf(device).getBluetoothGatts();
        if (links.isEmpty()) return "(" + name + " was seen; the app did not connect)";

        // Connection: the device accepts, offers its service and waits for the app to subscribe.
        BluetoothGatt gatt = links.get(links.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(address);
        idle();
        if (measurement.getDescriptor(CCCD).getValue() == null) return disconnect(gatt, address, "(" + name + " connected; the app did not subscribe)");
        if (racp != null && !Arrays.equals(REPORT_LAST_RECORD, shadowOf(gatt).getLatestWrittenBytes())) {
            return disconnect(gatt, address, "(" + name + " connected; the app asked for no record)");
        }
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, reading);
        if (racp != null) {
            // Response Code: to Report Stored Records, success.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, racp, new byte[]{0x06, 0x00, 0x01, 0x01});
        }
        idle();
        return disconnect(gatt, address, "(" + name + " sent " + hex(reading) + ")");
    }

    private static String disconnect(BluetoothGatt gatt, String address, String message) {
        shadowOf(gatt).notifyDisconnection(address);
        idle();
        return message;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) return true;
        }
        return false;
    }

    /** Advertising data: flags, the complete list of the service's UUID, the complete local name. */
    static byte[] advertisement(String name, UUID service) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        if (service.toString().endsWith(BASE_UUID) && service.getMostSignificantBits() >>> 48 == 0) {
            int short16 = (int) (service.getMostSignificantBits() >>> 32);
            out.write(new byte[]{0x03, 0x03, (byte) short16, (byte) (short16 >> 8)}, 0, 4);
        } else {
            byte[] uuid = new byte[16];
            for (int i = 0; i < 8; i++) {
                uuid[i] = (byte) (service.getLeastSignificantBits() >>> (8 * i));
                uuid[i + 8] = (byte) (service.getMostSignificantBits() >>> (8 * i));
            }
            out.write(new byte[]{0x11, 0x07}, 0, 2);
            out.write(uuid, 0, 16);
        }
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        out.write(new byte[]{(byte) (text.length + 1), 0x09}, 0, 2);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** IEEE-11073 16-bit SFLOAT, little-endian: a 4-bit exponent over a 12-bit mantissa. */
    private static byte[] sfloat(long mantissa, int exponent) {
        int value = ((exponent & 0x0F) << 12) | (int) (mantissa & 0x0FFF);
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(text.length() == 0 ? "" : " ").append(String.format(Locale.US, "%02X", b));
        return text.toString();
    }

    private static UUID uuid(int short16) {
        return UUID.fromString(String.format(Locale.US, "%08x", short16) + BASE_UUID);
    }

    /** Lets the app handle what the device did: its tasks stepped as the console does, as a call's timer reposts itself at once. */
    private static void idle() {
        ConsoleSession.run(100);
    }
}
