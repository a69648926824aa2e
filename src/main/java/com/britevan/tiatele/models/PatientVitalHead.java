/*
 * Holds six vital histories, each a list of VitalData, filled by Gson from one JSON object and
 * passed between Android components as a Parcelable. writeToParcel writes the six lists in a fixed
 * order, and the Parcel constructor reads them back in that order through VitalData.CREATOR.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Vital history of a patient, one list per vital, latest reading first.
 */
public class PatientVitalHead implements Parcelable {

    @SerializedName("height")
    private ArrayList<VitalData> heightList;
    @SerializedName("weight")
    private ArrayList<VitalData> weightList;
    /**
     * The JSON key bp fills bpList; each list is null when its key is absent from the reply.
     */
    @SerializedName("bp")
    private ArrayList<VitalData> bpList;
    @SerializedName("temperature")
    private ArrayList<VitalData> temperatureList;
    @SerializedName("pulse")
    private ArrayList<VitalData> pulseList;
    @SerializedName("glucose")
    private ArrayList<VitalData> glucoseList;

    public PatientVitalHead() {
    }

    public ArrayList<VitalData> getHeightList() {
        return heightList;
    }

    public ArrayList<VitalData> getWeightList() {
        return weightList;
    }

    public ArrayList<VitalData> getBpList() {
        return bpList;
    }

    public ArrayList<VitalData> getTemperatureList() {
        return temperatureList;
    }

    public ArrayList<VitalData> getPulseList() {
        return pulseList;
    }

    public ArrayList<VitalData> getGlucoseList() {
        return glucoseList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null, so a vital missing from the
        // reply stays missing after parcelling.
        dest.writeTypedList(this.heightList);
        dest.writeTypedList(this.weightList);
        dest.writeTypedList(this.bpList);
        dest.writeTypedList(this.temperatureList);
        dest.writeTypedList(this.pulseList);
        dest.writeTypedList(this.glucoseList);
    }

    protected PatientVitalHead(Parcel in) {
        // All six lists share one element type, so a reordered read would not fail; it would
        // silently swap histories, giving weights as heights for instance.
        this.heightList = in.createTypedArrayList(VitalData.CREATOR);
        this.weightList = in.createTypedArrayList(VitalData.CREATOR);
        this.bpList = in.createTypedArrayList(VitalData.CREATOR);
        this.temperatureList = in.createTypedArrayList(VitalData.CREATOR);
        this.pulseList = in.createTypedArrayList(VitalData.CREATOR);
        this.glucoseList = in.createTypedArrayList(VitalData.CREATOR);
    }

    public static final Parcelable.Creator<PatientVitalHead> CREATOR = new Parcelable.Creator<PatientVitalHead>() {
        @Override
        public PatientVitalHead createFromParcel(Parcel source) {
            return new PatientVitalHead(source);
        }

        @Override
        public PatientVitalHead[] newArray(int size) {
            return new PatientVitalHead[size];
        }
    };
}
