package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One form of a ClinicalFormResponse category. Nothing reads a field of it; it is carried by its
 * parent through Parcel and Java serialization.
 */
public class ClinicalForm implements Serializable, Parcelable {

    public ClinicalForm() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected ClinicalForm(Parcel in) {
    }

    public static final Parcelable.Creator<ClinicalForm> CREATOR = new Parcelable.Creator<ClinicalForm>() {
        @Override
        public ClinicalForm createFromParcel(Parcel source) {
            return new ClinicalForm(source);
        }

        @Override
        public ClinicalForm[] newArray(int size) {
            return new ClinicalForm[size];
        }
    };
}
