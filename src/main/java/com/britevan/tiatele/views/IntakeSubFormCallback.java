/*
 * A single abstract callback that every implementer must supply to be told a save finished.
 */
package com.britevan.tiatele.views;

public interface IntakeSubFormCallback {
    void onSaved();
}
