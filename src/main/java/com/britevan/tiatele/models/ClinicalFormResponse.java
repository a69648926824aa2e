/*
 * Groups clinical forms by category as Gson parses them from JSON. It also holds a nested list of
 * the same type under FormArray and lists of favourite categories, favourite forms and favourited
 * forms. It implements both Serializable and Parcelable, so it can be put into a Bundle either
 * way. writeToParcel and the Parcel constructor handle the category name, the ClinicalForm list
 * and the nested response list, in that order.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ClinicalFormResponse implements Serializable, Parcelable {
    @SerializedName("category")
    private String categoryName;

    @SerializedName("category_forms")
    private ArrayList<ClinicalForm> clinicalForms;

    @SerializedName("FormArray")
    ArrayList<ClinicalFormResponse> clinicalFormResponseArrayList;

    /**
     * The category_data and form_data keys both map to SpinnerPreset lists, so the same spinner
     * type holds both favourite categories and favourite forms.
     */
    @SerializedName("category_data")
    ArrayList<SpinnerPreset> favCategoryArray;

    @SerializedName("form_data")
    ArrayList<SpinnerPreset> favFormArray;

    @SerializedName("favorite_data")
    ArrayList<FavouriteForm> favaouritedFormArray;

    public ClinicalFormResponse() {
    }

    public ArrayList<ClinicalForm> getClinicalForms() {
        return clinicalForms;
    }

    public void setClinicalForms(ArrayList<ClinicalForm> clinicalForms) {
        this.clinicalForms = clinicalForms;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<ClinicalFormResponse> getClinicalFormResponseArrayList() {
        return clinicalFormResponseArrayList;
    }

    public void setClinicalFormResponseArrayList(ArrayList<ClinicalFormResponse> clinicalFormResponseArrayList) {
        this.clinicalFormResponseArrayList = clinicalFormResponseArrayList;
    }

    public ArrayList<SpinnerPreset> getFavCategoryArray() {
        return favCategoryArray;
    }

    public void setFavCategoryArray(ArrayList<SpinnerPreset> favCategoryArray) {
        this.favCategoryArray = favCategoryArray;
    }

    public ArrayList<SpinnerPreset> getFavFormArray() {
        return favFormArray;
    }

    public void setFavFormArray(ArrayList<SpinnerPreset> favFormArray) {
        this.favFormArray = favFormArray;
    }

    public ArrayList<FavouriteForm> getFavaouritedFormArray() {
        return favaouritedFormArray;
    }

    public void setFavaouritedFormArray(ArrayList<FavouriteForm> favaouritedFormArray) {
        this.favaouritedFormArray = favaouritedFormArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryName);
        // ClinicalForm elements are written through their own writeToParcel, and the constructor
        // rebuilds them with ClinicalForm.CREATOR at the same position.
        dest.writeTypedList(this.clinicalForms);
        // writeList stores each nested response with its class information, which readList in the
        // constructor resolves through the class loader given there.
        dest.writeList(this.clinicalFormResponseArrayList);
    }

    protected ClinicalFormResponse(Parcel in) {
        this.categoryName = in.readString();
        this.clinicalForms = in.createTypedArrayList(ClinicalForm.CREATOR);
        // Created before readList fills it, so after unparceling this list is never null, even
        // when the written list was empty.
        this.clinicalFormResponseArrayList = new ArrayList<ClinicalFormResponse>();
        in.readList(this.clinicalFormResponseArrayList, ClinicalFormResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClinicalFormResponse> CREATOR = new Parcelable.Creator<ClinicalFormResponse>() {
        @Override
        public ClinicalFormResponse createFromParcel(Parcel source) {
            return new ClinicalFormResponse(source);
        }

        @Override
        public ClinicalFormResponse[] newArray(int size) {
            return new ClinicalFormResponse[size];
        }
    };
}
