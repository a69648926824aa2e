/*
 * Holds two Contact lists, one for all contacts and one for groups. Setters or Gson fill them, and
 * plain getters expose them. The class also declares the Parcelable parts: a CREATOR and a Parcel
 * constructor.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactResponse implements Parcelable {
    /**
     * These fields have no annotations, so Gson matches them to JSON keys named exactly allList
     * and group_array.
     */
    private ArrayList<Contact> allList;
    private ArrayList<Contact> group_array;

    public ContactResponse() {
    }

    public ArrayList<Contact> getAllList() {
        return allList;
    }

    public void setAllList(ArrayList<Contact> allList) {
        this.allList = allList;
    }

    public ArrayList<Contact> getGroup_array() {
        return group_array;
    }

    public void setGroup_array(ArrayList<Contact> group_array) {
        this.group_array = group_array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public ContactResponse(Parcel in) {
    }


    public static final Creator<ContactResponse> CREATOR = new Creator<ContactResponse>() {
        @Override
        public ContactResponse createFromParcel(Parcel in) {
            return new ContactResponse(in);
        }

        @Override
        public ContactResponse[] newArray(int size) {
            return new ContactResponse[size];
        }
    };
}
