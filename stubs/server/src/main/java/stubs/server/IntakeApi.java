/* Part of the server stand-in: waiting-room intake forms, screening templates (viral screening, stroke scales) and saved scores. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class IntakeApi {

    static void register(StubServer server) {
        Store store = server.store;

        server.on("api", "fetchFormHeaders", r -> {
            if (r.user() == null) return Reply.expired();
            if (store.find("organizations", "organization_id", r.param("organization_id")) == null) return Reply.fail("No such organization");
            List<Map<String, String>> heads = new ArrayList<>();
            for (JsonElement e : store.list("intake_forms")) {
                JsonObject form = e.getAsJsonObject();
                if (contains(form.getAsJsonArray("organizations"), r.param("organization_id"))) {
                    heads.add(Map.of("form_id", str(form, "form_id"), "form_name", str(form, "form_name")));
                }
            }
            return Reply.ok(heads);
        });

        // The form's questions, holding the patient's last saved answers.
        server.on("api", "fetchFormDetails", r -> {
            if (r.user() == null) return Reply.expired();
            JsonObject form = store.find("intake_forms", "form_id", r.param("form_id"));
            if (form == null) return Reply.fail("No such form");
            form = form.deepCopy();
            JsonObject saved = null;
            for (JsonElement e : store.list("intake_answers")) {
                JsonObject set = e.getAsJsonObject();
                if (str(set, "form_id").equals(str(form, "form_id")) && str(set, "patient_id").equals(r.param("patient_id"))) saved = set;
            }
            if (saved != null) {
                for (JsonElement a : saved.getAsJsonArray("answers")) fill(form, a.getAsJsonObject());
            }
            return Reply.ok(form);
        });

        server.on("api", "saveFormData", r -> {
            if (r.user() == null) return Reply.expired();
            JsonObject form = store.find("intake_forms", "form_id", r.param("form_id"));
            if (form == null) return Reply.fail("No such form");
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            JsonArray answers = JsonParser.parseString(r.param("data_list")).getAsJsonArray();
            if (answers.isEmpty()) return Reply.fail("Nothing was answered");
            for (JsonElement a : answers) {
                if (!fill(form.deepCopy(), a.getAsJsonObject())) return Reply.fail("Unknown answer " + a);
            }
            JsonObject set = new JsonObject();
            for (String field : new String[]{"form_id", "patient_id", "encounter_id", "user_id", "doctor_id"}) set.addProperty(field, r.param(field));
            set.addProperty("date", now());
            set.add("answers", answers);
            store.list("intake_answers").add(set);
            return Reply.ok(str(form, "form_name") + " saved", null);
        });

        server.on("api", "fetchPatientTemplates", r -> {
            List<Map<String, String>> templates = new ArrayList<>();
            for (JsonElement e : store.list("screening_templates")) {
                templates.add(Map.of("id", str(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name")));
            }
            return Reply.ok(templates);
        });

        server.on("api", "fetchViralMaster", r -> Reply.ok(Map.of("symptoms", store.list("viral_master"))));

        server.on("api", "savePatientViralDetails", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            JsonArray answers = JsonParser.parseString(r.param("covid_questions")).getAsJsonArray();
            if (answers.isEmpty()) return Reply.fail("Nothing was answered");
            JsonArray saved = new JsonArray();
            for (JsonElement e : answers) {
                JsonObject answer = e.getAsJsonObject().deepCopy();
                JsonObject symptom = store.find("viral_master", "viral_map_id", str(answer, "viral_map_id"));
                if (symptom == null) return Reply.fail("Unknown question " + str(answer, "viral_map_id"));
                answer.addProperty("viral_map_name", str(symptom, "viral_map_name"));
                saved.add(answer);
            }
            JsonObject screening = screening(store, user, "viral_screening", r.param("patient_id"), r.param("encounter_id"));
            screening.add("saved_data", saved);
            return Reply.ok("Viral screening saved", null);
        });

        server.on("node", "strokeScaleInstructions", r -> {
            List<JsonObject> instructions = new ArrayList<>();
            for (JsonObject instruction : instructions(store, r.param("scale_type"))) {
                instruction = instruction.deepCopy();
                // Image options name their picture; the app loads it from this server.
                for (JsonElement image : instruction.getAsJsonArray("image_options")) {
                    image.getAsJsonObject().addProperty("name", server.url() + "files/" + str(image.getAsJsonObject(), "name"));
                }
                instructions.add(instruction);
            }
            if (instructions.isEmpty()) return Reply.fail("No such scale");
            return Reply.ok(Map.of("stroke_instructions", instructions));
        });

        // The total is scored here from the options chosen, one per instruction.
        server.on("node", "saveStrokeScores", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.fail("Session expired");
            JsonObject encounter = store.find("encounters", "encounter_id", r.param("encounter_id"));
            if (encounter == null) return Reply.fail("No such encounter");
            JsonObject template = store.find("screening_templates", "scale_type", r.param("scale_type"));
            if (template == null) return Reply.fail("No such scale");
            JsonArray scores = new JsonArray();
            List<String> answered = new ArrayList<>();
            int total = 0;
            for (JsonElement e : JsonParser.parseString(r.param("stroke_scores")).getAsJsonArray()) {
                String instructionId = str(e.getAsJsonObject(), "instruction_id");
                JsonObject option = option(store, r.param("scale_type"), instructionId, str(e.getAsJsonObject(), "option_id"));
                if (option == null || answered.contains(instructionId)) return Reply.fail("Unknown answer " + e);
                answered.add(instructionId);
                total += Integer.parseInt(str(option, "score"));
                JsonObject score = new JsonObject();
                score.addProperty("instruction_id", instructionId);
                score.addProperty("option_id", str(option, "id"));
                scores.add(score);
            }
            if (scores.isEmpty()) return Reply.fail("Nothing was answered");
            JsonObject screening = screening(store, user, str(template, "key"), str(encounter, "patient_id"), r.param("encounter_id"));
            screening.addProperty("score", String.valueOf(total));
            screening.add("scores", scores);
            return Reply.ok("Score " + total + " saved", null);
        });

        // A saved batch's scale: each answered instruction with the option chosen, under "stroke" or "heart".
        server.on("node", "fetchStrokeScore", r -> {
            JsonObject screening = store.find("screenings", "batch_id", r.param("batch_id"));
            if (screening == null || !str(screening, "patient_id").equals(r.param("patient_id"))) return Reply.ok(null);
            JsonObject template = store.find("screening_templates", "key", str(screening, "template_key"));
            JsonObject data = new JsonObject();
            if (!screening.has("scores")) return Reply.ok(data);
            JsonArray rows = new JsonArray();
            for (JsonElement e : screening.getAsJsonArray("scores")) {
                String instructionId = str(e.getAsJsonObject(), "instruction_id");
                JsonObject row = null;
                for (JsonObject instruction : instructions(store, str(template, "scale_type"))) {
                    if (str(instruction, "id").equals(instructionId)) row = instruction.deepCopy();
                }
                JsonArray chosen = new JsonArray();
                chosen.add(option(store, str(template, "scale_type"), instructionId, str(e.getAsJsonObject(), "option_id")));
                row.add("text_options", chosen);
                row.add("image_options", new JsonArray());
                rows.add(row);
            }
            JsonObject scale = new JsonObject();
            scale.addProperty("total_score", str(screening, "score"));
            scale.add("stroke_data", rows);
            data.add(str(template, "score_key"), scale);
            return Reply.ok(data);
        });

        // The templates that the visit has screenings of.
        server.on("api", "fetchPatientScreeningTemplates", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            List<Map<String, String>> templates = new ArrayList<>();
            for (JsonElement e : store.list("screening_templates")) {
                JsonObject template = e.getAsJsonObject();
                if (!screenings(store, r, str(template, "key")).isEmpty()) {
                    templates.add(Map.of("id", str(template, "id"), "name", str(template, "name")));
                }
            }
            return Reply.ok(templates);
        });

        server.on("api", "fetchPatientScreeningRecords", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject screening : screenings(store, r, r.param("template"))) {
                JsonObject row = screening.deepCopy();
                row.addProperty("created_at", str(screening, "date"));
                row.remove("scores");
                list.add(0, row);
            }
            return Reply.ok(Map.of("screening_list", list));
        });
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE_TIME);
    }

    /** Writes one saved answer into the form's questions; false when it names no question of the form. */
    private static boolean fill(JsonObject form, JsonObject answer) {
        for (JsonElement e : form.getAsJsonArray("form_items")) {
            JsonObject item = e.getAsJsonObject();
            String type = str(item, "question_type");
            if (type.equals("Check Box") && !answer.has("item_id")) {
                for (JsonElement o : item.getAsJsonArray("options")) {
                    if (str(o.getAsJsonObject(), "column_key").equals(str(answer, "column_key"))) {
                        o.getAsJsonObject().addProperty("value", str(answer, "value"));
                        return true;
                    }
                }
            } else if (str(item, "id").equals(str(answer, "item_id"))) {
                if (type.equals("Grouped CheckBox") || type.equals("Radio Button")) {
                    List<String> chosen = new ArrayList<>();
                    if (answer.get("value").isJsonArray()) answer.getAsJsonArray("value").forEach(v -> chosen.add(v.getAsString()));
                    else chosen.add(str(answer, "value"));
                    int found = 0;
                    for (JsonElement o : item.getAsJsonArray("options")) {
                        boolean on = chosen.contains(str(o.getAsJsonObject(), "id"));
                        o.getAsJsonObject().addProperty("value", String.valueOf(on));
                        if (on) found++;
                    }
                    return found == chosen.size();
                }
                item.addProperty("value", str(answer, "value"));
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> instructions(Store store, String scaleType) {
        List<JsonObject> instructions = new ArrayList<>();
        for (JsonElement e : store.list("stroke_instructions")) {
            if (str(e.getAsJsonObject(), "scale_type").equals(scaleType)) instructions.add(e.getAsJsonObject());
        }
        return instructions;
    }

    /** A text option of one instruction of a scale, or null. */
    private static JsonObject option(Store store, String scaleType, String instructionId, String optionId) {
        for (JsonObject instruction : instructions(store, scaleType)) {
            if (!str(instruction, "id").equals(instructionId)) continue;
            for (JsonElement o : instruction.getAsJsonArray("text_options")) {
                if (str(o.getAsJsonObject(), "id").equals(optionId)) return o.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds a new saved screening (a batch) of a template and returns it. */
    private static JsonObject screening(Store store, JsonObject user, String templateKey, String patientId, String encounterId) {
        JsonObject screening = new JsonObject();
        screening.addProperty("batch_id", String.valueOf(store.list("screenings").size() + 1));
        screening.addProperty("template_key", templateKey);
        screening.addProperty("template", str(store.find("screening_templates", "key", templateKey), "title"));
        screening.addProperty("patient_id", patientId);
        screening.addProperty("encounter_id", encounterId);
        screening.addProperty("doctor_name", str(user, "name"));
        screening.addProperty("created_by", str(user, "name"));
        screening.addProperty("date", now());
        store.list("screenings").add(screening);
        return screening;
    }

    /** The patient's screenings of a template, in the call's visit when it names one, oldest first. */
    private static List<JsonObject> screenings(Store store, Request r, String templateKey) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("screenings")) {
            JsonObject screening = e.getAsJsonObject();
            JsonObject encounter = store.find("encounters", "encounter_id", str(screening, "encounter_id"));
            boolean inVisit = r.param("visit_id").isEmpty() || (encounter != null && str(encounter, "visit_id").equals(r.param("visit_id")));
            if (str(screening, "patient_id").equals(r.param("patient_id")) && str(screening, "template_key").equals(templateKey) && inVisit) found.add(screening);
        }
        return found;
    }
}
