package com.dorsazo.library;

/**
 * Mains-hum filter for the 500 Hz ECG channel: a notch at 50 or 60 Hz (second-order IIR).
 */
public class EDECGFilter {

    public enum MainsFilterType {
        SixtyHz,
        FiftyHz
    }

    private static final double SAMPLE_RATE = 500.0;
    private static final double POLE_RADIUS = 0.95;

    private double b1;
    private double a1;
    private double x1, x2, y1, y2;

    public EDECGFilter() {
        setMainsFilterType(MainsFilterType.SixtyHz);
    }

    public void setMainsFilterType(MainsFilterType type) {
        double frequency = type == MainsFilterType.FiftyHz ? 50.0 : 60.0;
        double cos = Math.cos(2 * Math.PI * frequency / SAMPLE_RATE);
        b1 = -2 * cos;
        a1 = -2 * POLE_RADIUS * cos;
        x1 = x2 = y1 = y2 = 0;
    }

    public double filterSample(short sample) {
        double y = sample + b1 * x1 + x2 - a1 * y1 - POLE_RADIUS * POLE_RADIUS * y2;
        x2 = x1;
        x1 = sample;
        y2 = y1;
        y1 = y;
        return y;
    }
}
