package com.britevan.tiatele.activities;

import com.britevan.tiatele.Sessions.Session;

import org.jitsi.meet.sdk.JitsiMeetActivity;

/**
 * Group video call room: the conference host, opened with the
 * "org.jitsi.meet.CONFERENCE" action and the room's options. Leaving ends the group call, so that
 * later calls are taken again.
 */
public class JitsyVideoViewActivity extends JitsiMeetActivity {

    @Override
    public void leave() {
        Session.setIsCalling(false);
        Session.setIsGroupCall(false);
        super.leave();
    }
}
