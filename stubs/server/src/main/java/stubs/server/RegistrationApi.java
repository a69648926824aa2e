/* Part of the server stand-in: patient registration: the registration fields, lists and checks it offers, new patients and server-defined forms. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RegistrationApi {

    private static final String[] GENDERS = {"", "Male", "Female", "Other"};

    static void register(StubServer server) {
        Store store = server.store;

        server.on("api", "fetchRegistrationFields", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            JsonObject settings = store.find("registration_settings", "organization_id", r.param("organization_id"));
            if (settings == null) return Reply.fail("No such organization");
            return Reply.ok(Map.of("registration_fields", settings.get("registration_fields")));
        });

        server.on("api", "getFinandMrnIsenable", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            JsonObject settings = store.find("registration_settings", "organization_id", r.param("organization_id"));
            if (settings == null) return Reply.fail("No such organization");
            return Reply.ok(Map.of("is_fin_number_enabled", str(settings, "is_fin_number_enabled"),
                    "is_mrn_number_enabled", str(settings, "is_mrn_number_enabled")));
        });

        server.on("api", "fetchCountryList", r -> Reply.ok(Map.of("country_list", store.list("nationalities"))));

        server.on("api", "fetchPatientCategories", r -> Reply.ok(Map.of("category_list", store.list("patient_categories"))));

        server.on("api", "fetchLanguagelist", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            JsonObject languages = store.find("languages", "organization_id", r.param("organization_id"));
            List<String> names = new ArrayList<>();
            if (languages != null) {
                for (JsonElement name : languages.getAsJsonArray("names")) {
                    if (name.getAsString().toLowerCase().contains(r.param("search_key").toLowerCase())) names.add(name.getAsString());
                }
            }
            return Reply.ok(Map.of("language_list", names));
        });

        server.on("api", "fetchPracticeLocations", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            List<Map<String, String>> locations = new ArrayList<>();
            for (JsonElement e : store.list("practice_locations")) {
                JsonObject location = e.getAsJsonObject();
                if (str(location, "organization_id").equals(organizationOf(user))) {
                    locations.add(Map.of("id", str(location, "id"), "name", str(location, "name")));
                }
            }
            return Reply.ok(Map.of("practice_locations", locations));
        });

        server.on("api", "searchpatientlist", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            // The app sends the typed text, spaces removed, as both the name and the MRN searched for.
            String name = r.param("patient_name").toLowerCase();
            String mrn = r.param("mrn").toLowerCase();
            List<Map<String, String>> found = new ArrayList<>();
            for (JsonElement e : store.list("patients")) {
                JsonObject p = e.getAsJsonObject();
                if (!str(p, "organization_id").equals(organizationOf(user))) continue;
                if (!str(p, "patient_name").replace(" ", "").toLowerCase().contains(name) && !str(p, "mrn").toLowerCase().contains(mrn)) continue;
                Map<String, String> row = new HashMap<>();
                for (String field : new String[]{"patient_id", "mrn", "fin", "dob", "phone", "nationality_id"}) row.put(field, str(p, field));
                // The form takes patient_name as the first name and patient_last_name as the last.
                row.put("patient_name", str(p, "first_name"));
                row.put("patient_last_name", str(p, "last_name"));
                row.put("age", age(str(p, "dob")));
                found.add(row);
            }
            int start = parse(r.param("page_number")) * parse(r.param("limit"));
            List<Map<String, String>> page = found.subList(Math.min(start, found.size()), Math.min(start + parse(r.param("limit")), found.size()));
            return Reply.ok(Map.of("patients", page, "total_count", String.valueOf(found.size())));
        });

        server.on("api", "createPatientDetails", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            if (r.param("patient_firstname").trim().isEmpty()) return Reply.fail("Please enter the patient's first name");
            JsonObject patient = r.param("patient_id").isEmpty() ? newPatient(store, user) : store.find("patients", "patient_id", r.param("patient_id"));
            if (patient == null) return Reply.fail("No such patient");
            setName(patient, r.param("patient_firstname").trim(), r.param("patient_lastname").trim());
            patient.addProperty("dob", r.param("dob"));
            patient.addProperty("reason_for_visit", r.param("reason_visit"));
            patient.addProperty("phone", r.param("phone_number"));
            patient.addProperty("mobile_no", r.param("phone_number"));
            patient.addProperty("country_code", r.param("country_code"));
            patient.addProperty("list_type", r.param("list_type"));
            patient.addProperty("gender", gender(r.param("gender")));
            patient.addProperty("language", r.param("language"));
            patient.addProperty("email", r.param("email"));
            JsonObject category = store.find("patient_categories", "id", r.param("patient_category"));
            patient.addProperty("patient_category", category == null ? "" : str(category, "name"));
            patient.addProperty("patient_location", r.param("patient_location"));
            patient.addProperty("practice_location", r.param("practice_location"));
            JsonObject nationality = store.find("nationalities", "id", r.param("nationality"));
            patient.addProperty("nationality_id", r.param("nationality"));
            patient.addProperty("nationality", nationality == null ? "" : str(nationality, "name"));
            setNumbers(store, patient, r.param("mrn"), r.param("fin"));
            return Reply.ok("Patient saved", Map.of("patient_id", str(patient, "patient_id")));
        });

        server.on("api", "patientRegistrationForm", r -> {
            if (store.signedInUser(r.param("user_id")) == null) return Reply.expired();
            return Reply.ok(Map.of("list", store.list("registration_form")));
        });

        server.on("api", "CreateBooking", r -> {
            if (r.param("type").equals("card")) return VerifyApi.cardBooking(store, r);
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            if (!r.param("type").equals("manual")) return Reply.fail("Unknown registration type");
            Map<String, String> values = new HashMap<>();
            for (JsonElement e : JsonParser.parseString(r.param("patient_details")).getAsJsonArray()) {
                values.put(str(e.getAsJsonObject(), "name"), str(e.getAsJsonObject(), "value"));
            }
            for (JsonElement e : store.list("registration_form")) {
                JsonObject item = e.getAsJsonObject();
                if (str(item, "is_mandatory").equals("1") && values.getOrDefault(str(item, "field_name"), "").trim().isEmpty()) {
                    return Reply.fail("Please enter " + str(item, "field_label"));
                }
            }
            JsonObject patient = newPatient(store, user);
            setName(patient, values.getOrDefault("first_name", "").trim(), values.getOrDefault("last_name", "").trim());
            for (String field : new String[]{"dob", "list_type", "phone", "email", "reason_for_visit"}) {
                patient.addProperty(field, values.getOrDefault(field, ""));
            }
            patient.addProperty("mobile_no", str(patient, "phone"));
            patient.addProperty("gender", gender(values.getOrDefault("gender", "")));
            setNumbers(store, patient, "", "");
            return Reply.ok("Patient registered", Map.of("patient_id", str(patient, "patient_id"), "patient_name", str(patient, "patient_name"),
                    "dob", str(patient, "dob"), "sex", str(patient, "gender")));
        });
    }

    /** The organization the user last chose (saveDoctorOrganization), else their first. */
    private static String organizationOf(JsonObject user) {
        return user.has("organization_id") ? str(user, "organization_id") : user.getAsJsonArray("organizations").get(0).getAsString();
    }

    /** A new patient of the user's organization, enrolled now, added to the patients list. */
    static JsonObject newPatient(Store store, JsonObject user) {
        JsonArray patients = store.list("patients");
        int id = 1000;
        for (JsonElement e : patients) id = Math.max(id, parse(str(e.getAsJsonObject(), "patient_id")));
        JsonObject patient = new JsonObject();
        patient.addProperty("patient_id", String.valueOf(id + 1));
        patient.addProperty("organization_id", organizationOf(user));
        patient.addProperty("address", "");
        patient.addProperty("image_path", "");
        patient.addProperty("date", LocalDateTime.now().format(DATE_TIME));
        patients.add(patient);
        return patient;
    }

    static void setName(JsonObject patient, String first, String last) {
        patient.addProperty("first_name", first);
        patient.addProperty("last_name", last);
        patient.addProperty("patient_name", (first + " " + last).trim());
        patient.addProperty("patient_last_name", last);
    }

    /** MRN and FIN as given, or made here where the organization generates them and none is given. */
    private static void setNumbers(Store store, JsonObject patient, String mrn, String fin) {
        JsonObject settings = store.find("registration_settings", "organization_id", str(patient, "organization_id"));
        boolean autoMrn = settings != null && str(settings, "is_mrn_number_enabled").equals("1");
        boolean autoFin = settings != null && str(settings, "is_fin_number_enabled").equals("1");
        String id = str(patient, "patient_id");
        patient.addProperty("mrn", !mrn.isEmpty() ? mrn : autoMrn && str(patient, "mrn").isEmpty() ? "MRN" + id : str(patient, "mrn"));
        patient.addProperty("fin", !fin.isEmpty() ? fin : autoFin && str(patient, "fin").isEmpty() ? "FIN" + id : str(patient, "fin"));
    }

    /** The app's gender codes 1, 2, 3 as the patients list holds them. */
    private static String gender(String code) {
        int i = parse(code);
        return i > 0 && i < GENDERS.length ? GENDERS[i] : "";
    }

    private static String age(String dob) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(dob), LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
