package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of fetchViralMaster, which holds the symptom list, and one symptom of it. Map id "10" is
 * the travel question.
 */
public class CovidSymptoms {

    @SerializedName("viral_map_name")
    private String name;
    @SerializedName("viral_map_id")
    private String mapId;
    @SerializedName("viral_master_id")
    private String masterId;
    @SerializedName("symptoms")
    private ArrayList<CovidSymptoms> symptomsArrayList;

    public String getName() {
        return name;
    }

    public String getMapId() {
        return mapId;
    }

    public String getMasterId() {
        return masterId;
    }

    public ArrayList<CovidSymptoms> getSymptomsArrayList() {
        return symptomsArrayList;
    }
}
