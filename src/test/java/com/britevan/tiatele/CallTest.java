/*
 * Drives outgoing, incoming and emergency calls end to end against a server stub that plays the
 * doctor, then checks the rating and feedback screens that follow a call. Each test signs in as a
 * nurse, puts doctor 201 online and connects the socket. Clicks on the screens queue a
 * MeetingService start, which startMeeting builds by hand, and server.calls answers, rejects or
 * hangs up as the far side. Call progress is read from the service window's toolbar title,
 * presence from the socket stub, and the outcome from the activity started once the service stops
 * itself. Calls must come in order: a click queues the service intent, startMeeting consumes it,
 * and afterCall waits for the service to stop.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Services.MeetingService;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CallActivity;
import com.britevan.tiatele.activities.CallConfirmationActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.EmergencyActivity;
import com.britevan.tiatele.activities.EmergencyDoctorSelectionActivity;
import com.britevan.tiatele.activities.call_feedback.CallRatingActivity;
import com.britevan.tiatele.activities.call_feedback.FeedbackCompleteActivity;
import com.britevan.tiatele.activities.call_feedback.FeedbackFormActivity;
import com.google.gson.JsonObject;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import stubs.server.Store;

/** C1, C2, C3, C4: 1:1 and emergency calls with a doctor that the server plays, and the rating after a call. */
public class CallTest extends ServerTest {
    /**
     * Shared by every helper: started services and activities are popped from its shadow, so each
     * helper consumes the next queued intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startMeeting and read by afterCall, so afterCall only works after a startMeeting in
     * the same test.
     */
    private ServiceController<MeetingService> meeting;

    @Before
    public void connect() {
        // The signed-in nurse is the user whose presence is checked as "101" below.
        signIn(server, "nurse.asha", "1");
        // Grants the draw-over-other-apps permission; the call window is later found among the
        // window manager's views.
        ShadowSettings.setCanDrawOverlays(true);
        // The OS plays the ringback tone of the app's resources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Doctor 201 starts online, so calls to 201 can ring; the no-doctor test takes 201 away
        // again with leave.
        server.socket.actAs(server.store.find("staff", "user_id", "201"), "online");
        connectSocket();
    }

    /** Starts the call service as the OS does for the intent the screen started it with. */
    private MeetingService startMeeting() {
        // Pops the intent the screen passed to startService; the screen only queues it, and
        // nothing runs until this helper builds the service.
        Intent intent = shadowOf(app).getNextStartedService();
        // create and then startCommand with flags 0 and start id 1, the order in which the OS
        // brings up a started service.
        meeting = Robolectric.buildService(MeetingService.class, intent).create().startCommand(0, 1);
        return meeting.get();
    }

    private static String title(MeetingService service) {
        // The window's toolbar title carries the call state, from "Ringing..." to the
        // call_connected string; textTimer only serves as a handle into that window.
        return ((TextView) service.textTimer.getRootView().findViewById(R.id.toolbar_title)).getText().toString();
    }

    private MeetingService callDoctor() {
        // A 1:1 call to doctor 201, whose name later shows up in the rating screen's participant
        // extra.
        Intent confirm = new Intent(app, CallConfirmationActivity.class).putExtra("isInitiater", true)
                .putExtra("callFromEmergency", false).putExtra("doctorId", "201").putExtra("doctorName", "Dr. Priya Nair");
        Activity activity = Robolectric.buildActivity(CallConfirmationActivity.class, confirm).setup().get();
        // Confirming only queues the MeetingService start; startMeeting then runs it.
        activity.findViewById(R.id.btnConfirm).performClick();
        return startMeeting();
    }

