/*
 * Part of the server stand-in: the 1:1 and emergency calls over the socket. It gives each call its
 * broadcast id, rings the receiver (an emergency rings every eligible doctor, and the first to
 * accept takes it), relays the signalling (offer, answer, candidates) between the two sides, keeps
 * who is busy, tells each side of an accept, reject or hang-up, and answers the call summary and
 * the rating forms (REST fetchQuestions and saveCallFeedback; the lists feedback_questions and
 * call_feedback). A second user that the server acts as (SocketHub.actAs) takes part through
 * answer, reject, hangUp and call, with a peer connection of the org.webrtc stand-in of its own.
 */
package stubs.server;

import static stubs.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import io.socket.socketio.server.SocketIoSocket;

public class CallHub {
    private final Store store;
    private final SocketHub socket;
    private final Map<String, Call> calls = new ConcurrentHashMap<>();

    /** One call: its caller, who it rings, who took it, and when it started and ended (0: not yet). */
    private static class Call {
        String id;
        String caller;
        final List<String> ringing = Collections.synchronizedList(new ArrayList<>());
        String receiver;
        boolean emergency;
        /** What the receivers' phones ring with: for an emergency, its message, location and patient. */
        JSONObject incoming;
        long start;
        long end;
        /** The peer connection of the side that the server acts as, if either. */
        PeerConnection played;
    }

