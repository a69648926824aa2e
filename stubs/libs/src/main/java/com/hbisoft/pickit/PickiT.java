/*
 * Stand-in for the PickiT library (com.hbisoft.pickit; not served by any registry): a small
 * working replacement written from its callers in this project.
 */
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a local file path: a file Uri gives its path at once; a content Uri is
 * copied on a background thread into the cache folder "Temp" under its display name (with the
 * extension of its type when the name has none), and the callbacks report the copy.
 */
public class PickiT {
    private static final String DRIVE_AUTHORITY = "com.google.android.apps.docs";

    private final Context context;
    private final PickiTCallbacks listener;
    private final Activity activity;

    public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /** The API level is taken as given: every level resolves the same way here. */
    public void getPath(Uri uri, int apiLevel) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            listener.PickiTonCompleteListener(uri.getPath(), false, false, true, "");
        } else if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            final boolean driveFile = uri.getAuthority() != null && uri.getAuthority().startsWith(DRIVE_AUTHORITY);
            listener.PickiTonUriReturned();
            listener.PickiTonStartListener();
            new Thread(() -> {
                try {
                    final String path = copyToCache(uri);
                    activity.runOnUiThread(() -> listener.PickiTonCompleteListener(path, driveFile, true, true, ""));
                } catch (final IOException | SecurityException e) {
                    activity.runOnUiThread(() -> listener.PickiTonCompleteListener(null, driveFile, true, false, e.getMessage()));
                }
            }).start();
        } else {
            listener.PickiTonCompleteListener(null, false, false, false, "Unsupported Uri: " + uri);
        }
    }

    private String copyToCache(Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        long size = -1;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        }
        name = new File(name).getName();
        String type = resolver.getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (!name.contains(".") && extension != null) {
            name = name + "." + extension;
        }
        File folder = new File(context.getCacheDir(), "Temp");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File target = new File(folder, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            long copied = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                copied += read;
                if (size > 0) {
                    final int percent = (int) (copied * 100 / size);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        activity.runOnUiThread(() -> listener.PickiTonProgressUpdate(percent));
                    }
                }
            }
        }
        return target.getAbsolutePath();
    }
}
