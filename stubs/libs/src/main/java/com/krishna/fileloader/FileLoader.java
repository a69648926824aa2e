/*
 * Stand-in for the FileLoader library (com.krishna.fileloader; not served by any registry): a
 * small working replacement written from its callers in this project.
 */
package com.krishna.fileloader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches an address into a file under the app's files folder ("fileloader") on a background
 * thread, and tells the listener on the main thread. The file is named after the address, so a
 * second load of the same address replaces the first.
 */
public class FileLoader {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 30000;

    private final Context context;
    private String uri;

    private FileLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileLoader with(Context context) {
        return new FileLoader(context);
    }

    public FileLoader load(String uri) {
        this.uri = uri;
        return this;
    }

    public void asFile(final FileRequestListener<File> listener) {
        final FileLoadRequest request = new FileLoadRequest();
        final File folder = new File(context.getFilesDir(), "fileloader");
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final File file = download(uri, folder);
                main.post(() -> listener.onLoad(request, new FileResponse<>(file)));
            } catch (final Exception e) {
                main.post(() -> listener.onError(request, e));
            }
        });
    }

    private static File download(String address, File folder) throws IOException {
        if (address == null || address.isEmpty()) {
            throw new IOException("No address to load");
        }
        String name = Uri.parse(address).getLastPathSegment();
        File target = new File(folder, Integer.toHexString(address.hashCode()) + "_" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_")));
        File partial = new File(folder, target.getName() + ".part");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + address);
                }
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        if (!partial.renameTo(target)) {
            throw new IOException("Cannot write " + target);
        }
        return target;
    }
}
