/*
 * Stand-in for org.jitsi.meet.sdk.JitsiMeetConferenceOptions of the Jitsi Meet SDK (not served by
 * any registry). Written from its callers in this project. The options travel to the conference
 * screen as an intent extra, so they are serializable.
 */
package org.jitsi.meet.sdk;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The conference to join: its room, the user, whether camera and microphone start muted, whether
 * the welcome page shows, and named feature switches.
 */
public class JitsiMeetConferenceOptions implements Serializable {

    private String room;
    private JitsiMeetUserInfo userInfo;
    private boolean videoMuted;
    private boolean audioMuted;
    private boolean welcomePageEnabled;
    private final HashMap<String, Boolean> featureFlags = new HashMap<>();

    private JitsiMeetConferenceOptions() {
    }

    public String getRoom() {
        return room;
    }

    public JitsiMeetUserInfo getUserInfo() {
        return userInfo;
    }

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            options.userInfo = userInfo;
            return this;
        }

        public Builder setVideoMuted(boolean videoMuted) {
            options.videoMuted = videoMuted;
            return this;
        }

        public Builder setAudioMuted(boolean audioMuted) {
            options.audioMuted = audioMuted;
            return this;
        }

        public Builder setWelcomePageEnabled(boolean welcomePageEnabled) {
            options.welcomePageEnabled = welcomePageEnabled;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            options.featureFlags.put(flag, value);
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}
