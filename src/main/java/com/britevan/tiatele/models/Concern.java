package com.britevan.tiatele.models;

/**
 * One concern type of the fetchConcernTypes list.
 */
public class Concern {

    private String type;

    public String getType() {
        return type;
    }
}
