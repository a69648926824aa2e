/*
 * Represents a contact, or a group of contacts, with an id, a user name, a role, an image path and
 * a selection flag; Gson parses it and it is passed as a Parcel. Children of the same class sit
 * under the "usersList" key, so a contact can act as a group header that holds its members.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupContact implements Parcelable {
    String id;
    @SerializedName("user_name")
    String name;
    @SerializedName("role_name")
    String userRole;
    @SerializedName("")
    String imagePath;
    private boolean selected = false;
    @SerializedName("usersList")
    ArrayList<GroupContact> groupContactsArray;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<GroupContact> getGroupContactsArray() {
        return groupContactsArray;
    }

    public void setGroupContactsArray(ArrayList<GroupContact> groupContactsArray) {
        this.groupContactsArray = groupContactsArray;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public static Creator<GroupContact> getCREATOR() {
        return CREATOR;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.userRole);
        dest.writeString(this.imagePath);
        // Writes 1 for true and 0 for false; the reader treats any nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.groupContactsArray);
    }

    /**
     * No-argument constructor for Gson; selected still starts false because the field initializer
     * runs.
     */
    public GroupContact() {
    }

    /**
     * Reads in the order writeToParcel wrote, rebuilding the nested list recursively through
     * CREATOR; a list written as null stays null.
     */
    protected GroupContact(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.userRole = in.readString();
        this.imagePath = in.readString();
        this.selected = in.readByte() != 0;
        this.groupContactsArray = in.createTypedArrayList(GroupContact.CREATOR);
    }

    public static final Parcelable.Creator<GroupContact> CREATOR = new Parcelable.Creator<GroupContact>() {
        @Override
        public GroupContact createFromParcel(Parcel source) {
            return new GroupContact(source);
        }

        @Override
        public GroupContact[] newArray(int size) {
            return new GroupContact[size];
        }
    };


}
