/*
 * Stand-in for org.jitsi.meet.sdk.JitsiMeetUserInfo of the Jitsi Meet SDK (not served by any
 * registry). Written from its callers in this project.
 */
package org.jitsi.meet.sdk;

import java.io.Serializable;

/**
 * Who joins a conference, as the other participants see them.
 */
public class JitsiMeetUserInfo implements Serializable {

    private String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
