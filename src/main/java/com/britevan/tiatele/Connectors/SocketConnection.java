package com.britevan.tiatele.Connectors;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.britevan.tiatele.Encryption.AESCrypt;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.activities.CallActivity;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.constants.AppConstants;
import com.britevan.tiatele.models.CallEvent;
import com.britevan.tiatele.models.ChatMessage;
import com.britevan.tiatele.models.ChatRecent;
import com.britevan.tiatele.models.ChatRequest;
import com.britevan.tiatele.models.ClinicalUsers;
import com.britevan.tiatele.models.ContactResponse;
import com.britevan.tiatele.models.EventBroadcast;
import com.britevan.tiatele.models.GroupContact;
import com.britevan.tiatele.models.GroupContactNew;
import com.britevan.tiatele.models.GroupEvent;
import com.britevan.tiatele.models.OnlineUser;
import com.britevan.tiatele.models.Patient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URISyntaxException;
import java.util.ArrayList;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;

/**
 * The app's socket.io client (server at Session.getSocketUrl()). Every member is static: screens
 * and services call it directly, and SocketService holds an instance only to call connect and
 * disconnect. Connection changes go out as the SocketService broadcasts; on each connect the
 * signed-in user is announced again. The server answers list requests by acknowledgement and
 * pushes who is present ("onlineUsers"); both reach the screens as broadcasts. Requests not yet
 * joined below send nothing.
 */
public class SocketConnection {

    private static WebRTCEventListeners webRTCEventListeners;
    private static Socket socket;

    /**
     * Signalling events of a 1:1 call, handed to the call service.
     */
    public interface WebRTCEventListeners {
        void onReadyResponseReceived(String response);

        void onOfferResponseReceived(String sdp);

        void onAnswerResponseReceived(String sdp);

        void onCandidateResponseReceived(String candidateJson);

        void onUpdateCallSatusReceived();

        void onRejectCallBackRequest();

        void onAnotherCallResponseReceived();

        void onRemoteHangUpResponseReceived(String message);
    }

    public static void setOnWebRTCListeners(WebRTCEventListeners listeners) {
        webRTCEventListeners = listeners;
    }

    // Connection

    public static synchronized void connect() {
        if (socket == null) {
            if (TextUtils.isEmpty(Session.getSocketUrl())) return;
            IO.Options options = new IO.Options();
            options.forceNew = true;
            try {
                socket = IO.socket(Session.getSocketUrl(), options);
            } catch (URISyntaxException e) {
                Log.e("italysocket", "Bad socket url " + Session.getSocketUrl(), e);
                return;
            }
            socket.on(Socket.EVENT_CONNECT, args -> {
                // The user goes first, so requests made on the connected broadcast find it known.
                if (!TextUtils.isEmpty(Session.getSessionId())) sendUser();
                broadcast(SocketService.SOCKET_CONNECTED);
            });
            socket.on(Socket.EVENT_DISCONNECT, args -> broadcast(SocketService.SOCKET_DISCONNECTED));
            socket.on("onlineUsers", args -> broadcastPresence(args[0]));
            // Chat: the peer's message, typing and end of the chat.
            socket.on("chatReceive", args -> broadcast(new Intent(SocketService.CHAT_MESSAGE_RECEIVE).putExtra("chat_receive", chatMessage(args[0]))));
            socket.on("chatTyping", args -> broadcast(new Intent(SocketService.CHAT_TYPING).putExtra("isTyping", ((JSONObject) args[0]).optBoolean("isTyping"))));
            socket.on("chatEnded", args -> broadcast(SocketService.CHAT_CLOSE_RECEIVE));
            listenForCalls(socket);
            listenForGroupCalls(socket);
            socket.on(Socket.EVENT_CONNECT_ERROR, args -> broadcast(SocketService.SOCKET_CONNECT_ERROR));
            socket.io().on(Manager.EVENT_RECONNECT, args -> broadcast(SocketService.SOCKET_RECONNECTED));
            socket.io().on(Manager.EVENT_RECONNECT_ERROR, args -> broadcast(SocketService.SOCKET_RECONNECT_ERROR));
        }
        // An open or reconnecting socket is left alone; a second open would greet the server twice.
        if (!socket.isActive()) socket.connect();
    }

