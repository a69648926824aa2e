package com.dorsazo.library.interfaces;

import java.io.File;

/**
 * Callbacks for a recording session; both ends hand back the stethoscope and ECG (null without ECG) WAV files.
 */
public interface EDBaseRecordListener {
    void onRecordTimeEnd(File stethWavFile, File ecgWavFile);
    void onError(Exception error);
    void onDataLoss(File stethWavFile, File ecgWavFile);
}
