/*
 * Keeps the app's persisted settings and per-call state in one Android SharedPreferences file,
 * exposed as static getter and setter pairs that each map to one fixed key. A Session must be
 * constructed with a Context before any static method runs, because the constructor is what fills
 * the shared mPref and mEditor fields; until then every accessor except setIsCalling dereferences
 * null. Getters read straight from the preferences and fall back to a per-key default when the key
 * is absent. Setters put one value on the single shared editor and apply it. Two pairs of methods
 * alias the same key, so writing through one changes what the other reads.
 */
package com.britevan.tiatele.Sessions;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Holds no instance state. Instances exist only to bind the static preferences fields, and
 * constructing another one rebinds them for every caller at once.
 */
public class Session {

    /**
     * Shared reader behind every getter. It is null until the first constructor call and is
     * replaced by each later one.
     */
    public static SharedPreferences mPref;
    /**
     * Single editor shared by every setter. Because it is one object, an apply from any setter
     * also commits any other puts queued on it since the last apply.
     */
    public static SharedPreferences.Editor mEditor;

    public Session(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone. Any Context of
        // the app opens the same named file, so constructing from different screens points the
        // statics at the same data.
        mPref = context.getSharedPreferences("StrokeTeamOneApp", 0);
        // A fresh editor is taken on each construction, so puts left unapplied on the previous
        // editor are dropped when this field is overwritten.
        mEditor = mPref.edit();
    }

    /**
     * Reads with true as the fallback, so a fresh install with nothing stored reports true until
     * setDeviceRegistered has run.
     */
    public static boolean isDeviceRegistered() {
        return mPref.getBoolean("isDeviceRegistered", true);
    }

    /**
     * Takes no argument and always writes false, so the only change this method can make is from
     * the fallback true to false.
     */
    public static void setDeviceRegistered() {
        mEditor.putBoolean("isDeviceRegistered", false);
        // apply updates the in-memory map at once, so the next getter sees the value immediately,
        // while the disk write happens asynchronously and reports no result to this method.
        mEditor.apply();
    }

    /**
     * The alert, call and chat toggles all fall back to true, so each counts as switched on until
     * a setter stores false.
     */
    public static boolean getEmergencyAlertOnOff() {
        return mPref.getBoolean("emergencyNotificationsOnOff", true);
    }

    /**
     * The argument is stored as given; despite its name it is not inverted, so passing true makes
     * getEmergencyAlertOnOff return true.
     */
    public static void setEmergencyAlertOnOff(boolean notOn) {
        mEditor.putBoolean("emergencyNotificationsOnOff", notOn);
        mEditor.apply();
    }

    public static boolean getEmergencyCallOnOff() {
        return mPref.getBoolean("callNotificationsOnOff", true);
    }

    public static void setEmergencyCallOnOff(boolean notOn) {
        mEditor.putBoolean("callNotificationsOnOff", notOn);
        mEditor.apply();
    }

    public static boolean getEmergencyChatOnOff() {
        return mPref.getBoolean("chatNotificationsOnOff", true);
    }

    public static void setEmergencyChatOnOff(boolean notOn) {
        mEditor.putBoolean("chatNotificationsOnOff", notOn);
        mEditor.apply();
    }

    /**
     * String getters return "" for an absent key, so callers cannot tell an unset value from one
     * explicitly cleared to "". Each key holds one type, and reading it with the other type's
     * getter throws ClassCastException.
     */
    public static String getOrderId() {
        return mPref.getString("OrderId", "");
    }

    public static void setOrderId(String OrderId) {
        mEditor.putString("OrderId", OrderId);
        mEditor.apply();
    }

    /**
     * The call-state flags that follow fall back to false, so an unset flag reads as not calling,
     * not running, not dropped and so on.
     */
    public static boolean getIsCalling() {
        return mPref.getBoolean("isCalling", false);
    }

