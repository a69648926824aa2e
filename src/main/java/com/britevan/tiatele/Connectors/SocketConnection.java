package com.britevan.tiatele.Connectors;

import android.content.Context;

import com.britevan.tiatele.models.CallEvent;
import com.britevan.tiatele.models.EventBroadcast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The app's socket client (server at Session.getSocketUrl()). Every member is static: screens
 * and services call it directly, and SocketService holds an instance only to call connect and
 * disconnect. Not yet joined to a socket server: no connection is ever open, so isConnected
 * answers false and every request below sends nothing.
 */
public class SocketConnection {

    private static WebRTCEventListeners webRTCEventListeners;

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

    public static void connect() {
    }

    public static void disconnect() {
    }

    public static boolean isConnected() {
        return false;
    }

    public static void setUser(Context context) {
    }

    public static void updateCartLocation(String location) {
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
