/* Part of the server stand-in: QR sign-in, ID-card verification and registration from a card or a QR payload. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VerifyApi {

    static void register(StubServer server) {
        Store store = server.store;

        // A user's sign-in QR code names them; their ID card then confirms it is them.
        server.on("api", "qrCodeScanData", r -> {
            JsonObject code = store.find("qr_sign_in", "qrcode", r.param("qrcode").trim());
            return code == null ? Reply.fail("This QR code is not a sign-in code") : Reply.ok(Map.of("id", str(code, "user_id")));
        });

        server.on("api", "verifyUserId", r -> {
            JsonObject code = store.find("qr_sign_in", "user_id", r.param("user_id"));
            JsonObject user = store.find("users", "user_id", r.param("user_id"));
            if (code == null || user == null || !str(code, "identification_number").equals(r.param("verifyId"))) {
                return Reply.fail("The ID card does not belong to this user");
            }
            Map<String, Object> data = AccountApi.signIn(store, user);
            return Reply.ok("Verified", data);
        });

        // The doctors of the user's organizations (the QR registration runs before sign-in).
        server.on("api", "fetchDoctorsList", r -> {
            JsonObject user = store.find("users", "user_id", r.param("user_id"));
            if (user == null) return Reply.fail("No such user");
            List<Map<String, String>> doctors = new ArrayList<>();
            for (JsonElement e : store.list("booking_doctors")) {
                JsonObject doctor = e.getAsJsonObject();
                JsonObject speciality = store.find("booking_specialities", "id", str(doctor, "speciality_id"));
                if (user.getAsJsonArray("organizations").contains(speciality.get("organization_id"))) {
                    doctors.add(Map.of("doctor_id", str(doctor, "id"), "doctor_name", "Dr. " + str(doctor, "name")));
                }
            }
            return Reply.ok(Map.of("doctor_list", doctors));
        });

        // Verification of an appointment's patient by card: the details read from the card update the
        // patient whose MRN is the card number (else make a new one), and the patient's waiting
        // appointments become verified.
        server.on("api", "patientRegistration", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            if (r.param("identification_number").isEmpty()) return Reply.fail("No card number");
            JsonObject patient = store.find("patients", "mrn", r.param("identification_number"));
            boolean known = patient != null;
            if (!known) patient = cardPatient(store, user, r.param("identification_number"));
            fill(patient, r.params);
            for (JsonElement e : store.list("appointments")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "patient_id").equals(str(patient, "patient_id")) && str(a, "technician_status").matches("1?")) a.addProperty("technician_status", "2");
            }
            return Reply.ok(known ? "Patient updated" : "Patient registered", Map.of("already_registered", known ? "1" : "0", "patient_id", str(patient, "patient_id")));
        });
    }

    /**
     * CreateBooking of type "card" (from the ID card or a registration QR code): a new patient from
     * patient_details, booked now with the chosen doctor; the reply is the appointment.
     */
    static Reply cardBooking(Store store, Request r) {
        JsonObject user = store.find("users", "user_id", r.param("user_id"));
        if (user == null) return Reply.fail("No such user");
        Map<String, String> details = new HashMap<>();
        JsonParser.parseString(r.param("patient_details")).getAsJsonObject().entrySet().forEach(e -> details.put(e.getKey(), e.getValue().getAsString()));
        JsonObject doctor = store.find("booking_doctors", "id", details.getOrDefault("doctor_id", ""));
        if (doctor == null) return Reply.fail("Please select a doctor");
        String number = details.getOrDefault("identification_number", "");
        if (number.isEmpty()) return Reply.fail("No card number");
        if (store.find("patients", "mrn", number) != null) return Reply.fail("A patient with this card number is already registered");
        JsonObject patient = cardPatient(store, user, number);
        fill(patient, details);
        JsonObject booking = new JsonObject();
        long id = 0;
        for (JsonElement e : store.list("appointments")) id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "booking_id")));
        booking.addProperty("booking_id", String.valueOf(id + 1));
        booking.addProperty("patient_id", str(patient, "patient_id"));
        booking.addProperty("organization_id", str(patient, "organization_id"));
        booking.addProperty("doctor_user_id", str(doctor, "id"));
        booking.addProperty("doctor_name", "Dr. " + str(doctor, "name"));
        booking.addProperty("start_datetime", ZonedDateTime.now(ZoneOffset.UTC).format(DATE_TIME));
        store.list("appointments").add(booking);
        return Reply.ok("Patient registered", Map.of("patient_id", str(patient, "patient_id"), "patient_name", str(patient, "patient_name"),
                "appointment_no", str(booking, "booking_id"), "uid", number, "dob", str(patient, "dob"), "sex", str(patient, "gender"), "address", str(patient, "address")));
    }

    /** A new patient whose MRN is the card number, as the appointment list shows it (uid). */
    private static JsonObject cardPatient(Store store, JsonObject user, String number) {
        JsonObject patient = RegistrationApi.newPatient(store, user);
        patient.addProperty("mrn", number);
        patient.addProperty("fin", "");
        return patient;
    }

    /** The card's (or QR payload's) details: names, dates of birth, issue and expiry, gender, address. */
    private static void fill(JsonObject patient, Map<String, String> details) {
        String first = details.getOrDefault("first_name", "").trim().replaceAll("\\s+", " ");
        String last = details.getOrDefault("last_name", "").trim();
        RegistrationApi.setName(patient, first.isEmpty() ? str(patient, "first_name") : first, last.isEmpty() ? str(patient, "last_name") : last);
        for (String field : new String[]{"salutation", "dob", "issue_date", "expiry_date", "address", "latitude", "longitude"}) {
            if (!details.getOrDefault(field, "").isEmpty()) patient.addProperty(field, details.get(field));
        }
        String gender = details.getOrDefault("gender", "");
        if (!gender.isEmpty()) patient.addProperty("gender", gender.startsWith("M") || gender.equals("1") ? "Male" : gender.startsWith("F") || gender.equals("2") ? "Female" : gender);
    }
}
