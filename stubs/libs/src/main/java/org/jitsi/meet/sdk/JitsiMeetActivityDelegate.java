/*
 * Stand-in for org.jitsi.meet.sdk.JitsiMeetActivityDelegate of the Jitsi Meet SDK (not served by
 * any registry). Written from its callers in this project. The conference host is not rebuilt:
 * it keeps no state about host activities, so the lifecycle and result calls forwarded to it
 * have nothing to update.
 */
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Intent;

public class JitsiMeetActivityDelegate {

    public static void onHostDestroy(Activity activity) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
