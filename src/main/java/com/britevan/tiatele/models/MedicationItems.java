/*
 * Holds one medication line as four strings, read from JSON by Gson and parcelled inside
 * LabRadiologyMaster's items list.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One medication line of a history entry; start and stop dates are "yyyy-MM-dd".
 */
public class MedicationItems implements Parcelable {

    @SerializedName("item_description")
    private String itemDescription;
    /**
     * quantity stays a string as received; nothing here parses it or checks the format of the
     * dates.
     */
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("stop_date")
    private String stopDate;

    public MedicationItems() {
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four strings in declaration order; a null value comes back as null through
     * readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemDescription);
        dest.writeString(this.quantity);
        dest.writeString(this.startDate);
        dest.writeString(this.stopDate);
    }

    /**
     * Must read in the order of writeToParcel; with four strings, swapping two lines would, for
     * example, put the start date into the stop date field without any error.
     */
    protected MedicationItems(Parcel in) {
        this.itemDescription = in.readString();
        this.quantity = in.readString();
        this.startDate = in.readString();
        this.stopDate = in.readString();
    }

    public static final Parcelable.Creator<MedicationItems> CREATOR = new Parcelable.Creator<MedicationItems>() {
        @Override
        public MedicationItems createFromParcel(Parcel source) {
            return new MedicationItems(source);
        }

        @Override
        public MedicationItems[] newArray(int size) {
            return new MedicationItems[size];
        }
    };
}
