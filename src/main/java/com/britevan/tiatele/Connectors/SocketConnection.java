package com.britevan.tiatele.Connectors;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.CallEvent;
import com.britevan.tiatele.models.EventBroadcast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;

/**
 * The app's socket.io client (server at Session.getSocketUrl()). Every member is static: screens
 * and services call it directly, and SocketService holds an instance only to call connect and
 * disconnect. Connection changes go out as the SocketService broadcasts; on each connect the
 * signed-in user is announced again. Requests not yet joined below send nothing.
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
        Intent intent = new Intent(action);
        intent.setPackage(TiaPerpheralApp.appContext.getPackageName());
        TiaPerpheralApp.appContext.sendBroadcast(intent);
    }

    // 1:1 calls

    public static void connectToDoctor(String userId, String userName, String receiverId, String patientId, String bookingId) {
    }

    public static void connectToED(String receiverId, String patientId) {
    }

    public static void sendRapidEmergencyRequest(String message, String patientId, String location) {
    }

    public static void sendupdateCallStatus() {
    }

    public static void acceptCallFromMobile(CallEvent callEvent) {
    }

    public static void sendAcceptRapidEmergency(EventBroadcast eventBroadcast) {
    }

    public static void updateReceiverDeviceDetails(String broadcastId) {
    }

    public static void sendOffer(SessionDescription sdp) {
    }

    public static void sendAnswer(SessionDescription sdp) {
    }

    public static void sendCandidate(IceCandidate candidate) {
    }

    public static void updateUserCallBusyStatus(String status) {
    }

    public static void sendHangUp() {
    }

    public static void sendRapidEmeregencyHangUp() {
    }

    public static void fetchBandWidth() {
    }

    public static void fetchCallSummaryMobile(JSONObject request) {
    }

    // Group calls

    public static void initiateGroupCall(String userId, String userName, JSONArray userIds, String type) {
    }

    public static void joinExistingMeeting(String groupId) {
    }

    public static void acceptGroupCall() {
    }

    public static void fetchUsersMobileNew(boolean isRefresh) {
    }

    public static void fetchVideoCallUsersList(String offset, String search, boolean isRefresh) {
    }

    // Lists

    public static void fetchOnlineUsers(JSONObject request) {
    }

    public static void fetchOtherUsersList(String search, String usersType) {
    }

    public static void fetchContacts() {
    }

    public static void fetchPatientList(String search, boolean isRefresh, String offset) {
    }

    // Chat

    public static void fetchChatThread(String receiverId, String offset, boolean isScroll) {
    }

    public static void privateMessageWeb(String message) {
    }

    public static void startTyping() {
    }

    public static void stopTyping() {
    }

    public static void onFileUpload(String chatMessageJson) {
    }

    public static void sendChatRequestEnd() {
    }

    public static void fetchRecentChats() {
    }

    public static void fetchChatRequests() {
    }

    public static void rejectChatRequestFromDoctor(String request) {
    }

    // Refresh notices to the web

    public static void autoVitalRefresh() {
    }

    public static void autoStethRefresh(String patientId) {
    }
}
