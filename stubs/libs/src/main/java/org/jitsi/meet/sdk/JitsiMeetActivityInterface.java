/*
 * Stand-in for org.jitsi.meet.sdk.JitsiMeetActivityInterface of the Jitsi Meet SDK (not served by
 * any registry). Written from its callers in this project: an activity that hosts a conference
 * and lets the host ask for permissions through it.
 */
package org.jitsi.meet.sdk;

import com.facebook.react.modules.core.PermissionListener;

public interface JitsiMeetActivityInterface {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
