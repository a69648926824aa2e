/*
 * Carries two flags that Gson reads from "is_fin_number_enabled" and "is_mrn_number_enabled". They
 * are kept as raw strings with no parsing and passed between Android components as a Parcel.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FinMrnData implements Parcelable {
    @SerializedName("is_fin_number_enabled")
    private String finEnabled;
    @SerializedName("is_mrn_number_enabled")
    private String MRNEnabled;

    public String getFinEnabled() {
        return finEnabled;
    }

    public void setFinEnabled(String finEnabled) {
        this.finEnabled = finEnabled;
    }

    public String getMRNEnabled() {
        return MRNEnabled;
    }

    public void setMRNEnabled(String MRNEnabled) {
        this.MRNEnabled = MRNEnabled;
    }

    /**
     * Static accessor for the same CREATOR object.
     */
    public static Creator<FinMrnData> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<FinMrnData> CREATOR = new Creator<FinMrnData>() {
        @Override
        public FinMrnData createFromParcel(Parcel in) {
            return new FinMrnData(in);
        }

        @Override
        public FinMrnData[] newArray(int size) {
            return new FinMrnData[size];
        }
    };

    /**
     * Reads finEnabled and then MRNEnabled, the order writeToParcel writes them; swapping either
     * side would exchange the two flags.
     */
    protected FinMrnData(Parcel in) {
        finEnabled = in.readString();
        MRNEnabled = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(finEnabled);
        dest.writeString(MRNEnabled);
    }
}
