/* Part of the server stand-in: specialities, doctors' days, slots and cases, bookings and requests, the appointment list, appointment intake sections, medications and patient locations. */
package stubs.server;

import static stubs.server.Store.DATE_TIME;
import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the intake-section handlers first and then the booking handlers, all working on lists
 * of the shared Store. A doctor's slots are times in the doctor's own zone; freeSlots converts
 * them to the caller's zone, looks at the day before through the day after so that every slot
 * landing on the caller's day is found, and drops any slot whose UTC text is already an
 * appointment's start. makeBooking accepts only a start that freeSlots returns and numbers the
 * booking one above the highest booking_id. The intake handlers fill each question's options from
 * the patient's saved answers, keyed by column_key. saveAnswers rejects any answer whose
 * column_key no question of the section has, and merges the rest into the saved set.
 */
class AppointmentApi {

    static void register(StubServer server) {
        intakeSections(server);
        booking(server);
    }

    // Booking: specialities and doctors per organization, each doctor's working days and slots (times
    // of the doctor's own time zone, offered in the caller's), the patient's cases with the doctor,
    // bookings (kept in "appointments", so a booked slot is no longer offered) and requests.
    private static void booking(StubServer server) {
        Store store = server.store;

        server.on("api", "fetchspeciality", r -> Reply.ok(Map.of("speciality_data", idNames(store, "booking_specialities", "organization_id", r.param("org_id")))));
        server.on("api", "fetchSpecialityDoctorsList", r -> Reply.ok(Map.of("speciality_data", idNames(store, "booking_doctors", "speciality_id", r.param("speciality_id")))));
        server.on("api", "fetchVisitsubTypes", r -> Reply.ok(Map.of("visittypes", store.list("booking_visit_types"))));
        server.on("api", "fetchAppointmentReasons", r -> Reply.ok(Map.of("preset_data", store.list("booking_reasons"))));

        server.on("api", "getDoctorBookingStatus", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            JsonObject doctor = store.find("booking_doctors", "id", r.param("doctor_id"));
            if (doctor == null) return Reply.fail("No such doctor");
            return Reply.ok(Map.of("booking_allowed", str(doctor, "booking_allowed"), "booking_rqst_format", str(doctor, "booking_rqst_format"),
                    "allowed_booking_type", str(doctor, "allowed_booking_type")));
        });

