/*
 * Part of the phone stand-in: a second user on the server. The server acts as that user's socket:
 * it connects in all the user's organizations in a state (online, idle or busy) or disconnects, and
 * the app's open lists hear of it as they would of a user on another device.
 */
package stubs.device;

import com.google.gson.JsonObject;

import stubs.server.Store;
import stubs.server.StubServer;

public class Presence {

    /** "USER [online|idle|busy|offline]": USER is a sign-in name or a user id (of a cart or of the staff). */
    public static String set(StubServer server, String command) {
        String[] words = command.trim().split("\\s+");
        String state = words.length > 1 ? words[1] : "online";
        Store store = server.store;
        JsonObject person = store.find("users", "user_name", words[0]);
        if (person == null) person = store.find("users", "user_id", words[0]);
        if (person == null) person = store.find("staff", "user_id", words[0]);
        if (person == null) return "! no such user: " + words[0];
        if (state.equals("offline")) {
            server.socket.leave(person);
        } else {
            server.socket.actAs(person, state);
        }
        return "(" + Store.str(person, "user_name") + " is " + state + " on the server)";
    }
}
