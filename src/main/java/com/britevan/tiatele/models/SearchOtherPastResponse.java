/*
 * Wraps the form_data array of a JSON response as a list of SpinnerPreset items for Gson. It
 * declares both Serializable and Parcelable, so an instance can be put into an Intent or Bundle by
 * either mechanism.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchOtherPastResponse implements Serializable, Parcelable {


    public SearchOtherPastResponse() {
    }

    /**
     * Package-private and without a default value, so it is null until Gson fills it or
     * setOtherData is called.
     */
    @SerializedName("form_data")
    ArrayList<SpinnerPreset> otherData;

    public ArrayList<SpinnerPreset> getOtherData() {
        return otherData;
    }

    public void setOtherData(ArrayList<SpinnerPreset> otherData) {
        this.otherData = otherData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected SearchOtherPastResponse(Parcel in) {
    }

    public static final Parcelable.Creator<SearchOtherPastResponse> CREATOR = new Parcelable.Creator<SearchOtherPastResponse>() {
        @Override
        public SearchOtherPastResponse createFromParcel(Parcel source) {
            return new SearchOtherPastResponse(source);
        }

        @Override
        public SearchOtherPastResponse[] newArray(int size) {
            return new SearchOtherPastResponse[size];
        }
    };
}
