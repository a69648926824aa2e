/*
 * Stand-in for the OnRenderListener of AndroidPdfViewer (com.github.barteksc.pdfviewer; its only served build
 * needs pdfium's native libraries, which no desktop JVM loads). Written from its callers in this
 * project.
 */
package com.github.barteksc.pdfviewer.listener;

/** Told the page count and page size once a document is first shown. */
public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
