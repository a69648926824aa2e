/*
 * Stand-in for the OnDrawListener of AndroidPdfViewer (com.github.barteksc.pdfviewer; its only served build
 * needs pdfium's native libraries, which no desktop JVM loads). Written from its callers in this
 * project.
 */
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

/** Lets the caller draw over the page that is shown. */
public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
