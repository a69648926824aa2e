/*
 * Serves both as an id-and-name item whose toString gives the name and as a container. As a
 * container, Gson fills its lists of further SpinnerPreset objects (blood_groups,
 * consultation_modes, preset_data, category_list) and its message text from JSON. The same class
 * is therefore both the list item and the list holder. Parcelable support writes every field,
 * including the nested lists and the selection flag, so instances keep their state when passed
 * between Android components.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpinnerPreset implements Parcelable {

    /**
     * Defaults to empty strings when built with the no-argument constructor. Gson uses that
     * constructor, so a JSON object lacking id or name leaves these as empty strings rather than
     * null.
     */
    String id = "";
    String name = "";

    @SerializedName("blood_groups")
    private ArrayList<SpinnerPreset> bloodGroups;

    @SerializedName("consultation_modes")
    private ArrayList<SpinnerPreset> consultationMOdes;

    @SerializedName("preset_data")
    private ArrayList<SpinnerPreset> presetArrayList;

    @SerializedName("category_list")
    ArrayList<SpinnerPreset> category_list;

    @SerializedName("message")
    private String doctorFeeMessage;

    /**
     * Not annotated, so Gson would map it only from a key named isSelected; otherwise it starts
     * false and is changed through setSelected.
     */
    boolean isSelected = false;

    public SpinnerPreset() {
    }

    public ArrayList<SpinnerPreset> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(ArrayList<SpinnerPreset> category_list) {
        this.category_list = category_list;
    }

    public String getDoctorFeeMessage() {
        return doctorFeeMessage;
    }

    public void setDoctorFeeMessage(String doctorFeeMessage) {
        this.doctorFeeMessage = doctorFeeMessage;
    }

    public ArrayList<SpinnerPreset> getPresetArrayList() {
        return presetArrayList;
    }

    public void setPresetArrayList(ArrayList<SpinnerPreset> presetArrayList) {
        this.presetArrayList = presetArrayList;
    }

    public static Creator<SpinnerPreset> getCREATOR() {
        return CREATOR;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public ArrayList<SpinnerPreset> getConsultationMOdes() {
        return consultationMOdes;
    }

    public void setConsultationMOdes(ArrayList<SpinnerPreset> consultationMOdes) {
        this.consultationMOdes = consultationMOdes;
    }

    public ArrayList<SpinnerPreset> getBloodGroups() {
        return bloodGroups;
    }

    public void setBloodGroups(ArrayList<SpinnerPreset> bloodGroups) {
        this.bloodGroups = bloodGroups;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns only the name, so anything that renders items through toString shows the name; with
     * the two-argument constructor a null name makes this return null.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.bloodGroups);
        dest.writeTypedList(this.consultationMOdes);
        dest.writeTypedList(this.presetArrayList);
        dest.writeTypedList(this.category_list);
        dest.writeString(this.doctorFeeMessage);
        // The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected SpinnerPreset(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.bloodGroups = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.consultationMOdes = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.presetArrayList = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.category_list = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.doctorFeeMessage = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<SpinnerPreset> CREATOR = new Creator<SpinnerPreset>() {
        @Override
        public SpinnerPreset createFromParcel(Parcel source) {
            return new SpinnerPreset(source);
        }

        @Override
        public SpinnerPreset[] newArray(int size) {
            return new SpinnerPreset[size];
        }
    };

    /**
     * Builds an item directly from an id and a name, leaving all lists and the message null.
     */
    public SpinnerPreset(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
