package com.britevan.tiatele;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    /** The next screen the activity started, once it has started one. */
    protected static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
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
