/*
 * Acts as the process-wide Application object that holds state shared across screens and services:
 * contact, patient, event and group-call lists, the current call, event and appointment objects, a
 * connected peripheral, and the WebRTC rendering objects. onCreate publishes the instance and
 * context through static fields, builds the lists in initializeInstance, and resets the Session
 * call flags. Other code reaches this state through getInstance(). Some getters return shallow
 * clones of their list, while the group getters return the live list. The list fields stay null
 * until initializeInstance has run, so the list methods depend on onCreate having finished.
 */
package com.britevan.tiatele.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsazo.library.EDPeripheral;
import com.britevan.tiatele.DBController.DBConnection;
import com.britevan.tiatele.Services.MeetingService;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.WebRtcUtils.PeerConnectionClient;
import com.britevan.tiatele.models.CallEvent;
import com.britevan.tiatele.models.Contact;
import com.britevan.tiatele.models.EventBroadcast;
import com.britevan.tiatele.models.GroupContact;
import com.britevan.tiatele.models.GroupContactNew;
import com.britevan.tiatele.models.GroupEvent;
import com.britevan.tiatele.models.MemberAppointment;
import com.britevan.tiatele.models.Patient;

import java.util.ArrayList;

import org.json.JSONObject;
import org.webrtc.EglBase;

public class TiaPerpheralApp extends Application {

    public EDPeripheral edPeripheral;
    /**
     * Set to this in onCreate and then replaced with getApplicationContext() in
     * initializeInstance; it is null until onCreate runs.
     */
    public static Context appContext;
    public static DBConnection db;
    public static Activity currentActivity = null;
    /**
     * Assigned only in onCreate, so getInstance() returns null before the Application has been
     * created.
     */
    private static TiaPerpheralApp sInstance;
    public ArrayList<Contact> contactArrayList;
    public ArrayList<Contact> contactGroupArrayList;
    public ArrayList<EventBroadcast> eventArrayList;
    public ArrayList<Patient> patientArrayList;
    public ArrayList<Patient> patientSearchResultArrayList;
    public EventBroadcast eventBroadcast;
    public CallEvent callEvent;
    public GroupEvent groupEvent;
    public ArrayList<GroupContact> groupContactsArray;
    public ArrayList<GroupContact> groupParticipantArray;
    public ArrayList<GroupContact> groupJoinedCartsArray;
    public ArrayList<GroupContact> groupJoinedUsersArray;
    public ArrayList<GroupContactNew> groupMembersList;
    public static Intent intentService;
    /**
     * Only insertEventsCount changes this count; it is not derived from the size of
     * eventArrayList.
     */
    public int eventCount = 0;
    public MemberAppointment memberAppointment;

    private EglBase eglBase;
    private MeetingService.ProxyVideoSink remoteProxyRenderer;
    private MeetingService.ProxyVideoSink localProxyRenderer;
    private PeerConnectionClient onnectionClient;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        sInstance = this;

