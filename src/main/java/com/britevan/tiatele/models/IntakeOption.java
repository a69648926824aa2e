/*
 * Holds one answer option, filled by Gson from JSON and passed between Android components as a
 * Parcelable; value is the only field with a setter.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One option of an IntakeQuestion. value holds the answer ("true"/"false" for check and radio
 * options, the text for text fields) and is written back by QuestionView.
 */
public class IntakeOption implements Parcelable {

    private String id;
    private String name;
    private String value;
    @SerializedName("column_key")
    private String columnKey;

    public IntakeOption() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Edits this instance in place, so any list sharing it sees the new answer.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getColumnKey() {
        return columnKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.columnKey);
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; since all are strings, a
     * reorder would not fail but would swap values between fields.
     */
    protected IntakeOption(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.value = in.readString();
        this.columnKey = in.readString();
    }

    public static final Parcelable.Creator<IntakeOption> CREATOR = new Parcelable.Creator<IntakeOption>() {
        @Override
        public IntakeOption createFromParcel(Parcel source) {
            return new IntakeOption(source);
        }

        @Override
        public IntakeOption[] newArray(int size) {
            return new IntakeOption[size];
        }
    };
}
