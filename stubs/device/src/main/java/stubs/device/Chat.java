/*
 * Part of the phone stand-in: a second user chatting with the app's user through the server (its
 * messages and typing reach the app over the socket), and the push service delivering a chat push
 * to the app's FirebaseMessagingService, whose notification can then be tapped.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.britevan.tiatele.Services.FirebaseMessagingService;
import com.britevan.tiatele.Sessions.Session;
import com.google.gson.JsonObject;

import java.util.List;

import stubs.server.Store;
import stubs.server.StubServer;

public class Chat {

    /** "USER [TEXT]": USER (sign-in name or user id) sends TEXT to the signed-in user; with no TEXT, is typing. */
    public static String say(StubServer server, String command) {
        String[] words = command.trim().split("\\s+", 2);
        JsonObject person = person(server.store, words[0]);
        if (person == null) return "! no such user: " + words[0];
        String text = words.length > 1 ? words[1] : "";
        server.chat.say(Store.str(person, "user_id"), Session.getUserId(), text);
        return "(" + Store.str(person, "user_name") + (text.isEmpty() ? " is typing)" : " sent a message)");
    }

    /** "USER TEXT": as say, delivered as a chat push too; "open": taps the newest notification. */
    public static String push(Application app, StubServer server, String command) {
        if (command.trim().equals("open")) {
            List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            if (shown.isEmpty()) return "(no notification)";
            try {
                shown.get(shown.size() - 1).contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                return "(the notification is gone)";
            }
            return "(notification tapped)";
        }
        String[] words = command.trim().split("\\s+", 2);
        JsonObject person = person(server.store, words[0]);
        if (person == null || words.length < 2) return "! push USER TEXT | push open";
        JsonObject message = server.chat.say(Store.str(person, "user_id"), Session.getUserId(), words[1]);
        app.startService(new Intent(app, FirebaseMessagingService.class)
                .putExtra("notification_type", FirebaseMessagingService.CHAT_MESSAGE)
                .putExtra("message", message.toString()));
        return "(chat push from " + Store.str(person, "user_name") + ")";
    }

    private static JsonObject person(Store store, String name) {
        JsonObject person = store.find("users", "user_name", name);
        if (person == null) person = store.find("users", "user_id", name);
        return person != null ? person : store.find("staff", "user_id", name);
    }
}
