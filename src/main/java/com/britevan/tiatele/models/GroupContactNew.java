/*
 * Groups users by role: a role name from "role_name", a list of GroupUser members and a nested
 * list of further GroupContactNew groups. Gson reads it from JSON, and it is passed between
 * components as a Parcel. writeToParcel and the Parcel constructor handle rolename, users and
 * usersList in that order.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupContactNew implements Parcelable {
    @SerializedName("role_name")
    private String rolename;
    private ArrayList<GroupUser> users;
    private ArrayList<GroupContactNew> usersList;

    public ArrayList<GroupContactNew> getUsersList() {
        return usersList;
    }

    public void setUsersList(ArrayList<GroupContactNew> usersList) {
        this.usersList = usersList;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public ArrayList<GroupUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<GroupUser> users) {
        this.users = users;
    }

    public static final Creator<GroupContactNew> CREATOR = new Creator<GroupContactNew>() {
        @Override
        public GroupContactNew createFromParcel(Parcel source) {
            return new GroupContactNew(source);
        }

        @Override
        public GroupContactNew[] newArray(int size) {
            return new GroupContactNew[size];
        }
    };

    public GroupContactNew() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rolename);
        dest.writeTypedList(this.users);
        dest.writeTypedList(this.usersList);
    }

    /**
     * GroupUser.CREATOR rebuilds each member and this class's CREATOR rebuilds each subgroup,
     * recursively; a list written as null comes back null.
     */
    protected GroupContactNew(Parcel in) {
        this.rolename = in.readString();
        this.users = in.createTypedArrayList(GroupUser.CREATOR);
        this.usersList = in.createTypedArrayList(GroupContactNew.CREATOR);
    }


}
