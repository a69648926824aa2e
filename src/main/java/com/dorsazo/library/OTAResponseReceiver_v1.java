package com.dorsazo.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Receives bootloader responses during a firmware update. A response that does not arrive in
 * time is logged as a timeout; cancelTimer stops waiting.
 */
public class OTAResponseReceiver_v1 extends BroadcastReceiver {

    private static final long RESPONSE_TIMEOUT_MS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> android.util.Log.e("OTAResponseReceiver_v1", "Bootloader response timeout");

    @Override
    public void onReceive(Context context, Intent intent) {
        cancelTimer();
        handler.postDelayed(timeout, RESPONSE_TIMEOUT_MS);
    }

    public void cancelTimer() {
        handler.removeCallbacks(timeout);
    }
}
