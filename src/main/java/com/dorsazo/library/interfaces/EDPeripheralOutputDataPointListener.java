/*
 * Callbacks that push ECG and audio samples as short arrays, a keyed map of arrays or raw bytes,
 * and signal a received recording command.
 */
package com.dorsazo.library.interfaces;

import java.util.HashMap;

public interface EDPeripheralOutputDataPointListener {
    void deviceOutputtedECGDataPoint(short[] point);
    void deviceOutputtedAudioDataPoint(short[] point);
    void deviceOutputtedData(HashMap<String, short[]> firmDataDictionary);
    void deviceOutputtedECGByte(byte[] byteECGData);
    void deviceOutputtedAudioByte(byte[] byteAudioData);
    void onRecordingCommandReceived();
}
