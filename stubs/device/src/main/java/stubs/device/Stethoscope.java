/*
 * Part of the phone stand-in: an Eko CORE 2 stethoscope near the phone, over Robolectric's Bluetooth
 * shadows. It advertises its data service, accepts the app's connection with the data, volume and
 * battery characteristics, answers a codec reset request by restarting its encoder and flagging its
 * next packet, streams a heart sound (a "lub-dub" at 72 beats a minute) as 17-byte packets (sequence
 * number, 16 bytes of 4-bit ADPCM made with the library's own encoder) and keeps the volume the app
 * writes, answering it on the volume characteristic.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dorsazo.library.EDLibCore;
import com.dorsazo.library.EDLibEncoder;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Arrays;
import java.util.UUID;

public class Stethoscope {

    static final String USAGE = "steth on | steth SECONDS (stream a heart sound)";
    static final String NAME = "Eko CORE 2";
    private static final String ADDRESS = "C0:EC:0E:00:00:01";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RATE = 4000;

    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic data;
    private static BluetoothGattCharacteristic volume;
    private static final EDLibEncoder encoder = new EDLibEncoder();
    private static boolean resetRequested;
    private static int sequence;
    private static long sample;
    /** The volume level the app last set on the device. */
    public static int level;

    public static String command(String rest) {
        String arg = rest.trim();
        if (arg.equals("on")) return advertise();
        try {
            return stream(Float.parseFloat(arg));
        } catch (NumberFormatException e) {
            return USAGE;
        }
    }

    /** Switched on: advertises its data service to the app's scans and accepts the next connection. */
    public static String advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) return "(Bluetooth is off)";
        gatt = null;
        level = 0;
        // The adapter's own instance for the address: the app connects through getRemoteDevice.
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(Stethoscope::accept);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(Peripheral.advertisement(NAME, EDLibCore.CORE2_DATA_SVC_UUID)), -55, SystemClock.elapsedRealtimeNanos());
        boolean seen = false;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                seen = true;
            }
        }
        ConsoleSession.run(100);
        return seen ? "(" + NAME + " advertises; the app sees it)" : "(" + NAME + " advertises; no scan of the app is looking for it)";
    }

    private static void accept(BluetoothGatt link) {
        BluetoothGattService service = new BluetoothGattService(EDLibCore.CORE2_DATA_SVC_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int notifyWrite = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        data = Peripheral.characteristic(EDLibCore.CORE2_ADPCM_CHAR_UUID, notifyWrite);
        volume = Peripheral.characteristic(EDLibCore.CORE2_VOLUME_CHAR_UUID, notifyWrite);
        service.addCharacteristic(data);
        service.addCharacteristic(volume);
        BluetoothGattService battery = new BluetoothGattService(EDLibCore.CORE2_BATTERY_LEVELS_SVC_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(Peripheral.characteristic(EDLibCore.CORE2_BATTERY_LEVELS_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        shadowOf(link).addDiscoverableService(service);
        shadowOf(link).addDiscoverableService(battery);
        BluetoothGattCallback app = shadowOf(link).getGattCallback();
        // The device's side of the link: it sees what the app writes.
        shadowOf(link).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
                app.onCharacteristicChanged(g, characteristic, value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                if (characteristic == data && value.length == 1 && (value[0] & 0x40) != 0) {
                    resetRequested = true;
                } else if (characteristic == volume && value.length == 1) {
                    level = value[0];
                    app.onCharacteristicChanged(g, volume, value);
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        gatt = link;
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(link).notifyConnection(ADDRESS));
    }

    /** Streams the given seconds of heart sound, after the app subscribed to the data characteristic. */
    public static String stream(float seconds) {
        if (gatt == null || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, data.getDescriptor(CCCD).getValue())) {
            return "(" + NAME + " is not streaming to the app)";
        }
        int packets = Math.round(seconds * RATE / 32);
        long start = SystemClock.uptimeMillis();
        for (int p = 0; p < packets; p++) {
            // A packet holds 32 samples, 8 ms of sound: the app's clock runs on to the time the device sends it.
            long due = start + p * 32 * 1000L / RATE;
            if (SystemClock.uptimeMillis() < due) ConsoleSession.run(due - SystemClock.uptimeMillis());
            byte header = (byte) (sequence & 0x0F);
            if (resetRequested) {
                resetRequested = false;
                encoder.initialize();
                header |= (byte) 0x80;
            }
            int[] samples = new int[32];
            for (int i = 0; i < 32; i++, sample++) samples[i] = heart(sample);
            byte[] packet = new byte[17];
            packet[0] = header;
            System.arraycopy(encoder.encode(samples), 0, packet, 1, 16);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, packet);
            sequence = (sequence + 1) & 0x0F;
        }
        // The app takes in the last packets (an open recording screen redraws every frame).
        ConsoleSession.run(Math.max(0, start + Math.round(seconds * 1000) - SystemClock.uptimeMillis()));
        return "(" + NAME + " streamed " + seconds + " s; volume " + level + ")";
    }

    /**
     * S1 ("lub", 50 Hz, 100 ms) and S2 ("dub", 70 Hz, 80 ms, 300 ms later) once every 5/6 s, at the
     * chest piece's low level: the app's amplitude scale (50) brings S1 near, and within, full 16-bit scale.
     */
    private static int heart(long n) {
        double t = (n % (RATE * 5 / 6)) / (double) RATE;
        if (t < 0.1) return (int) (600 * Math.sin(Math.PI * t / 0.1) * Math.sin(2 * Math.PI * 50 * t));
        if (t >= 0.3 && t < 0.38) return (int) (450 * Math.sin(Math.PI * (t - 0.3) / 0.08) * Math.sin(2 * Math.PI * 70 * t));
        return 0;
    }
}
