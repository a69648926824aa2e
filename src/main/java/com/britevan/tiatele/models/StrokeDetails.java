/*
 * Models a tree of StrokeDetails nodes that Gson reads from JSON. Each node has an id, name, value
 * and type, a list of string options, and two lists of child nodes under the stroke and tpa_fields
 * keys. Parcelable support writes all seven fields, so the whole tree can pass between Android
 * components, with each child rebuilt through the same CREATOR.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StrokeDetails implements Parcelable{

    String id;
    String name;
    String value;

    @SerializedName("type")
    String strokeType;

    @SerializedName("stroke")
    ArrayList<StrokeDetails> strokeArrayList;

    /**
     * Plain strings rather than objects, so they are parcelled with writeStringList and read with
     * createStringArrayList instead of through a CREATOR.
     */
    @SerializedName("options")
    ArrayList<String> optionsArrayList;

    @SerializedName("tpa_fields")
    ArrayList<StrokeDetails> tpaFieldsArray;

    public ArrayList<StrokeDetails> getTpaFieldsArray() {
        return tpaFieldsArray;
    }

    public void setTpaFieldsArray(ArrayList<StrokeDetails> tpaFieldsArray) {
        this.tpaFieldsArray = tpaFieldsArray;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<String> getOptionsArrayList() {
        return optionsArrayList;
    }

    public void setOptionsArrayList(ArrayList<String> optionsArrayList) {
        this.optionsArrayList = optionsArrayList;
    }

    public ArrayList<StrokeDetails> getStrokeArrayList() {
        return strokeArrayList;
    }

    public void setStrokeArrayList(ArrayList<StrokeDetails> strokeArrayList) {
        this.strokeArrayList = strokeArrayList;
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

    public String getStrokeType() {
        return strokeType;
    }

    public void setStrokeType(String strokeType) {
        this.strokeType = strokeType;
    }

    public static Creator<StrokeDetails> getCREATOR() {
        return CREATOR;
    }

    /**
     * A second getter and setter for strokeArrayList under another name; both pairs read and write
     * the same field, so a change through one is seen through the other.
     */
    public ArrayList<StrokeDetails> getEncounterArrayList() {
        return strokeArrayList;
    }

    public void setEncounterArrayList(ArrayList<StrokeDetails> encounterArrayList) {
        this.strokeArrayList = encounterArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order starts with the child list rather than following the field declarations,
        // and the Parcel constructor mirrors exactly this order. Any new field must go at the same
        // position in both methods.
        dest.writeTypedList(this.strokeArrayList);
        dest.writeString(this.strokeType);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeStringList(this.optionsArrayList);
        dest.writeTypedList(this.tpaFieldsArray);
    }

    public StrokeDetails() {
    }

    protected StrokeDetails(Parcel in) {
        this.strokeArrayList = in.createTypedArrayList(StrokeDetails.CREATOR);
        this.strokeType = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.value = in.readString();
        // Returns null when a null list was written, so an absent options list stays null after a
        // round trip.
        this.optionsArrayList = in.createStringArrayList();
        this.tpaFieldsArray = in.createTypedArrayList(StrokeDetails.CREATOR);
    }

    public static final Parcelable.Creator<StrokeDetails> CREATOR = new Parcelable.Creator<StrokeDetails>() {
        @Override
        public StrokeDetails createFromParcel(Parcel source) {
            return new StrokeDetails(source);
        }

        @Override
        public StrokeDetails[] newArray(int size) {
            return new StrokeDetails[size];
        }
    };
}
