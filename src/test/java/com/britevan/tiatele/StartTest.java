/*
 * Drives the launcher screen, SplashActivity, through three outcomes: a first run that offers a
 * country list, a stored app code that goes straight on to sign-in, and a code for which an update
 * prompt appears instead of any next screen. Each test grants the runtime permissions before
 * building the screen, then waits for the dialog or the started activity, since both appear after
 * the server has been asked. The tests that reach sign-in then read the endpoints the screen
 * stored in Session.
 */
package com.britevan.tiatele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.LoginActivity;
import com.britevan.tiatele.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A1, A2: the launcher screen resolves the server endpoints and routes on. */
public class StartTest extends ServerTest {

    /**
     * Grants the camera, audio, location, phone, storage and Bluetooth permissions on the shadow
     * application, so the screens find them already granted; VerifyTest's scanner setup reuses it.
     */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void firstRunPicksCountryAndStoresEndpoints() {
        grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog can be showing before its list has an adapter, so the wait needs both;
        // reading getItem earlier would hit a null adapter.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView countries = dialog.findViewById(R.id.listView);
        // Row 0 is India; clicking it is what stores the app code TIAIN and the dial code +91
        // checked below.
        assertEquals("India", countries.getAdapter().getItem(0));
        shadowOf(countries).performItemClick(0);

        // The sign-in screen is started only after the endpoint lookup, so the test waits for it
        // rather than reading it at once.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TIAIN", Session.getAppCode());
        assertEquals("+91", Session.getCountryCode());
        // The base and node URLs are the server root with "api/" and "node/" appended, while the
        // socket URL is the bare root.
        assertEquals(server.url() + "api/", Session.getBaseUrl());
        assertEquals(server.url() + "node/", Session.getNodeUrl());
        assertEquals(server.url(), Session.getSocketUrl());
    }

    @Test
    public void storedAppCodeIsCheckedThenSignInOpens() {
        grantPermissions();
        // With an app code already stored, no country dialog is expected; the splash checks the
        // code and opens sign-in.
        Session.setAppCode("TIAIN");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.url() + "api/", Session.getBaseUrl());
    }

    @Test
    public void newerVersionOnServerPromptsForUpdateInsteadOfRouting() {
        grantPermissions();
        // For this code the update dialog must appear, and the assertNull below proves that no
        // next screen was started alongside it.
        Session.setAppCode("TIAUS");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Another dialog may be the latest one first; waiting for one that has txtHead picks out
        // the update prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtHead) != null);
        TextView head = ShadowDialog.getLatestDialog().findViewById(R.id.txtHead);
        assertEquals(splash.getString(R.string.update_available), head.getText().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
