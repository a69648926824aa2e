/*
 * Checks the organization's cart list, which arrives over the socket, and how each row follows the
 * cart's presence. The test signs in, starts the socket service the screen asked for, and waits
 * for the one cart to show with the online call icon. It then opens a chat, takes the cart offline
 * to see a call refused, and brings it back as idle, where a call does start the call service with
 * the cart as receiver.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Services.MeetingService;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CartActivity;
import com.britevan.tiatele.activities.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** P13: the organization's carts over the socket, with their presence, chat and call. */
public class CartTest extends ServerTest {

    /**
     * Returns the resource id the first row's call icon was loaded from, which shows the presence
     * the row displays.
     */
    private static int callIcon(RecyclerView list) {
        return shadowOf(((ImageView) row(list, 0).findViewById(R.id.acceptButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cartsComeOverTheSocketWithTheirPresenceToChatWithAndCall() {
        signIn(server, "nurse.asha", "1");
        JsonObject chai = server.store.find("users", "user_name", "nurse.chai");
        // The cart user goes online before the screen opens, so its first row already shows
        // online.
        server.socket.actAs(chai, "online");
        CartActivity carts = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The screen starts the socket's service when the socket is down.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Builds the socket service from the queued intent; the list only fills once the socket is
        // up.
        Robolectric.buildService(SocketService.class, app.getNextStartedService()).create().startCommand(0, 1);
        RecyclerView list = carts.findViewById(R.id.recycler_view);
        // Waits for both the single cart and its online icon, since the row can show before
        // presence arrives.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && callIcon(list) == R.drawable.ic_call_online);
        assertEquals("Chai Somsak", ((TextView) row(list, 0).findViewById(R.id.textName)).getText().toString());

        row(list, 0).findViewById(R.id.imgChat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(carts).getNextStartedActivity().getComponent().getClassName());
        // Chat opens with the cart's user id 103 as the receiver.
        assertEquals("103", Session.getChatReceiverId());

        // An offline cart can't be called.
        server.socket.leave(chai);
        // Presence changes arrive over the socket, so the icon turns offline without reopening the
        // screen.
        waitFor(() -> callIcon(list) == R.drawable.ic_call_offline);
        row(list, 0).findViewById(R.id.acceptButton).performClick();
        // An offline cart starts no call service.
        assertNull(app.getNextStartedService());

        // An idle cart, unlike an offline one, can still be called.
        server.socket.actAs(chai, "idle");
        waitFor(() -> callIcon(list) == R.drawable.ic_call_idle);
        row(list, 0).findViewById(R.id.acceptButton).performClick();
        // The call starts MeetingService directly, with the cart 103 as the receiver.
        Intent call = app.getNextStartedService();
        assertEquals(MeetingService.class.getName(), call.getComponent().getClassName());
        assertEquals("connectEd", call.getStringExtra("callType"));
        assertEquals("103", call.getStringExtra("receiverId"));
        // A 1:1 call's flag, so that the call's hang-up is sent to the server.
        assertTrue(Session.isCallToDoctor());
        // The cart list closes once the call has started.
        assertTrue(carts.isFinishing());
    }
}