    public static void setIsCalling(boolean isRinging) {
        // This is the only setter that guards against a null editor. If no Session has been
        // constructed yet, the value is silently not stored, where the other setters would throw
        // NullPointerException.
        if (mEditor != null) {
            // Logged before the put, so each change of this flag appears in logcat at debug level.
            Log.d("italysocket", "IsCalling value : " + isRinging);
            mEditor.putBoolean("isCalling", isRinging);
            mEditor.apply();
        }
    }

    public static boolean getIsRunning() {
        return mPref.getBoolean("isRunning", false);
    }

    public static void setIsRunning(boolean isRinging) {
        mEditor.putBoolean("isRunning", isRinging);
        mEditor.apply();
    }

    public static boolean getIsCallDropped() {
        return mPref.getBoolean("isCallDropped", false);
    }

    public static void setCallDropped(boolean isRinging) {
        mEditor.putBoolean("isCallDropped", isRinging);
        mEditor.apply();
    }

    public static boolean getIsCallback() {
        return mPref.getBoolean("isCallback", false);
    }

    public static void setIsCallback(boolean isCallback) {
        mEditor.putBoolean("isCallback", isCallback);
        mEditor.apply();
    }

    /**
     * Kept as a String rather than a boolean, with the text false as the fallback, so callers
     * compare text. Any other stored string is returned unchanged.
     */
    public static String getIsFromLabOrder() {
        return mPref.getString("IsFromLabOrder", "false");
    }

    public static void setIsFromLabOrder(String IsFromLabOrder) {
        mEditor.putString("IsFromLabOrder", IsFromLabOrder);
        mEditor.apply();
    }

    public static boolean getIsCartCall() {
        return mPref.getBoolean("isCartCall", false);
    }

    public static void setIsCartCall(boolean isCallback) {
        mEditor.putBoolean("isCartCall", isCallback);
        mEditor.apply();
    }

    public static boolean getIsGroupCall() {
        return mPref.getBoolean("isGroupCall", false);
    }

    public static void setIsGroupCall(boolean isGroupCall) {
        mEditor.putBoolean("isGroupCall", isGroupCall);
        mEditor.apply();
    }

    public static String getAppCode() {
        return mPref.getString("appCode", "");
    }

    public static void setAppCode(String appCode) {
        mEditor.putString("appCode", appCode);
        mEditor.apply();
    }

    public static String getCountryCode() {
        return mPref.getString("CountryCode", "");
    }

    public static void setCountryCode(String appCode) {
        mEditor.putString("CountryCode", appCode);
        mEditor.apply();
    }

    /**
     * The value goes to jitsi_url whatever the parameter is called. It shares nothing with the
     * timezone key used by setTimeZone.
     */
    public static String getJitsiUrl() {
        return mPref.getString("jitsi_url", "");
    }

    public static void setJitsiUrl(String timezone) {
        mEditor.putString("jitsi_url", timezone);
        mEditor.apply();
    }

    public static String getCartId() {
        return mPref.getString("cartId", "");
    }

    public static void setCartId(String cartId) {
        mEditor.putString("cartId", cartId);
        mEditor.apply();
    }

    public static boolean getIsCallForwarding() {
        return mPref.getBoolean("isCallForwarding", false);
    }

    public static void setIsCallForwarding(boolean isCallForwarding) {
        mEditor.putBoolean("isCallForwarding", isCallForwarding);
        mEditor.apply();
    }

    public static String getEncounterId() {
        return mPref.getString("encounter_id", "");
    }

    public static void setEncounterId(String encounterId) {
        mEditor.putString("encounter_id", encounterId);
        mEditor.apply();
    }

    /**
     * Stores the isEmergencyFromWeb argument under isNormalCallFromWeb. It shares no key with the
     * isEmergencyFromMobile pair below.
     */
    public static boolean getIsNormalCallFromWeb() {
        return mPref.getBoolean("isNormalCallFromWeb", false);
    }

    public static void setIsNormalCallFromWeb(boolean isEmergencyFromWeb) {
        mEditor.putBoolean("isNormalCallFromWeb", isEmergencyFromWeb);
        mEditor.apply();
    }

