package com.britevan.tiatele.utilities;

import android.content.Context;
import android.net.Uri;

/**
 * File helpers for picked documents.
 */
public class FileUtils {

    /**
     * The readable file path of a picked Uri, as FileDatas.getPath resolves it.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return FileDatas.getPath(context, uri);
    }
}
