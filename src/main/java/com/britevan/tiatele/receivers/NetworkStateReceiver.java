package com.britevan.tiatele.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.britevan.tiatele.app.TiaPerpheralApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells its listeners whether the network is up, on each connectivity change and, as the sticky
 * connectivity broadcast would, once for the current state when a listener is added.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final Set<NetworkStateReceiverListener> listeners = new HashSet<>();

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = isConnected(context);
        for (NetworkStateReceiverListener listener : new HashSet<>(listeners)) {
            notifyState(listener, connected);
        }
    }

    /**
     * The current state reaches the new listener from the main looper, after the caller's own
     * set-up has run.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                notifyState(listener, isConnected(TiaPerpheralApp.getAppContext()));
            }
        });
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener, boolean connected) {
        if (connected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }

    private boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
