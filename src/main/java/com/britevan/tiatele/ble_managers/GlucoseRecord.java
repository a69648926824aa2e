package com.britevan.tiatele.ble_managers;

import java.util.Calendar;

/**
 * One record of a glucose meter, as decoded from a Glucose Measurement.
 */
public class GlucoseRecord {

    public static final int UNIT_KGPL = 0;
    public static final int UNIT_MOLPL = 1;

    protected int sequenceNumber;
    protected Calendar time;
    /**
     * Minutes added to the base time.
     */
    protected int timeOffset;
    /**
     * In kg/L or mol/L, as given by unit.
     */
    protected float glucoseConcentration;
    protected int unit;
    protected int type;
    protected int sampleLocation;
    protected int status;

    public float getGlucoseConcentration() {
        return glucoseConcentration;
    }

    /**
     * 0 for kg/L, 1 for mol/L.
     */
    public int getUnit() {
        return unit;
    }
}
