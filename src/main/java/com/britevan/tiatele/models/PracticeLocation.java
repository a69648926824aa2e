package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Practice location list reply. The practice_locations key nests the locations as items of this
 * same type; a spinner shows each location by its name.
 */
public class PracticeLocation {

    @SerializedName("practice_locations")
    private ArrayList<PracticeLocation> practiceLocations;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public ArrayList<PracticeLocation> getPracticeLocations() {
        return practiceLocations;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
