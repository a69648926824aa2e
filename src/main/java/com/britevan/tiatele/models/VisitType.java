package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Visit subtype reply. The visittypes key nests the subtypes as items of this same type.
 */
public class VisitType {

    @SerializedName("visittypes")
    private ArrayList<VisitType> visittypes;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public ArrayList<VisitType> getVisittypes() {
        return visittypes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
