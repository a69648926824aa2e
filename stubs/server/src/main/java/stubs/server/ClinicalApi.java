/* Part of the server stand-in: stroke details and history, pain-scale images, concerns, and the problem list with its ICD search. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ClinicalApi {

    static void register(StubServer server) {
        Store store = server.store;

        server.on("node", "fetchstrokeDetail", r -> Reply.ok(Map.of("stroke", store.list("stroke_detail_fields"))));

        server.on("node", "savestrokeDetail", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.fail("Session expired");
            String encounterId = r.param("encounter_id");
            if (store.find("encounters", "encounter_id", encounterId) == null) return Reply.fail("No such encounter");
            Map<String, String> names = strokeFieldNames(store);
            JsonArray details = JsonParser.parseString(r.param("stroke_detail")).getAsJsonArray();
            List<String> sent = new ArrayList<>();
            for (JsonElement e : details) {
                String id = str(e.getAsJsonObject(), "detail_id");
                if (!names.containsKey(id)) return Reply.fail("Unknown stroke detail " + id);
                sent.add(id);
            }
            // A detail saved again for the encounter replaces its earlier value.
            store.list("stroke_details").asList().removeIf(o -> str(o.getAsJsonObject(), "encounter_id").equals(encounterId)
                    && sent.contains(str(o.getAsJsonObject(), "detail_id")));
            for (JsonElement e : details) {
                JsonObject row = new JsonObject();
                row.addProperty("encounter_id", encounterId);
                row.addProperty("detail_id", str(e.getAsJsonObject(), "detail_id"));
                row.addProperty("value", str(e.getAsJsonObject(), "value"));
                row.addProperty("user_id", r.param("user_id"));
                row.addProperty("doctor_id", r.param("doctor_id"));
                row.addProperty("date", LocalDateTime.now().format(DATE_TIME));
                store.list("stroke_details").add(row);
            }
            return Reply.ok("Stroke details saved", Map.of());
        });

        // The encounter's saved details, in the order of the form.
        server.on("node", "fetchsaveStroke", r -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map.Entry<String, String> field : strokeFieldNames(store).entrySet()) {
                for (JsonElement e : store.list("stroke_details")) {
                    JsonObject saved = e.getAsJsonObject();
                    if (str(saved, "encounter_id").equals(r.param("encounter_id")) && str(saved, "detail_id").equals(field.getKey())) {
                        rows.add(Map.of("id", field.getKey(), "name", field.getValue(), "value", str(saved, "value")));
                    }
                }
            }
            return Reply.ok(rows);
        });

        server.on("api", "saveMarkedImages", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            List<String> files = r.files.get("files[]");
            if (files == null || files.isEmpty()) return Reply.fail("No image was sent");
            for (String url : files) {
                JsonObject image = new JsonObject();
                image.addProperty("patient_id", r.param("patient_id"));
                image.addProperty("user_id", r.param("user_id"));
                image.addProperty("filename", url.substring(url.lastIndexOf('/') + 1));
                image.addProperty("file_path", url);
                image.addProperty("date", LocalDateTime.now().format(DATE_TIME));
                store.list("marked_images").add(image);
            }
            return Reply.ok("Image saved successfully", null);
        });

        server.on("api", "fetchConcernTypes", r -> Reply.ok(store.list("concern_types")));

        server.on("api", "saveConcernTypes", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            if (store.find("concern_types", "type", r.param("type")) == null) return Reply.fail("Unknown concern type");
            JsonObject concern = new JsonObject();
            for (String field : new String[]{"user_id", "type", "description", "app_name"}) concern.addProperty(field, r.param(field));
            concern.addProperty("date", LocalDateTime.now().format(DATE_TIME));
            store.list("concerns").add(concern);
            return Reply.ok("Your concern was submitted", null);
        });

        server.on("api", "searchcurrentproblem", r -> {
            String key = r.param("search_key").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("icd10_codes")) {
                JsonObject code = e.getAsJsonObject();
                if (str(code, "title").toLowerCase().contains(key) || str(code, "code_icd10cm").toLowerCase().startsWith(key)) found.add(code);
            }
            return Reply.ok(Map.of("icd_codes", found));
        });

        server.on("api", "fetchproblem", r -> {
            List<JsonObject> codes = new ArrayList<>();
            for (JsonObject problem : problems(store, r)) codes.add(store.find("icd10_codes", "id", str(problem, "icd_id")));
            return Reply.ok(Map.of("icd_codes", codes));
        });

        // The ids come as the text of a list, "[4, 9]"; those not on the list yet are added.
        server.on("api", "saveproblem", r -> {
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            List<String> ids = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(r.param("id")).getAsJsonArray()) ids.add(e.getAsString());
            for (String id : ids) {
                if (store.find("icd10_codes", "id", id) == null) return Reply.fail("Unknown problem code " + id);
            }
            for (JsonObject problem : problems(store, r)) ids.remove(str(problem, "icd_id"));
            for (String id : ids) {
                JsonObject problem = new JsonObject();
                problem.addProperty("patient_id", r.param("patient_id"));
                problem.addProperty("examin_type", r.param("examin_type"));
                problem.addProperty("icd_id", id);
                store.list("problems").add(problem);
            }
            return Reply.ok("Problems saved", null);
        });

        server.on("api", "deleteproblem", r -> {
            for (JsonObject problem : problems(store, r)) {
                if (str(problem, "icd_id").equals(r.param("icd_id"))) {
                    store.list("problems").remove(problem);
                    return Reply.ok("Problem deleted", null);
                }
            }
            return Reply.fail("That problem is not on the list");
        });
    }

    /** Every field of the stroke details form, its tPA rows included: id to name. */
    private static Map<String, String> strokeFieldNames(Store store) {
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonElement e : store.list("stroke_detail_fields")) {
            JsonObject field = e.getAsJsonObject();
            names.put(str(field, "id"), str(field, "name"));
            if (field.has("tpa_fields")) {
                for (JsonElement t : field.getAsJsonArray("tpa_fields")) names.put(str(t.getAsJsonObject(), "id"), str(t.getAsJsonObject(), "name"));
            }
        }
        return names;
    }

    /** The patient's problems of the call's examination type. */
    private static List<JsonObject> problems(Store store, Request r) {
        List<JsonObject> problems = new ArrayList<>();
        for (JsonElement e : store.list("problems")) {
            JsonObject problem = e.getAsJsonObject();
            if (str(problem, "patient_id").equals(r.param("patient_id")) && str(problem, "examin_type").equals(r.param("examin_type"))) problems.add(problem);
        }
        return problems;
    }
}