    public static boolean getIsEmergencyFromMObile() {
        return mPref.getBoolean("isEmergencyFromMobile", false);
    }

    public static void setIsEmergencyFromMobile(boolean isEmergencyFromMobile) {
        mEditor.putBoolean("isEmergencyFromMobile", isEmergencyFromMobile);
        mEditor.apply();
    }

    public static boolean getIsIceConnected() {
        return mPref.getBoolean("isIceConnected", false);
    }

    public static void setIsIceConnected(boolean isIceConnected) {
        mEditor.putBoolean("isIceConnected", isIceConnected);
        mEditor.apply();
    }

    /**
     * Like every flag here it persists on disk, so a true value survives an app restart until some
     * caller writes false.
     */
    public static boolean getIsCrashed() {
        return mPref.getBoolean("isCrashed", false);
    }

    public static void setIsCrashed(boolean isRinging) {
        mEditor.putBoolean("isCrashed", isRinging);
        mEditor.apply();
    }

    public static String getFCMToken() {
        // contains guards the read, so an absent key returns "". A present key returns its stored
        // string, which is "" after clearSessionDetails has run.
        if (mPref.contains("FCMToken"))
            return mPref.getString("FCMToken", "");
        else
            return "";
    }

    public static void setFCMToken(String sessionId) {
        mEditor.putString("FCMToken", sessionId);
        mEditor.apply();
    }

    public static String getMobileNo() {
        return mPref.getString("mobileNo", "");
    }

    public static void setMobileNo(String userName) {
        mEditor.putString("mobileNo", userName);
        mEditor.apply();
    }

    public static String getOpenEvents() {
        return mPref.getString("openEvents", "");
    }

    public static void setOpenEvents(String userName) {
        mEditor.putString("openEvents", userName);
        mEditor.apply();
    }

    public static String getPatientId() {
        return mPref.getString("patientId", "");
    }

    public static void setPatientId(String userName) {
        mEditor.putString("patientId", userName);
        mEditor.apply();
    }

    public static String getEmergencyId() {
        return mPref.getString("emergencyId", "");
    }

    public static void setEmergencyId(String userName) {
        mEditor.putString("emergencyId", userName);
        mEditor.apply();
    }

    public static String getPartnerId() {
        return mPref.getString("partnerId", "");
    }

    public static void setPartnerId(String userName) {
        mEditor.putString("partnerId", userName);
        mEditor.apply();
    }

    /**
     * No setter in this class writes dateFormat, so unless that key is written through mPref
     * elsewhere, this returns the fallback pattern: two-digit day, short month name and four-digit
     * year.
     */
    public static String getDateFormat() {
        return mPref.getString("dateFormat", "dd MMM yyyy");
    }

    /**
     * After clearSession the key still exists and holds "", so this returns "" through the
     * contains branch rather than the else branch. Both paths give the same empty result.
     */
    public static String getSessionId() {
        if (mPref.contains("sessionId"))
            return mPref.getString("sessionId", "");
        else
            return "";
    }

    public static void setSessionId(String sessionId) {
        mEditor.putString("sessionId", sessionId);
        mEditor.apply();
    }

    public static String getUserName() {
        return mPref.getString("userName", "");
    }

    public static void setUserName(String userName) {
        mEditor.putString("userName", userName);
        mEditor.apply();
    }

    public static String getUserLevel() {
        return mPref.getString("userLevel", "");
    }

    public static void setUserLevel(String userImage) {
        mEditor.putString("userLevel", userImage);
        mEditor.apply();
    }

    public static boolean getRinging() {
        return mPref.getBoolean("ringing", false);
    }

    public static void setRinging(boolean ringing) {
        mEditor.putBoolean("ringing", ringing);
        mEditor.apply();
    }