    public static synchronized void disconnect() {
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    public static boolean isConnected() {
        Socket current = socket;
        return current != null && current.connected();
    }

    /**
     * Announces the signed-in user (from Session) to the server; when not connected, connecting
     * announces it.
     */
    public static void setUser(Context context) {
        if (isConnected()) sendUser();
        else connect();
    }

    public static void updateCartLocation(String location) {
        emit("updateCartLocation", "user_id", Session.getUserId(), "location", location);
    }

    private static void sendUser() {
        emit("setUser", "user_id", Session.getUserId(), "user_name", Session.getUserName(),
                "doctor_id", Session.getDoctorId(), "organization_id", Session.getOrganizationId(),
                "session_id", Session.getSessionId(), "location", Session.getLocation());
    }

    /** Sends an event with a JSON object of the given name/value pairs; nothing without a socket. */
    private static void emit(String event, String... pairs) {
        Socket current = socket;
        if (current == null) return;
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            Log.e("italysocket", "Bad " + event, e);
            return;
        }
        current.emit(event, data);
    }

    private static void broadcast(String action) {
        broadcast(new Intent(action));
    }

    private static void broadcast(Intent intent) {
        intent.setPackage(TiaPerpheralApp.appContext.getPackageName());
        TiaPerpheralApp.appContext.sendBroadcast(intent);
    }

    // 1:1 calls. A call is known by the broadcast id the server assigns: the caller keeps it from
    // the answer to its request, the receiver from the incoming call (Session.getEmergencyId()).

    private interface CallStep {
        void on(WebRTCEventListeners listeners);
    }

    /** Hands a signalling event to the call service; nothing when no call service listens. */
    private static void toCall(CallStep step) {
        WebRTCEventListeners listeners = webRTCEventListeners;
        if (listeners != null) step.on(listeners);
    }

    private static void listenForCalls(Socket socket) {
        socket.on("incomingCall", args -> new Handler(Looper.getMainLooper()).post(() -> incomingCall((JSONObject) args[0])));
        socket.on("callRinging", args -> toCall(WebRTCEventListeners::onUpdateCallSatusReceived));
        socket.on("callReady", args -> toCall(l -> l.onReadyResponseReceived(String.valueOf(args[0]))));
        socket.on("offer", args -> toCall(l -> l.onOfferResponseReceived(((JSONObject) args[0]).optString("sdp"))));
        socket.on("answer", args -> toCall(l -> l.onAnswerResponseReceived(((JSONObject) args[0]).optString("sdp"))));
        socket.on("candidate", args -> toCall(l -> l.onCandidateResponseReceived(String.valueOf(args[0]))));
        socket.on("callRejected", args -> toCall(WebRTCEventListeners::onRejectCallBackRequest));
        socket.on("remoteHangUp", args -> toCall(l -> l.onRemoteHangUpResponseReceived(((JSONObject) args[0]).optString("message"))));
        // The caller ended the call, or another doctor took the emergency, before it was answered here.
        socket.on("callCancelled", args -> {
            String id = ((JSONObject) args[0]).optString("broadcast_id");
            broadcast(new Intent(SocketService.NOTIFICATION_ACCEPTED).putExtra("broadcastId", id).putExtra("emergency_id", id));
        });
    }

