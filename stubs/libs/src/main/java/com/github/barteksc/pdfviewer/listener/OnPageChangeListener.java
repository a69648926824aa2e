/*
 * Stand-in for the OnPageChangeListener of AndroidPdfViewer (com.github.barteksc.pdfviewer; its only served build
 * needs pdfium's native libraries, which no desktop JVM loads). Written from its callers in this
 * project.
 */
package com.github.barteksc.pdfviewer.listener;

/** Told the page shown (from 0) and the page count, after loading and after each page change. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