    /**
     * Interprets the stored text as a flag. "1" gives true and "0" gives false. Any other value
     * also gives false, including an absent key (read as "") or text such as "true".
     */
    public static boolean getAdmin() {
        if (mPref.getString("admin", "").contentEquals("0")) {
            return false;
        } else if (mPref.getString("admin", "").contentEquals("1")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Stores the raw string that getAdmin later parses. Only exactly "1" reads back as admin, so
     * storing "true" or " 1" makes getAdmin return false.
     */
    public static void setAdmin(String userImage) {
        mEditor.putString("admin", userImage);
        mEditor.apply();
    }

    public static String getUserId() {
        return mPref.getString("userId", "");
    }

    public static void setUserId(String userName) {
        mEditor.putString("userId", userName);
        mEditor.apply();
    }

    public static String getReceiverId() {
        return mPref.getString("receiver", "");
    }

    public static void setReceiverId(String id) {
        mEditor.putString("receiver", id);
        mEditor.apply();
    }

    public static String getDoctorId() {
        return mPref.getString("doctorId", "");
    }

    public static void setDoctorId(String userName) {
        mEditor.putString("doctorId", userName);
        mEditor.apply();
    }
    /**
     * The key group_call_status is separate from isGroupCall, which getIsGroupCall reads, so
     * setting one flag does not change the other.
     */
    public static boolean getIsGroupCallEnabled() {
        return mPref.getBoolean("group_call_status", false);
    }
    public static void setIsGroupCallEnabled(boolean isGroupCall) {
        mEditor.putBoolean("group_call_status", isGroupCall);
        mEditor.apply();
    }

    /**
     * Its getter, getSocketUrl, appears further down; both use the socketUrl key.
     */
    public static void setSocketUrl(String socketUrl) {
        mEditor.putString("socketUrl", socketUrl);
        mEditor.apply();
    }

    public static String getNodeUrl() {
        return mPref.getString("node_url", "");
    }

    public static void setNodeUrl(String nodeUrl) {
        mEditor.putString("node_url", nodeUrl);
        mEditor.apply();
    }

    /**
     * Returns "" rather than null when no server URL has been stored.
     */
    public static String getBaseUrl() {
        return mPref.getString("server_url", "");
    }

    public static void setBaseUrl(String baseUrl) {
        mEditor.putString("server_url", baseUrl);
        mEditor.apply();
    }


    public static String getOrganizationId() {
        return mPref.getString("organization_id", "");
    }

    public static void setOrganizationId(String organization) {
        mEditor.putString("organization_id", organization);
        mEditor.apply();
    }

    public static String getOrganizationName() {
        return mPref.getString("organization_name", "");
    }

    public static void setOrganizationName(String organization) {
        mEditor.putString("organization_name", organization);
        mEditor.apply();
    }


    /**
     * Falls back to true, unlike most boolean flags here, so an unset value reads as having
     * multiple organizations.
     */
    public static boolean getMultipleOrganizationList() {
        return mPref.getBoolean("OrganizationList", true);
    }

    public static void setMultipleOrganizationList(boolean OrganizationList) {
        mEditor.putBoolean("OrganizationList", OrganizationList);
        mEditor.apply();
    }

    public static String getSocketUrl() {
        return mPref.getString("socketUrl", "");
    }

    public static String getTurnPass() {
        return mPref.getString("turn_password", "");
    }

    public static void setTurnPass(String password) {
        mEditor.putString("turn_password", password);
        mEditor.apply();
    }

    public static String getCertificatePath() {
        return mPref.getString("cert_file_path", "");
    }

    public static void setCertificatePath(String path) {
        mEditor.putString("cert_file_path", path);
        mEditor.apply();
    }

    public static String getProjectType() {
        return mPref.getString("projectType", "");
    }

    public static void setProjectType(String path) {
        mEditor.putString("projectType", path);
        mEditor.apply();
    }

    public static String getControllerId() {
        return mPref.getString("ControllerId", "");
    }

    public static void setControllerId(String controllerId) {
        mEditor.putString("ControllerId", controllerId);
        mEditor.apply();
    }

    public static String getTurnUrl() {
        return mPref.getString("turn_url", "");
    }

    public static void setTurnUrl(String url) {
        mEditor.putString("turn_url", url);
        mEditor.apply();
    }

    public static String getTurnUName() {
        return mPref.getString("turn_Uname", "");
    }

    public static void setTurnUName(String userName) {
        mEditor.putString("turn_Uname", userName);
        mEditor.apply();
    }


    public static String getDeviceToken() {
        return mPref.getString("deviceToken", "");
    }

    public static void setDeviceToken(String deviceToken) {
        mEditor.putString("deviceToken", deviceToken);
        mEditor.apply();
    }

    /**
     * Coordinates are stored as text exactly as passed to setLat. No parsing or range check
     * happens here, so readers must parse the string themselves and handle "".
     */
    public static String getLat() {
        if (mPref.contains("latitude"))
            return mPref.getString("latitude", "");
        else
            return "";
    }

    public static void setLat(String latitude) {
        mEditor.putString("latitude", latitude);
        mEditor.apply();
    }

    /**
     * Same contains-guarded read as getLat, using the longitude key.
     */
    public static String getLng() {
        if (mPref.contains("longitude"))
            return mPref.getString("longitude", "");
        else
            return "";
    }

    public static void setLng(String longitude) {
        mEditor.putString("longitude", longitude);
        mEditor.apply();
    }

    public static String getPopupMessage() {
        return mPref.getString("popupmessage", "");
    }

    public static void setPopupMessage(String popupmessage) {
        mEditor.putString("popupmessage", popupmessage);
        mEditor.apply();
    }

    public static String getUserType() {
        return mPref.getString("usertype", "");
    }

    public static void setUserType(String userType) {
        mEditor.putString("usertype", userType);
        mEditor.apply();
    }

    public static String getBroadcastID() {
        return mPref.getString("broadcastID", "");
    }

    public static void setBroadcastID(String broadcastID) {
        mEditor.putString("broadcastID", broadcastID);
        mEditor.apply();
    }

    public static String getDoctorName() {
        return mPref.getString("DoctorName", "");
    }

    public static void setDoctorName(String DoctorName) {
        mEditor.putString("DoctorName", DoctorName);
        mEditor.apply();
    }

    public static String getPatientName() {
        return mPref.getString("PatientName", "");
    }

    public static void setPatientName(String PatientName) {
        mEditor.putString("PatientName", PatientName);
        mEditor.apply();
    }


    /**
     * group_emergencyId is separate from the emergencyId key behind getEmergencyId, so a group
     * call and a one-to-one emergency each keep their own id.
     */
    public static String getEmergencyGroupId() {
        return mPref.getString("group_emergencyId", "");
    }

    public static void setEmergencyGroupId(String userName) {
        mEditor.putString("group_emergencyId", userName);
        mEditor.apply();
    }
    /**
     * group_call_invitation is a third group flag, independent of isGroupCall and
     * group_call_status. It falls back to false.
     */
    public static boolean isGroupCallInvitation() {
        return mPref.getBoolean("group_call_invitation", false);
    }

    public static void setGroupCallInvitation(boolean flag) {
        mEditor.putBoolean("group_call_invitation", flag);
        mEditor.apply();
    }


    /**
     * Writes "" rather than removing the key, going through setSessionId so it uses the same
     * editor and apply. Every other stored value, including user and organization data, is left in
     * place.
     */
    public static void clearSession() {
        setSessionId("");
    }

    /**
     * Shares the location key with geteventloaction and seteventlocation below, so any of the
     * three setters overwrites what both getters return.
     */
    public static String getLocation() {
        return mPref.getString("location", "");
    }

    public static void setLocation(String location) {
        mEditor.putString("location", location);
        mEditor.apply();
    }


    public static String getTimeOut() {
        return mPref.getString("time_out", "");
    }

    public static void setTimeOut(String location) {
        mEditor.putString("time_out", location);
        mEditor.apply();
    }

    /**
     * Returns a boxed Boolean autoboxed from the primitive. It is never null, because getBoolean
     * supplies false when the key is absent.
     */
    public static Boolean isCallFromWebRR() {
        return mPref.getBoolean("call_from_web", false);
    }

    public static void setCallFromWebRR(boolean flag) {
        mEditor.putBoolean("call_from_web", flag);
        mEditor.apply();
    }

    public static Boolean isCallFromRC() {
        return mPref.getBoolean("call_from_rc", false);
    }

    public static void setCallFromRC(boolean flag) {
        mEditor.putBoolean("call_from_rc", flag);
        mEditor.apply();
    }


    /**
     * Kept as text with "" as the fallback, unlike the boolean call flags beside it, so callers
     * get back exactly the string that was stored.
     */
    public static String getBroadcastCallEnable() {
        return mPref.getString("broadcast_call_enable", "");
    }

    public static void setBroadcastCallEnable(String broadcastCallEnable) {
        mEditor.putString("broadcast_call_enable", broadcastCallEnable);
        mEditor.apply();
    }

    public static Boolean isCallToDoctor() {
        return mPref.getBoolean("call_to_doctor", false);
    }

    public static void setCallToDoctor(boolean flag) {
        mEditor.putBoolean("call_to_doctor", flag);
        mEditor.apply();
    }

    public static String getStateCode() {
        return mPref.getString("stateCode", "");
    }

    public static void setStateCode(String userName) {
        mEditor.putString("stateCode", userName);
        mEditor.apply();
    }

    /**
     * Falls back to "2" rather than "", so a fresh install reads a home screen id even before
     * setHomeScreen runs.
     */
    public static String getHomeScreen() {
        return mPref.getString("homeScreen", "2");
    }

    public static void setHomeScreen(String homeScreenId) {
        mEditor.putString("homeScreen", homeScreenId);
        mEditor.apply();
    }

    /**
     * Blanks only the FCM token and the user name, each with its own apply. sessionId is left
     * alone, so a caller that wants both cleared must also call clearSession.
     */
    public static void clearSessionDetails() {
        setFCMToken("");
        setUserName("");
    }

    public static String getLastSelectedCartId() {
        return mPref.getString("last_cartId", "");
    }

    public static void setLastSelectedCartId(String cartId) {
        mEditor.putString("last_cartId", cartId);
        mEditor.apply();
    }


    public static String getBatchId() {
        return mPref.getString("batch_id", "");
    }

    public static void setBatchId(String batchId) {
        mEditor.putString("batch_id", batchId);
        mEditor.apply();
    }

    /**
     * chat_receiver_id is a separate key from receiver, which getReceiverId reads, so chat and
     * call receivers are tracked independently.
     */
    public static String getChatReceiverId() {
        return mPref.getString("chat_receiver_id", "");
    }

    public static void setChatReceiverId(String DoctorName) {
        mEditor.putString("chat_receiver_id", DoctorName);
        mEditor.apply();
    }

    public static String getChatDoctorName() {
        return mPref.getString("chat_doctor_name", "");
    }

    public static void setChatDoctorName(String DoctorName) {
        mEditor.putString("chat_doctor_name", DoctorName);
        mEditor.apply();
    }

    public static String getIsDirectCallEnabled() {
        return mPref.getString("isCallEnabled", "");
    }

    public static void setIsDirectCallEnabled(String isEnabled) {
        mEditor.putString("isCallEnabled", isEnabled);
        mEditor.apply();
    }

    /**
     * mobileNum is a different key from mobileNo, which getMobileNo reads, so the two numbers are
     * stored and changed independently.
     */
    public static String getMobileNum() {
        return mPref.getString("mobileNum", "");
    }

    public static void setMobileNum(String MobileNum) {
        mEditor.putString("mobileNum", MobileNum);
        mEditor.apply();
    }

    public static String getNetworkSpeed() {
        return mPref.getString("network_speed", "");
    }

    public static void setNetworkSpeed(String MobileNum) {
        mEditor.putString("network_speed", MobileNum);
        mEditor.apply();
    }

    public static String getTimeZone() {
        return mPref.getString("timezone", "");
    }

    public static void setTimeZone(String timezone) {
        mEditor.putString("timezone", timezone);
        mEditor.apply();
    }

    public static String getSecFlag() {
        return mPref.getString("secflag", "");
    }

    public static void setSecFlag(String secFlag) {
        mEditor.putString("secflag", secFlag);
        mEditor.apply();
    }

    public static String getFirstTime() {
        return mPref.getString("firsttime", "");
    }

    public static void setFirstTime(String firsttime) {
        mEditor.putString("firsttime", firsttime);
        mEditor.apply();
    }

    /**
     * Falls back to the text "0" instead of "", so an unset status reads as a concrete value.
     */
    public static String getVisitTypeStatus() {
        return mPref.getString("visittype_status", "0");
    }

    public static void setVisitTypeStatus(String visittypeStatus) {
        mEditor.putString("visittype_status", visittypeStatus);
        mEditor.apply();
    }

    /**
     * The event fields below use short keys such as docname, mrn, gender and age. patientname
     * differs from the PatientName key of getPatientName only in case, and keys are
     * case-sensitive, so the two are stored separately.
     */
    public static String geteventDocName() {
        return mPref.getString("docname", "");
    }

    public static void seteventDocName(String docname) {
        mEditor.putString("docname", docname);
        mEditor.apply();
    }

    public static String geteventorgname() {
        return mPref.getString("orgname", "");
    }

    public static void seteventorgname(String orgname) {
        mEditor.putString("orgname", orgname);
        mEditor.apply();
    }

    public static String getEventpatientName() {
        return mPref.getString("patientname", "");
    }

    public static void setEventpatientName(String patientname) {
        mEditor.putString("patientname", patientname);
        mEditor.apply();
    }

    public static String geteventmrn() {
        return mPref.getString("mrn", "");
    }

    public static void seteventmrn(String mrn) {
        mEditor.putString("mrn", mrn);
        mEditor.apply();
    }

    public static String geteventgender() {
        return mPref.getString("gender", "");
    }

    public static void seteventgender(String gender) {
        mEditor.putString("gender", gender);
        mEditor.apply();
    }

    public static String geteventage() {
        return mPref.getString("age", "");
    }

    public static void seteventage(String age) {
        mEditor.putString("age", age);
        mEditor.apply();
    }

    /**
     * Reads the same location key as getLocation; the method's spelling has no effect on the key.
     */
    public static String geteventloaction() {
        return mPref.getString("location", "");
    }

    /**
     * Writes the shared location key, so the value getLocation returns changes as well.
     */
    public static void seteventlocation(String location) {
        mEditor.putString("location", location);
        mEditor.apply();
    }
    /**
     * Uses the same chat_doctor_name key as getChatDoctorName, so the chat receiver name and the
     * chat doctor name are one stored value.
     */
    public static String getChatReceiverName() {
        return mPref.getString("chat_doctor_name", "");
    }

    /**
     * Overwrites the value getChatDoctorName returns, just as setChatDoctorName overwrites the
     * value this pair reads.
     */
    public static void setChatReceiverName(String DoctorName) {
        mEditor.putString("chat_doctor_name", DoctorName);
        mEditor.apply();
    }

    public static String getChatBroadCastId() {
        return mPref.getString("chatId", "");
    }

    public static void setChatBroadCastId(String userName) {
        mEditor.putString("chatId", userName);
        mEditor.apply();
    }

    /**
     * Falls back to true like the device-registration and notification flags, so an absent key
     * reads as true.
     */
    public static boolean getErrorCode() {
        return mPref.getBoolean("ErrorCode", true);
    }

    public static void setErrorCode(boolean ErrorCode) {
        mEditor.putBoolean("ErrorCode", ErrorCode);
        mEditor.apply();
    }

}
