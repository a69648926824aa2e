/*
 * Part of the phone stand-in: a second user on the server in a call with the app's user (answers,
 * rejects or ends the app's call, or calls the app's user), and the OS granting the permission to
 * draw over other apps that the call window needs.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.britevan.tiatele.Sessions.Session;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import stubs.server.Store;
import stubs.server.StubServer;

public class Calls {

    /** "USER answer|reject|hangup|call": USER is a sign-in name or a user id (of a cart or of the staff). */
    public static String peer(StubServer server, String command) {
        String[] words = command.trim().split("\\s+");
        JsonObject person = person(server, words[0]);
        if (person == null || words.length < 2) return "! usage: peer USER answer|reject|hangup|call";
        String id = Store.str(person, "user_id");
        switch (words[1]) {
            case "answer": return "(" + server.calls.answer(id) + ")";
            case "reject": return "(" + server.calls.reject(id) + ")";
            case "hangup": return "(" + server.calls.hangUpAs(id) + ")";
            case "call":
                if (!server.socket.actsAs(id)) server.socket.actAs(person, "online");
                return "(" + server.calls.call(id, Session.getUserId()) + ")";
            default: return "! usage: peer USER answer|reject|hangup|call";
        }
    }

    /** A user of the server's data by sign-in name or user id (of a cart or of the staff); null if none. */
    static JsonObject person(StubServer server, String nameOrId) {
        JsonObject person = server.store.find("users", "user_name", nameOrId);
        if (person == null) person = server.store.find("users", "user_id", nameOrId);
        return person != null ? person : server.store.find("staff", "user_id", nameOrId);
    }

    /** The user allows drawing over other apps; a screen waiting for that answer gets it. */
    public static void grantOverlay(Activity activity) {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        if (request != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction())) {
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
    }
}
