package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of fetchCountryList: the countries as id/name presets.
 */
public class Country {

    @SerializedName("country_list")
    private ArrayList<SpinnerPreset> spinnerPresets;

    public ArrayList<SpinnerPreset> getSpinnerPresets() {
        return spinnerPresets;
    }
}