    /** Runs the looper until the service stops itself and returns the screen it started last. */
    private Intent afterCall() {
        // Polls until the service has called stopSelf, which is how every call here ends, whether
        // hung up, rejected or with no doctor.
        await(() -> shadowOf(meeting.get()).isStoppedBySelf());
        // The next started activity is read after destroy, so a screen started during teardown
        // counts too; null means the call led to no screen.
        meeting.destroy();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void outgoingCallRingsConnectsAndEndsWithTheSummary() {
        MeetingService service = callDoctor();
        // The title must read "Ringing..." before the stub answers, or there would be no ringing
        // call for 201 to take.
        await(() -> title(service).equals("Ringing..."));
        assertEquals("(answered call 9001)", "(" + server.calls.answer("201") + ")");
        await(() -> title(service).equals(service.getString(R.string.call_connected)));
        // While connected, the nurse 101 shows as busy; the last assertion checks that presence
        // returns to online after hang-up.
        await(() -> "busy".equals(server.socket.presence().optJSONObject("users").optString("101")));
        // Video and then audio are toggled mid-call; the test only needs hang-up and the summary
        // to still work afterwards.
        service.textTimer.getRootView().findViewById(R.id.button_enable_video).performClick();
        service.textTimer.getRootView().findViewById(R.id.button_enable_audio).performClick();

        service.textTimer.getRootView().findViewById(R.id.button_call_disconnect).performClick();
        Intent rating = afterCall();
        assertEquals(CallRatingActivity.class.getName(), rating.getComponent().getClassName());
        // The duration has the form hours:minutes:seconds; a call of a few seconds gives, for
        // example, "00:00:07".
        assertTrue(rating.getStringExtra("callDuration").matches("00:00:\\d\\d"));
        // The participant extra names the doctor given on the confirmation screen.
        assertTrue(rating.getStringExtra("callParticipant").contains("Dr. Priya Nair"));
        assertEquals("online", server.socket.presence().optJSONObject("users").optString("101"));
    }

    /** A call to the doctor that the doctor has answered, once it is connected. */
    private MeetingService connectedCall() {
        // The same steps as the first test, without its checks, for tests that start from a live
        // call.
        MeetingService service = callDoctor();
        await(() -> title(service).equals("Ringing..."));
        server.calls.answer("201");
        await(() -> title(service).equals(service.getString(R.string.call_connected)));
        return service;
    }

    @Test
    public void remoteHangUpEndsTheCall() {
        connectedCall();
        // The doctor hangs up; the toast names the doctor from the call's extras.
        server.calls.hangUpAs("201");
        assertEquals(CallRatingActivity.class.getName(), afterCall().getComponent().getClassName());
        assertEquals("The call was ended by Dr. Priya Nair", ShadowToast.getTextOfLatestToast());
    }

    /** After hanging up, until the rating opens, camera news is ignored and the window still shrinks and comes back. */
    @Test
    public void hungUpCallWindowStillShrinksAndComesBack() {
        // The root of the call window, kept to check that the same view is still attached after
        // shrinking and restoring.
        View window = connectedCall().textTimer.getRootView();
        window.findViewById(R.id.button_call_disconnect).performClick();
        // A camera broadcast that arrives after hang-up; it is sent to the app's own package so
        // its receivers get it.
        app.sendBroadcast(new Intent(SocketService.UPLOAD_IMAGES).setPackage(app.getPackageName()).putExtra("isCameraOpened", true));
        // Back shrinks the call window to a floating view, which the window manager adds as its
        // newest view.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The floating view is the last one added, and rootLayout is the part that takes touches.
        View floating = windows.getViews().get(windows.getViews().size() - 1).findViewById(R.id.rootLayout);
        // A tap, a down and then an up at the origin, brings the full window back.
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(windows.getViews().contains(window));
        assertEquals(CallRatingActivity.class.getName(), afterCall().getComponent().getClassName());
    }

    @Test
    public void rejectedCallTellsTheCallerAndNeedsNoRating() {
        callDoctor();
        // Reject is retried inside await, since the call may not have reached the stub yet; each
        // pass calls the stub again until it reports the rejection.
        await(() -> "(rejected call 9001)".equals("(" + server.calls.reject("201") + ")"));
        // A rejected call opens no rating screen.
        assertNull(afterCall());
        assertEquals(app.getString(R.string.call_rejected_doctor), ShadowToast.getTextOfLatestToast());
    }

    /** Confirms the call on the confirmation screen the activity started, and starts the call service. */
    private MeetingService confirm(Activity from) {
        // nextStarted gives the confirmation intent the activity started, so the extras come from
        // that screen rather than being built by the test.
        Activity confirm = Robolectric.buildActivity(CallConfirmationActivity.class, nextStarted(from)).setup().get();
        confirm.findViewById(R.id.btnConfirm).performClick();
        return startMeeting();
    }

    /** The emergency screen counting down, with a patient picked and the details sent. */
    private ActivityController<EmergencyActivity> countdown() {
        // setup runs the activity through create, start and resume.
        ActivityController<EmergencyActivity> controller = Robolectric.buildActivity(EmergencyActivity.class).setup();
        EmergencyActivity emergency = controller.get();
        // It asks for the Play services location API as a service: no service of the app's.
        shadowOf(app).clearStartedServices();
        emergency.findViewById(R.id.image_emergency).performClick();
        Intent pick = nextStarted(emergency);
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class, pick).setup().get();
        // The picker returns its result to the emergency screen, so it is given that screen as its
        // caller.
        shadowOf(dashboard).setCallingActivity(new ComponentName(app, EmergencyActivity.class));
        RecyclerView list = dashboard.findViewById(R.id.recyclerView);
        // Patients load from the server, so the list is empty until the reply lands.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        DashboardTest.row(list, 0).findViewById(R.id.layoutTop).performClick();
        // Picking a patient finishes the picker with a result.
        assertTrue(dashboard.isFinishing());
        // Robolectric does not pass results between activities it builds, so the picker's result
        // code and intent are handed back by hand.
        shadowOf(emergency).receiveResult(pick, shadowOf(dashboard).getResultCode(), shadowOf(dashboard).getResultIntent());
        // The details dialog opens once a patient is back; its message and location end up in the
        // doctor's view of the call.
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.edit_message)).setText("Chest pain");
        ((EditText) details.findViewById(R.id.edit_location)).setText("ICU bed 4");
        details.findViewById(R.id.buttonSend).performClick();
        return controller;
    }

    @Test
    public void countdownEmergencyWithThePickedPatientRingsEveryDoctorAndOneTakesIt() {
        // Doctor 204 is also online, so the emergency rings both doctors.
        server.socket.actAs(server.store.find("staff", "user_id", "204"), "online");
        EmergencyActivity emergency = countdown().get();
        // Skip ends the countdown at once instead of waiting for its timer.
        emergency.findViewById(R.id.button_emergency_skip).performClick();

        MeetingService service = confirm(emergency);
        await(() -> title(service).equals("Ringing..."));
        // The answering doctor sees the message, location and picked patient from the details
        // dialog.
        assertEquals("answered emergency call 9001: \"Chest pain\" at ICU bed 4, patient Ravi Kumar (MRN MRN1001)", server.calls.answer("204"));
        // Once 204 has taken the call, 201 has nothing left ringing.
        assertEquals("no call is ringing for 201", server.calls.answer("201"));
        await(() -> title(service).equals(service.getString(R.string.call_connected)));
        service.textTimer.getRootView().findViewById(R.id.button_call_disconnect).performClick();
        assertEquals(CallRatingActivity.class.getName(), afterCall().getComponent().getClassName());
    }

    @Test
    public void leavingTheCountdownCallsNoOne() throws InterruptedException {
        ActivityController<EmergencyActivity> emergency = countdown();
        // The screen is torn down while still counting down.
        emergency.pause().stop().destroy();
        // Past the five seconds that the countdown runs on its own timer.
        Thread.sleep(5500);
        // Runs anything the timer posted to the main looper while the test slept.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(emergency.get()).getNextStartedActivity());
    }

    @Test
    public void broadcastCallFromDoctorSelectionSendsTheSessionPatient() {
        // The session's patient 1001 is the one sent with the call, shown as MRN1001 when
        // answered.
        Session.setPatientId("1001");
        Activity options = Robolectric.buildActivity(EmergencyDoctorSelectionActivity.class).setup().get();
        options.findViewById(R.id.txtBroadcastCall).performClick();
        MeetingService service = confirm(options);
        await(() -> title(service).equals("Ringing..."));
        // This path opens no details dialog, so the message and location arrive empty.
        assertEquals("answered emergency call 9001: \"\" at , patient Ravi Kumar (MRN MRN1001)", server.calls.answer("201"));
        await(() -> title(service).equals(service.getString(R.string.call_connected)));
        server.calls.hangUpAs("201");
        assertEquals(CallRatingActivity.class.getName(), afterCall().getComponent().getClassName());
    }

    @Test
    public void emergencyWithNoDoctorPresentSaysSoAndEnds() {
        // With 201 gone, no doctor is present to ring.
        server.socket.leave(server.store.find("staff", "user_id", "201"));
        Activity options = Robolectric.buildActivity(EmergencyDoctorSelectionActivity.class).setup().get();
        options.findViewById(R.id.txtBroadcastCall).performClick();
        confirm(options);
        // The service stops with no rating screen and a toast that no doctor is available.
        assertNull(afterCall());
        assertEquals("No doctor is available", ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<CallActivity> ring() {
        // The stub calls the signed-in nurse as doctor 201.
        server.calls.call("201", Session.getUserId());
        // The incoming call starts the ringing screen from the app; the test waits for that intent
        // and then builds it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void incomingCallIsAcceptedAndConnects() {
        CallActivity ringing = ring().get();
        // Name and hospital come on two lines, with a space before the break.
        assertEquals("Dr. Priya Nair \n(City General Hospital)", ((TextView) ringing.findViewById(R.id.textName)).getText().toString());
        ringing.findViewById(R.id.imgViewAcceptCall).performClick();
        // Accepting closes the ringing screen and queues the call service.
        assertTrue(ringing.isFinishing());
        MeetingService service = startMeeting();
        await(() -> title(service).equals(service.getString(R.string.call_connected)));
        server.calls.hangUpAs("201");
        assertEquals(CallRatingActivity.class.getName(), afterCall().getComponent().getClassName());
    }

    @Test
    public void callerHangingUpWhileItRingsClosesTheRingingScreen() {
        ActivityController<CallActivity> ringing = ring();
        // The ringing screen keeps the phone's screen on with a wake lock.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        server.calls.hangUpAs("201");
        // The caller's hang-up closes the ringing screen without the user doing anything.
        await(ringing.get()::isFinishing);
        assertEquals(app.getString(R.string.call_dropped), ShadowToast.getTextOfLatestToast());
        // Closed, it lets the phone's screen sleep again.
        ringing.pause().stop().destroy();
        assertFalse(screenOn.isHeld());
    }

    @Test
    public void rejectedIncomingCallTellsTheCaller() {
        CallActivity ringing = ring().get();
        // While it rings, doctor 201 shows as busy.
        await(() -> "busy".equals(server.socket.presence().optJSONObject("users").optString("201")));
        ringing.findViewById(R.id.imgViewRejectCall).performClick();
        assertTrue(ringing.isFinishing());
        // Rejecting frees 201 again in presence.
        await(() -> "online".equals(server.socket.presence().optJSONObject("users").optString("201")));
        // The stub holds no call for 201 after the rejection.
        assertEquals("201 is in no call", server.calls.hangUpAs("201"));
    }

    @Test
    public void poorRatingSendsTheFeedbackForm() {
        // The summary extras a finished call passes on; the participant list is a JSON array of id
        // and name.
        Intent summary = new Intent(app, CallRatingActivity.class).putExtra("callStart", "2026-01-05 10:00:00")
                .putExtra("callEnd", "2026-01-05 10:00:35").putExtra("callDuration", "00:00:35")
                .putExtra("callParticipant", "[{\"user_id\":\"201\",\"name\":\"Dr. Priya Nair\"}]");
        Activity rating = Robolectric.buildActivity(CallRatingActivity.class, summary).setup().get();
        // Poor is the rating saved below as "2".
        rating.findViewById(R.id.imgPoor).performClick();
        rating.findViewById(R.id.btnSubmit).performClick();
        Activity form = Robolectric.buildActivity(FeedbackFormActivity.class, shadowOf(rating).getNextStartedActivity()).setup().get();
        RecyclerView questions = form.findViewById(R.id.listQuestions);
        // The form's three questions load from the server before it can be sent.
        await(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 3);
        ((TextView) form.findViewById(R.id.edtOtherReason)).setText("Echo on the line");
        form.findViewById(R.id.btnSubmit).performClick();
        // Sending the form stores exactly one feedback record on the server.
        await(() -> server.store.list("call_feedback").size() == 1);
        JsonObject saved = server.store.list("call_feedback").get(0).getAsJsonObject();
        assertEquals("2", Store.str(saved, "rating"));
        assertEquals("Echo on the line", Store.str(saved, "description"));
        // The participant's id 201 from the summary is stored with the feedback.
        assertTrue(Store.str(saved, "participate_name").contains("201"));
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        // A sent form leads to the completion screen.
        assertEquals(FeedbackCompleteActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
