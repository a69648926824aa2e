/*
 * Streams one recording's decoded audio and optional ECG bytes into two temporary WAV files,
 * reserving an empty 44-byte header at the start of each and filling it in only at finish, once
 * the data sizes are known. writeBytes appends under the object's lock and keeps running byte
 * counts. The first write error, or the audio count reaching the target, fires the listener a
 * single time. finish closes both streams, writes the headers and rethrows any stored write error.
 */
package com.dorsazo.library;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the decoded stream of one recording into WAV files: audio at 4000 Hz and, for a Duo,
 * ECG at 500 Hz, both signed 16-bit mono. A timed recording tells its listener once the audio
 * holds the asked length.
 */
public class EDRecordStreamManager {

    interface Listener {
        void onRecordingComplete(EDRecordStreamManager manager);
    }

    static final int AUDIO_SAMPLE_RATE = 4000;
    static final int ECG_SAMPLE_RATE = 500;
    private static final int HEADER_SIZE = 44;

    private final File audioFile;
    private final File ecgFile;
    private final long targetAudioBytes;
    private final Listener listener;
    private FileOutputStream audioStream;
    private FileOutputStream ecgStream;
    private long audioBytes;
    private long ecgBytes;
    private boolean finished;
    private boolean completeNotified;
    private IOException writeError;

    EDRecordStreamManager(File directory, float seconds, Listener listener) throws IOException {
        directory.mkdirs();
        audioFile = File.createTempFile("audio", ".wav", directory);
        ecgFile = File.createTempFile("ecg", ".wav", directory);
        // Seconds become samples, truncated, then two bytes each: 2.5 s gives 10000 samples and
        // 20000 bytes. Zero or negative seconds give a target of 0 or less, so the listener is
        // only called on a write error.
        targetAudioBytes = (long) (seconds * AUDIO_SAMPLE_RATE) * 2;
        this.listener = listener;
        audioStream = new FileOutputStream(audioFile);
        ecgStream = new FileOutputStream(ecgFile);
        // Zero-filled placeholder so the data starts at byte 44; writeHeader later overwrites it
        // in place.
        audioStream.write(new byte[HEADER_SIZE]);
        ecgStream.write(new byte[HEADER_SIZE]);
    }

    public synchronized void writeBytes(byte[] audio, byte[] ecg) {
        // After finish or a failed write, further data is silently dropped, which keeps the byte
        // counts equal to what the files hold.
        if (finished || writeError != null) {
            return;
        }
        try {
            audioStream.write(audio);
            audioBytes += audio.length;
            if (ecg != null) {
                ecgStream.write(ecg);
                ecgBytes += ecg.length;
            }
        } catch (IOException e) {
            e.printStackTrace();
            writeError = e;
        }
        // completeNotified keeps this to one call. The listener runs while this object's lock is
        // held.
        if ((writeError != null || (targetAudioBytes > 0 && audioBytes >= targetAudioBytes)) && listener != null && !completeNotified) {
            completeNotified = true;
            listener.onRecordingComplete(this);
        }
    }

    boolean hasData() {
        return audioBytes > 0;
    }

    /**
     * Closes the files and writes their headers. Returns the audio file and the ECG file, the
     * latter null when no ECG arrived.
     */
    synchronized File[] finish() throws IOException {
        // A second call neither closes nor rewrites anything; it returns the same files or
        // rethrows the same error.
        if (!finished) {
            finished = true;
            audioStream.close();
            ecgStream.close();
            writeHeader(audioFile, audioBytes, AUDIO_SAMPLE_RATE);
            writeHeader(ecgFile, ecgBytes, ECG_SAMPLE_RATE);
        }
        if (writeError != null) {
            throw writeError;
        }
        // The ECG file is still created on disk with only a header when null is returned for it.
        return new File[]{audioFile, ecgBytes > 0 ? ecgFile : null};
    }

    private static void writeHeader(File file, long dataSize, int sampleRate) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        putString(header, 0, "RIFF");
        // RIFF chunk size counts everything after its first 8 bytes: the data plus the other 36
        // header bytes.
        putInt(header, 4, (int) (dataSize + 36));
        putString(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        // Format tag 1 is PCM; offset 22 sets one channel.
        header[20] = 1;
        header[22] = 1;
        putInt(header, 24, sampleRate);
        // Byte rate is rate times 2 for 16-bit mono: 4000 Hz gives 8000 bytes per second. Offset
        // 32 is the 2-byte block align.
        putInt(header, 28, sampleRate * 2);
        header[32] = 2;
        header[34] = 16;
        putString(header, 36, "data");
        putInt(header, 40, (int) dataSize);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(0);
            raf.write(header);
        }
    }

    private static void putString(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Writes the low byte first, as WAV headers are little-endian.
     */
    private static void putInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
