package com.britevan.tiatele;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.SettingsActivity;
import com.britevan.tiatele.app.TiaPerpheralApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Store;

/** The socket of a signed-in cart, and A8: a location change in Settings reaches the server. */
public class SocketTest extends ServerTest {

    @Test
    public void signedInCartConnectsIsKnownAndSendsItsLocation() {
        Session.setSocketUrl(server.url());
        Session.setSessionId(server.store.openSession(server.store.find("users", "user_name", "nurse.ben")));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView status = settings.findViewById(R.id.txt_connection_status);

        // As at every start: the socket runs in SocketService.
        TiaPerpheralApp.getInstance().setSocketConnection();
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The app says connected once it has sent its user; the server knows the user when that arrives.
        waitFor(() -> status.getText().toString().equals(settings.getString(R.string.connection_status_connected))
                && !server.socket.socketsOf("102").isEmpty());
        assertEquals(1, server.socket.socketsOf("102").size());

        settings.findViewById(R.id.txtLocation).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edit_location)).setText(" Ward 9 ");
        popup.findViewById(R.id.buttonSend).performClick();
        waitFor(() -> Store.str(server.store.find("users", "user_id", "102"), "location").equals("Ward 9"));

        // Log-out stops the service: the server forgets the socket and the status view follows.
        service.destroy();
        waitFor(() -> server.socket.socketsOf("102").isEmpty()
                && status.getText().toString().equals(settings.getString(R.string.connection_status_disconnected)));
    }
}
