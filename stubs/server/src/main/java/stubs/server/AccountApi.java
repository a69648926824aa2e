/*
 * Part of the server stand-in: the resource calls (countries, app codes, the app's endpoints) and the
 * account calls (sign-in, organizations, passwords, log-out).
 */
package stubs.server;

import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountApi {

    static void register(StubServer server) {
        Store store = server.store;

        server.on("resource", "fetchUserCountryList", r -> {
            List<String> names = new ArrayList<>();
            for (JsonElement c : store.list("countries")) names.add(str(c.getAsJsonObject(), "name"));
            Map<String, Object> data = new HashMap<>();
            data.put("country_list", names);
            return Reply.ok(data);
        });

        server.on("resource", "getAppDetailsByLocation", r -> {
            JsonObject country = store.find("countries", "name", r.param("country"));
            if (country == null) return Reply.fail("No service for " + r.param("country"));
            JsonObject app = store.find("apps", "app_code", str(country, "app_code"));
            Map<String, Object> data = new HashMap<>();
            data.put("appData", appData(server, app));
            data.put("appCode", str(app, "app_code"));
            data.put("countryCode", str(country, "country_code"));
            return Reply.ok(data);
        });

        server.on("resource", "appCheck", r -> {
            JsonObject app = store.find("apps", "app_code", r.param("appCode"));
            if (app == null) return Reply.fail("Please enter correct App code");
            Map<String, Object> data = new HashMap<>();
            data.put("appData", appData(server, app));
            data.put("isUpdated", newer(str(app, "latest_version"), r.param("version")));
            return Reply.ok(data);
        });

        server.on("node", "login", r -> {
            JsonObject user = store.find("users", "user_name", r.param("login_username"));
            if (user == null) return Reply.fail("No user with that name");
            Reply refused = Reply.ok(null);
            refused.code = "200";
            if (!str(user, "password").equals(r.param("login_password"))) {
                refused.status = "The password is wrong";
                refused.ispasstrue = "false";
                return refused;
            }
            if (user.has("password_expired") && user.get("password_expired").getAsBoolean()) {
                refused.status = "Your password has expired. Reset it now?";
                refused.ispasstrue = "true";
                return refused;
            }
            Map<String, Object> data = signIn(store, user);
            List<Map<String, String>> orgs = new ArrayList<>();
            for (JsonObject org : organizations(store, user)) {
                Map<String, String> o = new HashMap<>();
                o.put("organization_id", str(org, "organization_id"));
                o.put("organization_name", str(org, "organization_name"));
                orgs.add(o);
            }
            data.put("organizations", orgs);
            return Reply.ok(data);
        });

        server.on("api", "fetchOrganizationList", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonObject org : organizations(store, user)) {
                Map<String, String> o = new HashMap<>();
                o.put("organization_id", str(org, "organization_id"));
                o.put("organization_name", str(org, "organization_name"));
                o.put("alert_count", str(org, "alert_count"));
                list.add(o);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("organization_list", list);
            return Reply.ok(data);
        });

        server.on("api", "saveDoctorOrganization", r -> {
            JsonObject user = store.signedInUser(r.param("user_id"));
            if (user == null) return Reply.expired();
            for (JsonObject org : organizations(store, user)) {
                if (str(org, "organization_id").equals(r.param("organization_id"))) {
                    user.addProperty("organization_id", str(org, "organization_id"));
                    Map<String, String> data = new HashMap<>();
                    data.put("is_enabled", str(org, "is_enabled"));
                    data.put("visit_subtypes", str(org, "visit_subtypes"));
                    data.put("mobile_no", str(org, "mobile_no"));
                    data.put("broadcast_call_enable", str(org, "broadcast_call_enable"));
                    return Reply.ok(data);
                }
            }
            return Reply.fail("You are not a member of that organization");
        });

        server.on("api", "sendResetPasswordOtpNew", r -> {
            JsonObject user = store.find("users", "user_name", r.param("user_name"));
            if (user == null || !contactMatches(user, r)) return Reply.fail("No user with that name and contact");
            store.issueOtp(user);
            return Reply.ok("OTP sent successfully", null);
        });

        server.on("api", "saveNewPassword", r -> {
            JsonObject user = null;
            for (JsonElement e : store.list("users")) {
                if (contactMatches(e.getAsJsonObject(), r)) user = e.getAsJsonObject();
            }
            if (user == null || !store.useOtp(user, r.param("otp_number"))) return Reply.fail("The OTP is wrong or has expired");
            user.addProperty("password", r.param("new_password"));
            user.addProperty("password_expired", false);
            return Reply.ok("Password changed successfully", null);
        });

        server.on("node", "passwordChangeRequest", r -> {
            JsonObject user = r.user();
            if (user == null) return Reply.fail("Session expired");
            if (!str(user, "password").equals(r.param("login_password"))) return Reply.fail("The current password is wrong");
            user.addProperty("password", r.param("password_new"));
            return Reply.ok("Password changed successfully", null);
        });

        server.on("node", "forgotPassword", r -> {
            JsonObject user = store.find("users", "email", r.param("emailId"));
            if (user == null) return Reply.fail("No user with that e-mail address");
            store.issueOtp(user);
            return Reply.ok("Password reset instructions were sent to " + str(user, "email"), null);
        });

        server.on("node", "logout", r -> {
            JsonObject user = r.user();
            if (user == null || !str(user, "user_id").equals(r.param("user_id"))) return Reply.fail("Session expired");
            store.closeSessions(str(user, "user_id"));
            return Reply.ok("Logged out", null);
        });
    }

    /** The endpoints an app code hands out: this server's own addresses, Base64 JSON as the app reads it. */
    static String appData(StubServer server, JsonObject app) {
        JsonObject json = new JsonObject();
        json.addProperty("server_url", server.url() + "api/");
        json.addProperty("api", server.url() + "node/");
        json.addProperty("base", server.url());
        json.addProperty("turn", "");
        json.addProperty("turnU", "");
        json.addProperty("turnP", "");
        json.addProperty("cert_file_path", "");
        json.addProperty("project_type", str(app, "project_type"));
        json.addProperty("apiGroupCallURL", server.url() + "meet");
        json.addProperty("group_call_status", str(app, "group_call_status"));
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whether version a (dotted numbers) is later than b. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** What a sign-in answers for the user (password or QR code and ID card), with a new session. */
    static Map<String, Object> signIn(Store store, JsonObject user) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", str(user, "user_id"));
        data.put("session_id", store.openSession(user));
        data.put("user_id", str(user, "user_id"));
        data.put("user_name", str(user, "name"));
        data.put("location", str(user, "location"));
        data.put("doctor_id", str(user, "doctor_id"));
        return data;
    }

    static List<JsonObject> organizations(Store store, JsonObject user) {
        List<JsonObject> orgs = new ArrayList<>();
        JsonArray ids = user.getAsJsonArray("organizations");
        for (JsonElement id : ids) orgs.add(store.find("organizations", "organization_id", id.getAsString()));
        return orgs;
    }

    private static boolean contactMatches(JsonObject user, Request r) {
        if (r.param("is_mobile").equals("1")) {
            return str(user, "mobile").equals(r.param("mobile_no")) && str(user, "country_code").equals(r.param("country_code"));
        }
        return str(user, "email").equalsIgnoreCase(r.param("mobile_no"));
    }
}
