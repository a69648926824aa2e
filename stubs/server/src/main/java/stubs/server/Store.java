/*
 * Part of the server stand-in: its data files (stubs/server/data/*.json, each holding some of the
 * top-level lists) and what the app saved since
 * the server started (sessions, issued OTPs, changed passwords and chosen organizations).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
    /** How the server writes dates and times. */
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public final JsonObject data;
    /** session id -> user id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user id -> OTP last issued for a password reset */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(File dir) throws IOException {
        data = new JsonObject();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File file : files) {
            JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            part.entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        }
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The first object of a list whose field equals the value (case-insensitive), or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    public static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    public String openSession(JsonObject user) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, str(user, "user_id"));
        return id;
    }

    public void closeSessions(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    public boolean signedIn(String userId) {
        return sessions.containsValue(userId);
    }

    /** The user with that id, when signed in; else null. */
    public JsonObject signedInUser(String userId) {
        JsonObject user = find("users", "user_id", userId);
        return user != null && signedIn(userId) ? user : null;
    }

    public JsonObject userBySession(String sessionId) {
        String userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : find("users", "user_id", userId);
    }

    public String issueOtp(JsonObject user) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(str(user, "user_id"), otp);
        return otp;
    }

    /** True once, for the OTP last issued to the user. */
    public boolean useOtp(JsonObject user, String otp) {
        return otps.remove(str(user, "user_id"), otp);
    }

    /** The OTP waiting for a user, as the message to their phone or mailbox would carry it. */
    public String pendingOtp(String userName) {
        JsonObject user = find("users", "user_name", userName);
        return user == null ? null : otps.get(str(user, "user_id"));
    }
}
