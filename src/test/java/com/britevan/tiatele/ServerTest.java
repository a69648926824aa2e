package com.britevan.tiatele;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.Sessions.Session;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** A test of the app against the server stand-in, started fresh on the app's configured port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Android creates the manifest's content providers before the app starts; Robolectric doesn't.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.britevan.tiatele.firebaseinitprovider");
        server = StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
    }

    @After
    public void stopServer() throws Exception {
        // The socket is process-wide, as on a phone: close it so that it does not outlive its test.
        SocketConnection.disconnect();
        server.stop();
    }

    /** Opens the app's socket for the signed-in user and waits until the server knows the user on it. */
    protected void connectSocket() {
        SocketConnection.connect();
        waitFor(() -> !server.socket.socketsOf(Session.getUserId()).isEmpty());
    }

    /**
     * Picks a spinner's item: its listener hears of it once, at the next layout, as on a phone.
     * Robolectric's setSelection(int) also calls the listener at once, so a listener that fetches
     * would fetch twice, and the second reply would undo what was done after the first.
     */
    protected static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
    }

    /** The next screen the activity started, once it has started one. */
    protected static Intent nextStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen that an item of a screen's navigation drawer starts. */
    protected static Intent fromDrawer(Activity screen, int item) {
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((NavigationView) drawer.getChildAt(1)).getMenu().performIdentifierAction(item, 0);
        return nextStarted(screen);
    }

    /**
     * As waitFor, but with the clock running and a bounded number of due tasks a turn: a call's timer
     * reposts itself at once, and a live waveform redraws every frame.
     */
    protected static void await(BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            for (int i = 0; i < 500 && !main.isIdle(); i++) main.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds: server replies arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
