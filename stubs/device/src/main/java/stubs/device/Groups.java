/*
 * Part of the phone stand-in: a second user on the server in group calls with the app's user
 * (invites the app's user to a group call, cancels that invitation, or turns its running 1:1 call
 * with the app's user into a group call).
 */
package stubs.device;

import com.britevan.tiatele.Sessions.Session;
import com.google.gson.JsonObject;

import stubs.server.Store;
import stubs.server.StubServer;

public class Groups {

    /** "USER invite|cancel|convert": USER is a sign-in name or a user id (of a cart or of the staff). */
    public static String command(StubServer server, String command) {
        String[] words = command.trim().split("\\s+");
        JsonObject person = Calls.person(server, words[0]);
        if (person == null || words.length < 2) return "! usage: group USER invite|cancel|convert";
        String id = Store.str(person, "user_id");
        switch (words[1]) {
            case "invite": return "(" + server.groups.invite(id, Session.getUserId()) + ")";
            case "cancel": return "(" + server.groups.cancel(id) + ")";
            case "convert": return "(" + server.groups.convert(id) + ")";
            default: return "! usage: group USER invite|cancel|convert";
        }
    }
}
