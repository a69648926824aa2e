/* Part of the server stand-in: what a REST call answers, {code, status, data[, ispasstrue]}. */
package stubs.server;

public class Reply {
    /** null: the client's success code. */
    public String code;
    public String status;
    public Object data;
    public String ispasstrue;

    public static Reply ok(String status, Object data) {
        Reply reply = new Reply();
        reply.status = status;
        reply.data = data;
        return reply;
    }

    public static Reply ok(Object data) {
        return ok("Success", data);
    }

    public static Reply fail(String status) {
        Reply reply = ok(status, null);
        reply.code = "400";
        return reply;
    }

    /** The default client's answer for a session the server does not know. */
    public static Reply expired() {
        Reply reply = ok("Session expired", null);
        reply.code = "401";
        return reply;
    }
}
