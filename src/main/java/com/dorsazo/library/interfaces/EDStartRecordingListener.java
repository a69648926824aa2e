package com.dorsazo.library.interfaces;

/**
 * Callbacks of a timed recording, besides its end: reasons it could not start.
 */
public interface EDStartRecordingListener extends EDBaseRecordListener {
    void onInvalidInputTime();
    void recordedAudioCurrentlyStreamingToDevice();
    void noStreamFromDevice();
}
