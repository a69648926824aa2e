/*
 * Exercises group calls through the socket and conference screens: starting one from the
 * participant picker, joining by meeting id, accepting or losing an invitation, and turning a 1:1
 * call into a group call. connect runs before each test. It signs in, points Session at the stub
 * meeting URL, marks user 201 online on the stub socket and connects the app's socket, so every
 * test starts connected. The stub server's groups and calls objects act as the other party and
 * return a text describing what they did, which the tests assert. conference checks that an intent
 * opens the group's room; invited and runningCall put the app in a ringing or connected state for
 * the tests that use them.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.Services.MeetingService;
import com.britevan.tiatele.Services.SocketService;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CallActivity;
import com.britevan.tiatele.activities.JitsyVideoViewActivity;
import com.britevan.tiatele.activities.JoinWithMeetingIDActivity;
import com.britevan.tiatele.activities.VideoCallParticipantsActivityNew;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** C5, C6: group calls started, joined by id or by invitation, and a 1:1 call turned into one. */
public class GroupCallTest extends ServerTest {
    /**
     * The application context is where socket-driven broadcasts, activities and services are
     * recorded, so the tests read them through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void connect() {
        signIn(server, "nurse.asha", "1");
        Session.setUserName("Asha Menon");
        // The conference screen's room address is this URL plus "/" and the group id, as
        // conference asserts.
        Session.setJitsiUrl(server.url() + "meet");
        // User 201 goes online first, so the picker lists it and it can invite or call.
        server.socket.actAs(server.store.find("staff", "user_id", "201"), "online");
        connectSocket();
    }

    /** The conference screen of the started intent, checked to show the group's room. */
    private JitsyVideoViewActivity conference(Intent started, String groupId) {
        assertEquals(JitsyVideoViewActivity.class.getName(), started.getComponent().getClassName());
        JitsyVideoViewActivity conference = Robolectric.buildActivity(JitsyVideoViewActivity.class, started).setup().get();
        // text1 shows the room address and text2 the signed-in user's name, as set in connect.
        assertEquals(server.url() + "meet/" + groupId, ((TextView) conference.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Asha Menon", ((TextView) conference.findViewById(android.R.id.text2)).getText().toString());
        return conference;
    }

    private static void tick(ExpandableListView list, int group, int child) {
        // Builds a fresh child row and clicks its add image, which ticks that user in the picker.
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.img_add).performClick();
    }

    @Test
    public void startsAGroupCallWithTheTickedUsers() {
        // The picker is opened and destroyed once before the screen under test, so the next build
        // starts from its second opening.
        Robolectric.buildActivity(VideoCallParticipantsActivityNew.class).setup().destroy();
        // Opened again, the screen lists each role once.
        VideoCallParticipantsActivityNew picker = Robolectric.buildActivity(VideoCallParticipantsActivityNew.class).setup().get();
        ExpandableListView list = picker.findViewById(R.id.expandableListAddNewMember);
        ExpandableListAdapter roles = list.getExpandableListAdapter();
        // The roles arrive over the socket after the screen is built.
        await(() -> roles.getGroupCount() > 0);
        // Four roles: DOCTOR first and CART last, with three users under DOCTOR.
        assertEquals(4, roles.getGroupCount());
        assertEquals("DOCTOR", roles.getGroup(0));
        assertEquals("CART", roles.getGroup(3));
        assertEquals(3, roles.getChildrenCount(0));

        ((TextView) picker.findViewById(R.id.edit_search)).setText("priya");
        // The search filters at once, leaving the single role that has a match.
        assertEquals(1, roles.getGroupCount());
        tick(list, 0, 0);
        ((TextView) picker.findViewById(R.id.edit_search)).setText("");
        tick(list, 3, 0);
        // The selection text lists each ticked user's name followed by a comma, in the order they
        // were ticked.
        assertEquals("Dr. Priya Nair,Chai Somsak,", ((TextView) picker.findViewById(R.id.text_selectedUsers)).getText().toString());
        picker.findViewById(R.id.btnCallNow).performClick();

        JitsyVideoViewActivity conference = conference(nextStarted(picker), "7001");
        assertTrue(Session.getIsCalling() && Session.getIsGroupCall());
        // Cancelling as user 101 reports meeting 7001, which shows the app really sent invitations
        // for that meeting.
        assertEquals("cancelled the invitations to meeting 7001", server.groups.cancel("101"));
        conference.findViewById(android.R.id.button1).performClick();
        assertTrue(conference.isFinishing());
        // Ending the conference clears both the calling and the group-call flags in Session.
        assertFalse(Session.getIsCalling() || Session.getIsGroupCall());
    }

    @Test
    public void joinsAMeetingByItsIdAndNotAnUnknownOne() {
        // Opens a meeting with an empty participant list, which the server numbers 7001.
        SocketConnection.initiateGroupCall(Session.getUserId(), Session.getUserName(), new JSONArray(), "0");
        // Meeting 7001 is open once its answer is in: a later answer would reach the screen below and open it.
        waitFor(() -> List.copyOf(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i -> SocketService.GROUP_CALL_INITIATED.equals(i.getAction())));
        ActivityController<VideoCallParticipantsActivityNew> picker = Robolectric.buildActivity(VideoCallParticipantsActivityNew.class).setup();
        // The join button on the picker leads to the meeting-id screen.
        picker.get().findViewById(R.id.btn_joinCall).performClick();
        JoinWithMeetingIDActivity join = Robolectric.buildActivity(JoinWithMeetingIDActivity.class, nextStarted(picker.get())).setup().get();
        // The picker is paused and stopped as it would be behind the join screen, yet it is the
        // picker that later starts the conference.
        picker.pause().stop();
        ((TextView) join.findViewById(R.id.editTextGroupId)).setText("7999");
        // Meeting 7999 is unknown, so this tap starts nothing.
        join.findViewById(R.id.btnJoin).performClick();
        // The button takes one tap a second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((TextView) join.findViewById(R.id.editTextGroupId)).setText("7001");
        join.findViewById(R.id.btnJoin).performClick();
        // The known id makes the picker start the conference and then finish.
        conference(nextStarted(picker.get()), "7001");
        assertTrue(picker.get().isFinishing());
    }

    private CallActivity invited() {
        // The stub reports the invitation it sent from user 201 to the signed-in user for meeting
        // 7001.
        assertEquals("Dr. Priya Nair invites Asha Menon to meeting 7001", server.groups.invite("201", Session.getUserId()));
        // The ringing screen is started from the application context by the socket service, not by
        // an activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        CallActivity ringing = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The caller's name is followed by a line break and their organization in parentheses.
        assertEquals("Dr. Priya Nair \n(City General Hospital)", ((TextView) ringing.findViewById(R.id.textName)).getText().toString());
        return ringing;
    }

    @Test
    public void acceptsAnInvitationFromASecondUser() {
        CallActivity ringing = invited();
        ringing.findViewById(R.id.imgViewAcceptCall).performClick();
        conference(shadowOf(ringing).getNextStartedActivity(), "7001");
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void aCancelledInvitationStopsRinging() {
        CallActivity ringing = invited();
        // When the inviter cancels, the ringing screen closes itself, shows the call-dropped toast
        // and clears the group flag.
        assertEquals("cancelled the invitations to meeting 7001", server.groups.cancel("201"));
        await(ringing::isFinishing);
        assertEquals(app.getString(R.string.call_dropped), ShadowToast.getTextOfLatestToast());
        assertFalse(Session.getIsGroupCall());
    }

    /** A 1:1 call from user 201, accepted and connected. */
    private ServiceController<MeetingService> runningCall() {
        // Overlay permission lets the meeting service draw its call window.
        ShadowSettings.setCanDrawOverlays(true);
        // Every media source reports a 3000 ms duration, so the ringtone player can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        server.calls.call("201", Session.getUserId());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.imgViewAcceptCall).performClick();
        // The accepted call starts MeetingService; it is built from the recorded service intent
        // and given its start command.
        ServiceController<MeetingService> meeting = Robolectric.buildService(MeetingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The call counts as connected once the server's presence shows user 101 as busy.
        await(() -> "busy".equals(server.socket.presence().optJSONObject("users").optString("101")));
        return meeting;
    }

    @Test
    public void aRunningCallTurnedIntoAGroupCallJoinsItsConference() {
        ServiceController<MeetingService> meeting = runningCall();
        assertEquals("turned the call with Asha Menon into meeting 7001", server.groups.convert("201"));
        // The question about joining the group call shows only after the conversion reaches the
        // app over the socket.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting stops the 1:1 meeting service before the conference opens.
        await(() -> shadowOf(meeting.get()).isStoppedBySelf());
        conference(shadowOf(app).getNextStartedActivity(), "7001");
    }

    /** Back pressed while the call is being turned into a group call keeps the call window, and the question still comes. */
    @Test
    public void backWhileTheCallTurnsIntoAGroupCallStillAsks() {
        ServiceController<MeetingService> meeting = runningCall();
        // The broadcast is limited to the app's package, so only the app's own receivers get it.
        app.sendBroadcast(new Intent(SocketService.CHANGE_TO_GROUPCALL).setPackage(app.getPackageName()));
        // Runs the main looper's queued tasks one at a time, at most 100, instead of draining it.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Back is sent to the service's call window through the root of its timer view.
        meeting.get().textTimer.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        server.calls.hangUpAs("201");
        // After the other side hangs up, the question dialog must still appear, although back was
        // pressed during the change.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
