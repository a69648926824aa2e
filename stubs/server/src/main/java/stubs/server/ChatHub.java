/*
 * Part of the server stand-in: the chat between users over the socket. It stores the messages of
 * each pair (the list chat_messages), pages a thread oldest first, hands each message on to the
 * other side, tells it of typing and of the end of the chat, answers the recent chats and the chat
 * requests (the list chat_requests), and takes the files sent in a chat (uploadMediaFile on the
 * node client). A second user that the server acts as chats through say().
 */
package stubs.server;

import static stubs.server.Store.str;

import com.britevan.tiatele.constants.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.socket.socketio.server.SocketIoSocket;

public class ChatHub {
    /** A thread is sent in pages of this many messages. */
    private static final int PAGE = 10;
    private final Store store;
    private final SocketHub socket;

    ChatHub(StubServer server) {
        this.store = server.store;
        this.socket = server.socket;
        socket.answer("fetchChatThread", this::thread);
        socket.answer("privateMessageWeb", request -> json(send(request.optString("user_id"), request.optString("receiver_id"),
                "text", request.optString("message"), "")));
        socket.answer("sendChatRequestEnd", request -> {
            push(request.optString("receiver_id"), "chatEnded", new JSONObject());
            return new JSONObject();
        });
        socket.answer("fetchRecentChats", request -> json(wrap("chat_recent", recent(request.optString("user_id")))));
        socket.answer("fetchChatRequests", request -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : store.list("chat_requests")) {
                if (str(e.getAsJsonObject(), "member_id").equals(request.optString("user_id"))) mine.add(e);
            }
            return json(wrap("chat_requests", mine));
        });
        socket.users.on("connection", args -> {
            SocketIoSocket client = (SocketIoSocket) args[0];
            client.on("startTyping", data -> typing((JSONObject) data[0], true));
            client.on("stopTyping", data -> typing((JSONObject) data[0], false));
            // The sender shows its file itself: the message goes to the other side only.
            client.on("onFileUpload", data -> {
                JSONObject message = (JSONObject) data[0];
                push(message.optString("receiver_id"), "chatReceive", message);
            });
            client.on("rejectChatRequestFromDoctor", data -> {
                JSONObject request = (JSONObject) data[0];
                store.list("chat_requests").asList().removeIf(e -> str(e.getAsJsonObject(), "broadcast_id").equals(request.optString("broadcast_id"))
                        && str(e.getAsJsonObject(), "member_id").equals(request.optString("user_id")));
            });
        });
        server.on("node", "uploadMediaFile", r -> {
            List<String> files = r.files.get("media_file");
            if (files == null) return Reply.fail("No file");
            return Reply.ok(send(r.param("sender_id"), r.param("receiver_id"), "file", "", files.get(0)));
        });
    }

    /**
     * The second user sends a text (encrypted as the app's chat is) and returns the message, or,
     * with no text, is typing and returns null.
     */
    public JsonObject say(String from, String to, String text) {
        push(to, "chatTyping", new JSONObject(Map.of("isTyping", text.isEmpty())));
        return text.isEmpty() ? null : send(from, to, "text", encrypt(text), "");
    }

    /** Stores a message and returns it: a text's message is AES text, a file's file_path its address. */
    private JsonObject send(String from, String to, String type, String message, String filePath) {
        JsonObject stored = new JsonObject();
        stored.addProperty("sender", from);
        stored.addProperty("sender_name", nameOf(from));
        stored.addProperty("receiver", to);
        stored.addProperty("message", message);
        stored.addProperty("type", type);
        stored.addProperty("file_path", filePath);
        stored.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        store.list("chat_messages").add(stored);
        // Whoever writes first to the one who asked has taken up the request.
        store.list("chat_requests").asList().removeIf(e -> str(e.getAsJsonObject(), "member_id").equals(from)
                && str(e.getAsJsonObject(), "user_id").equals(to));
        if (type.equals("text")) push(to, "chatReceive", json(stored));
        return stored;
    }

    /** The page of the thread with receiver_id that offset counts back from the newest message. */
    private Object thread(JSONObject request) {
        List<JsonObject> messages = between(request.optString("user_id"), request.optString("receiver_id"));
        int end = Math.max(0, messages.size() - Integer.parseInt(request.optString("offset", "0")));
        JsonArray page = new JsonArray();
        for (JsonObject message : messages.subList(Math.max(0, end - PAGE), end)) page.add(message);
        JsonObject answer = wrap("chat_data", page);
        answer.addProperty("total_count", String.valueOf(messages.size()));
        return json(answer);
    }

    private List<JsonObject> between(String one, String other) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("chat_messages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "sender").equals(one) && str(m, "receiver").equals(other)
                    || str(m, "sender").equals(other) && str(m, "receiver").equals(one)) found.add(m);
        }
        return found;
    }

    /** The newest message with each person the user chatted with, newest first. */
    private JsonArray recent(String userId) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonElement e : store.list("chat_messages")) {
            JsonObject m = e.getAsJsonObject();
            String other = str(m, "sender").equals(userId) ? str(m, "receiver") : str(m, "receiver").equals(userId) ? str(m, "sender") : null;
            if (other == null) continue;
            last.remove(other);
            last.put(other, m);
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray rows = new JsonArray();
        last.forEach((other, m) -> {
            JsonObject row = new JsonObject();
            row.addProperty("doctor_id", other);
            row.addProperty("doc_name", nameOf(other));
            JsonObject staff = store.find("staff", "user_id", other);
            row.addProperty("profile_image", staff == null ? "" : str(staff, "profile_img"));
            row.add("type", m.get("type"));
            row.addProperty("file_name", str(m, "file_path").substring(str(m, "file_path").lastIndexOf('/') + 1));
            row.add("message", m.get("message"));
            row.addProperty("created_at", utc.format(new Date(Long.parseLong(str(m, "timestamp")))));
            rows.add(row);
        });
        JsonArray newestFirst = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) newestFirst.add(rows.get(i));
        return newestFirst;
    }

    private void typing(JSONObject request, boolean isTyping) {
        push(request.optString("receiver_id"), "chatTyping", new JSONObject(Map.of("isTyping", isTyping)));
    }

    /** Sends an event to the open sockets of a user. */
    private void push(String userId, String event, JSONObject data) {
        socket.send(new String[]{userId}, event, data);
    }

    /** A staff member's name, or an app user's. */
    private String nameOf(String userId) {
        JsonObject staff = store.find("staff", "user_id", userId);
        if (staff != null) return str(staff, "user_name");
        JsonObject user = store.find("users", "user_id", userId);
        return user == null ? "" : str(user, "name");
    }

    /** AES as the app's Encryption.AESCrypt: CBC with PKCS#5 padding, SHA-256 of the key, zero IV, Base64. */
    private static String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(AppConstants.NODE.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JSONObject json(JsonObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
