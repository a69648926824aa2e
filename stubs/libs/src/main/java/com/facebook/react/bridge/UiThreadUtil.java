/*
 * Stand-in for com.facebook.react.bridge.UiThreadUtil, shipped with the Jitsi Meet SDK's React
 * Native host (not served by any registry). Written from its callers in this project.
 */
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {

    /** Runs the task now when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
