/*
 * Robolectric tests in which the stub Peripheral sends readings as BLE devices would, and
 * HomeActivity's vital cards are checked. openVitals signs in, selects patient 1001, switches the
 * stub on and waits for all eight cards; card reads the value shown at a card position, using
 * positions shared with VitalsTest. The last test instead builds the screen with location denied
 * and Bluetooth off, and steps through the grants itself.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.signIn;
import static com.britevan.tiatele.VitalsTest.BMI;
import static com.britevan.tiatele.VitalsTest.TEMPERATURE;
import static com.britevan.tiatele.VitalsTest.WEIGHT;
import static com.britevan.tiatele.VitalsTest.addVital;
import static com.britevan.tiatele.VitalsTest.card;
import static com.britevan.tiatele.VitalsTest.cards;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.device.Peripheral;

/** D1: readings sent by BLE devices reach their vital cards. */
public class BleVitalsTest extends ServerTest {
    /**
     * Card positions for card, alongside the positions imported from VitalsTest.
     */
    static final int BLOOD_PRESSURE = 4, GLUCOSE = 6;

    private HomeActivity openVitals() {
        // Permissions are granted and the stub switched on before the screen is built, so no grant
        // or Bluetooth step stands in the way of scanning.
        StartTest.grantPermissions();
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        Peripheral.switchOn(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> cards(home).getAdapter().getItemCount() == 8);
        return home;
    }

    @Test
    public void deviceReadingsReachTheirCards() {
        HomeActivity home = openVitals();
        // measure returns a note of the bytes the stub sent.
        assertEquals("(A&D_UT201BLE sent 00 6A 0E 00 FE)", Peripheral.measure("thermometer 36.9"));
        Peripheral.measure("bp 120 80 72");
        Peripheral.measure("glucose 105");
        assertEquals("36.9", card(home, TEMPERATURE));
        assertEquals("120/80", card(home, BLOOD_PRESSURE));
        // The glucose card shows the reading as a decimal.
        assertEquals("105.0", card(home, GLUCOSE));
    }

    /** D1, D4: a scale's weight after a typed one recalculates the BMI, and the new BMI is uploaded. */
    @Test
    public void scaleWeightAfterATypedOneUpdatesTheBmiAndItsUpload() {
        HomeActivity home = openVitals();
        // The height comes from a device, while the weight is typed into the add-vital dialog.
        Peripheral.measure("height 175");
        Dialog dialog = addVital(home, WEIGHT);
        ((EditText) dialog.findViewById(R.id.editVitalValue)).setText("70");
        dialog.findViewById(R.id.buttonSavePopup).performClick();
        // 70 kg divided by 1.75 m squared (3.0625) gives 22.857, shown as 22.86.
        assertEquals("22.86", card(home, BMI));
        Peripheral.measure("weight 80");
        // The scale's 80 kg replaces the typed weight: 80 / 3.0625 = 26.122, shown as 26.12.
        assertEquals("26.12", card(home, BMI));
        home.findViewById(R.id.btn_upload).performClick();
        // Vital master id 4 holds the BMI upload, which must carry the new value.
        waitFor(() -> server.store.find("vital_readings", "vital_master_id", "4") != null);
        assertEquals("26.12", server.store.find("vital_readings", "vital_master_id", "4").get("vital_value").getAsString());
    }

    /** D1: the scan waits for location to be granted in the dialog, then for Bluetooth to be switched on, and then runs. */
    @Test
    public void scanStartsOnceLocationIsGrantedAndBluetoothSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        signIn(server, "nurse.asha", "1");
        // With location denied and Bluetooth off, the screen has to ask for both before it can
        // scan.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Session.setPatientId("1001");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> cards(home).getAdapter().getItemCount() == 8);

        // The screen's location request, which the test answers as the dialog would.
        ShadowActivity.PermissionsRequest location = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(location.requestedPermissions);
        // Grants the permissions both in the shadow and in the result array, one entry per
        // requested permission.
        home.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting location leads to a request to switch Bluetooth on.
        ShadowActivity.IntentForResult enable = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The stub is switched on before the OK result is delivered, so the scan that then starts
        // finds the thermometer.
        Peripheral.switchOn(app);
        shadowOf(home).receiveResult(enable.intent, Activity.RESULT_OK, null);
        Peripheral.measure("thermometer 36.9");
        assertEquals("36.9", card(home, TEMPERATURE));
    }
}
