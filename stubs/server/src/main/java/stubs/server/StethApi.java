/* Part of the server stand-in: stethoscope recordings by patient and batch. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StethApi {

    static void register(StubServer server) {
        Store store = server.store;

        // One .wav per call, named by the app after its position ("Mitral.wav"); an empty batch_no starts a new batch.
        // A second recording at a position of the batch replaces the first.
        server.on("api", "uploadsteathreadings", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            List<String> files = r.files.get("file_upload[]");
            if (files == null || files.isEmpty()) return Reply.fail("No file was sent");
            String batch = r.param("batch_no");
            if (batch.isEmpty()) batch = String.valueOf(highest(store, "batch_no", 0) + 1);
            else if (recordings(store, r.param("patient_id"), batch).isEmpty()) return Reply.fail("No such batch");
            String name = files.get(0).substring(files.get(0).lastIndexOf('/') + 1);
            String location = name.substring(name.indexOf('_') + 1).replaceFirst("\\.[^.]*$", "");
            for (JsonObject old : recordings(store, r.param("patient_id"), batch)) {
                if (str(old, "location").equals(location)) store.list("steth_recordings").remove(old);
            }
            JsonObject recording = new JsonObject();
            recording.addProperty("id", String.valueOf(highest(store, "id", 8000) + 1));
            for (String field : new String[]{"patient_id", "user_id"}) recording.addProperty(field, r.param(field));
            recording.addProperty("batch_no", batch);
            recording.addProperty("location", location);
            recording.addProperty("filepath", files.get(0));
            recording.addProperty("created_at", LocalDateTime.now(ZoneOffset.UTC).format(DATE_TIME));
            store.list("steth_recordings").add(recording);
            return Reply.ok("The recording was saved", Map.of("batch_no", batch));
        });

        // Batches newest first, each with its recordings in the order they were made; times in UTC.
        server.on("api", "fetchSteathFiles", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            Map<String, Map<String, Object>> batches = new LinkedHashMap<>();
            for (JsonObject recording : recordings(store, r.param("patient_id"), null)) {
                Map<String, Object> batch = batches.computeIfAbsent(str(recording, "batch_no"), no -> {
                    JsonObject user = store.find("users", "user_id", str(recording, "user_id"));
                    Map<String, Object> group = new LinkedHashMap<>();
                    group.put("batch_no", no);
                    group.put("doctor_name", user == null ? "" : str(user, "name"));
                    group.put("created_at", str(recording, "created_at"));
                    group.put("attachments", new ArrayList<Map<String, String>>());
                    return group;
                });
                String path = str(recording, "filepath");
                ((List<Map<String, String>>) batch.get("attachments")).add(Map.of("id", str(recording, "id"),
                        "filepath", path.contains("://") ? path : server.url() + "files/" + path, "location", str(recording, "location"),
                        "created_at", str(recording, "created_at"), "batch_no", str(recording, "batch_no")));
            }
            List<Map<String, Object>> groups = new ArrayList<>(batches.values());
            Collections.reverse(groups);
            return Reply.ok(Map.of("steath_files", groups));
        });

        // position "[L]" (a bracketed, comma-separated list of locations) deletes those recordings; without it the whole batch.
        server.on("api", "deleteSteathFiles", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            List<JsonObject> batch = recordings(store, r.param("patient_id"), r.param("batch_no"));
            if (batch.isEmpty()) return Reply.fail("No such batch");
            String position = r.param("position").replaceAll("^\\[|]$", "");
            List<String> locations = Arrays.asList(position.split("\\s*,\\s*"));
            int deleted = 0;
            for (JsonObject recording : batch) {
                if (position.isEmpty() || locations.contains(str(recording, "location"))) {
                    store.list("steth_recordings").remove(recording);
                    deleted++;
                }
            }
            if (deleted == 0) return Reply.fail("No recording at " + position);
            return Reply.ok(position.isEmpty() ? "The batch was deleted" : "The recording was deleted", null);
        });
    }

    private static List<JsonObject> recordings(Store store, String patientId, String batch) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("steth_recordings")) {
            JsonObject recording = e.getAsJsonObject();
            if (str(recording, "patient_id").equals(patientId) && (batch == null || str(recording, "batch_no").equals(batch))) found.add(recording);
        }
        return found;
    }

    private static int highest(Store store, String field, int base) {
        int highest = base;
        for (JsonElement e : store.list("steth_recordings")) highest = Math.max(highest, Integer.parseInt(str(e.getAsJsonObject(), field)));
        return highest;
    }
}