        server.on("api", "fetchdoctorsCaseList", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            JsonObject doctor = store.find("booking_doctors", "id", r.param("doctor_id"));
            if (doctor == null) return Reply.fail("No such doctor");
            JsonArray cases = new JsonArray();
            for (JsonElement e : store.list("booking_cases")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "doctor_id").equals(r.param("doctor_id")) && str(c, "patient_id").equals(r.param("patient_id"))) cases.add(c);
            }
            JsonObject data = new JsonObject();
            data.addProperty("case_exist", cases.size() > 0 ? "1" : "0");
            data.add("case_list", cases);
            data.addProperty("physician_charge", str(doctor, "physician_charge"));
            return Reply.ok(data);
        });

        // Slots start at or after the doctor's late_from are late consultations.
        server.on("api", "fetchAvailableTimeSlots", r -> {
            JsonObject doctor = store.find("booking_doctors", "id", r.param("doctor_id"));
            if (doctor == null) return Reply.fail("No such doctor");
            List<String> slots = new ArrayList<>();
            boolean late = false;
            for (ZonedDateTime slot : freeSlots(store, doctor, LocalDate.parse(r.param("booking_date")), ZoneId.of(r.param("time_zone")))) {
                slots.add(slot.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                late |= doctor.has("late_from") && !slot.withZoneSameInstant(ZoneId.of(str(doctor, "time_zone"))).toLocalTime().isBefore(LocalTime.parse(str(doctor, "late_from")));
            }
            return Reply.ok(Map.of("time_slots", slots, "late_consultation", late ? "1" : "0", "late_consultation_msg", late ? str(doctor, "late_consultation_msg") : ""));
        });

        server.on("api", "makeBooking", r -> {
            JsonObject doctor = store.find("booking_doctors", "id", r.param("doctor_id"));
            JsonObject patient = store.find("patients", "patient_id", r.param("patient_id"));
            if (doctor == null || patient == null) return Reply.fail("No such doctor or patient");
            ZoneId zone = ZoneId.of(r.param("time_zone"));
            LocalDate day = LocalDate.parse(r.param("booking_date"));
            ZonedDateTime start = ZonedDateTime.of(day, LocalTime.parse(r.param("booking_time")), zone);
            if (!freeSlots(store, doctor, day, zone).contains(start)) return Reply.fail("This time slot is not available");
            long id = 0;
            for (JsonElement e : store.list("appointments")) id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "booking_id")));
            JsonObject booking = appointment(store, doctor, patient, r, utc(start));
            booking.addProperty("booking_id", String.valueOf(id + 1));
            store.list("appointments").add(booking);
            return Reply.ok("Appointment booked", Map.of("booking_details", Map.of("doctor_name", str(booking, "doctor_name"), "start_time", utc(start))));
        });

        // A request is dated by the first preferred time it gives, else by when it was made.
        server.on("api", "appointmentRequest", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            JsonObject doctor = store.find("booking_doctors", "id", r.param("doctor_id"));
            JsonObject patient = store.find("patients", "patient_id", r.param("patient_id"));
            if (doctor == null || patient == null) return Reply.fail("No such doctor or patient");
            JsonArray preferred = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                String time = r.param("preferred_date_and_time" + i);
                if (!time.isEmpty()) preferred.add(utc(LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(ZoneId.of(r.param("time_zone")))));
            }
            JsonObject request = appointment(store, doctor, patient, r, preferred.size() > 0 ? preferred.get(0).getAsString() : utc(ZonedDateTime.now()));
            request.addProperty("patient_name", str(patient, "patient_name"));
            request.add("preferred_times", preferred);
            store.list("appointment_requests").add(request);
            return Reply.ok("Request submitted", Map.of("doc_details", Map.of("doctor_name", str(doctor, "name"), "doc_experience", str(doctor, "experience"),
                    "doc_speciality", str(request, "speciality"))));
        });

        // The bookings and requests of the user's organizations, by time.
        server.on("api", "fetchAppointmentList", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            List<String> orgIds = new ArrayList<>();
            for (JsonObject o : AccountApi.organizations(store, user)) orgIds.add(str(o, "organization_id"));
            List<Map<String, String>> rows = new ArrayList<>();
            for (String list : new String[]{"appointments", "appointment_requests"}) {
                for (JsonElement e : store.list(list)) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject patient = store.find("patients", "patient_id", str(a, "patient_id"));
                    if (patient == null || !orgIds.contains(str(a, "organization_id"))) continue;
                    JsonObject location = store.find("patient_locations", "patient_id", str(a, "patient_id"));
                    Map<String, String> row = new HashMap<>();
                    for (String field : new String[]{"patient_id", "patient_name", "dob", "address"}) row.put(field, str(patient, field));
                    row.put("uid", str(patient, "mrn"));
                    row.put("sex", str(patient, "gender"));
                    row.put("contact", str(patient, "phone"));
                    row.put("appointment_no", str(a, "booking_id"));
                    row.put("date", DashboardApi.appointmentTime(a));
                    row.put("latitude", location == null ? "" : str(location, "latitude"));
                    row.put("longitude", location == null ? "" : str(location, "longitude"));
                    row.put("technician_status", a.has("technician_status") ? str(a, "technician_status") : "1");
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing(row -> row.get("date")));
            return Reply.ok(Map.of("appointments", rows));
        });
    }

    /** {id, name} of the list's items whose field holds the value. */
    private static JsonArray idNames(Store store, String list, String field, String value) {
        JsonArray items = new JsonArray();
        for (JsonElement e : store.list(list)) {
            JsonObject item = e.getAsJsonObject();
            if (!str(item, field).equals(value)) continue;
            JsonObject idName = new JsonObject();
            idName.addProperty("id", str(item, "id"));
            idName.addProperty("name", str(item, "name"));
            items.add(idName);
        }
        return items;
    }

    /** The doctor's slots on the given day of the caller's time zone, in that zone, less those booked. */
    private static List<ZonedDateTime> freeSlots(Store store, JsonObject doctor, LocalDate day, ZoneId zone) {
        List<String> booked = new ArrayList<>();
        for (JsonElement e : store.list("appointments")) {
            if (str(e.getAsJsonObject(), "doctor_user_id").equals(str(doctor, "id"))) booked.add(DashboardApi.appointmentTime(e.getAsJsonObject()));
        }
        List<ZonedDateTime> free = new ArrayList<>();
        // The doctor's days that can overlap the caller's day.
        for (LocalDate date = day.minusDays(1); !date.isAfter(day.plusDays(1)); date = date.plusDays(1)) {
            if (!doctor.getAsJsonArray("days").contains(new JsonPrimitive(date.getDayOfWeek().name()))) continue;
            for (JsonElement time : doctor.getAsJsonArray("slots")) {
                ZonedDateTime slot = ZonedDateTime.of(date, LocalTime.parse(time.getAsString()), ZoneId.of(str(doctor, "time_zone"))).withZoneSameInstant(zone);
                if (slot.toLocalDate().equals(day) && !booked.contains(utc(slot))) free.add(slot);
            }
        }
        free.sort(null);
        return free;
    }

    /** A booking or request of the patient with the doctor, from the form's fields. */
    private static JsonObject appointment(Store store, JsonObject doctor, JsonObject patient, Request r, String start) {
        List<String> reasons = new ArrayList<>();
        for (String id : r.param("reasons").replaceAll("[\\[\\] ]", "").split(",")) {
            JsonObject reason = store.find("booking_reasons", "id", id);
            if (reason != null) reasons.add(str(reason, "name"));
        }
        if (!r.param("other_reasons").trim().isEmpty()) reasons.add(r.param("other_reasons").trim());
        JsonObject a = new JsonObject();
        a.addProperty("patient_id", str(patient, "patient_id"));
        a.addProperty("organization_id", str(patient, "organization_id"));
        a.addProperty("doctor_user_id", str(doctor, "id"));
        a.addProperty("doctor_name", "Dr. " + str(doctor, "name"));
        a.addProperty("speciality", str(store.find("booking_specialities", "id", str(doctor, "speciality_id")), "name"));
        a.addProperty("start_datetime", start);
        a.addProperty("reason_for_visit", String.join(", ", reasons));
        for (String field : new String[]{"booking_type", "case_id", "visit_sub_type"}) a.addProperty(field, r.param(field));
        return a;
    }

    private static String utc(ZonedDateTime time) {
        return time.withZoneSameInstant(ZoneOffset.UTC).format(DATE_TIME);
    }

    // The appointment intake sections: each question's options carry a column_key, and a patient's
    // saved answers (column_key -> value; a radio question's chosen option id) fill them back in.
    private static void intakeSections(StubServer server) {
        Store store = server.store;

        server.on("api", "fetchracefields", r -> patientReply(store, r, "race_question", questions(store, r.param("patient_id"), "race", "").get(0)));
        server.on("api", "savePatientRaceInformation", r -> saveAnswers(store, r, "race", "", r.param("race_details"), "Race saved"));
        server.on("api", "fetchworkerscompensationfields", r -> patientReply(store, r, "workers_compensation_question", questions(store, r.param("patient_id"), "workers_compensation", "")));
        server.on("api", "saveWorkersCompensation", r -> saveAnswers(store, r, "workers_compensation", "", r.param("workers_data"), "Workers' compensation saved"));

        server.on("api", "fetchpastsurgicalhistory", r -> {
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            JsonObject data = new JsonObject();
            data.add("past_surgical_history", questions(store, r.param("patient_id"), "past_surgical_history", "").get(0));
            data.add("other_values", patientRows(store, "intake_other_surgeries", r.param("patient_id")));
            return Reply.ok(data);
        });
        server.on("api", "SurgicalhistorySaveReg", r -> saveAnswers(store, r, "past_surgical_history", "", r.param("surgical_details"), "Surgical history saved"));
        server.on("api", "searchgethistory", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : store.list("surgery_catalogue")) {
                if (str(e.getAsJsonObject(), "name").toLowerCase().contains(r.param("search_key").trim().toLowerCase())) found.add(e);
            }
            return Reply.ok(Map.of("form_data", found));
        });
        // surgical_other_id "0" adds an entry, any other id renames that entry of the patient.
        server.on("api", "inTakepastsurgicalhistorySaveOthers", r -> {
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            if (r.param("surgical_other").isEmpty()) return Reply.fail("Enter the surgery");
            JsonObject other = store.find("intake_other_surgeries", "id", r.param("surgical_other_id"));
            if (!r.param("surgical_other_id").equals("0") && (other == null || !str(other, "patient_id").equals(r.param("patient_id")))) return Reply.fail("No such entry");
            if (other == null) {
                other = new JsonObject();
                other.addProperty("id", String.valueOf(System.nanoTime()));
                other.addProperty("patient_id", r.param("patient_id"));
                store.list("intake_other_surgeries").add(other);
            }
            other.addProperty("name", r.param("surgical_other"));
            other.addProperty("surgical_id", r.param("surgical_id"));
            return Reply.ok("Surgery saved", null);
        });
        server.on("api", "inTakepastsurgicalhistoryDeleteOthers", r -> {
            JsonObject other = store.find("intake_other_surgeries", "id", r.param("surgical_other_id"));
            if (other == null || !str(other, "patient_id").equals(r.param("patient_id"))) return Reply.fail("No such entry");
            store.list("intake_other_surgeries").remove(other);
            return Reply.ok("Surgery deleted", null);
        });

        server.on("api", "getPatientRelationship", r -> {
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            JsonArray members = new JsonArray();
            for (JsonElement e : store.list("family_relationships")) {
                JsonObject member = e.getAsJsonObject().deepCopy();
                member.addProperty("status", answers(store, r.param("patient_id"), "family_history", str(member, "relationship")) == null ? "Not filled" : "Filled");
                members.add(member);
            }
            return Reply.ok(Map.of("family_members", members));
        });
        server.on("api", "getFamilymedicalHistory", r -> patientReply(store, r, "family_details", questions(store, r.param("patient_id"), "family_history", r.param("relationship"))));
        server.on("api", "familymedicalhistoryreg", r -> {
            if (store.find("family_relationships", "relationship", r.param("relationship")) == null) return Reply.fail("No such relationship");
            return saveAnswers(store, r, "family_history", r.param("relationship"), r.param("family_details"), r.param("relationship") + "'s history saved");
        });

        server.on("api", "fetchpastmedicationlist", r -> patientReply(store, r, "intake_past_medications", patientRows(store, "intake_past_medications", r.param("patient_id"))));
        server.on("api", "getMedicineList", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : store.list("medicine_catalogue")) {
                if (str(e.getAsJsonObject(), "medicine_name").toLowerCase().contains(r.param("search_key").trim().toLowerCase())) found.add(e);
            }
            return Reply.ok(Map.of("medicine_list", found));
        });
        server.on("api", "fetchActiveMedicationPreList", r -> Reply.ok(Map.of("sig_dose_unit", store.list("sig_dose_units"), "sig_route", store.list("sig_routes"))));
        // medication_id "0" adds a medication, any other id replaces that one of the patient.
        server.on("api", "editactivemedication", r -> {
            if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
            if (r.param("medicine_name").isEmpty()) return Reply.fail("Choose a medicine");
            JsonObject medication = store.find("intake_past_medications", "id", r.param("medication_id"));
            if (!r.param("medication_id").equals("0") && (medication == null || !str(medication, "patient_id").equals(r.param("patient_id")))) return Reply.fail("No such medication");
            if (medication == null) {
                medication = new JsonObject();
                medication.addProperty("id", String.valueOf(System.nanoTime()));
                medication.addProperty("patient_id", r.param("patient_id"));
                store.list("intake_past_medications").add(medication);
            }
            for (String field : new String[]{"medicine_name", "form", "strength", "route_name", "start_date", "end_date"}) medication.addProperty(field, r.param(field));
            return Reply.ok("Medication saved", null);
        });

        server.on("api", "savePatientLocation", r -> {
            JsonObject location = store.find("patient_locations", "patient_id", r.param("patient_id"));
            if (location == null) return Reply.fail("No such patient");
            try {
                Double.parseDouble(r.param("latitude"));
                Double.parseDouble(r.param("longitude"));
            } catch (NumberFormatException e) {
                return Reply.fail("Not a location");
            }
            location.addProperty("latitude", r.param("latitude"));
            location.addProperty("longitude", r.param("longitude"));
            return Reply.ok("Location saved", null);
        });
    }

    private static Reply patientReply(Store store, Request r, String key, JsonElement value) {
        if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
        JsonObject data = new JsonObject();
        data.add(key, value);
        return Reply.ok(data);
    }

    private static JsonArray patientRows(Store store, String list, String patientId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.list(list)) {
            if (str(e.getAsJsonObject(), "patient_id").equals(patientId)) rows.add(e);
        }
        return rows;
    }

    /** The saved answers of a patient's section (column_key -> value), or null. */
    private static JsonObject answers(Store store, String patientId, String section, String relationship) {
        for (JsonElement e : store.list("intake_section_answers")) {
            JsonObject set = e.getAsJsonObject();
            if (str(set, "patient_id").equals(patientId) && str(set, "section").equals(section) && str(set, "relationship").equals(relationship)) return set.getAsJsonObject("answers");
        }
        return null;
    }

    /** The section's questions, their options filled with the patient's saved answers. */
    private static JsonArray questions(Store store, String patientId, String section, String relationship) {
        JsonObject saved = answers(store, patientId, section, relationship);
        JsonArray questions = new JsonArray();
        for (JsonElement e : store.list("intake_section_questions")) {
            JsonObject question = e.getAsJsonObject().deepCopy();
            if (!str(question, "section").equals(section)) continue;
            for (JsonElement o : question.getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject();
                if (saved == null || !saved.has(str(option, "column_key"))) continue;
                String value = str(saved, str(option, "column_key"));
                option.addProperty("value", str(question, "question_type").equals("radio") ? String.valueOf(value.equals(str(option, "id"))) : value);
            }
            questions.add(question);
        }
        return questions;
    }

    /** Keeps the answers [{value, column_key, field_type[, id]}] of a section, each for a column_key of its questions. */
    private static Reply saveAnswers(Store store, Request r, String section, String relationship, String sent, String status) {
        if (store.find("patients", "patient_id", r.param("patient_id")) == null) return Reply.fail("No such patient");
        JsonObject keys = new JsonObject();
        for (JsonElement q : questions(store, "", section, "")) {
            for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) keys.addProperty(str(o.getAsJsonObject(), "column_key"), "");
        }
        JsonObject saved = answers(store, r.param("patient_id"), section, relationship);
        if (saved == null) {
            JsonObject set = new JsonObject();
            set.addProperty("patient_id", r.param("patient_id"));
            set.addProperty("section", section);
            set.addProperty("relationship", relationship);
            saved = new JsonObject();
            set.add("answers", saved);
            store.list("intake_section_answers").add(set);
        }
        JsonObject changed = new JsonObject();
        for (JsonElement e : JsonParser.parseString(sent).getAsJsonArray()) {
            JsonObject answer = e.getAsJsonObject();
            if (!keys.has(str(answer, "column_key"))) return Reply.fail("Unknown answer " + answer);
            changed.addProperty(str(answer, "column_key"), str(answer, str(answer, "field_type").equals("radio") ? "id" : "value"));
        }
        for (Map.Entry<String, JsonElement> a : changed.entrySet()) saved.add(a.getKey(), a.getValue());
        return Reply.ok(status, null);
    }
}
