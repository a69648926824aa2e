/*
 * Part of the phone stand-in: the OS's download manager. Each request the app enqueued (Robolectric's
 * ShadowDownloadManager holds them) is fetched from its URL to its destination and marked successful
 * (or failed), then the completion broadcast goes out with its id, as the OS sends it.
 */
package stubs.device;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

class Downloads {
    /** The id of the last request handled; the shadow numbers them from 0. */
    private static long handled = -1;

    static void deliver(Context app) {
        ShadowDownloadManager manager = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (DownloadManager.Request request; (request = manager.getRequest(handled + 1)) != null; ) {
            handled++;
            ShadowDownloadManager.ShadowRequest download = Shadow.extract(request);
            File file = new File(download.getDestination().getPath());
            try (InputStream in = new URL(download.getUri().toString()).openStream()) {
                file.getParentFile().mkdirs();
                long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                download.setTotalSize(size);
                download.setBytesSoFar(size);
                download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                System.out.println("(downloaded " + download.getUri() + " to " + file + ", " + size + " bytes)");
            } catch (IOException e) {
                download.setStatus(DownloadManager.STATUS_FAILED);
                System.out.println("(download of " + download.getUri() + " failed: " + e + ")");
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, handled).setPackage(app.getPackageName()));
        }
    }
}
