package com.britevan.tiatele.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for one of the three servers, from the address stored now:
 * "" the default server (Session server_url), "node" the node server (Session node_url) and
 * "resource" the resource server (string resource resource_server_url), which hands out the
 * other two addresses.
 */
public class TiaPerpheralAPIClient {

    public static Retrofit getClient(String key) {
        String baseUrl;
        if (key.equals("node")) {
            baseUrl = Session.getNodeUrl();
        } else if (key.equals("resource")) {
            baseUrl = TiaPerpheralApp.getAppContext().getString(R.string.resource_server_url);
        } else {
            baseUrl = Session.getBaseUrl();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies reach the screens on the main thread, as Retrofit does by itself on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