        // Runs after sInstance is set, and must run before any list method, because every list
        // field is null until it is built here.
        sInstance.initializeInstance();
        Log.d("italysocket", "StrokeTeamApp : onCreate...");
        // These flags are reset only after initializeInstance has constructed Session with the
        // application context, so a new process starts with no call in progress.
        Session.setIsCalling(false);
        Session.setIsNormalCallFromWeb(false);
        Session.setIsCallForwarding(false);
        Session.setCallFromWebRR(false);
        Session.setCallFromRC(false);
        Session.setCallToDoctor(false);
        Session.setIsGroupCall(false);
    }

    public static Context getAppContext() {
        return TiaPerpheralApp.appContext;
    }// return application context calling from anywhere

    public static TiaPerpheralApp getInstance() {
        return sInstance;
    }

    public void setSocketConnection() {
        // Builds a fresh Intent on each call and keeps it in the static intentService field.
        // Calling this again while SocketService is running delivers another start command to the
        // running service rather than creating a second one.
        TiaPerpheralApp.intentService = new Intent(getApplicationContext(), SocketService.class);
        startService(TiaPerpheralApp.intentService);
    }

    public void initializeInstance() {
        appContext = this.getApplicationContext();
        new Session(appContext);
        patientArrayList = new ArrayList<Patient>();
        patientSearchResultArrayList = new ArrayList<Patient>();
        contactArrayList = new ArrayList<Contact>();
        contactGroupArrayList = new ArrayList<Contact>();
        eventArrayList = new ArrayList<EventBroadcast>();
        groupContactsArray = new ArrayList<GroupContact>();
        groupParticipantArray = new ArrayList<GroupContact>();
        groupJoinedCartsArray = new ArrayList<GroupContact>();
        groupJoinedUsersArray = new ArrayList<GroupContact>();
        groupMembersList = new ArrayList<GroupContactNew>();
        eventBroadcast = new EventBroadcast();
    }

    public void clearContactList() {
        // Assigns a new list instead of clearing the old one, so a list reference obtained earlier
        // keeps its old contents.
        contactArrayList = new ArrayList<Contact>();
    }

    public void insertToContactList(ArrayList<Contact> group) {
        contactArrayList.addAll(group);
    }

    public EDPeripheral getEkoDevice(){
        return this.edPeripheral;
    }
    public void setEkoDevice(EDPeripheral ekoDevice){
        this.edPeripheral = ekoDevice;
    }

    public ArrayList<Contact> getContactList() {
        // Returns a shallow copy: callers can add or remove entries without changing the stored
        // list, but the Contact objects themselves are shared.
        return (ArrayList<Contact>) contactArrayList.clone();
    }

    //Contact ALl Category Starts
    public void clearContactCategoryList() {
        contactGroupArrayList = new ArrayList<Contact>();
    }

    public void insertToContactCategoryList(ArrayList<Contact> group) {
        // Wraps the given groups with a leading ALL entry (empty group id) and a trailing
        // SCHEDULED entry. For example, two groups give a four-entry list: ALL, group1, group2,
        // SCHEDULED. Calling this again without clearContactCategoryList first appends a second
        // set of entries.
        Contact groupObj = new Contact();
        groupObj.setGroupId("");
        groupObj.setGroupName("ALL");
        contactGroupArrayList.add(groupObj);

        contactGroupArrayList.addAll(group);

        Contact scheduledObj = new Contact();
        scheduledObj.setGroupId("scheduled");
        scheduledObj.setGroupName("SCHEDULED");
        contactGroupArrayList.add(scheduledObj);
    }
    //Contact ALl Category Ends

    //Update patient data on the events of this patient
    public void updatePatientMappedData(JSONObject result_json) {
        // Updates every event whose patient id equals the JSON "id". optString yields "" for a
        // missing key, so absent fields overwrite the stored values with empty strings.
        for (EventBroadcast thisEvent : eventArrayList) {
            if (thisEvent.getPatientId().equals(result_json.optString("id"))) {
                int index = eventArrayList.indexOf(thisEvent);
                thisEvent.setPatientId(result_json.optString("id"));
                thisEvent.setPatientName(result_json.optString("name"));
                thisEvent.setGender(result_json.optString("gender"));
                thisEvent.setAge(result_json.optString("age"));
                thisEvent.setMrn(result_json.optString("mrn"));
                thisEvent.setFin(result_json.optString("fin"));
                // The element is written back at the index of the first equal element. List.set is
                // not a structural change, so the enhanced-for iterator keeps going without
                // throwing.
                eventArrayList.set(index, thisEvent);
            }
        }
    }

    public void updateEventOnList(EventBroadcast thisEvent) {
        int index = 0;
        for (EventBroadcast eventObj : eventArrayList) {
            // Replaces only the first event whose id matches and then stops. If no id matches, the
            // list is left unchanged.
            if (eventObj.getId().contentEquals(thisEvent.getId())) {
                eventArrayList.set(index, thisEvent);
                break;
            }
            index++;
        }
    }

    public EventBroadcast getEventBroadcast() {
        return eventBroadcast;
    }

    public void setEventBroadcast(EventBroadcast eventBroadcast) {
        this.eventBroadcast = eventBroadcast;
    }

    public GroupEvent getGroupEvent() {
        return groupEvent;
    }

    public void setGroupEvent(GroupEvent groupEvent) {
        this.groupEvent = groupEvent;
    }

    public ArrayList<Contact> getContactCategoryList() {
        return (ArrayList<Contact>) contactGroupArrayList.clone();
    }

    public CallEvent getCallEvent() {
        return callEvent;
    }

    public void setCallEvent(CallEvent callEvent) {
        this.callEvent = callEvent;
    }

    public void clearEventList() {
        eventArrayList = new ArrayList<EventBroadcast>();
    }

    public void insertToEventList(EventBroadcast event) {
        // Inserts at the front so the newest event comes first, whereas insertAllEvents appends at
        // the end.
        this.eventArrayList.add(0, event);
    }

    public void removeFromEventList(String emergencyId) {
        EventBroadcast eventObj = new EventBroadcast();
        // Finds the first event with the given id and then removes it by object identity through
        // List.remove(Object).
        for (EventBroadcast thisEvent : eventArrayList) {
            if (thisEvent.getId().contentEquals(emergencyId)) {
                eventObj = thisEvent;
                break;
            }
        }
        eventArrayList.remove(eventObj);
    }

    public void insertAllEvents(ArrayList<EventBroadcast> event) {
        this.eventArrayList.addAll(event);
    }

    public void insertEventsCount(int count) {
        this.eventCount = count;
    }

    public int getEventsCount() {
        return this.eventCount;
    }

    public void insertToPatientList(ArrayList<Patient> patientList) {
        patientArrayList.addAll(patientList);
    }

    public ArrayList<Patient> getPatientList() {
        return (ArrayList<Patient>) patientArrayList.clone();
    }

    public void clearSearchPatientList() {
        patientSearchResultArrayList = new ArrayList<Patient>();
    }

    public void insertToSearchPatientList(ArrayList<Patient> patientList) {
        // Replaces the search results instead of accumulating them, unlike insertToPatientList,
        // which appends.
        patientSearchResultArrayList.clear();
        patientSearchResultArrayList.addAll(patientList);
    }

    //..Group Call Starts
    public void insertIntoGroupCallUsers(ArrayList<GroupContact> list) {
        groupContactsArray.addAll(list);
    }

    public ArrayList<GroupContact> getAllGroupUsersList() {
        // Returns the live list, not a copy, so changes made by the caller affect the shared
        // group-call state.
        return groupContactsArray;
    }

    public void insertIntoGroupCallParticipantList(ArrayList<GroupContact> list) {
        groupParticipantArray.addAll(list);
    }

    public ArrayList<GroupContact> getAllGroupparticipantList() {
        return groupParticipantArray;
    }

    public void insertIntoGroupCallJoinedCartList(ArrayList<GroupContact> list) {
        groupJoinedCartsArray.addAll(list);
    }

    public ArrayList<GroupContact> getAllGroupJoinedCartList() {
        return groupJoinedCartsArray;
    }

    public void insertIntoGroupCallJoinedUsersList(ArrayList<GroupContact> list) {
        groupJoinedUsersArray.addAll(list);
    }

    public ArrayList<GroupContact> getAllGroupJoinedUsersList() {
        return groupJoinedUsersArray;
    }

    public ArrayList<Patient> getPatientSearchList() {
        return (ArrayList<Patient>) patientSearchResultArrayList.clone();
    }

    //..Group Call Ends
    //method for patient appointment
    public MemberAppointment getAppointmentData() {
        return memberAppointment;
    }

    public void setAppointmentData(MemberAppointment memberAppointment) {
        this.memberAppointment = memberAppointment;
    }

    public void insertIntoGroupCallUsersList(ArrayList<GroupContactNew> list) {
        groupMembersList.addAll(list);
    }

    public ArrayList<GroupContactNew> getAllGroupUsersNewList() {
        return groupMembersList;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    //..FOR TiaPerpheralApp WebRTC SERVICE STARTS
    public void setEglBase(EglBase rootEglBase) {
        // The EGL context and the proxy sinks below are stored here so that one component can set
        // them and another can read them during a call. Each getter returns null until the
        // matching setter has been called.
        eglBase = rootEglBase;
    }

    public EglBase getEglBase() {
        return eglBase;
    }

    public void setRemoteProxyRenderer(MeetingService.ProxyVideoSink remoteProxyRenderer) {
        this.remoteProxyRenderer = remoteProxyRenderer;
    }

    public MeetingService.ProxyVideoSink getRemoteProxyRenderer() {
        return remoteProxyRenderer;
    }

    public void setLocalProxyRenderer(MeetingService.ProxyVideoSink localProxyRenderer) {
        this.localProxyRenderer = localProxyRenderer;
    }

    public MeetingService.ProxyVideoSink getLocalProxyRenderer() {
        return localProxyRenderer;
    }

    public void setPeerConnectionClient(PeerConnectionClient peerConnectionClient) {
        this.peerConnectionClient = peerConnectionClient;
    }

    public PeerConnectionClient getPeerConnectionClient() {
        return this.peerConnectionClient;
    }

    private PeerConnectionClient peerConnectionClient;

}
