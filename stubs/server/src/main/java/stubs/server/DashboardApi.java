/* Part of the server stand-in: the dashboard lists, favourites, patients' encounters, history and summary, and the records OTP gate. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class DashboardApi {

    /** The list types of the dashboard menu and the key each one's rows go under. */
    private static final Map<String, String> LIST_KEYS = Map.of("tele_appointments", "Appointments",
            "patient_list", "patientList", "ip_list", "IpList", "op_list", "OpList");
    private static final String[] VITALS = {"height", "weight", "bp", "temperature", "pulse", "glucose"};

    static void register(StubServer server) {
        Store store = server.store;

        server.on("api", "teleDashboardMenuList", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            List<Map<String, Object>> menu = new ArrayList<>();
            for (JsonElement e : store.list("dashboard_menu")) {
                Map<String, Object> item = new HashMap<>();
                item.put("type", str(e.getAsJsonObject(), "type"));
                item.put("name", str(e.getAsJsonObject(), "name"));
                item.put("favorite", str(e.getAsJsonObject(), "type").equals(str(user, "favorite_list")));
                menu.add(item);
            }
            return Reply.ok(Map.of("menu_list", menu));
        });

        server.on("api", "favoriteTeleDashboard", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            if (store.find("dashboard_menu", "type", r.param("type")) == null) return Reply.fail("No such list");
            user.addProperty("favorite_list", r.param("favorite").equals("true") ? r.param("type") : "");
            return Reply.ok("Favourite saved", null);
        });

        server.on("api", "getTeleDashboard", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            String type = r.param("type");
            JsonObject org = store.find("organizations", "organization_id", r.param("organization_id"));
            List<String> orgIds = new ArrayList<>();
            if (type.equals("tele_appointments") && r.param("combined_view").equals("1")) {
                for (JsonObject o : AccountApi.organizations(store, user)) orgIds.add(str(o, "organization_id"));
            } else {
                orgIds.add(r.param("organization_id"));
            }
            String key = r.param("search_key").trim().toLowerCase();
            String searchType = r.param("search_type");
            List<Map<String, String>> rows = new ArrayList<>();
            List<Map<String, String>> requests = new ArrayList<>();
            if (type.equals("tele_appointments")) {
                String day = searchType.equals("appointment_date") && !key.isEmpty() ? key : r.param("current_date");
                for (JsonElement e : store.list("appointments")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject patient = store.find("patients", "patient_id", str(a, "patient_id"));
                    if (patient == null || !orgIds.contains(str(a, "organization_id")) || !appointmentTime(a).startsWith(day)) continue;
                    if (searchType.equals("physician_name") ? !str(a, "doctor_name").toLowerCase().contains(key) : !matches(patient, searchType, key)) continue;
                    Map<String, String> row = row(store, patient);
                    for (String field : new String[]{"booking_id", "pat_user_id", "doctor_user_id", "doctor_name", "speciality",
                            "payment_link", "payment_status", "active_status", "call_selection", "cart_user_name", "reason_for_visit"}) {
                        row.put(field, str(a, field));
                    }
                    row.put("organization_name", str(store.find("organizations", "organization_id", str(a, "organization_id")), "organization_name"));
                    row.put("start_datetime", appointmentTime(a));
                    rows.add(row);
                }
                rows.sort(Comparator.comparing(row -> row.get("start_datetime")));
                for (JsonElement e : store.list("appointment_requests")) {
                    JsonObject q = e.getAsJsonObject();
                    if (!orgIds.contains(str(q, "organization_id")) || !appointmentTime(q).startsWith(day)) continue;
                    Map<String, String> request = new HashMap<>();
                    for (String field : new String[]{"patient_name", "doctor_name", "speciality"}) request.put(field, str(q, field));
                    request.put("star_date", appointmentTime(q));
                    requests.add(request);
                }
            } else {
                String listType = type.equals("ip_list") ? "IP" : type.equals("op_list") ? "OP" : "";
                for (JsonElement e : store.list("patients")) {
                    JsonObject patient = e.getAsJsonObject();
                    String enrolled = enrolledOn(patient);
                    if (!orgIds.contains(str(patient, "organization_id")) || (!listType.isEmpty() && !listType.equalsIgnoreCase(str(patient, "list_type")))
                            || enrolled.compareTo(r.param("date_from")) < 0 || enrolled.compareTo(r.param("date_to")) > 0
                            || !matches(patient, searchType, key)) continue;
                    rows.add(row(store, patient));
                }
                rows.sort(Comparator.comparing((Map<String, String> row) -> row.get("enrolled_on")).reversed());
            }
            int start = Math.min(parse(r.param("start"), 0), rows.size());
            int end = Math.min(start + parse(r.param("limit"), 10), rows.size());
            Map<String, Object> data = new HashMap<>();
            // Every list key is present; only the requested type's holds rows.
            for (String list : LIST_KEYS.keySet()) data.put(LIST_KEYS.get(list), list.equals(type) ? rows.subList(start, end) : List.of());
            data.put("total_count", String.valueOf(rows.size()));
            data.put("Requests", requests);
            data.put("broadcast_call_enable", org == null ? "0" : str(org, "broadcast_call_enable"));
            data.put("patient_record_security_flag", String.valueOf(contains(store.list("secure_record_organizations"), r.param("organization_id"))));
            return Reply.ok(data);
        });

        server.on("node", "getEncounter", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.fail("Session expired");
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            String today = LocalDate.now().toString();
            for (JsonObject encounter : forPatient(store, "encounters", r.param("patient_id"))) {
                if (str(encounter, "doctor_id").equals(r.param("doctor_id")) && date(encounter).startsWith(today)) {
                    return Reply.ok(Map.of("encounter_id", str(encounter, "encounter_id")));
                }
            }
            JsonObject encounter = new JsonObject();
            String id = String.valueOf(9000 + store.list("encounters").size() + 1);
            encounter.addProperty("encounter_id", id);
            encounter.addProperty("visit_id", id);
            encounter.addProperty("patient_id", r.param("patient_id"));
            encounter.addProperty("doctor_id", r.param("doctor_id"));
            encounter.addProperty("doctor_name", str(user, "name"));
            encounter.addProperty("speciality", r.param("visit_type"));
            encounter.addProperty("date", LocalDateTime.now().format(DATE_TIME));
            store.list("encounters").add(encounter);
            return Reply.ok(Map.of("encounter_id", id));
        });

        server.on("api", "fetchPatientEncounterHistory", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            List<Map<String, Object>> history = new ArrayList<>();
            for (JsonObject encounter : forPatient(store, "encounters", r.param("patient_id"))) {
                String id = str(encounter, "encounter_id");
                Predicate<JsonObject> ofEncounter = o -> str(o, "encounter_id").equals(id);
                Map<String, Object> item = new HashMap<>();
                for (String field : new String[]{"doctor_name", "encounter_id", "visit_id", "speciality"}) item.put(field, str(encounter, field));
                item.put("encounter_date_time", date(encounter));
                item.put("vitals", vitals(store, r.param("patient_id"), ofEncounter));
                item.put("uploads", uploads(server, r.param("patient_id"), ofEncounter));
                item.put("orders", orders(store, r.param("patient_id"), ofEncounter));
                item.put("medications", medications(store, r.param("patient_id"), ofEncounter));
                List<Map<String, String>> scales = new ArrayList<>();
                for (JsonObject screening : forPatient(store, "screenings", r.param("patient_id"))) {
                    if (ofEncounter.test(screening)) scales.add(Map.of("created", date(screening), "doctor_name", str(screening, "doctor_name")));
                }
                item.put("strokescales", scales);
                history.add(item);
            }
            return Reply.ok(Map.of("patient_history", history));
        });

        server.on("api", "fetchvitalhistory", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            String patientId = r.param("patient_id");
            Map<String, Object> data = new HashMap<>();
            data.put("vitals", vitals(store, patientId, o -> true));
            data.put("uploads", uploads(server, patientId, o -> true));
            Object orders = orders(store, patientId, o -> true);
            data.put("orders", orders != null ? orders : Map.of("lab", List.of(), "radiology", List.of()));
            data.put("medications", medications(store, patientId, o -> true));
            List<Map<String, String>> intakes = new ArrayList<>();
            for (JsonObject intake : forPatient(store, "intake_history", patientId)) {
                intakes.add(Map.of("created_at", date(intake), "form_name", str(intake, "form_name"), "filepath", server.url() + "files/" + str(intake, "file")));
            }
            data.put("intake_history", intakes);
            data.put("is_refered", String.valueOf(!forPatient(store, "referrals", patientId).isEmpty()));
            return Reply.ok(data);
        });

        server.on("api", "patientRecordsAccessOtp", r -> {
            JsonObject user = r.user();
            if (user == null || !str(user, "user_id").equals(r.param("user_id"))) return Reply.expired();
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            store.issueOtp(user);
            return Reply.ok("An OTP was sent to " + str(user, "mobile"), null);
        });

        server.on("api", "patientRecordsVerifyOtp", r -> {
            JsonObject user = r.user();
            if (user == null || !str(user, "user_id").equals(r.param("user_id"))) return Reply.expired();
            if (!store.useOtp(user, r.param("otp_number"))) {
                Reply wrong = Reply.ok("The OTP is wrong", null);
                wrong.code = "301";
                return wrong;
            }
            return Reply.ok("Verified", Map.of("user_id", str(user, "user_id"), "user_name", str(user, "name")));
        });
    }

    /** A patient's dashboard row: the keys of the app's PatientDashBoard. */
    private static Map<String, String> row(Store store, JsonObject patient) {
        Map<String, String> row = new HashMap<>();
        for (String field : new String[]{"patient_id", "patient_name", "mrn", "dob", "gender", "email", "phone", "address",
                "reason_for_visit", "patient_category", "image_path"}) {
            row.put(field, str(patient, field));
        }
        row.put("enrolled_on", enrolledOn(patient));
        row.put("age", age(str(patient, "dob")));
        row.put("organization_name", str(store.find("organizations", "organization_id", str(patient, "organization_id")), "organization_name"));
        return row;
    }

    private static boolean matches(JsonObject patient, String searchType, String key) {
        if (key.isEmpty()) return true;
        switch (searchType) {
            case "dob":
                return str(patient, "dob").equals(key);
            case "mrn":
                return str(patient, "mrn").toLowerCase().contains(key);
            default:
                return str(patient, "patient_name").toLowerCase().contains(key);
        }
    }

    /** Dated items hold "date" (yyyy-MM-dd HH:mm:ss), or in the data files "days_ago" (at 09:00). */
    private static String date(JsonObject o) {
        if (o.has("date")) return str(o, "date");
        return LocalDate.now().minusDays(o.has("days_ago") ? o.get("days_ago").getAsLong() : 0).atTime(9, 0).format(DATE_TIME);
    }

    private static String enrolledOn(JsonObject patient) {
        return patient.has("enrolled_on") ? str(patient, "enrolled_on") : date(patient).substring(0, 10);
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC: appointments and requests in the data files give "days_from_today" and a UTC "time" instead. */
    static String appointmentTime(JsonObject a) {
        if (a.has("start_datetime")) return str(a, "start_datetime");
        return LocalDate.now().plusDays(a.get("days_from_today").getAsLong()) + " " + str(a, "time");
    }

    private static String age(String dob) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(dob), LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    /** A list's items for one patient, newest first. */
    private static List<JsonObject> forPatient(Store store, String list, String patientId) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray all = store.list(list);
        if (all != null) {
            for (JsonElement e : all) {
                if (str(e.getAsJsonObject(), "patient_id").equals(patientId)) items.add(e.getAsJsonObject());
            }
        }
        items.sort(Comparator.comparing(DashboardApi::date).reversed());
        return items;
    }

    private static Map<String, List<Map<String, String>>> vitals(Store store, String patientId, Predicate<JsonObject> filter) {
        Map<String, List<Map<String, String>>> head = new HashMap<>();
        for (String vital : VITALS) head.put(vital, new ArrayList<>());
        for (JsonObject v : forPatient(store, "vitals", patientId)) {
            if (!filter.test(v) || !head.containsKey(str(v, "vital"))) continue;
            head.get(str(v, "vital")).add(Map.of("vital_value", str(v, "vital_value"), "unit", str(v, "unit"),
                    "added_by", str(v, "added_by"), "vital_prescription_date_time", date(v)));
        }
        return head;
    }

    private static List<Map<String, String>> uploads(StubServer server, String patientId, Predicate<JsonObject> filter) {
        List<Map<String, String>> uploads = new ArrayList<>();
        for (JsonObject u : forPatient(server.store, "uploads", patientId)) {
            String path = str(u, "image_path");
            if (filter.test(u)) uploads.add(Map.of("image_path", path.contains("://") ? path : server.url() + "files/" + path));
        }
        return uploads;
    }

    /** Lab and radiology orders, one group per encounter; null when there are none. */
    private static Map<String, List<Map<String, Object>>> orders(Store store, String patientId, Predicate<JsonObject> filter) {
        Map<String, List<Map<String, Object>>> orders = new HashMap<>();
        Map<String, Map<String, Object>> groups = new HashMap<>();
        for (String kind : new String[]{"lab", "radiology"}) orders.put(kind, new ArrayList<>());
        for (JsonObject o : forPatient(store, "orders", patientId)) {
            if (!filter.test(o) || !orders.containsKey(str(o, "kind"))) continue;
            Map<String, Object> group = groups.computeIfAbsent(str(o, "kind") + "/" + str(o, "encounter_id"), k -> {
                Map<String, Object> g = new HashMap<>();
                g.put("created_at", date(o));
                g.put("doctor_name", str(o, "doctor_name"));
                g.put("investigations", new ArrayList<Map<String, String>>());
                orders.get(str(o, "kind")).add(g);
                return g;
            });
            ((List<Map<String, String>>) group.get("investigations")).add(Map.of("encounter_date", date(o),
                    "service_desc", str(o, "service_desc"), "order_id", str(o, "order_id")));
        }
        return groups.isEmpty() ? null : orders;
    }

    private static List<Map<String, Object>> medications(Store store, String patientId, Predicate<JsonObject> filter) {
        List<Map<String, Object>> medications = new ArrayList<>();
        for (JsonObject m : forPatient(store, "medications", patientId)) {
            if (!filter.test(m)) continue;
            List<Map<String, String>> items = new ArrayList<>();
            for (JsonElement e : m.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                items.add(Map.of("item_description", str(item, "item_description"), "quantity", str(item, "quantity"),
                        "start_date", item.has("days_from") ? LocalDate.now().plusDays(item.get("days_from").getAsLong()).toString() : str(item, "start_date"),
                        "stop_date", item.has("days_to") ? LocalDate.now().plusDays(item.get("days_to").getAsLong()).toString() : str(item, "stop_date")));
            }
            medications.add(Map.of("created_at", date(m), "doctor_name", str(m, "doctor_name"), "items", items));
        }
        return medications;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
