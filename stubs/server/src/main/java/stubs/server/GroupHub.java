/*
 * Part of the server stand-in: group (conference) calls over the socket. It lists the people of the
 * asker's organization under their roles (staff by type, the app's users as CART), gives each group
 * call its id (the app's conference room is the apiGroupCallURL address, "/" and that id), invites
 * the chosen users, lets a user take an invitation or join by id, and drops an invitation that is
 * turned down or that its caller cancels. A second user that the server acts as invites the app's
 * user, cancels its invitations, or turns its running 1:1 call (CallHub) into a group call.
 */
package stubs.server;

import static stubs.server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.socket.socketio.server.SocketIoSocket;

public class GroupHub {
    private final Store store;
    private final SocketHub socket;
    private final CallHub calls;
    private final Map<String, Group> groups = new ConcurrentHashMap<>();

    /** One group call: who started it, and who is invited and has not yet answered. */
    private static class Group {
        String id;
        String caller;
        final Set<String> invited = ConcurrentHashMap.newKeySet();
    }

    GroupHub(StubServer server) {
        store = server.store;
        socket = server.socket;
        calls = server.calls;
        socket.answer("fetchUsersMobileNew", request -> {
            Map<String, List<Map<String, String>>> roles = new LinkedHashMap<>();
            for (Map<String, String> user : people(request)) roles.computeIfAbsent(user.get("role_name"), k -> new ArrayList<>()).add(user);
            List<JSONObject> byRole = new ArrayList<>();
            roles.forEach((role, users) -> byRole.add(new JSONObject(Map.of("role_name", role, "users", users))));
            return new JSONObject(Map.of("groups", byRole));
        });
        // The same people in one list, from the offset, whose name holds the search.
        socket.answer("fetchVideoCallUsersList", request -> {
            String search = request.optString("search_string").trim().toLowerCase();
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> user : people(request)) {
                if (user.get("user_name").toLowerCase().contains(search)) found.add(user);
            }
            int offset = Math.min(found.size(), Math.max(0, Integer.parseInt(request.optString("offset", "0"))));
            return new JSONObject(Map.of("users", found.subList(offset, found.size())));
        });
        socket.answer("initiateGroupCall", request -> {
            if (!store.signedIn(request.optString("user_id"))) return new JSONObject();
            Group group = open(request.optString("user_id"));
            for (JsonElement id : JsonParser.parseString(request.optString("users", "[]")).getAsJsonArray()) {
                invite(group, id.getAsString(), request.optString("organization_id"));
            }
            return new JSONObject(Map.of("broadcast_id", group.id));
        });
        socket.answer("joinExistingMeeting", request -> {
            Group group = groups.get(request.optString("broadcast_id"));
            if (group == null || !store.signedIn(request.optString("user_id"))) {
                return new JSONObject(Map.of("status", "No meeting has the id " + request.optString("broadcast_id")));
            }
            group.invited.remove(request.optString("user_id"));
            return new JSONObject(Map.of("broadcast_id", group.id));
        });
        socket.users.on("connection", args -> {
            SocketIoSocket client = (SocketIoSocket) args[0];
            // An invitation is answered: taken, or turned down or left to ring out (the call screen's reject).
            for (String event : new String[]{"acceptGroupCall", "rejectCall"}) {
                client.on(event, data -> {
                    Group group = groups.get(((JSONObject) data[0]).optString("broadcast_id"));
                    if (group != null) group.invited.remove(((JSONObject) data[0]).optString("user_id"));
                });
            }
        });
    }

    /** The people of the asker's organization but the asker, each with its role; none for an asker not signed in. */
    private List<Map<String, String>> people(JSONObject request) {
        List<Map<String, String>> people = new ArrayList<>();
        for (String list : store.signedIn(request.optString("user_id")) ? new String[]{"staff", "users"} : new String[0]) {
            for (JsonElement e : store.list(list)) {
                JsonObject person = e.getAsJsonObject();
                String id = str(person, "user_id");
                if (id.equals(request.optString("user_id"))
                        || !person.getAsJsonArray("organizations").contains(new JsonPrimitive(request.optString("organization_id")))) continue;
                people.add(Map.of("id", id, "user_name", calls.nameOf(id), "role_name", list.equals("users") ? "CART" : str(person, "type")));
            }
        }
        return people;
    }

    private synchronized Group open(String caller) {
        Group group = new Group();
        group.id = String.valueOf(7001 + groups.size());
        group.caller = caller;
        groups.put(group.id, group);
        return group;
    }

    private void invite(Group group, String userId, String organizationId) {
        group.invited.add(userId);
        calls.push(userId, "groupCallInvite", new JSONObject(Map.of("broadcast_id", group.id, "caller_name", calls.nameOf(group.caller), "org_name", calls.orgName(organizationId))));
    }

    // The second user, played by the server.

    /** The user invites the app's user (receiver) to a new group call. */
    public String invite(String userId, String receiver) {
        if (socket.socketsOf(receiver).isEmpty()) return calls.nameOf(receiver) + " is offline";
        Group group = open(userId);
        JsonObject person = store.find("staff", "user_id", userId);
        if (person == null) person = store.find("users", "user_id", userId);
        invite(group, receiver, person.getAsJsonArray("organizations").get(0).getAsString());
        return calls.nameOf(userId) + " invites " + calls.nameOf(receiver) + " to meeting " + group.id;
    }

    /** The user cancels the invitations, not yet answered, to the group calls it started. */
    public String cancel(String userId) {
        List<String> cancelled = new ArrayList<>();
        for (Group group : groups.values()) {
            if (!group.caller.equals(userId) || group.invited.isEmpty()) continue;
            for (String invitee : group.invited) calls.push(invitee, "groupCallCancelled", new JSONObject(Map.of("broadcast_id", group.id)));
            group.invited.clear();
            cancelled.add(group.id);
        }
        return cancelled.isEmpty() ? "no invitation of " + calls.nameOf(userId) + " is open" : "cancelled the invitations to meeting " + String.join(", ", cancelled);
    }

    /** The user's running 1:1 call becomes a group call: the other side hears of it, then the user hangs up. */
    public String convert(String userId) {
        String other = calls.peerOf(userId);
        if (other == null) return calls.nameOf(userId) + " is in no call";
        Group group = open(userId);
        group.invited.add(other);
        calls.push(other, "changeToGroupCall", new JSONObject(Map.of("broadcast_id", group.id)));
        calls.hangUpAs(userId);
        return "turned the call with " + calls.nameOf(other) + " into meeting " + group.id;
    }
}
