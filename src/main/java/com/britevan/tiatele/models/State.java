/*
 * Adds nothing to SpinnerPreset, so it shares all its fields, JSON keys and parcel format.
 */
package com.britevan.tiatele.models;

public class State extends SpinnerPreset{
}
