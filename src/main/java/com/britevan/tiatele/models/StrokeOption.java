package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One answer option of a stroke scale question. contentType is "text", "info" or an image
 * option, whose name is the image URL; score is a number as text.
 */
public class StrokeOption implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("score")
    private String score;
    @SerializedName("content_type")
    private String contentType;

    public StrokeOption() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.score);
        dest.writeString(this.contentType);
    }

    protected StrokeOption(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.score = in.readString();
        this.contentType = in.readString();
    }

    public static final Parcelable.Creator<StrokeOption> CREATOR = new Parcelable.Creator<StrokeOption>() {
        @Override
        public StrokeOption createFromParcel(Parcel source) {
            return new StrokeOption(source);
        }

        @Override
        public StrokeOption[] newArray(int size) {
            return new StrokeOption[size];
        }
    };
}
