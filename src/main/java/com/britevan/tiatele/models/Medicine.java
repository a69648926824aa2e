package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One medicine of the medicine search; the search answer holds the found ones in its list.
 */
public class Medicine {

    @SerializedName("medicine_name")
    private String medicineName;
    @SerializedName("chemical_name")
    private String chemicalName;
    @SerializedName("medicine_list")
    private ArrayList<Medicine> medicineList;

    public String getMedicineName() {
        return medicineName;
    }

    public String getChemicalName() {
        return chemicalName;
    }

    public ArrayList<Medicine> getMedicineList() {
        return medicineList;
    }
}
