/*
 * Stand-in for the OnTapListener of AndroidPdfViewer (com.github.barteksc.pdfviewer; its only served build
 * needs pdfium's native libraries, which no desktop JVM loads). Written from its callers in this
 * project.
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/** Told of a tap on the view; returns true when it handled the tap. */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