    CallHub(StubServer server) {
        this.store = server.store;
        this.socket = server.socket;
        socket.answer("connectToDoctor", this::connect);
        socket.answer("rapidEmergency", this::emergency);
        socket.answer("fetchBandWidth", request -> new JSONObject(Map.of("max_bitrate", "1500", "min_bitrate", "300")));
        socket.answer("fetchCallSummaryMobile", request -> summary(calls.get(request.optString("broadcast_id"))));
        socket.users.on("connection", args -> {
            SocketIoSocket client = (SocketIoSocket) args[0];
            client.on("updateCallStatus", data -> {
                Call call = calls.get(((JSONObject) data[0]).optString("broadcast_id"));
                if (call != null && call.end == 0) push(call.caller, "callRinging", new JSONObject());
            });
            client.on("acceptCall", data -> accept(calls.get(((JSONObject) data[0]).optString("broadcast_id")), ((JSONObject) data[0]).optString("user_id")));
            client.on("rejectCall", data -> reject(calls.get(((JSONObject) data[0]).optString("broadcast_id")), ((JSONObject) data[0]).optString("user_id")));
            client.on("hangUp", data -> hangUp(((JSONObject) data[0]).optString("user_id")));
            client.on("updateUserCallBusyStatus", data -> {
                JSONObject request = (JSONObject) data[0];
                socket.setState(request.optString("user_id"), request.optString("status").equals("1") ? "busy" : "online");
            });
            for (String event : new String[]{"offer", "answer", "candidate"}) {
                client.on(event, data -> relay(event, (JSONObject) data[0]));
            }
        });
        server.on("api", "fetchQuestions", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            JsonArray items = new JsonArray();
            for (JsonElement e : store.list("feedback_questions")) {
                if (str(e.getAsJsonObject(), "type").equals(r.param("type"))) items.add(e);
            }
            JsonObject form = new JsonObject();
            form.add("form_items", items);
            return Reply.ok(form);
        });
        server.on("api", "saveCallFeedback", r -> {
            if (!store.signedIn(r.param("user_id"))) return Reply.expired();
            JsonObject feedback = new JsonObject();
            r.params.forEach(feedback::addProperty);
            store.list("call_feedback").add(feedback);
            return Reply.ok("Thank you for your feedback", null);
        });
    }

    /** A 1:1 call to receiver_id: its broadcast id, or status busy or offline. */
    private Object connect(JSONObject request) {
        String receiver = request.optString("receiver_id");
        if (socket.socketsOf(receiver).isEmpty()) {
            return new JSONObject(Map.of("status", "offline", "message", nameOf(receiver) + " is offline"));
        }
        if (busy(receiver)) return new JSONObject(Map.of("status", "busy"));
        Call call = open(request.optString("user_id"), false);
        JSONObject ring = new JSONObject(Map.of("broadcast_id", call.id, "sender_id", call.caller,
                "sender_name", nameOf(call.caller), "org_name", orgName(request.optString("organization_id"))));
        ring(call, receiver, ring);
        return new JSONObject(Map.of("broadcast_id", call.id));
    }

    /** An emergency rings every doctor of the caller's organization who is present and not busy. */
    private Object emergency(JSONObject request) {
        List<String> doctors = new ArrayList<>();
        for (JsonElement e : store.list("staff")) {
            JsonObject staff = e.getAsJsonObject();
            String id = str(staff, "user_id");
            if (str(staff, "type").equals("DOCTOR") && staff.getAsJsonArray("organizations").toString().contains("\"" + request.optString("organization_id") + "\"")
                    && !socket.socketsOf(id).isEmpty() && !busy(id)) doctors.add(id);
        }
        if (doctors.isEmpty()) return new JSONObject(Map.of("status", "offline", "message", "No doctor is available"));
        Call call = open(request.optString("user_id"), true);
        Map<String, Object> ring = new HashMap<>(Map.of("emergency", true, "id", call.id, "emergency_id", call.id, "broadcast_id", call.id,
                "ed_doc_name", nameOf(call.caller), "location_name", request.optString("location"), "message", request.optString("message")));
        JsonObject patient = store.find("patients", "patient_id", request.optString("patient_id"));
        if (patient != null) {
            ring.putAll(Map.of("patient_id", str(patient, "patient_id"), "patient_name", str(patient, "patient_name"), "mrn", str(patient, "mrn"),
                    "gender", str(patient, "gender").equals("Male") ? "1" : str(patient, "gender").equals("Female") ? "2" : "",
                    "age", String.valueOf(Period.between(LocalDate.parse(str(patient, "dob")), LocalDate.now()).getYears())));
        }
        for (String doctor : doctors) ring(call, doctor, new JSONObject(ring));
        return new JSONObject(Map.of("broadcast_id", call.id));
    }

    private Call open(String caller, boolean emergency) {
        Call call = new Call();
        call.id = String.valueOf(9001 + calls.size());
        call.caller = caller;
        call.emergency = emergency;
        calls.put(call.id, call);
        return call;
    }

    /** The receiver's phone rings; a receiver the server acts as rings at once. */
    private void ring(Call call, String receiver, JSONObject incoming) {
        call.ringing.add(receiver);
        call.incoming = incoming;
        if (socket.actsAs(receiver)) {
            push(call.caller, "callRinging", new JSONObject());
        } else {
            push(receiver, "incomingCall", incoming);
        }
    }

    private void accept(Call call, String receiver) {
        if (call == null || call.end != 0 || call.receiver != null || !call.ringing.remove(receiver)) return;
        call.receiver = receiver;
        call.start = System.currentTimeMillis();
        // Another doctor took the emergency: the others stop ringing.
        for (String other : call.ringing) push(other, "callCancelled", new JSONObject(Map.of("broadcast_id", call.id)));
        call.ringing.clear();
        if (socket.actsAs(call.caller)) {
            call.played = connection(call, receiver);
            call.played.createOffer(created(call, receiver));
        } else {
            push(call.caller, "callReady", new JSONObject(Map.of("broadcast_id", call.id)));
        }
    }

    /** The last receiver to reject an unanswered call ends it, and the caller hears of it. */
    private void reject(Call call, String receiver) {
        if (call == null || call.end != 0 || call.receiver != null || !call.ringing.remove(receiver) || !call.ringing.isEmpty()) return;
        call.end = System.currentTimeMillis();
        push(call.caller, "callRejected", new JSONObject(Map.of("broadcast_id", call.id)));
        if (socket.actsAs(call.caller)) {
            // The caller the server plays hears of it where the phone stand-in shows the screen.
            System.out.println("(" + nameOf(call.caller) + "'s call " + call.id + " was rejected)");
            socket.setState(call.caller, "online");
        }
    }

    /** Ends the user's call: an answered call's other side hears of it, an unanswered one stops ringing. */
    private void hangUp(String userId) {
        Call call = callOf(userId);
        if (call == null) return;
        call.end = System.currentTimeMillis();
        if (call.receiver == null) {
            for (String receiver : call.ringing) push(receiver, "callCancelled", new JSONObject(Map.of("broadcast_id", call.id)));
            return;
        }
        String other = userId.equals(call.caller) ? call.receiver : call.caller;
        if (call.played != null) {
            call.played.close();
            socket.setState(other, "online");
        }
        push(other, "remoteHangUp", new JSONObject(Map.of("message", "The call was ended by " + nameOf(userId))));
    }

    /** Hands a description or candidate on to the other side, or to the connection the server plays there. */
    private void relay(String event, JSONObject message) {
        String from = message.optString("user_id");
        Call call = callOf(from);
        if (call == null || call.receiver == null) return;
        String to = from.equals(call.caller) ? call.receiver : call.caller;
        if (call.played == null) {
            push(to, event, message);
        } else if (event.equals("candidate")) {
            call.played.addIceCandidate(new IceCandidate(message.optString("id"), message.optInt("label"), message.optString("candidate")));
        } else if (event.equals("offer")) {
            call.played.setRemoteDescription(set(() -> call.played.createAnswer(created(call, from))),
                    new SessionDescription(SessionDescription.Type.OFFER, message.optString("sdp")));
        } else {
            call.played.setRemoteDescription(set(() -> { }), new SessionDescription(SessionDescription.Type.ANSWER, message.optString("sdp")));
        }
    }

    /** The open call that a user makes, rings for or takes part in. */
    private Call callOf(String userId) {
        for (Call call : calls.values()) {
            if (call.end == 0 && (userId.equals(call.caller) || userId.equals(call.receiver) || call.ringing.contains(userId))) return call;
        }
        return null;
    }

    /** The other side of the user's answered and running call, or null. */
    public String peerOf(String userId) {
        Call call = callOf(userId);
        return call == null || call.receiver == null ? null : userId.equals(call.caller) ? call.receiver : call.caller;
    }

    private boolean busy(String userId) {
        for (JsonObject record : socket.socketsOf(userId)) {
            if (str(record, "state").equals("busy")) return true;
        }
        return callOf(userId) != null;
    }

    /** The summary of an answered call that has ended; status "200" for any other. */
    private JSONObject summary(Call call) {
        if (call == null || call.start == 0) return new JSONObject(Map.of("status", "200"));
        long end = call.end == 0 ? System.currentTimeMillis() : call.end;
        JSONArray participants = new JSONArray();
        for (String id : new String[]{call.caller, call.receiver}) {
            JsonObject staff = store.find("staff", "user_id", id);
            participants.put(new JSONObject(Map.of("user_id", id, "name", nameOf(id), "call_start", utc(call.start), "call_end", utc(end),
                    "call_duration", duration(end - call.start), "speciality", staff == null ? "" : str(staff, "speciality"),
                    "profile_img", staff == null ? "" : str(staff, "profile_img"))));
        }
        return new JSONObject(Map.of("call_start", utc(call.start), "call_end", utc(end),
                "call_duration", duration(end - call.start), "callParticipants", participants));
    }

    // The second user, played by the server.

    /** The user answers the call ringing for them. */
    public String answer(String userId) {
        Call call = callOf(userId);
        if (call == null || !call.ringing.contains(userId)) return "no call is ringing for " + userId;
        call.played = connection(call, call.caller);
        socket.setState(userId, "busy");
        accept(call, userId);
        if (!call.emergency) return "answered call " + call.id;
        return "answered emergency call " + call.id + ": \"" + call.incoming.optString("message") + "\" at " + call.incoming.optString("location_name")
                + (call.incoming.has("mrn") ? ", patient " + call.incoming.optString("patient_name") + " (MRN " + call.incoming.optString("mrn") + ")" : ", no patient");
    }

    public String reject(String userId) {
        Call call = callOf(userId);
        if (call == null || call.receiver != null) return "no call is ringing for " + userId;
        reject(call, userId);
        return "rejected call " + call.id;
    }

    public String hangUpAs(String userId) {
        Call call = callOf(userId);
        if (call == null) return userId + " is in no call";
        hangUp(userId);
        socket.setState(userId, "online");
        return "ended call " + call.id;
    }

    /** The user calls the app's user; the offer follows when it is accepted. */
    public String call(String userId, String receiver) {
        if (socket.socketsOf(receiver).isEmpty() || busy(receiver)) return nameOf(receiver) + " is offline or busy";
        Call call = open(userId, false);
        JsonObject staff = store.find("staff", "user_id", userId);
        ring(call, receiver, new JSONObject(Map.of("broadcast_id", call.id, "sender_id", userId, "sender_name", nameOf(userId),
                "org_name", staff == null ? "" : orgName(staff.getAsJsonArray("organizations").get(0).getAsString()))));
        socket.setState(userId, "busy");
        return "calling " + nameOf(receiver) + ": call " + call.id;
    }

    /** A connection whose candidates go to the app's side of the call. */
    private PeerConnection connection(Call call, String appSide) {
        PeerConnectionFactory factory = new PeerConnectionFactory(new PeerConnectionFactory.Options());
        PeerConnection connection = factory.createPeerConnection(new ArrayList<>(), new PeerConnection.Observer() {
            @Override
            public void onIceCandidate(IceCandidate candidate) {
                push(appSide, "candidate", new JSONObject(Map.of("id", candidate.sdpMid, "label", candidate.sdpMLineIndex, "candidate", candidate.sdp)));
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            }
        });
        connection.addTrack(factory.createAudioTrack("audio"));
        connection.addTrack(factory.createVideoTrack("video"));
        return connection;
    }

    /** Sets a created description as the played side's own and sends it to the app's side. */
    private SdpObserver created(Call call, String appSide) {
        return new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sdp) {
                push(appSide, sdp.type == SessionDescription.Type.OFFER ? "offer" : "answer", new JSONObject(Map.of("sdp", sdp.description)));
                call.played.setLocalDescription(set(() -> { }), sdp);
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
            }
        };
    }

    private static SdpObserver set(Runnable then) {
        return new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sdp) {
            }

            @Override
            public void onSetSuccess() {
                then.run();
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
            }
        };
    }

    void push(String userId, String event, JSONObject data) {
        socket.send(new String[]{userId}, event, data);
    }

    String nameOf(String userId) {
        JsonObject staff = store.find("staff", "user_id", userId);
        if (staff != null) return str(staff, "user_name");
        JsonObject user = store.find("users", "user_id", userId);
        return user == null ? "" : str(user, "name");
    }

    String orgName(String organizationId) {
        JsonObject org = store.find("organizations", "organization_id", organizationId);
        return org == null ? "" : str(org, "organization_name");
    }

    private static String utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String duration(long ms) {
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
