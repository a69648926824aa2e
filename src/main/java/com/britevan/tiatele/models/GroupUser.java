/*
 * Pairs a group user parsed by Gson with a selected flag that the picker toggles. The flag is kept
 * when the object is parceled, so a selection made on one screen arrives intact on the next.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user of a GroupContactNew role group in the group-call picker. selected is local state with no
 * JSON key.
 */
public class GroupUser implements Parcelable {

    private String id;
    @SerializedName("user_name")
    private String userName;
    /**
     * A newly constructed instance starts false; only setSelected or the Parcel constructor
     * changes the flag.
     */
    private boolean selected;

    public GroupUser() {
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userName);
        // The flag goes as one byte, 1 for true and 0 for false. The constructor reads any nonzero
        // byte back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected GroupUser(Parcel in) {
        this.id = in.readString();
        this.userName = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GroupUser> CREATOR = new Parcelable.Creator<GroupUser>() {
        @Override
        public GroupUser createFromParcel(Parcel source) {
            return new GroupUser(source);
        }

        @Override
        public GroupUser[] newArray(int size) {
            return new GroupUser[size];
        }
    };
}
