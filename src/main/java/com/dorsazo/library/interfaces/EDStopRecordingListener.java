/*
 * Outcomes of stopping a recording: nothing recorded, the two recording files, or an invalid WAV.
 */
package com.dorsazo.library.interfaces;

import java.io.File;

public interface EDStopRecordingListener {

    void onNoRecordsFound();
    void onSuccess(File stethRecording, File ecgRecording);
    void onWavFileInvalid();
}
