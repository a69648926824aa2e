/*
 * Shows a chat attachment full-screen, either as a zoomable image loaded by Glide or as a PDF that
 * FileLoader downloads and PDFView renders. onCreate reads the "filePath" and "isChatPDF" extras
 * and picks one path. Each path shows the progress bar, hides the other viewer, and hides the
 * progress bar again from its own load callbacks. The close button only finishes the activity.
 */
package com.britevan.tiatele.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.google.android.material.button.MaterialButton;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;
import com.britevan.tiatele.R;
import com.britevan.tiatele.utilities.TouchImageView;

import java.io.File;

public class ChatPDFImageViewActivity extends BaseActivity {

    private PDFView pdfView;
    /**
     * Stays null when the intent has no "filePath" extra, and is passed unchanged to Glide or
     * FileLoader.
     */
    private String filePath;
    private TouchImageView imageViews;
    private ProgressBar progressBar;
    private MaterialButton btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_pdfimage_view);
        pdfView = findViewById(R.id.pdfView);
        btnClose = findViewById(R.id.btnClose);
        progressBar = findViewById(R.id.progressBar);
        imageViews = findViewById(R.id.imageViews);
        btnClose.setOnClickListener(view -> finish());
        if (getIntent().hasExtra("filePath")) {
            filePath = getIntent().getStringExtra("filePath");
        }
        // Only an explicit true flag selects the PDF path; a missing extra or false falls back to
        // the image viewer.
        if (getIntent().hasExtra("isChatPDF") && getIntent().getBooleanExtra("isChatPDF", false)) {
            showPdfData();
        } else {
            showImage();
        }
    }

    /**
     * Makes the image viewer visible and starts an asynchronous Glide load into it, with the
     * listener clearing the progress bar on either outcome.
     */
    private void showImage() {
        progressBar.setVisibility(View.VISIBLE);
        imageViews.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);
        Glide.with(this)
                .load(filePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        showToast(getResources().getString(R.string.loading_error));
                        // Returning false from both listener methods lets Glide go on with its
                        // default handling, so the target still receives the drawable or error
                        // state; the listener only adds the progress and toast side effects.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageViews);
    }

    /**
     * Downloads the PDF at filePath to a local File, then hands that File to PDFView inside the
     * success callback, so rendering never starts before the download has finished.
     */
    private void showPdfData() {
        progressBar.setVisibility(View.VISIBLE);
        imageViews.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        FileLoader.with(this)
                .load(filePath)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest request, FileResponse<File> response) {
                        Log.d("italysocket", "onLoad: ");
                        // The spinner is hidden as soon as the download succeeds, before PDFView
                        // has rendered any page.
                        progressBar.setVisibility(View.GONE);
                        File pdfFile = response.getBody();
                        // Opens with no password on the first page, with vertical swiping,
                        // double-tap zoom and annotation rendering; pages that fail to render are
                        // drawn white.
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
                                        // Called once per failing page, so a document with several
                                        // bad pages raises several toasts.
                                        Log.d("italysocket", "onPageError: ");
                                        showToast(getResources().getString(R.string.loading_error));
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
                        Log.e("italysocket", "onError: ", t);
                        // A failed download hides the progress bar and raises a toast, and the PDF
                        // view is left empty.
                        progressBar.setVisibility(View.GONE);
                        showToast(getResources().getString(R.string.loading_error));
                    }
                });
    }
}
