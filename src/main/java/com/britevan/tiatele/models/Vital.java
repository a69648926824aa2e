package com.britevan.tiatele.models;

/**
 * One reading to upload: title names the vital, value and unit are the reading, with the
 * blood-pressure and oximeter parts on their own and the reading time.
 */
public class Vital {

    private String title;
    private String value;
    private String unit;
    private String systolicValue;
    private String diastolicValue;
    private String pulseRateValue;
    private String spo2Value;
    private String readingTime;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getSystolicValue() {
        return systolicValue;
    }

    public String getDiastolicValue() {
        return diastolicValue;
    }

    public String getPulseRateValue() {
        return pulseRateValue;
    }

    public String getSPO2Value() {
        return spo2Value;
    }

    public String getReadingTime() {
        return readingTime;
    }
}
