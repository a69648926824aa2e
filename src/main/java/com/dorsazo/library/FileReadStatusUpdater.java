/*
 * Callback that reports file-reading progress as a percentage.
 */
package com.dorsazo.library;

interface FileReadStatusUpdater
{
    void onFileReadProgressUpdate(int progressPercent);
}
