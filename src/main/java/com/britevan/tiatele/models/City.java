/*
 * Reuses SpinnerPreset unchanged under its own type name for cities.
 */
package com.britevan.tiatele.models;

public class City extends SpinnerPreset {
	
}
