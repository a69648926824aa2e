/*
 * A SpinnerPreset subtype that adds no fields or behaviour of its own.
 */
package com.britevan.tiatele.models;

public class OtherValue  extends SpinnerPreset {

    public OtherValue() {
    }
}
