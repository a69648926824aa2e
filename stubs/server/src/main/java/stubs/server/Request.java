/* Part of the server stand-in: a REST call's form fields (urlencoded or multipart) and files. */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.Part;

public class Request {
    public final Map<String, String> params = new HashMap<>();
    /** Uploaded files, by field name, as the addresses they are served back from. */
    public final Map<String, List<String>> files = new HashMap<>();
    private final StubServer server;

    Request(StubServer server, HttpServletRequest req) throws IOException, ServletException {
        this.server = server;
        String type = req.getContentType();
        if (type != null && type.startsWith("multipart/")) {
            for (Part part : req.getParts()) {
                if (part.getSubmittedFileName() != null) {
                    files.computeIfAbsent(part.getName(), k -> new ArrayList<>()).add(server.keep(part));
                } else {
                    try (InputStream in = part.getInputStream()) {
                        params.put(part.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        } else {
            req.getParameterMap().forEach((k, v) -> params.put(k, v[0]));
        }
    }

    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The signed-in user that the call's session_id names, or null. */
    public JsonObject user() {
        return server.store.userBySession(param("session_id"));
    }
}
