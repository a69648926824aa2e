/*
 * Moves audio and ECG samples from the device thread into two FIFO queues, and hands them out to a
 * DynamicWaveformView at the pace of the sampling rates. Per frame, a caller asks how many samples
 * the time since the last updateTime call is worth, checks that the queue holds that many, fetches
 * them, and then records the frame time with updateTime. Queue access is synchronized because
 * ArrayDeque is not thread-safe.
 */
package com.britevan.tiatele.eko.data;

import com.britevan.tiatele.eko.DynamicWaveformView;
import com.britevan.tiatele.eko.GlobalConstants;

import java.util.ArrayDeque;

/**
 * Buffers the samples that arrive from the device thread and hands the waveform, frame by frame,
 * as many as the elapsed time calls for at the sampling rates.
 */
public class DataCoordinator {

    private final ArrayDeque<Short> audioPoints = new ArrayDeque<>();
    private final ArrayDeque<Short> ecgPoints = new ArrayDeque<>();
    /**
     * While this is -1, no frame has been recorded, and every count is 0.
     */
    private int lastFrameTimeMs = -1;

    public synchronized void addAudioPoints(short[] points) {
        for (short point : points) {
            audioPoints.add(point);
        }
    }

    public synchronized void addECGPoints(short[] points) {
        for (short point : points) {
            ecgPoints.add(point);
        }
    }

    public int getNumAudioSamplesToFetch(int frameTimeMs) {
        return samplesSince(frameTimeMs, GlobalConstants.AUDIO_SAMPLING_RATE);
    }

    public int getNumECGSamplesToFetch(int frameTimeMs) {
        return samplesSince(frameTimeMs, GlobalConstants.ECG_SAMPLING_RATE);
    }

    private int samplesSince(int frameTimeMs, int rate) {
        if (lastFrameTimeMs < 0) {
            return 0;
        }
        // The long cast keeps the product from overflowing int. For example, 20 ms elapsed at a
        // rate of 4000 gives 20 * 4000 / 1000 = 80 samples; remainders are dropped.
        return (int) ((long) (frameTimeMs - lastFrameTimeMs) * rate / 1000);
    }

    public synchronized boolean audioSourceReady(int numSamples) {
        return audioPoints.size() >= numSamples;
    }

    public synchronized boolean ecgSourceReady(int numSamples) {
        return ecgPoints.size() >= numSamples;
    }

    public synchronized void fetchAudioPoints(DynamicWaveformView view, int numSamples) {
        // Stops early if the queue empties, so the view may get fewer than numSamples.
        for (int i = 0; i < numSamples && !audioPoints.isEmpty(); i++) {
            view.addAudioPoint(audioPoints.poll());
        }
    }

    public synchronized void fetchECGPoints(DynamicWaveformView view, int numSamples) {
        for (int i = 0; i < numSamples && !ecgPoints.isEmpty(); i++) {
            view.addECGPoint(ecgPoints.poll());
        }
    }

    public void updateTime(int frameTimeMs) {
        lastFrameTimeMs = frameTimeMs;
    }
}
