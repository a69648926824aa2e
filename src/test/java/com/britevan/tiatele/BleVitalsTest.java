package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.signIn;
import static com.britevan.tiatele.VitalsTest.TEMPERATURE;
import static com.britevan.tiatele.VitalsTest.card;
import static com.britevan.tiatele.VitalsTest.cards;
import static org.junit.Assert.assertEquals;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.device.Peripheral;

/** D1: readings sent by BLE devices reach their vital cards. */
public class BleVitalsTest extends ServerTest {
    static final int BLOOD_PRESSURE = 4, GLUCOSE = 6;

    @Test
    public void deviceReadingsReachTheirCards() {
        StartTest.grantPermissions();
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        Peripheral.switchOn(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> cards(home).getAdapter().getItemCount() == 8);
        assertEquals("(A&D_UT201BLE sent 00 6A 0E 00 FE)", Peripheral.measure("thermometer 36.9"));
        Peripheral.measure("bp 120 80 72");
        Peripheral.measure("glucose 105");
        assertEquals("36.9", card(home, TEMPERATURE));
        assertEquals("120/80", card(home, BLOOD_PRESSURE));
        assertEquals("105.0", card(home, GLUCOSE));
    }
}
