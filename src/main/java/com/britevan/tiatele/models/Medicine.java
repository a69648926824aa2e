package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * One medicine of the medicine search.
 */
public class Medicine {

    @SerializedName("medicine_name")
    private String medicineName;
    @SerializedName("chemical_name")
    private String chemicalName;

    public String getMedicineName() {
        return medicineName;
    }

    public String getChemicalName() {
        return chemicalName;
    }
}
