/*
 * Keeps the latest three seconds of audio samples and of ECG samples in two ring buffers, and
 * draws each as a line across the full width with the oldest sample at the left. init sets the
 * colours and stroke width and zeroes both buffers. addAudioPoint and addECGPoint write at each
 * buffer's head, and onDraw reads from that head. Those methods and reset are synchronized on the
 * view, so a sample writer and a UI-thread draw never see a head half-moved.
 */
package com.britevan.tiatele.eko;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scrolling trace of the stethoscope stream: audio in the upper half, ECG in the lower half.
 * Points are added by DataCoordinator and drawn on the next invalidate.
 */
public class DynamicWaveformView extends View {

    /**
     * Three seconds at each sampling rate, so the width always spans that much time.
     */
    private static final int AUDIO_POINTS = GlobalConstants.AUDIO_SAMPLING_RATE * 3;
    private static final int ECG_POINTS = GlobalConstants.ECG_SAMPLING_RATE * 3;

    private final short[] audio = new short[AUDIO_POINTS];
    private final short[] ecg = new short[ECG_POINTS];
    /**
     * Index of the next slot to write; once the buffer has wrapped it is also the oldest sample.
     */
    private int audioHead;
    private int ecgHead;
    private final Paint audioPaint = new Paint();
    private final Paint ecgPaint = new Paint();
    private boolean ready;

    public DynamicWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        audioPaint.setColor(Color.BLUE);
        ecgPaint.setColor(Color.RED);
        refreshPaint();
        reset();
        ready = true;
    }

    public synchronized void reset() {
        java.util.Arrays.fill(audio, (short) 0);
        java.util.Arrays.fill(ecg, (short) 0);
        audioHead = 0;
        ecgHead = 0;
    }

    public boolean isReady() {
        return ready;
    }

    public void refreshPaint() {
        // Density is pixels per dp, so each stroke is one dp wide on any screen.
        float width = getResources().getDisplayMetrics().density;
        audioPaint.setStrokeWidth(width);
        ecgPaint.setStrokeWidth(width);
    }

    public synchronized void addAudioPoint(short point) {
        audio[audioHead] = point;
        // Wraps to 0 after the last slot, overwriting the oldest sample.
        audioHead = (audioHead + 1) % AUDIO_POINTS;
    }

    public synchronized void addECGPoint(short point) {
        ecg[ecgHead] = point;
        ecgHead = (ecgHead + 1) % ECG_POINTS;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each trace gets half the height, centred at one quarter and three quarters, and may
        // swing a quarter of the height either way.
        float half = getHeight() / 2f;
        drawTrace(canvas, audio, audioHead, half / 2f, half / 2f, audioPaint);
        drawTrace(canvas, ecg, ecgHead, half + half / 2f, half / 2f, ecgPaint);
    }

    private void drawTrace(Canvas canvas, short[] points, int head, float middle, float scale, Paint paint) {
        float step = (float) getWidth() / points.length;
        float lastY = middle;
        for (int i = 0; i < points.length; i++) {
            // With a height of 400, the audio trace has a middle of 100 and a scale of 100, so
            // Short.MAX_VALUE draws at y 0 and 0 draws at y 100.
            float y = middle - points[(head + i) % points.length] * scale / Short.MAX_VALUE;
            // A segment needs two points, so the first sample only sets lastY.
            if (i > 0) {
                canvas.drawLine((i - 1) * step, lastY, i * step, y, paint);
            }
            lastY = y;
        }
    }
}
