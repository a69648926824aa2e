/*
 * Maps a JSON response into six lists of SpinnerPreset, one per part of a medication instruction,
 * each matched by Gson to the key named in its @SerializedName. Getters hand back the stored list
 * itself, so any change a caller makes to it shows in this object.
 */
package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicationSigResponse {

    /**
     * Starts null and stays null when the response lacks this key, so the getter can return null
     * and callers must check before iterating; the same holds for the five lists below.
     */
    @SerializedName("sig_action")
    ArrayList<SpinnerPreset> sigAction = null;

    @SerializedName("sig_dose")
    ArrayList<SpinnerPreset> sigDose = null;

    @SerializedName("sig_route")
    ArrayList<SpinnerPreset> sigRoute = null;

    @SerializedName("sig_dose_unit")
    ArrayList<SpinnerPreset> sigDoseUnit = null;

    @SerializedName("sig_dose_timing")
    ArrayList<SpinnerPreset> sigDoseTiming = null;

    @SerializedName("sig_dose_other")
    ArrayList<SpinnerPreset> sigDoseOther = null;


    public ArrayList<SpinnerPreset> getSigAction() {
        return sigAction;
    }

    public void setSigAction(ArrayList<SpinnerPreset> sigAction) {
        this.sigAction = sigAction;
    }

    public ArrayList<SpinnerPreset> getSigDose() {
        return sigDose;
    }

    public void setSigDose(ArrayList<SpinnerPreset> sigDose) {
        this.sigDose = sigDose;
    }

    public ArrayList<SpinnerPreset> getSigRoute() {
        return sigRoute;
    }

    public void setSigRoute(ArrayList<SpinnerPreset> sigRoute) {
        this.sigRoute = sigRoute;
    }

    public ArrayList<SpinnerPreset> getSigDoseUnit() {
        return sigDoseUnit;
    }

    public void setSigDoseUnit(ArrayList<SpinnerPreset> sigDoseUnit) {
        this.sigDoseUnit = sigDoseUnit;
    }

    public ArrayList<SpinnerPreset> getSigDoseTiming() {
        return sigDoseTiming;
    }

    public void setSigDoseTiming(ArrayList<SpinnerPreset> sigDoseTiming) {
        this.sigDoseTiming = sigDoseTiming;
    }

    public ArrayList<SpinnerPreset> getSigDoseOther() {
        return sigDoseOther;
    }

    public void setSigDoseOther(ArrayList<SpinnerPreset> sigDoseOther) {
        this.sigDoseOther = sigDoseOther;
    }
}
