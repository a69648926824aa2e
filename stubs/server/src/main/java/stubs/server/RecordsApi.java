/* Part of the server stand-in: patient records, lab and radiology results, uploads and the documents they list. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RecordsApi {

    static void register(StubServer server) {
        Store store = server.store;

        server.on("api", "fetchDocumentTypes", r -> Reply.ok(Map.of("document_types", store.list("document_types"))));

        // Result files are kept in the shape the app reads (file_id, filename, filepath, createdby, uploadeddate in UTC).
        server.on("api", "fetchResultsOfTest", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            if (order(store, r) == null) return Reply.fail("No such order");
            List<JsonObject> results = new ArrayList<>();
            for (JsonElement e : store.list("test_results")) {
                if (str(e.getAsJsonObject(), "order_id").equals(r.param("order_id"))) results.add(e.getAsJsonObject());
            }
            return Reply.ok(Map.of("resultdata", results));
        });

        // file_details describes the file_upload[] parts in their order: [{title, description, document_type, file_name}].
        server.on("api", "resultOfTestUpload", r -> {
            JsonObject user = r.user();
            if (user == null || !str(user, "user_id").equals(r.param("user_id"))) return Reply.expired();
            if (order(store, r) == null) return Reply.fail("No such order");
            JsonArray details = JsonParser.parseString(r.param("file_details")).getAsJsonArray();
            List<String> files = r.files.getOrDefault("file_upload[]", List.of());
            if (files.isEmpty()) return Reply.fail("No file was sent");
            if (files.size() != details.size()) return Reply.fail("Each file needs its details");
            for (int i = 0; i < files.size(); i++) {
                JsonObject detail = details.get(i).getAsJsonObject();
                JsonObject result = new JsonObject();
                result.addProperty("file_id", nextId(store.list("test_results"), "file_id", 7000));
                for (String field : new String[]{"patient_id", "order_id", "user_id"}) result.addProperty(field, r.param(field));
                for (String field : new String[]{"title", "description", "document_type"}) result.addProperty(field, str(detail, field));
                result.addProperty("filename", str(detail, "file_name"));
                result.addProperty("filepath", files.get(i));
                result.addProperty("createdby", r.param("user_id"));
                result.addProperty("uploadeddate", LocalDateTime.now(ZoneOffset.UTC).format(DATE_TIME));
                store.list("test_results").add(result);
            }
            return Reply.ok(files.size() == 1 ? "The file was uploaded" : files.size() + " files were uploaded", null);
        });

        server.on("api", "deleteResultsOfTest", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            JsonObject result = store.find("test_results", "file_id", r.param("file_id"));
            if (result == null) return Reply.fail("No such file");
            if (!str(result, "createdby").equals(r.param("user_id"))) return Reply.fail("Only the one who uploaded a file can delete it");
            store.list("test_results").remove(result);
            return Reply.ok("The file was deleted", null);
        });

        // A patient's uploads (the "uploads" list the history and summary show), newest first, the later added first within a second.
        server.on("api", "uploadHistory", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            List<Map<String, String>> records = new ArrayList<>();
            for (JsonElement e : store.list("uploads")) {
                JsonObject upload = e.getAsJsonObject();
                if (!str(upload, "patient_id").equals(r.param("patient_id"))) continue;
                String path = str(upload, "image_path");
                records.add(0, Map.of("record_id", str(upload, "record_id"), "description", str(upload, "description"),
                        "record_url", path.contains("://") ? path : server.url() + "files/" + path, "upload_date", utcDate(upload)));
            }
            records.sort(Comparator.comparing((Map<String, String> record) -> record.get("upload_date")).reversed());
            return Reply.ok(Map.of("records", records));
        });

        // "add" keeps the sent file with its description and type; "update" changes a record's description.
        server.on("api", "uploadrecords", r -> {
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            if (r.param("type").equals("update")) {
                JsonObject upload = store.find("uploads", "record_id", r.param("upload_id"));
                if (upload == null || !str(upload, "patient_id").equals(r.param("patient_id"))) return Reply.fail("No such record");
                upload.addProperty("description", r.param("description"));
                return Reply.ok("The description was updated", null);
            }
            if (!r.param("type").equals("add")) return Reply.fail("Unknown upload type");
            List<String> files = r.files.get("file_upload[]");
            if (files == null || files.isEmpty()) return Reply.fail("No file was sent");
            if (store.find("document_types", "id", r.param("document_type")) == null) return Reply.fail("Unknown document type");
            JsonObject upload = new JsonObject();
            upload.addProperty("record_id", nextId(store.list("uploads"), "record_id", 6000));
            for (String field : new String[]{"patient_id", "description", "document_type"}) upload.addProperty(field, r.param(field));
            upload.addProperty("image_path", files.get(0));
            upload.addProperty("date", LocalDateTime.now().format(DATE_TIME));
            store.list("uploads").add(upload);
            return Reply.ok("The file was uploaded", null);
        });

        // The record tabs: the session's patient's items dated up to end_date (from start_date when sent), newest first.
        server.on("api", "fetchPatientPrescriptions", r -> r.user() == null ? Reply.expired()
                : Reply.ok(Map.of("prescriptions", records(server, r, store.list("prescriptions"), "prescription_date"))));
        server.on("api", "fetchOtherDocuments", r -> r.user() == null ? Reply.expired()
                : Reply.ok(Map.of("other_documents", records(server, r, store.list("other_documents"), "uploaded_date"))));
        server.on("api", "fetchPatientDischargeSummary", r -> {
            if (r.user() == null) return Reply.expired();
            Map<String, List<JsonObject>> kinds = new HashMap<>();
            for (String kind : new String[]{"discharge_summary", "discharge_summary_documents", "clinical_assessment"}) kinds.put(kind, new ArrayList<>());
            for (JsonObject summary : records(server, r, store.list("discharge_summaries"), "uploaded_date")) {
                kinds.get(str(summary, "kind")).add(summary);
            }
            return Reply.ok(kinds);
        });
        server.on("api", "fetchPatientLabOrder", r -> r.user() == null ? Reply.expired()
                : Reply.ok(Map.of("lab_orders", orders(server, r, "lab", "note"))));
        server.on("api", "fetchPatientRadiology", r -> r.user() == null ? Reply.expired()
                : Reply.ok(Map.of("radiology_orders", orders(server, r, "radiology", "name"))));

        // A discharge summary, or a result of any document type (listed with the other documents), with its files.
        server.on("api", "addPatientDischargeSummary", r -> addRecord(store, r, "discharge_summaries", "discharge_summary_documents"));
        server.on("api", "addResultFileUpload", r -> addRecord(store, r, "other_documents", null));
    }

    /** The call's order, when it is one of the call's patient. */
    private static JsonObject order(Store store, Request r) {
        JsonObject order = store.find("orders", "order_id", r.param("order_id"));
        return order != null && str(order, "patient_id").equals(r.param("patient_id")) ? order : null;
    }

    /** The call's patient's items of a record list dated up to end_date (from start_date), with the date under dateKey and files as addresses. */
    private static List<JsonObject> records(StubServer server, Request r, JsonArray list, String dateKey) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String date = item.has("uploaded_date") ? str(item, "uploaded_date") : utcDate(item);
            String day = date.substring(0, 10);
            if (!str(item, "patient_id").equals(r.param("patient_id")) || day.compareTo(r.param("end_date")) > 0
                    || day.compareTo(r.param("start_date")) < 0) continue;
            item.addProperty(dateKey, date);
            if (item.has("files")) {
                JsonArray urls = new JsonArray();
                for (JsonElement file : item.remove("files").getAsJsonArray()) urls.add(address(server, file.getAsString()));
                item.add("filePath", urls);
            }
            if (item.has("file_name")) item.addProperty("file_name", address(server, str(item, "file_name")));
            items.add(item);
        }
        items.sort(Comparator.comparing((JsonObject item) -> str(item, dateKey)).reversed());
        return items;
    }

    private static String address(StubServer server, String file) {
        return file.contains("://") ? file : server.url() + "files/" + file;
    }

    /** The patient's orders of a kind (the history's "orders"), titled under titleKey, with the result files uploaded to each; pending ("0") without. */
    private static List<JsonObject> orders(StubServer server, Request r, String kind, String titleKey) {
        JsonArray items = new JsonArray();
        for (JsonElement e : server.store.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!str(order, "kind").equals(kind)) continue;
            JsonArray files = new JsonArray();
            for (JsonElement result : server.store.list("test_results")) {
                if (str(result.getAsJsonObject(), "order_id").equals(str(order, "order_id"))) files.add(str(result.getAsJsonObject(), "filepath"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("patient_id", str(order, "patient_id"));
            item.add("days_ago", order.get("days_ago"));
            item.addProperty(titleKey, str(order, "service_desc"));
            item.addProperty("doctor_name", str(order, "doctor_name"));
            item.addProperty("created_by", str(order, "created_by"));
            item.addProperty("status", files.size() == 0 ? "0" : "1");
            if (files.size() > 0) item.add("files", files);
            items.add(item);
        }
        return records(server, r, items, "order_date");
    }

    /** Keeps an uploaded record with its file_upload[] files, dated by the sent (UTC) upload_date. */
    private static Reply addRecord(Store store, Request r, String list, String kind) {
        JsonObject user = r.user();
        if (user == null) return Reply.expired();
        if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
        List<String> files = r.files.getOrDefault("file_upload[]", List.of());
        if (files.isEmpty()) return Reply.fail("No file was sent");
        JsonObject record = new JsonObject();
        for (String field : new String[]{"patient_id", "title", "doctor_name"}) record.addProperty(field, r.param(field));
        if (kind != null) record.addProperty("kind", kind);
        record.addProperty("result_type_id", r.param("resultTypeId"));
        record.addProperty("created_by", str(user, "user_id"));
        record.addProperty("uploaded_date", r.param("upload_date"));
        JsonArray urls = new JsonArray();
        files.forEach(urls::add);
        record.add("files", urls);
        store.list(list).add(record);
        return Reply.ok("The record was uploaded", null);
    }

    /** One more than the highest id of a list, or base + 1. */
    private static String nextId(JsonArray list, String field, int base) {
        int highest = base;
        for (JsonElement e : list) highest = Math.max(highest, Integer.parseInt(str(e.getAsJsonObject(), field)));
        return String.valueOf(highest + 1);
    }

    /** An upload's time, "date" (local) or in the data files "days_ago" (at 09:00), in UTC. */
    private static String utcDate(JsonObject upload) {
        LocalDateTime local = upload.has("date") ? LocalDateTime.parse(str(upload, "date"), DATE_TIME)
                : LocalDate.now().minusDays(upload.has("days_ago") ? upload.get("days_ago").getAsLong() : 0).atTime(9, 0);
        return local.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(DATE_TIME);
    }
}
