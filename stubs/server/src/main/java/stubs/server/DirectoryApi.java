/*
 * Part of the server stand-in: the lists the app asks for over the socket (patients, doctors and
 * carts, clinical and non-clinical staff, contacts), each of the asker's organization, and the REST
 * call that finishes an assessment.
 */
package stubs.server;

import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.function.Function;

class DirectoryApi {

    /** The socket patient list is sent in pages of this many. */
    private static final int PAGE = 10;
    /** A doctor search looks in the field that its search type names; any other type in the name. */
    private static final Map<String, String> SEARCH_FIELDS = Map.of("username", "user_name", "speciality", "speciality", "hospital", "hospital");

    static void register(StubServer server) {
        Store store = server.store;

        // Doctors, carts (the app's users) or staff of a type, but the asker, with who is present.
        Function<JSONObject, Object> people = request -> {
            JsonObject answer = new JsonObject();
            answer.add("users", signedIn(store, request) ? people(store, request) : new JsonArray());
            answer.add("presence", JsonParser.parseString(server.socket.presence().toString()));
            return json(answer);
        };
        server.socket.answer("fetchOnlineUsers", people);
        server.socket.answer("fetchOtherUsersList", people);

        // Each contact once per group of the organization it is in, and those groups.
        server.socket.answer("fetchContacts", request -> {
            JsonArray all = new JsonArray();
            JsonArray groups = new JsonArray();
            for (JsonElement g : signedIn(store, request) ? store.list("contact_groups") : new JsonArray()) {
                JsonObject group = g.getAsJsonObject();
                if (!str(group, "organization_id").equals(request.optString("organization_id"))) continue;
                groups.add(group);
                for (JsonElement c : store.list("contacts")) {
                    JsonObject contact = c.getAsJsonObject();
                    if (!contact.getAsJsonArray("groups").contains(group.get("group_id"))) continue;
                    JsonObject row = contact.deepCopy();
                    row.add("group_id", group.get("group_id"));
                    row.add("group_name", group.get("group_name"));
                    all.add(row);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("allList", all);
            answer.add("group_array", groups);
            return json(answer);
        });

        // A page of the organization's patients whose name, MRN or FIN holds the search, each
        // carrying the total the app pages by.
        server.socket.answer("fetchPatientList", request -> {
            String search = request.optString("search_string").trim().toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : signedIn(store, request) ? store.list("patients") : new JsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if (!str(p, "organization_id").equals(request.optString("organization_id"))) continue;
                if (!(str(p, "patient_name") + "\n" + str(p, "mrn") + "\n" + str(p, "fin")).toLowerCase().contains(search)) continue;
                JsonObject row = new JsonObject();
                for (String field : new String[]{"patient_id", "first_name", "last_name", "mrn", "fin", "dob", "phone", "mobile_no", "nationality_id"}) {
                    row.addProperty(field, str(p, field));
                }
                // As in the patient search, the edit form takes patient_name as the first name.
                row.addProperty("patient_name", str(p, "first_name"));
                row.addProperty("patient_last_name", str(p, "last_name"));
                row.addProperty("profile_img", str(p, "image_path"));
                found.add(row);
            }
            int offset = Math.max(0, Integer.parseInt(request.optString("offset", "0")));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(offset + PAGE, found.size()); i++) {
                found.get(i).getAsJsonObject().addProperty("total_count", String.valueOf(found.size()));
                page.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("patients", page);
            return json(answer);
        });

        // The appointment's assessment is finished: the appointment list shows it so.
        server.on("api", "finishPatientAssesment", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            JsonObject appointment = store.find("appointments", "booking_id", r.param("appointment_id"));
            if (appointment == null) return Reply.fail("No such appointment");
            appointment.addProperty("technician_status", "3");
            System.out.println("(the assessment of appointment " + r.param("appointment_id") + " was finished)");
            return Reply.ok("Assessment finished", null);
        });
    }

    private static boolean signedIn(Store store, JSONObject request) {
        return store.signedIn(request.optString("user_id"));
    }

    private static JsonArray people(Store store, JSONObject request) {
        String type = request.optString("users_type");
        String field = SEARCH_FIELDS.getOrDefault(request.optString("search_type"), "user_name");
        String search = request.optString("search_string").trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : store.list(type.equals("CART") ? "users" : "staff")) {
            JsonObject person = e.getAsJsonObject();
            if (!type.equals("CART") && !str(person, "type").equals(type)) continue;
            if (str(person, "user_id").equals(request.optString("user_id"))) continue;
            if (!person.getAsJsonArray("organizations").contains(new JsonPrimitive(request.optString("organization_id")))) continue;
            JsonObject row = type.equals("CART") ? new JsonObject() : person.deepCopy();
            if (type.equals("CART")) {
                row.add("user_id", person.get("user_id"));
                row.add("user_name", person.get("name"));
                row.add("city", person.get("location"));
                row.addProperty("profile_img", "");
            }
            if (str(row, field).toLowerCase().contains(search)) found.add(row);
        }
        return found;
    }

    private static JSONObject json(JsonObject answer) {
        try {
            return new JSONObject(answer.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
