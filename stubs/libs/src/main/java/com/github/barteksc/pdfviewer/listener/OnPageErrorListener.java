/*
 * Stand-in for the OnPageErrorListener of AndroidPdfViewer (com.github.barteksc.pdfviewer; its only served build
 * needs pdfium's native libraries, which no desktop JVM loads). Written from its callers in this
 * project.
 */
package com.github.barteksc.pdfviewer.listener;

/** Told which page could not be shown, and why. */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
