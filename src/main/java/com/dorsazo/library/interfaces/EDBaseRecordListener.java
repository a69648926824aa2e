package com.dorsazo.library.interfaces;

import java.io.File;

/**
 * Callbacks for a recording session; both ends hand back the ECG and stethoscope WAV files.
 */
public interface EDBaseRecordListener {
    void onRecordTimeEnd(File ecgWavFile, File stethWavFile);
    void onError(Exception error);
    void onDataLoss(File ecgWavFile, File stethWavFile);
}
