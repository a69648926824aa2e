/* Part of the server stand-in: the socket.io server that Connectors.SocketConnection talks to. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import io.socket.engineio.server.EngineIoServer;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

public class SocketHub {
    final SocketIoServer io;
    final SocketIoNamespace users;
    final Store store;
    /**
     * socket id -> the user signed in on it and what it announced (organization_id, location), the
     * organizations it is present in and the user belongs to, and its state (online, idle, busy).
     * Each socket also joins the room named by its user id, so a user's sockets can be reached
     * with send(new String[]{userId}, event, data). A user the server acts as (actAs) has the socket
     * id "as:" + user id.
     */
    private final Map<String, JsonObject> present = new ConcurrentHashMap<>();
    /** event -> the answer to a request that the app sends with an acknowledgement. */
    private final Map<String, Function<JSONObject, Object>> answers = new ConcurrentHashMap<>();
    private static final List<String> STATES = List.of("idle", "online", "busy");
    /**
     * Everything sent to rooms goes out from this one thread, in order: a socket.io broadcast holds the
     * adapter's lock while it writes to a socket, and a socket's request thread holds that socket's lock
     * while its events are handled, so broadcasting from either thread could lock up both.
     */
    private final ExecutorService out = Executors.newSingleThreadExecutor();

    SocketHub(EngineIoServer engineIo, Store store) {
        this.io = new SocketIoServer(engineIo);
        this.store = store;
        users = io.namespace("/");
        users.on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            socket.on("setUser", data -> identify(socket, (JSONObject) data[0]));
            socket.on("updateCartLocation", data -> {
                JsonObject user = userOf(socket);
                if (user != null) setLocation(socket, user, ((JSONObject) data[0]).optString("location"));
            });
            // The refresh notices the app sends the web after new vitals or stethoscope readings.
            for (String notice : new String[]{"autoVitalRefresh", "autoStethRefresh"}) {
                socket.on(notice, data -> System.out.println("(" + notice + ": " + data[0] + ")"));
            }
            socket.on("disconnect", data -> {
                if (present.remove(socket.getId()) != null) pushPresence();
            });
            answers.forEach((event, answer) -> socket.on(event, data -> {
                Object ack = data[data.length - 1];
                if (data[0] instanceof JSONObject && ack instanceof SocketIoSocket.ReceivedByLocalAcknowledgementCallback) {
                    ((SocketIoSocket.ReceivedByLocalAcknowledgementCallback) ack).sendAcknowledgement(answer.apply((JSONObject) data[0]));
                }
            }));
        });
    }

    /** Registers the answer to a request event; requests sent without an acknowledgement get none. */
    public void answer(String event, Function<JSONObject, Object> answer) {
        answers.put(event, answer);
    }

    /** The socket's user is the one whose session it names; an unknown session is not recorded. */
    private void identify(SocketIoSocket socket, JSONObject announced) {
        JsonObject user = store.userBySession(announced.optString("session_id"));
        if (user == null) return;
        JsonObject record = new JsonObject();
        record.addProperty("user_id", Store.str(user, "user_id"));
        record.addProperty("organization_id", announced.optString("organization_id"));
        JsonArray in = new JsonArray();
        in.add(announced.optString("organization_id"));
        present.put(socket.getId(), withPresence(record, user, in, "online"));
        out.execute(() -> socket.joinRoom(Store.str(user, "user_id")));
        setLocation(socket, user, announced.optString("location"));
        pushPresence();
    }

    /** The server acts as a user's socket (a web user, say) in all their organizations, in the given state. */
    public void actAs(JsonObject person, String state) {
        if (!STATES.contains(state)) throw new IllegalArgumentException("state: online, idle or busy");
        JsonObject record = new JsonObject();
        record.addProperty("user_id", Store.str(person, "user_id"));
        present.put("as:" + Store.str(person, "user_id"), withPresence(record, person, person.getAsJsonArray("organizations"), state));
        pushPresence();
    }

    /** The socket the server acts as for a user disconnects. */
    public void leave(JsonObject person) {
        if (present.remove("as:" + Store.str(person, "user_id")) != null) pushPresence();
    }

    /** Every socket of a user, and the one the server acts as, takes the state (online or busy, in a call). */
    public void setState(String userId, String state) {
        for (JsonObject record : present.values()) {
            if (Store.str(record, "user_id").equals(userId)) record.addProperty("state", state);
        }
        pushPresence();
    }

    /** Whether the server acts as the user (actAs) rather than the user being on a socket of their own. */
    public boolean actsAs(String userId) {
        return present.containsKey("as:" + userId);
    }

    private static JsonObject withPresence(JsonObject record, JsonObject person, JsonArray in, String state) {
        record.add("in_organizations", in);
        record.add("organizations", person.getAsJsonArray("organizations"));
        record.addProperty("state", state);
        return record;
    }

    /**
     * What the app's lists mark users by: {"users": {user id: state, "" when idle},
     * "offline_orgs": {user id: [organizations of the user that none of their sockets is in]}}.
     * A user on several sockets is busy if one is, else online if one is.
     */
    public JSONObject presence() {
        Map<String, String> states = new HashMap<>();
        Map<String, Set<String>> offline = new HashMap<>();
        for (JsonObject record : present.values()) {
            String id = Store.str(record, "user_id");
            String state = Store.str(record, "state");
            if (!states.containsKey(id) || STATES.indexOf(state) > STATES.indexOf(states.get(id))) states.put(id, state);
            Set<String> orgs = offline.computeIfAbsent(id, k -> new LinkedHashSet<>());
            for (JsonElement org : record.getAsJsonArray("organizations")) orgs.add(org.getAsString());
        }
        for (JsonObject record : present.values()) {
            for (JsonElement org : record.getAsJsonArray("in_organizations")) offline.get(Store.str(record, "user_id")).remove(org.getAsString());
        }
        Map<String, Object> users = new HashMap<>();
        Map<String, Object> offlineOrgs = new HashMap<>();
        states.forEach((id, state) -> users.put(id, state.equals("idle") ? "" : state));
        offline.forEach((id, orgs) -> {
            if (!orgs.isEmpty()) offlineOrgs.put(id, new JSONArray(orgs));
        });
        return new JSONObject(Map.of("users", new JSONObject(users), "offline_orgs", new JSONObject(offlineOrgs)));
    }

    /** Every open socket is told who is present now. */
    private void pushPresence() {
        send(null, "onlineUsers", presence());
    }

    /** Sends the event to the sockets in the rooms (each user's room is their user id; null: every socket). */
    void send(String[] rooms, String event, Object data) {
        out.execute(() -> users.broadcast(rooms, event, new Object[]{data}));
    }

    void stop() {
        out.shutdownNow();
    }

    /** The cart's location is kept with the user, so sign-in and lists answer it. */
    private void setLocation(SocketIoSocket socket, JsonObject user, String location) {
        user.addProperty("location", location);
        JsonObject record = present.get(socket.getId());
        if (record != null) record.addProperty("location", location);
    }

    private JsonObject userOf(SocketIoSocket socket) {
        JsonObject record = present.get(socket.getId());
        return record == null ? null : store.find("users", "user_id", Store.str(record, "user_id"));
    }

    /** What each open socket of a user announced: none when the user is offline. */
    public List<JsonObject> socketsOf(String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : present.values()) {
            if (Store.str(record, "user_id").equals(userId)) found.add(record);
        }
        return found;
    }
}
