/* Part of the server stand-in: the socket.io server that Connectors.SocketConnection talks to. */
package stubs.server;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.socket.engineio.server.EngineIoServer;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

public class SocketHub {
    final SocketIoServer io;
    final SocketIoNamespace users;
    final Store store;
    /**
     * socket id -> the user signed in on it and what it announced (organization_id, location).
     * Each socket also joins the room named by its user id, so a user's sockets can be reached
     * with users.broadcast(userId, event, data).
     */
    private final Map<String, JsonObject> present = new ConcurrentHashMap<>();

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
            socket.on("disconnect", data -> present.remove(socket.getId()));
        });
    }

    /** The socket's user is the one whose session it names; an unknown session is not recorded. */
    private void identify(SocketIoSocket socket, JSONObject announced) {
        JsonObject user = store.userBySession(announced.optString("session_id"));
        if (user == null) return;
        JsonObject record = new JsonObject();
        record.addProperty("user_id", Store.str(user, "user_id"));
        record.addProperty("organization_id", announced.optString("organization_id"));
        present.put(socket.getId(), record);
        socket.joinRoom(Store.str(user, "user_id"));
        setLocation(socket, user, announced.optString("location"));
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
