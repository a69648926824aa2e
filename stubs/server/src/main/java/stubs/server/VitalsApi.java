/* Part of the server stand-in: vital definitions, related vitals, BMI, and the vitals the app uploads. */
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

class VitalsApi {

    private static final String[] DEFINITION = {"id", "name", "icon_path", "color_code", "vital_head", "convert_unit", "lowest", "highest", "vital_code", "unit"};

    static void register(StubServer server) {
        Store store = server.store;

        // Each vital definition with the patient's readings of it, oldest first.
        server.on("api", "fetchVitals", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            List<Map<String, Object>> vitals = new ArrayList<>();
            for (JsonElement e : store.list("vital_masters")) {
                Map<String, Object> vital = fields(e.getAsJsonObject(), DEFINITION);
                vital.put("Vitals", readings(store, r.param("patient_id"), str(e.getAsJsonObject(), "id")));
                vitals.add(vital);
            }
            return Reply.ok(Map.of("vitalsResultData", vitals));
        });

        // The units and fields a vital is entered in; each carries the patient's latest reading of its code.
        server.on("api", "getRelatedVitals", r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (JsonElement e : store.list("vital_types")) {
                if (str(e.getAsJsonObject(), "vital_head").equals(r.param("vital_head"))) types.add(type(e.getAsJsonObject(), "", ""));
            }
            if (types.isEmpty()) return Reply.fail("No such vital");
            return Reply.ok(Map.of("doctor_schedules", types));
        });

        // Weight, then height: each unit with the patient's latest reading, stored in the definition's unit.
        server.on("api", "fetchVitalsBMI", r -> {
            if (r.user() == null) return Reply.expired();
            List<Map<String, Object>> heads = new ArrayList<>();
            for (String head : new String[]{"Weight", "Height"}) {
                JsonObject master = store.find("vital_masters", "vital_head", head);
                String latest = latest(store, r.param("patient_id"), str(master, "id"));
                List<Map<String, Object>> units = new ArrayList<>();
                for (JsonElement e : store.list("vital_types")) {
                    if (str(e.getAsJsonObject(), "vital_head").equals(head)) units.add(type(e.getAsJsonObject(), str(master, "convert_unit"), latest));
                }
                heads.add(Map.of("vital_head", head, "vital_units", units));
            }
            return Reply.ok(Map.of("patient_vitals", heads));
        });

        // vital_list: [{"vital_master_id", "vital_value"}]; each reading is kept, and shows in the patient's vitals history.
        server.on("api", "addPatientVitals", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            JsonArray list = JsonParser.parseString(r.param("vital_list")).getAsJsonArray();
            for (JsonElement e : list) {
                if (store.find("vital_masters", "id", str(e.getAsJsonObject(), "vital_master_id")) == null) return Reply.fail("Unknown vital");
            }
            String now = LocalDateTime.now().format(DATE_TIME);
            JsonObject bp = null;
            for (JsonElement e : list) {
                JsonObject master = store.find("vital_masters", "id", str(e.getAsJsonObject(), "vital_master_id"));
                String value = str(e.getAsJsonObject(), "vital_value");
                JsonObject reading = new JsonObject();
                reading.addProperty("patient_id", r.param("patient_id"));
                reading.addProperty("vital_master_id", str(master, "id"));
                reading.addProperty("vital_value", value);
                reading.addProperty("added_by", str(user, "name"));
                reading.addProperty("date", now);
                store.list("vital_readings").add(reading);
                String kind = str(master, "history");
                if (kind.isEmpty()) continue;
                if (bp != null && kind.equals("bp")) {
                    // Systolic and diastolic join into one "120/80" blood pressure entry.
                    bp.addProperty("vital_value", str(bp, "vital_value") + "/" + value);
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("patient_id", r.param("patient_id"));
                entry.addProperty("vital", kind);
                entry.addProperty("vital_value", value);
                entry.addProperty("unit", str(master, "unit"));
                entry.addProperty("added_by", str(user, "name"));
                entry.addProperty("date", now);
                if (kind.equals("bp")) bp = entry;
                store.list("vitals").add(entry);
            }
            return Reply.ok("Vitals saved", null);
        });
    }

    private static Map<String, Object> fields(JsonObject o, String[] names) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String name : names) map.put(name, str(o, name));
        return map;
    }

    /** A vital type; latest_vital holds the given reading or "" when the unit is not the stored one. */
    private static Map<String, Object> type(JsonObject type, String storedUnit, String latest) {
        Map<String, Object> map = fields(type, new String[]{"name", "vital_code", "unit", "convert_unit", "drop_down_status",
                "defaultvalue", "lowest", "highest", "icon_path", "color_code", "vital_head"});
        map.put("latest_vital", Map.of("vital_value", str(type, "convert_unit").equals(storedUnit) ? latest : ""));
        return map;
    }

    private static List<Map<String, String>> readings(Store store, String patientId, String masterId) {
        List<Map<String, String>> readings = new ArrayList<>();
        for (JsonElement e : store.list("vital_readings")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "patient_id").equals(patientId) && str(o, "vital_master_id").equals(masterId)) {
                readings.add(Map.of("vital_value", str(o, "vital_value"), "updated_at", str(o, "date"), "added_by", str(o, "added_by"),
                        "edited_by", "", "patient_added", "0"));
            }
        }
        return readings;
    }

    private static String latest(Store store, String patientId, String masterId) {
        List<Map<String, String>> readings = readings(store, patientId, masterId);
        return readings.isEmpty() ? "" : readings.get(readings.size() - 1).get("vital_value");
    }
}
