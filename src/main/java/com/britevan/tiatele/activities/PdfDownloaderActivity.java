/*
 * Shows a PDF report inside the app and lets the user save the same file through the system
 * download manager. The PDF address comes from the "pdf_view_url" extra when present. Otherwise it
 * comes from the history presenter, which answers through the PatientHistoryView callbacks with a
 * PatientHistory whose path is stored in visitPdfPath. showPdfData fetches that address to a local
 * file with FileLoader and hands it to the PDFView. The download button enqueues the same address
 * with DownloadManager, and a receiver registered in onCreate and unregistered in onDestroy toasts
 * when a download finishes. visitPdfPath is the one piece of state that both the viewer and the
 * download button read.
 */
package com.britevan.tiatele.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.AppData;
import com.britevan.tiatele.models.PatientHistory;
import com.britevan.tiatele.models.User;
import com.britevan.tiatele.presenters.PatientHistoryPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.PatientHistoryView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class PdfDownloaderActivity extends BaseActivity implements PatientHistoryView {

    private ImageButton imgDownload;
    private PDFView pdfView;
    /**
     * Starts empty and is replaced either from the intent extra or from the presenter response,
     * before showPdfData renders it.
     */
    private String visitPdfPath = "";
    private ProgressBar progressBar;
    /**
     * saveToDisk reports progress through this task after every chunk, so it must be non-null
     * whenever saveToDisk runs.
     */
    private DownloadZipFileTask downloadZipFileTask;
    private PatientHistoryPresenter historyPresenter;
    private TextView txtNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_downloader);
        imgDownload = findViewById(R.id.imgDownload);
        pdfView = findViewById(R.id.pdfView);
        txtNoData = findViewById(R.id.txtNoData);
        progressBar = findViewById(R.id.progressBar);
        historyPresenter = new PatientHistoryPresenter(this);
        // Registered before any download can start so that completion broadcasts reach this
        // screen; onDestroy unregisters it, keeping the register and unregister calls paired over
        // the activity's life.
        registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile();
            }
        });
        // A ready URL skips the server round trip; otherwise fetchPdfData asks the presenter, and
        // its success callback ends up calling showPdfData.
        if (getIntent().hasExtra("pdf_view_url")) {
            visitPdfPath = getIntent().getStringExtra("pdf_view_url");
            showPdfData();
        } else {
            fetchPdfData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Every request carries the session user id. from_history true calls downloadReferralDetails
     * with user_id alone. Otherwise downloadVisitDetails gets prescription_only_id, plus visit_id
     * if present; failing that, visit_id alone; failing both, combined_view=1. Example: extras
     * {visit_id:"7"} give {user_id, visit_id:"7"}.
     */
    private void fetchPdfData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        if (getIntent().hasExtra("from_history") && getIntent().getBooleanExtra("from_history", false)) {
            historyPresenter.downloadReferralDetails(map);
        } else {
            if (getIntent().hasExtra("prescription_only_id")) {
                map.put("prescription_only_id", getIntent().getStringExtra("prescription_only_id"));
                if (getIntent().hasExtra("visit_id")) {
                    map.put("visit_id", getIntent().getStringExtra("visit_id"));
                }
            } else if (getIntent().hasExtra("visit_id")) {
                map.put("visit_id", getIntent().getStringExtra("visit_id"));
            } else {
                // With no identifier the request asks for the combined view rather than one visit.
                map.put("combined_view", "1");
            }
            historyPresenter.downloadVisitDetails(map);
        }
    }

    /**
     * An empty path means there is nothing to show, so the viewer and download button are hidden
     * and the no-data text appears. The spinner is hidden here because otherwise only
     * showPdfData's load callbacks would hide it.
     */
    @Override
    public void onFetchVisitPdfSuccess(PatientHistory patientHistory) {
        visitPdfPath = patientHistory.getVisitPdfPath();
        if (TextUtils.isEmpty(visitPdfPath)) {
            pdfView.setVisibility(View.GONE);
            imgDownload.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            pdfView.setVisibility(View.VISIBLE);
            imgDownload.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            showPdfData();
        }
    }

    /**
     * Handles the referral request exactly as onFetchVisitPdfSuccess handles the visit request;
     * both reach showPdfData only when a path is present.
     */
    @Override
    public void onFetchReferralSuccess(PatientHistory patientHistory) {
        visitPdfPath = patientHistory.getVisitPdfPath();
        if (TextUtils.isEmpty(visitPdfPath)) {
            pdfView.setVisibility(View.GONE);
            imgDownload.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            pdfView.setVisibility(View.VISIBLE);
            imgDownload.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            showPdfData();
        }
    }

    @Override
    public void onSuccessLogin(User user) {

    }

    @Override
    public void onSuccessLoginFailed(User user) {

    }

    /**
     * A presenter failure shows its message and hides the download button and spinner; the
     * viewer's visibility is left unchanged.
     */
    @Override
    public void onError(String errorMessage) {
        super.onError(errorMessage);
        showToast(errorMessage);
        imgDownload.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessResource(AppData appData, boolean status) {

    }

    @Override
    public void onSuccessLocationResource(AppData appData) {

    }

    @Override
    public void onQRCOdeScanSuccess(String userId) {

    }

    @Override
    public void onVerifyUser(User user) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("italysocket", "onStop: ");
    }

    /**
     * Runs saveToDisk on a background thread with the first ResponseBody argument and always
     * returns null. saveToDisk sends (bytes so far, content length) pairs after each chunk, (100,
     * 100) on completion and (-1, -1) on an IOException, and this task relays them to the UI
     * thread.
     */
    private class DownloadZipFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ResponseBody... urls) {
            saveToDisk(urls[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, Long>... progress) {
            Log.d("italysocket", "onProgressUpdate: sasd");
            // The percentage is logged only when the first value is 100 and the second is
            // positive; the completion pair (100, 100) gives 100 / 100 * 100 = 100.
            if (progress[0].first == 100 && progress[0].second > 0)
                Log.d("italysocket", "onProgressUpdate: " + (int) ((double) progress[0].first / (double) progress[0].second * 100));
            if (progress[0].first == -1) {
            }
        }

        /**
         * Gives saveToDisk, which runs inside doInBackground, a way to reach the protected
         * publishProgress.
         */
        public void doProgress(Pair<Integer, Long> progressDetails) {
            publishProgress(progressDetails);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    /**
     * FileLoader fetches visitPdfPath and returns a local File in onLoad. The PDFView then renders
     * that file from page 0 with vertical swiping, double-tap zoom and annotations, and paints
     * pages it cannot render white. Both callbacks hide the progress bar, so it stays visible
     * until the load ends either way.
     */
    private void showPdfData() {
        FileLoader.with(this)
                .load(visitPdfPath)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest request, FileResponse<File> response) {
                        Log.d("italysocket", "onLoad: ");
                        progressBar.setVisibility(View.GONE);
                        File pdfFile = response.getBody();
                        pdfView.fromFile(pdfFile)
                                .password(null)
                                .defaultPage(0)
                                .enableSwipe(true)
                                .swipeHorizontal(false)
                                .enableDoubletap(true)
                                .onDraw(new OnDrawListener() {
                                    @Override
                                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                                    }
                                })
                                .onPageError(new OnPageErrorListener() {
                                    @Override
                                    public void onPageError(int page, Throwable t) {
                                        Log.d("italysocket", "onPageError: ");
                                    }
                                })
                                .onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {
                                        Log.d("italysocket", "onPageChanged: ");
                                    }
                                })
                                .onTap(new OnTapListener() {
                                    @Override
                                    public boolean onTap(MotionEvent e) {
                                        // Returning false leaves the tap unconsumed by this
                                        // listener.
                                        return false;
                                    }
                                })
                                .onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                                    }
                                })
                                .enableAnnotationRendering(true)
                                .invalidPageColor(Color.WHITE)
                                .load();
                    }

                    @Override
                    public void onError(FileLoadRequest request, Throwable t) {
                        Log.d("italysocket", "onError: ");
                        progressBar.setVisibility(View.GONE);
                        // A failed fetch leaves the viewer empty and only shows the generic
                        // loading-error toast.
                        showToast(getResources().getString(R.string.loading_error));
                    }
                });
    }

    /**
     * Gives visitPdfPath to the system DownloadManager rather than copying the file FileLoader
     * already fetched. The download is allowed over Wi-Fi or mobile data but not while roaming.
     * Its MIME type comes from Utils.getMimeType, it shows a notification during and after the
     * download, and it is saved as Downloads/<app name>/<current date>.pdf. The "downloading"
     * toast appears even if the service lookup returns null and nothing is enqueued.
     */
    private void downloadFile() {
        showToast(getResources().getString(R.string.downloading));
        Uri uri = Uri.parse(visitPdfPath);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setMimeType(Utils.getMimeType(uri.toString()));
        request.setTitle(getResources().getString(R.string.app_name));
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + getResources().getString(R.string.app_name) + "/" + Utils.getCurrentDate() + ".pdf");
        if (manager != null) {
            manager.enqueue(request);
        }
    }

    /**
     * Shows the completion toast for every ACTION_DOWNLOAD_COMPLETE broadcast it receives; the
     * download id it reads is not compared with the one enqueued.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                showToast(getResources().getString(R.string.download_completed));
            }
        }
    };

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Streams the body to external storage in 4096-byte chunks and reports the running total
     * against contentLength after each write. Example: a 10000-byte body whose reads fill the
     * buffer reports (4096, 10000), (8192, 10000) and (10000, 10000), then (100, 100) after the
     * flush.
     */
    private void saveToDisk(ResponseBody body) {
        try {
            File destinationFile = new File(Environment.getExternalStorageDirectory() + "/" + "TiateleHub");
            File downloadFile = new File(destinationFile + Utils.getCurrentDate() + ".pdf");
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];
                int currentProgressCount = 0;
                long fileSize = body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(downloadFile);

                int read;
                while ((read = inputStream.read(fileReader)) != -1) {
                    outputStream.write(fileReader, 0, read);
                    currentProgressCount += read;
                    Pair<Integer, Long> pairs = new Pair<>(currentProgressCount, fileSize);
                    downloadZipFileTask.doProgress(pairs);
                }

                outputStream.flush();
                Pair<Integer, Long> pairs = new Pair<>(100, 100L);
                downloadZipFileTask.doProgress(pairs);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // The pair (-1, -1) marks failure to the task.
                Pair<Integer, Long> pairs = new Pair<>(-1, -1L);
                downloadZipFileTask.doProgress(pairs);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the permission is not yet granted it is requested, with the same call whether or not a
     * rationale should be shown.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            //This is called if user has denied the permission before
            //In this case I am just asking the permission again
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_denied),
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The decision re-checks the first requested permission instead of reading grantResults.
        // The granted toast appears only for request code 101, while the denied toast appears for
        // any code.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            //If permission is granted
            if (requestCode == 101) {
                //Displaying a toast
                Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
            }
        } else {
            //Displaying another toast if permission is not granted
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }
}
