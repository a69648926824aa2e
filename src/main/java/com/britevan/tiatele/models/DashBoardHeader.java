/*
 * Holds one dashboard menu entry parsed by Gson from JSON. Each entry has a type, a name, a
 * favorite flag and a nested list of child entries of the same class under the "menu_list" key, so
 * a menu forms a tree. An entry can be passed between Android components as a Parcel, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DashBoardHeader  implements Parcelable {
    @SerializedName("menu_list")
    private ArrayList<DashBoardHeader> menuList;
    private String type;
    private String name;
    private Boolean favorite;

    protected DashBoardHeader(Parcel in) {
        menuList = in.createTypedArrayList(DashBoardHeader.CREATOR);
        type = in.readString();
        name = in.readString();
        byte tmpFavorite = in.readByte();
        // The byte is 0 for null, 1 for true and 2 for false, matching writeToParcel; for example,
        // a stored 2 fails the == 1 test and yields false.
        favorite = tmpFavorite == 0 ? null : tmpFavorite == 1;
    }

    public static final Creator<DashBoardHeader> CREATOR = new Creator<DashBoardHeader>() {
        @Override
        public DashBoardHeader createFromParcel(Parcel in) {
            return new DashBoardHeader(in);
        }

        @Override
        public DashBoardHeader[] newArray(int size) {
            return new DashBoardHeader[size];
        }
    };

    public ArrayList<DashBoardHeader> getMenuList() {
        return menuList;
    }

    public void setMenuList(ArrayList<DashBoardHeader> menuList) {
        this.menuList = menuList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(menuList);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeByte((byte) (favorite == null ? 0 : favorite ? 1 : 2));
    }

    @Override
    public String toString() {
        // Returns the name alone, so an entry with no name set prints as null.
        return name;
    }
}