    /** Keeps the incoming call where the call screen and service read it, then rings. */
    private static void incomingCall(JSONObject call) {
        boolean emergency = call.optBoolean("emergency");
        if (emergency) {
            TiaPerpheralApp.getInstance().setEventBroadcast(new Gson().fromJson(call.toString(), EventBroadcast.class));
        } else {
            TiaPerpheralApp.getInstance().setCallEvent(new Gson().fromJson(call.toString(), CallEvent.class));
        }
        Session.setCallFromWebRR(!emergency);
        Session.setCallFromRC(emergency);
        Session.setEmergencyId(call.optString("broadcast_id"));
        TiaPerpheralApp.appContext.startActivity(new Intent(TiaPerpheralApp.appContext, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The server answers a call request with its broadcast id, or says the receiver is busy or offline. */
    private static void placeCall(String event, JSONObject call) {
        request(event, call, reply -> {
            if (reply.optString("status").equals("busy")) {
                toCall(WebRTCEventListeners::onAnotherCallResponseReceived);
            } else if (reply.optString("status").equals("offline")) {
                broadcast(new Intent(SocketService.CARE_CART_OFFLINE).putExtra("message", reply.optString("message")));
            } else {
                Session.setEmergencyId(reply.optString("broadcast_id"));
            }
        });
    }

    public static void connectToDoctor(String userId, String userName, String receiverId, String patientId, String bookingId) {
        placeCall("connectToDoctor", fromUser("user_id", userId, "user_name", userName, "receiver_id", receiverId,
                "patient_id", patientId, "booking_id", bookingId));
    }

    public static void connectToED(String receiverId, String patientId) {
        connectToDoctor(Session.getUserId(), Session.getUserName(), receiverId, TextUtils.isEmpty(patientId) ? "0" : patientId, "0");
    }

    /** Rings every eligible doctor; the first to accept takes the call. */
    public static void sendRapidEmergencyRequest(String message, String patientId, String location) {
        placeCall("rapidEmergency", fromUser("user_name", Session.getUserName(), "message", message,
                "patient_id", patientId, "location", location));
    }

    public static void sendupdateCallStatus() {
        emit("updateCallStatus", "user_id", Session.getUserId(), "broadcast_id", Session.getEmergencyId());
    }

    public static void acceptCallFromMobile(CallEvent callEvent) {
        emit("acceptCall", "user_id", Session.getUserId(), "broadcast_id", callEvent.getBroadcastId());
    }

    public static void sendAcceptRapidEmergency(EventBroadcast eventBroadcast) {
        emit("acceptCall", "user_id", Session.getUserId(), "broadcast_id", eventBroadcast.getEmergencyId());
    }

    /** Tells the caller that the call was rejected or not answered. */
    public static void rejectCall(String broadcastId) {
        emit("rejectCall", "user_id", Session.getUserId(), "broadcast_id", broadcastId);
    }

    public static void updateReceiverDeviceDetails(String broadcastId) {
        emit("updateReceiverDeviceDetails", "user_id", Session.getUserId(), "broadcast_id", broadcastId, "device_type", "android");
    }

    public static void sendOffer(SessionDescription sdp) {
        emit("offer", "user_id", Session.getUserId(), "broadcast_id", Session.getEmergencyId(), "sdp", sdp.description);
    }

    public static void sendAnswer(SessionDescription sdp) {
        emit("answer", "user_id", Session.getUserId(), "broadcast_id", Session.getEmergencyId(), "sdp", sdp.description);
    }

    public static void sendCandidate(IceCandidate candidate) {
        emit("candidate", "user_id", Session.getUserId(), "broadcast_id", Session.getEmergencyId(),
                "id", candidate.sdpMid, "label", String.valueOf(candidate.sdpMLineIndex), "candidate", candidate.sdp);
    }

    /** "1" while in a call, "0" after it. */
    public static void updateUserCallBusyStatus(String status) {
        emit("updateUserCallBusyStatus", "user_id", Session.getUserId(), "status", status);
    }

    public static void sendHangUp() {
        emit("hangUp", "user_id", Session.getUserId(), "broadcast_id", Session.getEmergencyId());
    }

    public static void sendRapidEmeregencyHangUp() {
        sendHangUp();
    }

    public static void fetchBandWidth() {
        request("fetchBandWidth", fromUser(), reply -> broadcast(new Intent(SocketService.BAND_WIDTH)
                .putExtra("max_bitrate", reply.optString("max_bitrate")).putExtra("min_bitrate", reply.optString("min_bitrate"))));
    }

    /** The summary of the ended call, or status "200" for a call that never connected. */
    public static void fetchCallSummaryMobile(JSONObject request) {
        request("fetchCallSummaryMobile", request, reply -> {
            Intent summary = new Intent(SocketService.CALL_PARTICIPANTS);
            if (reply.has("status")) {
                summary.putExtra("status", reply.optString("status"));
            } else {
                summary.putExtra("call_start", reply.optString("call_start")).putExtra("call_end", reply.optString("call_end"))
                        .putExtra("call_duration", reply.optString("call_duration"))
                        .putExtra("callParticipants", String.valueOf(reply.optJSONArray("callParticipants")));
            }
            broadcast(summary);
        });
    }

    // Group calls. A group call is known by the id the server gives it (its broadcast id); its
    // conference room is Session.getJitsiUrl() + "/" + that id.

    private static void listenForGroupCalls(Socket socket) {
        // Another user invites this one: the call screen rings with the invitation.
        socket.on("groupCallInvite", args -> new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject invite = (JSONObject) args[0];
            TiaPerpheralApp.getInstance().setGroupEvent(new Gson().fromJson(invite.toString(), GroupEvent.class));
            Session.setIsGroupCall(true);
            Session.setEmergencyGroupId(invite.optString("broadcast_id"));
            Session.setEmergencyId(invite.optString("broadcast_id"));
            TiaPerpheralApp.appContext.startActivity(new Intent(TiaPerpheralApp.appContext, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }));
        socket.on("groupCallCancelled", args -> broadcast(SocketService.GROUPCALL_END));
        // The running 1:1 call becomes this group call; the call service asks the user when the peer hangs up.
        socket.on("changeToGroupCall", args -> {
            Session.setEmergencyGroupId(((JSONObject) args[0]).optString("broadcast_id"));
            broadcast(SocketService.CHANGE_TO_GROUPCALL);
        });
    }

    /** The screen opens the conference whose id the server answered; an answer without one opens nothing. */
    private static void toConference(String action, JSONObject reply) {
        Intent intent = new Intent(action);
        if (reply.has("broadcast_id")) intent.putExtra("broadcast_id", reply.optString("broadcast_id"));
        broadcast(intent);
    }

    /** Invites the users (their ids) to a new group call. */
    public static void initiateGroupCall(String userId, String userName, JSONArray userIds, String type) {
        request("initiateGroupCall", fromUser("user_id", userId, "user_name", userName, "users", userIds.toString(), "type", type),
                reply -> toConference(SocketService.GROUP_CALL_INITIATED, reply));
    }

    public static void joinExistingMeeting(String groupId) {
        request("joinExistingMeeting", fromUser("broadcast_id", groupId), reply -> toConference(SocketService.GROUP_CALL_JOINED, reply));
    }

    /** Takes the invitation to the group call in Session.getEmergencyGroupId(). */
    public static void acceptGroupCall() {
        emit("acceptGroupCall", "user_id", Session.getUserId(), "broadcast_id", Session.getEmergencyGroupId());
    }

    /** The organization's users under their roles; a refresh replaces the list. */
    public static void fetchUsersMobileNew(boolean isRefresh) {
        request("fetchUsersMobileNew", fromUser(), reply -> {
            TiaPerpheralApp app = TiaPerpheralApp.getInstance();
            if (isRefresh) app.groupMembersList.clear();
            app.insertIntoGroupCallUsersList(listOf(reply.optJSONArray("groups"), GroupContactNew.class));
            broadcast(SocketService.GROUP_CALL_USERSLIST);
        });
    }

    /** The organization's users from the offset whose name holds the search; a refresh starts the list again. */
    public static void fetchVideoCallUsersList(String offset, String search, boolean isRefresh) {
        request("fetchVideoCallUsersList", fromUser("offset", offset, "search_string", search), reply -> {
            TiaPerpheralApp app = TiaPerpheralApp.getInstance();
            if (isRefresh) app.groupContactsArray.clear();
            app.insertIntoGroupCallUsers(listOf(reply.optJSONArray("users"), GroupContact.class));
            broadcast(SocketService.GROUP_CALL_USERSLIST);
        });
    }

    // Lists: each answer is handled on the main thread, where the screens read the shared lists.

    /** Sends a request that the server answers by acknowledgement; nothing without a socket. */
    private static void request(String event, JSONObject data, Answer answer) {
        Socket current = socket;
        if (current == null) return;
        current.emit(event, new Object[]{data}, args -> new Handler(Looper.getMainLooper()).post(() -> answer.on((JSONObject) args[0])));
    }

    private interface Answer {
        void on(JSONObject reply);
    }

    /** The signed-in user and organization with the given name/value pairs. */
    private static JSONObject fromUser(String... pairs) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", Session.getUserId()).put("organization_id", Session.getOrganizationId());
            for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            Log.e("italysocket", "Bad request", e);
        }
        return data;
    }

    private static <T> ArrayList<T> listOf(JSONArray items, Class<T> type) {
        return new Gson().fromJson(String.valueOf(items), TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /** Who is present, as the lists mark users online, idle or offline. */
    private static void broadcastPresence(Object presence) {
        broadcast(new Intent(SocketService.ONLINE_USERS).putExtra("online_users", String.valueOf(presence)));
    }

    public static void fetchOnlineUsers(JSONObject request) {
        request("fetchOnlineUsers", request, reply -> {
            broadcast(new Intent(SocketService.USER_DATA)
                    .putParcelableArrayListExtra("online_user_data", listOf(reply.optJSONArray("users"), OnlineUser.class)));
            broadcastPresence(reply.opt("presence"));
        });
    }

    public static void fetchOtherUsersList(String search, String usersType) {
        request("fetchOtherUsersList", fromUser("search_string", search, "users_type", usersType), reply -> {
            // The type goes with the answer, so each tab takes only the users it asked for.
            broadcast(new Intent(SocketService.CLINICAL_USER_DATA).putExtra("users_type", usersType)
                    .putParcelableArrayListExtra("clinical_user_data", listOf(reply.optJSONArray("users"), ClinicalUsers.class)));
            broadcastPresence(reply.opt("presence"));
        });
    }

    public static void fetchContacts() {
        request("fetchContacts", fromUser(), reply -> {
            ContactResponse contacts = new Gson().fromJson(reply.toString(), ContactResponse.class);
            TiaPerpheralApp app = TiaPerpheralApp.getInstance();
            app.clearContactList();
            app.insertToContactList(contacts.getAllList());
            app.clearContactCategoryList();
            app.insertToContactCategoryList(contacts.getGroup_array());
            broadcast(SocketService.CARE_CONTACTS_FETCHED);
        });
    }

    /**
     * An empty search pages through the patients (a refresh starts the list again), any other
     * search replaces the search results.
     */
    public static void fetchPatientList(String search, boolean isRefresh, String offset) {
        request("fetchPatientList", fromUser("search_string", search, "offset", offset), reply -> {
            ArrayList<Patient> patients = listOf(reply.optJSONArray("patients"), Patient.class);
            TiaPerpheralApp app = TiaPerpheralApp.getInstance();
            if (!search.isEmpty()) {
                app.insertToSearchPatientList(patients);
                broadcast(SocketService.PATIENT_SEARCH_COMPLETED);
                return;
            }
            if (isRefresh) app.patientArrayList.clear();
            app.insertToPatientList(patients);
            broadcast(SocketService.DATA_REFRESHED);
        });
    }

    // Chat

    /** A page of 10 messages with the peer, oldest first: offset 0 is the newest page. */
    public static void fetchChatThread(String receiverId, String offset, boolean isScroll) {
        request("fetchChatThread", fromUser("receiver_id", receiverId, "offset", offset), reply ->
                broadcast(new Intent(SocketService.CHAT_MESSAGE).putExtra("scroll", isScroll)
                        .putExtra("total_count", reply.optString("total_count"))
                        .putParcelableArrayListExtra("chat_data", listOf(reply.optJSONArray("chat_data"), ChatMessage.class))));
    }

    /** Sends the text, encrypted, to the chat peer; the server echoes the stored message back. */
    public static void privateMessageWeb(String message) {
        String encrypted;
        try {
            encrypted = new AESCrypt(AppConstants.NODE).encrypt(message);
        } catch (Exception e) {
            Log.e("italysocket", "Cannot encrypt a chat message", e);
            return;
        }
        request("privateMessageWeb", fromUser("receiver_id", Session.getChatReceiverId(), "message", encrypted),
                reply -> broadcast(new Intent(SocketService.CHAT_MESSAGE_SEND).putExtra("chat_send", chatMessage(reply))));
    }

    public static void startTyping() {
        emit("startTyping", "user_id", Session.getUserId(), "receiver_id", Session.getChatReceiverId());
    }

    public static void stopTyping() {
        emit("stopTyping", "user_id", Session.getUserId(), "receiver_id", Session.getChatReceiverId());
    }

    /** Hands an uploaded file's message (stored by uploadMediaFile) on to the chat peer. */
    public static void onFileUpload(String chatMessageJson) {
        emitJson("onFileUpload", chatMessageJson, "receiver_id", Session.getChatReceiverId());
    }

    public static void sendChatRequestEnd() {
        request("sendChatRequestEnd", fromUser("receiver_id", Session.getChatReceiverId()), reply -> broadcast(SocketService.CHAT_END));
    }

    public static void fetchRecentChats() {
        request("fetchRecentChats", fromUser(), reply -> broadcast(new Intent(SocketService.CHAT_RECENT)
                .putParcelableArrayListExtra("chat_recent", listOf(reply.optJSONArray("chat_recent"), ChatRecent.class))));
    }

    public static void fetchChatRequests() {
        request("fetchChatRequests", fromUser(), reply -> broadcast(new Intent(SocketService.CHAT_REQUEST_LIST)
                .putParcelableArrayListExtra("chat_requests", listOf(reply.optJSONArray("chat_requests"), ChatRequest.class))));
    }

    /** request: {"broadcast_id"} of the request. */
    public static void rejectChatRequestFromDoctor(String request) {
        emitJson("rejectChatRequestFromDoctor", request, "user_id", Session.getUserId());
    }

    private static ChatMessage chatMessage(Object json) {
        return new Gson().fromJson(String.valueOf(json), ChatMessage.class);
    }

    /** Sends the JSON text with the given name/value pairs added; nothing without a socket. */
    private static void emitJson(String event, String json, String... pairs) {
        Socket current = socket;
        if (current == null) return;
        try {
            JSONObject data = new JSONObject(json);
            for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
            current.emit(event, data);
        } catch (JSONException e) {
            Log.e("italysocket", "Bad " + event, e);
        }
    }

    // Refresh notices to the web

    public static void autoVitalRefresh() {
        emit("autoVitalRefresh", "user_id", Session.getUserId(), "patient_id", Session.getPatientId());
    }

    public static void autoStethRefresh(String patientId) {
        emit("autoStethRefresh", "user_id", Session.getUserId(), "patient_id", patientId);
    }
}
