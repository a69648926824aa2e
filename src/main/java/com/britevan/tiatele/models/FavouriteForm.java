/*
 * Holds a favourite-form category: an id, a heading and a list of FavouriteCategoryDetails, which
 * Gson parses from the keys "id", "category_head" and "category_detalis". It implements Parcelable
 * with a CREATOR that builds instances through the Parcel constructor.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavouriteForm implements Parcelable
{
    /**
     * The fields are package-private, so classes in this package can read them directly as well as
     * through the accessors.
     */
    String id;
    @SerializedName("category_head")
    String categoryHead;
    @SerializedName("category_detalis")
    ArrayList<FavouriteCategoryDetails> categoryDetalis;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryHead() {
        return categoryHead;
    }

    public void setCategoryHead(String categoryHead) {
        this.categoryHead = categoryHead;
    }

    public ArrayList<FavouriteCategoryDetails> getCategoryDetalis() {
        return categoryDetalis;
    }

    public void setCategoryDetalis(ArrayList<FavouriteCategoryDetails> categoryDetalis) {
        this.categoryDetalis = categoryDetalis;
    }

    /**
     * Starts with empty strings and an empty list instead of null, so a form built here can be
     * read and appended to without null checks.
     */
    public FavouriteForm() {

        this.id = "";
        this.categoryHead = "";
        this.categoryDetalis = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected FavouriteForm(Parcel in) {
    }

    public static final Parcelable.Creator<FavouriteForm> CREATOR = new Parcelable.Creator<FavouriteForm>() {
        @Override
        public FavouriteForm createFromParcel(Parcel source) {
            return new FavouriteForm(source);
        }

        @Override
        public FavouriteForm[] newArray(int size) {
            return new FavouriteForm[size];
        }
    };
}
