package com.britevan.tiatele.utilities;

import android.text.TextUtils;
import android.util.Log;

import com.britevan.tiatele.Sessions.Session;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Measures the download speed by fetching the app's server address, and stores it in kbps as an
 * integer string with Session.setNetworkSpeed. One measurement runs at a time.
 */
public class NetworkSpeedCheck {

    private final OkHttpClient client = new OkHttpClient();
    private boolean running = false;

    public synchronized void downloadInfo() {
        String url = Session.getBaseUrl();
        if (running || TextUtils.isEmpty(url)) {
            return;
        }
        running = true;
        final long start = System.currentTimeMillis();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("NetworkSpeedCheck", "downloadInfo: " + e.getMessage());
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                long bytes = 0;
                try (InputStream in = response.body().byteStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes += read;
                    }
                    long millis = Math.max(1, System.currentTimeMillis() - start);
                    // bits per millisecond is kilobits per second
                    Session.setNetworkSpeed(String.valueOf(bytes * 8 / millis));
                } catch (IOException e) {
                    Log.e("NetworkSpeedCheck", "downloadInfo: " + e.getMessage());
                } finally {
                    response.close();
                    finish();
                }
            }
        });
    }

    private synchronized void finish() {
        running = false;
    }
}
