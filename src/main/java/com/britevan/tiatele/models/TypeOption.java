package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of a select box or radio field of a server-built form.
 */
public class TypeOption implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public TypeOption() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected TypeOption(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<TypeOption> CREATOR = new Parcelable.Creator<TypeOption>() {
        @Override
        public TypeOption createFromParcel(Parcel source) {
            return new TypeOption(source);
        }

        @Override
        public TypeOption[] newArray(int size) {
            return new TypeOption[size];
        }
    };
}
