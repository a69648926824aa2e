/*
 * An OkHttp request body that streams one file and reports upload percentage on the main thread.
 * writeTo copies the file into the sink in chunks of up to 2048 bytes, flushing after each one.
 * For each chunk it posts a ProgressUpdater to a main-looper Handler, so onProgressUpdate runs on
 * the UI thread. The flag field lives on the instance and carries over between writes of the same
 * body.
 */
package com.britevan.tiatele.utilities;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private File mFile;
    private UploadCallbacks mListener;
    private String mPath;
    private long total;
    private int flag=0;
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private  int fileCount;



    public interface UploadCallbacks {
        void onProgressTitle(int percentage);
        void onProgressUpdate(int percentage);
        void onFinish();
    }

    public ProgressRequestBody(int fileCount, final File file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
        this.fileCount=fileCount;
    }

    @Override
    public MediaType contentType() {
        // Takes the MIME type from the file path when there is one, and falls back to image/jpeg
        // for a null file or an empty path.
        if(mFile!=null && !TextUtils.isEmpty(mFile.getPath()))
        return MediaType.parse(Utils.getMimeType(mFile.getPath()));
        else
            return MediaType.parse("image/jpeg");

    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }


    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(mFile);
            total = 0;
            long read;

            Handler handler = new Handler(Looper.getMainLooper());
            // read returns -1 at end of file; total accumulates the bytes copied so far in this
            // write.
            while ((read = source.read(bufferedSink.buffer(), DEFAULT_BUFFER_SIZE)) != -1) {
                total += read;
               bufferedSink.flush();
               // Progress is only reported from the second write of the body onwards
               if(flag!=0) {

                   handler.post(new ProgressUpdater(total, mFile.length()));
               }
            }
            // Set only after a complete write, so only later writes of this instance post
            // progress.
            flag=1;
        } finally {
            Util.closeQuietly(source);
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;

        private ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {

                    // E.g. 1024 of 4096 bytes gives 100*1024/4096 = 25; the multiplication is done
                    // in long before the cast, and integer division truncates.
                    mListener.onProgressUpdate((int) (100 * mUploaded / mTotal));

        }
    }
}
